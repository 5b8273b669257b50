/*
 * Reads one method record: methodMode, the name index and the type index as 16-bit values, then
 * the method's attribute table. save writes the same parts in the same order. VMAnalizer reads
 * these records back to back, so each must consume exactly its own bytes.
 */
package shai.vmutils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MethodEntry {
    int methodName;
    int methodType;
    AttributeEntry methodAttributes;
    int methodMode;

    public int getMethodName() { return methodName; }
    public int getMethodType() { return methodType; }

    public void save(DataOutputStream outFile) throws IOException{
        outFile.writeShort(methodMode);
        outFile.writeShort(methodName);
        outFile.writeShort(methodType);

        methodAttributes.save(outFile);
    }

    public AttributeEntry getMethodAttributes() { return methodAttributes; }

    public MethodEntry(DataInputStream inFile,ConstantPoolEntry pool[]) throws IOException, ClassFormatError {
        methodMode=inFile.readShort();
        methodName=inFile.readShort();
        methodType=inFile.readShort();
        methodAttributes=new AttributeEntry(inFile,pool);
    }


}
