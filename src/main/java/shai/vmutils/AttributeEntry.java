/*
 * Holds an attribute table read from a class-file stream: a 16-bit count, then for each attribute
 * a name index, a 32-bit length and that many bytes, each kept as an AttributeNode. save writes
 * the same layout back, so FieldEntry, MethodEntry and VMAnalizer can reload and rewrite their
 * tables. The list stays null when the count read is zero or below, and both getAttributeCount and
 * save treat that as an empty table.
 */
package shai.vmutils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AttributeEntry {
    Vector attributeList;

    public AttributeEntry(DataInputStream inFile,ConstantPoolEntry pool[]) throws IOException, ClassFormatError{
        short attributeCount;
        attributeCount= inFile.readShort();
        if (attributeCount>0) attributeList=new Vector(); else attributeList=null;
        for (int i=0;i<attributeCount;i++) addEntry(inFile);
    }

    public AttributeEntry(DataInputStream inFile) throws IOException, ClassFormatError{
        attributeList=new Vector();
        addEntry(inFile);
    }

    public int getAttributeCount() {
        if (attributeList==null) return 0; else return attributeList.size();
    }

    public void save(DataOutputStream outFile) throws IOException{

        if (attributeList==null) {
            outFile.writeShort(0);
            return;
        }

        outFile.writeShort(attributeList.size());
        for (int i=0;i<attributeList.size();i++) {
            AttributeNode entry=(AttributeNode) attributeList.elementAt(i);
            outFile.writeShort(entry.getName());
            outFile.writeInt(entry.getData().length);
            if (entry.getData().length!=0) outFile.write(entry.getData(),0,entry.getData().length);
        }
    }


    /**
     * A negative length is rejected with ClassFormatError; a zero length reads no data bytes and
     * adds a node with empty data.
     */
    public void addEntry(DataInputStream inFile) throws IOException, ClassFormatError{
        short attributeName;
        byte[] buffer;
        int length;
        attributeName=inFile.readShort();
        length=inFile.readInt();
        if (length<0) throw new ClassFormatError("Invalid attribute length: " + length);

        buffer=readBytes(inFile,length);
        attributeList.addElement(new AttributeNode(attributeName,buffer));

    }

    /**
     * Reads in chunks of at most 8192 bytes, so a large declared length does not allocate its full
     * size before the data arrives. For length 20000 the reads are 8192, 8192 and 3616 bytes, and
     * readFully throws EOFException if the stream ends first.
     */
    private static byte[] readBytes(DataInputStream inFile,int length) throws IOException {
        int chunkSize=Math.min(length,8192);
        ByteArrayOutputStream out=new ByteArrayOutputStream(chunkSize);
        byte[] chunk=new byte[chunkSize];
        int remaining=length;
        while (remaining>0) {
            int n=Math.min(remaining,chunk.length);
            inFile.readFully(chunk,0,n);
            out.write(chunk,0,n);
            remaining-=n;
        }
        return out.toByteArray();
    }

    public AttributeNode getAttribute(int index) {
        return (AttributeNode) attributeList.elementAt(index);
    }

}
