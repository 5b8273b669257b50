/*
 * Reads one field record: fieldMode, the name index and the type index as 16-bit values, followed
 * by the field's attribute table. save writes them back in that same order, so the stream stays
 * aligned for the next field.
 */
package shai.vmutils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FieldEntry  {

    int fieldName;
    int fieldType;
    AttributeEntry fieldAttributes;
    int fieldMode;

    public int getFieldType() { return fieldType; }

    public void save(DataOutputStream outFile) throws IOException{
        outFile.writeShort(fieldMode);
        outFile.writeShort(fieldName);
        outFile.writeShort(fieldType);
        fieldAttributes.save(outFile);
    }


    public int getFieldName() { return fieldName; }
    public AttributeEntry getFieldAttributes() { return fieldAttributes; }


    public FieldEntry(DataInputStream inFile,ConstantPoolEntry pool[]) throws IOException,ClassFormatError {
        fieldMode=inFile.readShort();
        fieldName=inFile.readShort();
        fieldType=inFile.readShort();
        fieldAttributes= new AttributeEntry(inFile,pool);
    }
}
