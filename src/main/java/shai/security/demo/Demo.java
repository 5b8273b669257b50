/*
 * Signs a file's bytes and then checks that signature, using one Signature object and one key pair
 * built for the algorithm name given to the constructor. sign reads the file, signs it with the
 * private key, and keeps both the bytes and the signature in fields. verifySignature
 * re-initializes the same Signature with the public key and checks those stored fields, so it must
 * run after sign. main runs the constructor, sign and verify in that order, going on only while
 * each step succeeds, and every failure is printed rather than thrown.
 */
package shai.security.demo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

/**
 * this class uses KeyPairs and Signature Class to demonstrate how the Java Security API works.
 * It takes an algorithm name and a file name to generate that algorithm and use it on the file
 */
public class Demo {
  /**
   * Shared by both steps; each init call resets it to signing or verifying mode and clears any
   * earlier input.
   */
  private Signature sig;
  private KeyPair keys;
  private byte[] sigData;
  /**
   * Kept from sign so that verification hashes exactly the bytes that were signed.
   */
  byte[] fileData;

  /**
   * verify the signiture built using the sign method.
   */
  public void verifySignature()   {
    try   {
      sig.initVerify(keys.getPublic());
      sig.update(fileData);
      // verify returns false for a signature that does not match, instead of throwing.
      if (sig.verify(sigData)) {
        System.out.println("Signing succeeded. The signature is valid.");
      }    else {
        System.out.println("Signing failed the signature did not work out.");
      }
    }
    catch (InvalidKeyException e) {
      System.out.println("Invalid key! " + e.getMessage());
    }
    catch (SignatureException e) {
      System.out.println("Signing failed: " + e.getMessage());
    }
  }

  /**
   * sign a file with the generated key pair
   * @param fileName string for the name of the file
   */
  public void sign(String fileName)
  {
    try
    {
      sig.initSign(keys.getPrivate());
      File file = new File(fileName);
      if (!file.isFile())
        throw new IOException("File " + fileName + " not found.");

      // The buffer is sized to the file length so the whole file is signed in one update call.
      fileData = new byte[(int) file.length()];
      FileInputStream stream = new FileInputStream(file);
      stream.read(fileData);
      stream.close();

      sig.update(fileData);
      sigData = sig.sign();
    }
    catch (InvalidKeyException e)
    {
      System.out.println("Invalid key! " + e.getMessage());
    }
    catch (SignatureException e)
    {
      System.out.println("Signing failed: " + e.getMessage());
    }
    catch (IOException e)
    {
      System.out.println("IO error! " + e.getMessage());
    }
  }

  public static void main(String[] args)
  {
    if (args.length == 2)
    {
      Demo demo = new Demo(args[0]);
      if (demo.keys != null)
        demo.sign(args[1]);
      if (demo.sigData != null)
        demo.verifySignature();
    }
    else
    {
      System.out.println("This program takes two parameters:\n The signiture algorithm used and the file name to use it on.");
    }
  }

  /**
   * a constructor taking the name of the algorithm to use
   * @param algorithm the name of teh algoritm to use
   */
  public Demo(String algorithm)
  {
    try
    {
      // The same name is looked up for both the Signature and the KeyPairGenerator, so it must
      // name an algorithm that both accept, such as DSA.
      sig = Signature.getInstance(algorithm);
      KeyPairGenerator keygen = KeyPairGenerator.getInstance(algorithm);
      keygen.initialize(1024);
      keys = keygen.generateKeyPair();
    }
    // a key size of 1024 is refused by algorithms with fixed curves, such as Ed25519
    catch (NoSuchAlgorithmException | InvalidParameterException e)
    {
      System.out.println("the algorithm " + algorithm + " is not supported: " + e.getMessage());
    }


  }





}
