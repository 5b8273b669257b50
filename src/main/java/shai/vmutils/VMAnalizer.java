/*
 * Loads a compiled class file into memory and writes it back out. loadClass reads the sections in
 * file order: magic number, versions, constant pool, class header, interfaces, fields, methods and
 * class attributes. It hands each pool entry, field, method and attribute table to its own type.
 * saveClass writes the same sections in the same order, so the two methods must be changed
 * together. Getters turn stored pool indexes into names by looking them up in constantPool. A
 * ClassFormatError raised while loading reaches the caller as an IOException; one raised while
 * saving is caught and printed. Both methods close their file however they end.
 */
package shai.vmutils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;

import sun.tools.java.Constants;

/**
 * This class is the main class needed to analyze and resave a java class file.
 */
public class VMAnalizer implements Constants {

    // Class format:
    private int minorVersion;
    private int majorVersion;
    /**
     * Indexed as in the class file: slot 0 is never filled, and the slot after a long or double
     * entry stays null.
     */
    private ConstantPoolEntry[] constantPool;
    private int modifiers;
    private int className;
    private int superClassName;
    private int[] supportedInterfaces;
    private FieldEntry[] listOfFields;
    private MethodEntry[] listOfMethods;
    private AttributeEntry attributeTable;

    public int getMajorVersion() { return majorVersion; }

    public MethodEntry getMethod(int index) { return listOfMethods[index]; }

    /**
     * Resolves two hops: className points to a Class entry, whose Integer is the index of the UTF8
     * entry holding the name.
     */
    public String getClassName() { return constantPool[constantPool[className].getInt()].getString(); }

    public String getSuperClassName() { return constantPool[constantPool[superClassName].getInt()].getString(); }

    /**
     * get the class modifiers as a string
     */
    public String getModifiersAsString() {
        String s ="";
        if ((modifiers & Modifier.PUBLIC)!=0) s="public ";
        if ((modifiers & Modifier.PRIVATE)!=0) s="private ";
        if ((modifiers & Modifier.PROTECTED)!=0) s="protected ";
        if ((modifiers & Modifier.STATIC)!=0) s+="static ";
        if ((modifiers & Modifier.FINAL)!=0) s+="final ";
        if ((modifiers & Modifier.VOLATILE)!=0) s+="volatile ";
        if ((modifiers & Modifier.TRANSIENT)!=0) s+="transient ";
        return s;
    }


    public int getMinorVersion() { return minorVersion; }

    /**
     * ran if the class is called from the command line.
     * @param args  the full class name(with the .class) to analyze
     */
    public static void main(String[] args) {
        try {
            if (args.length==1) {
                VMAnalizer t=new VMAnalizer(args[0]);
                t.saveClass("c:/work/newFileName.class");
            }
            else System.out.println("this class takes one parameter which is the full class name (with the .class)");

        }
        catch (IOException e) {
            System.out.println("An IOException occured: " + e.getMessage());
        }
    }

    public int getMethodCount() { return listOfMethods.length; }

    /**
     * Loads the named file immediately through loadClass.
     */
    public VMAnalizer(String fileName) throws IOException {
        loadClass(fileName);
    }

    public void saveClass(String fileName) throws IOException {
        OutputStream os=null;
        try {
            if (fileName==null) throw new IOException("Null submited as a file name");
            File fn=new File(fileName);
            os = new BufferedOutputStream(new FileOutputStream(fn));
            DataOutputStream outFile = new DataOutputStream(os);
            outFile.writeInt(JAVA_MAGIC);
            outFile.writeShort(minorVersion);
            outFile.writeShort(majorVersion);
            // The count written includes unused slot 0, matching what loadClass read, and the loop
            // that follows starts at index 1.
            outFile.writeShort(constantPool.length);

            // the slot after a long or double entry is empty
            for (int i=1;i<constantPool.length;i++) if (constantPool[i]!=null) constantPool[i].save(outFile);

            outFile.writeShort(modifiers);
            outFile.writeShort(className);
            outFile.writeShort(superClassName);

            outFile.writeShort(supportedInterfaces.length);
            for (int i=0;i<supportedInterfaces.length;i++) outFile.writeShort(supportedInterfaces[i]);

            outFile.writeShort(listOfFields.length);
            for (int i=0;i<listOfFields.length;i++) listOfFields[i].save(outFile);

            outFile.writeShort(listOfMethods.length);
            for (int i=0;i<listOfMethods.length;i++) listOfMethods[i].save(outFile);

            // Class attributes come last, after the methods, which is where loadClass reads them.
            attributeTable.save(outFile);
            outFile.close();
            os.close();

        }  catch (ClassFormatError f) { System.out.println("Class format error: " + f.getMessage()); }
        finally { if (os!=null) os.close(); }
    }


