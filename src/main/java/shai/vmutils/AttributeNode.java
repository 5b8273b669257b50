/*
 * Pairs an attribute's name index with its raw bytes; toString decodes those bytes with the
 * platform default charset.
 */
package shai.vmutils;

class AttributeNode {
    private int name;
    private byte[] data;
    public AttributeNode(int name,byte[] data) {
        this.name=name;
        this.data=data;
    }

    public int getName() { return name; }
    public byte[] getData() { return data; }

    public String toString(ConstantPoolEntry constantPool[]) {
        return new String(data);
    }



}
