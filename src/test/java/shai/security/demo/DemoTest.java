/*
 * Tests Demo signing a file and verifying the signature as main runs it, and the
 * messages it prints for bad arguments, a missing file, an unknown algorithm and changed data, main
 * stopping at the step that failed.
 */
package shai.security.demo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class DemoTest
{
  /**
   * Runs the task with System.out captured and returns what it printed.
   */
  private static String printed(Runnable task)
  {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      task.run();
    }
    finally
    {
      System.setOut(old);
    }
    return out.toString().trim();
  }

  private static String file(String text) throws Exception
  {
    File f = File.createTempFile("demo", ".txt");
    f.deleteOnExit();
    Files.write(f.toPath(), text.getBytes());
    return f.getPath();
  }

  @Test
  public void mainSignsAndVerifiesAFile() throws Exception
  {
    String f = file("some text to sign");
    assertEquals("Signing succeeded. The signature is valid.", printed(() -> Demo.main(new String[] {"DSA", f})));
  }

  @Test
  public void changedDataFailsVerification() throws Exception
  {
    Demo demo = new Demo("DSA");
    demo.sign(file("some text to sign"));
    demo.fileData[0] ^= 1;
    assertEquals("Signing failed the signature did not work out.", printed(demo::verifySignature));
  }

  @Test
  public void reportsBadArgumentsMissingFilesAndUnknownAlgorithms()
  {
    assertTrue(printed(() -> Demo.main(new String[] {"DSA"})).startsWith("This program takes two parameters:"));
    assertEquals("IO error! File none.txt not found.", printed(() -> Demo.main(new String[] {"DSA", "none.txt"})));
    for (String algorithm : new String[] {"NoSuchAlgorithm", "Ed25519"})
      assertTrue(printed(() -> Demo.main(new String[] {algorithm, "none.txt"})).startsWith("the algorithm " + algorithm + " is not supported: "));
  }
}