    public byte getEntryOffsetType(int index) {
        return constantPool[index].getType();
    }


    public int getFieldCount() {
        return listOfFields.length;
    }

    public Object getEntry(int index) {
        return constantPool[index];
    }

    /**
     * Returns null when index is at or past the interface count.
     */
    public String getInterfaceAsString(int index) {
      if (supportedInterfaces.length>index)
        return (constantPool[constantPool[supportedInterfaces[index]].getInt()].getString()); else return null;

    }

    public void loadClass(String fileName) throws IOException {
        InputStream is=null;
        try {
            if (fileName==null) throw new IOException("Null submited as a file name");
            File fn=new File(fileName);
            if (!fn.isFile()) throw new IOException("Can't find: " + fileName);
            is = new BufferedInputStream(new FileInputStream(fn));
            DataInputStream inFile = new DataInputStream(is);
            // Checks the leading magic number before anything else is read.
            if (inFile.readInt()!=JAVA_MAGIC) throw new ClassFormatError("Not a class file.");

            minorVersion=inFile.readShort();
            majorVersion=inFile.readShort();
            int poolCount;
            // The pool array gets exactly the count read, so valid indexes run from 1 to
            // poolCount-1.
            poolCount=inFile.readUnsignedShort();
            constantPool = new ConstantPoolEntry[poolCount];

            // A long at index 5 fills slot 5, the loop skips 6, and the next entry goes into 7.
            // Slot 6 stays null, and saveClass skips it.
            for (int i=1;i<poolCount;i++) {
                constantPool[i]=ConstantPoolEntry.getConstantPoolEntry(inFile.readByte(),inFile);
                // long and double entries take two slots
                if (constantPool[i].isLong() || constantPool[i].isDouble()) i++;
            }
             modifiers=inFile.readShort();
            className=inFile.readShort();
            superClassName=inFile.readShort();
            short interfaceCount;
            interfaceCount=inFile.readShort();
            supportedInterfaces=new int[interfaceCount];
            for (int i=0;i<supportedInterfaces.length;i++) supportedInterfaces[i]=inFile.readShort();

            short fieldCount;
            fieldCount=inFile.readShort();
            listOfFields=new FieldEntry[fieldCount];
            // Each FieldEntry and MethodEntry consumes its own attribute table, so the stream is
            // positioned at the next record when it returns.
            for (int i=0;i<fieldCount;i++) listOfFields[i]=new FieldEntry(inFile,constantPool);
            short methodCount;
            methodCount=inFile.readShort();
            listOfMethods=new MethodEntry[methodCount];
            for (int i=0;i<methodCount;i++) listOfMethods[i]=new MethodEntry(inFile,constantPool);
            attributeTable=new AttributeEntry(inFile,constantPool);
            inFile.close();
            is.close();
        }
        catch (ClassFormatError f) { throw new IOException("Class format error: " + f.getMessage()); }
        finally { if (is!=null) is.close(); }
    }

    public AttributeEntry getClassAttributes() {
        return attributeTable;
    }

    public FieldEntry getField(int index) {
        return listOfFields[index];
    }

  /**
   * Equals the count read from the file, which is one more than the highest usable index.
   */
  public int getConstantPoolCount()
  {
    return constantPool.length;
  }
}
