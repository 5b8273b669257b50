/*
 * Represents one constant-pool entry as its tag byte plus a boxed value. getConstantPoolEntry
 * reads the body that follows a tag the caller has already read, and picks the box by tag. save
 * writes the tag and then the body in the same layout, so a loaded entry round-trips. The
 * is-predicates and getTypeAsString report the tag, while getInt and getString cast the value and
 * throw ClassCastException when the tag holds a different box.
 */
package shai.vmutils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sun.tools.java.Constants;

public class ConstantPoolEntry implements Constants {

    // Tags that Constants lacks, added to the format with invokedynamic and with modules.
    static final byte CONSTANT_METHODHANDLE=15, CONSTANT_METHODTYPE=16, CONSTANT_DYNAMIC=17,
            CONSTANT_INVOKEDYNAMIC=18, CONSTANT_MODULE=19, CONSTANT_PACKAGE=20;

    private byte type;
    /**
     * A String for UTF8; a Float, Long or Double for those tags; and an Integer for Integer
     * entries and for entries that hold one or two pool indexes, or a reference kind and an index.
     */
    private Object data;

    public boolean isFloat() {
        return CONSTANT_FLOAT==type;
    }

    public boolean isInteger() {
        return CONSTANT_INTEGER==type;
    }

    public static ConstantPoolEntry getConstantPoolEntry(byte constantType,DataInputStream inFile)
            throws ClassFormatError,IOException {
        switch (constantType) {
            // readUTF reads a 16-bit length followed by modified UTF-8 bytes, the same encoding
            // class files use for these entries.
            case CONSTANT_UTF8: return new ConstantPoolEntry(inFile.readUTF(),constantType);
            case CONSTANT_INTEGER: return new ConstantPoolEntry(new Integer(inFile.readInt()),constantType);
            case CONSTANT_FLOAT: return new ConstantPoolEntry(new Float(inFile.readFloat()),constantType);
            case CONSTANT_LONG: return new ConstantPoolEntry(new Long(inFile.readLong()),constantType);
            case CONSTANT_DOUBLE: return new ConstantPoolEntry(new Double(inFile.readDouble()),constantType);
            case CONSTANT_STRING:
            case CONSTANT_METHODTYPE:
            case CONSTANT_MODULE:
            case CONSTANT_PACKAGE:
            // The index is read as a signed short, and save narrows it back to short, so all 16
            // bits survive a round trip.
            case CONSTANT_CLASS: return new ConstantPoolEntry(new Integer(inFile.readShort()),constantType);
            // Masking the second short stops its sign extension from overwriting the first index.
            // Indexes 3 and 7 pack to 196615, and save recovers 196615 >> 16 = 3 and 196615 &
            // 65535 = 7.
            case CONSTANT_FIELD:
            case CONSTANT_METHOD:
            case CONSTANT_INTERFACEMETHOD:
            case CONSTANT_NAMEANDTYPE:
            case CONSTANT_DYNAMIC:
            case CONSTANT_INVOKEDYNAMIC:
                // two indexes packed into one int: high half first, low half unsigned
                return new ConstantPoolEntry(new Integer(inFile.readShort()<<16 | (inFile.readShort() & 65535)),constantType);
            // a reference kind byte and an index, packed the same way
            case CONSTANT_METHODHANDLE: return new ConstantPoolEntry(new Integer(inFile.readByte()<<16 | (inFile.readShort() & 65535)),constantType);
            default:
                throw new ClassFormatError("Constant type not found: " + constantType);
        }

    }

    public int getInt() {
        return ((Integer) data).intValue();
    }

    public boolean isClass() {
        return CONSTANT_CLASS==type;
    }

    public boolean isNameAndType() {
        return CONSTANT_NAMEANDTYPE==type;
    }

    public boolean isString() {
        return CONSTANT_STRING==type;
    }

    public boolean isInterfaceMethod() {
        return CONSTANT_INTERFACEMETHOD==type;
    }

    public void save(DataOutputStream outFile) throws IOException{
        outFile.writeByte(type);
        switch (type) {
            case CONSTANT_UTF8: outFile.writeUTF((String) data); break;
            case CONSTANT_INTEGER: outFile.writeInt(((Integer) data).intValue()); break;
            case CONSTANT_FLOAT: outFile.writeFloat(((Float) data).floatValue()); break;
            case CONSTANT_LONG: outFile.writeLong(((Long) data).longValue()); break;
            case CONSTANT_DOUBLE: outFile.writeDouble(((Double) data).doubleValue()); break;
            case CONSTANT_STRING:
            case CONSTANT_METHODTYPE:
            case CONSTANT_MODULE:
            case CONSTANT_PACKAGE:
            case CONSTANT_CLASS:
            outFile.writeShort(((Integer) data).intValue()); break;
            case CONSTANT_FIELD:
            case CONSTANT_METHOD:
            case CONSTANT_INTERFACEMETHOD:
            case CONSTANT_DYNAMIC:
            case CONSTANT_INVOKEDYNAMIC:
            case CONSTANT_NAMEANDTYPE: outFile.writeShort(((Integer) data).intValue() >> 16);
                                        outFile.writeShort(((Integer) data).intValue() & 65535); break;
            case CONSTANT_METHODHANDLE: outFile.writeByte(((Integer) data).intValue() >> 16);
                                        outFile.writeShort(((Integer) data).intValue() & 65535); break;
            default:
                // Reached only for an entry built through the public constructor with a tag not
                // listed above.
                throw new ClassFormatError("Constant type not found: " + type);
        }
    }


    /**
     * Does not check that data is the box the tag expects, so callers must pair them the way
     * getConstantPoolEntry does.
     */
    public ConstantPoolEntry(Object data,byte type) {
        this.data=data;
        this.type=type;
    }

    public String getString() {
        return (String) data;
    }

    public boolean isUTF8() {
        return CONSTANT_UTF8==type;
    }

    public byte getType() {
        return type;
    }

    public boolean isDouble() {
        return CONSTANT_DOUBLE==type;
    }

    public String getTypeAsString()
    {
        switch (type) {
            case CONSTANT_UTF8: return "UTF8 ";
            case CONSTANT_INTEGER: return "Integer ";
            case CONSTANT_STRING: return "String ";
            case CONSTANT_CLASS: return "Class ";
            case CONSTANT_FIELD: return "Field ";
            case CONSTANT_METHOD: return "Method ";
            case CONSTANT_NAMEANDTYPE: return "Name and type ";
            case CONSTANT_INTERFACEMETHOD: return "Interface method ";
            case CONSTANT_DOUBLE : return "Double ";
            case CONSTANT_FLOAT: return "Float ";
            case CONSTANT_LONG: return "Long ";
            case CONSTANT_METHODHANDLE: return "Method handle ";
            case CONSTANT_METHODTYPE: return "Method type ";
            case CONSTANT_DYNAMIC: return "Dynamic ";
            case CONSTANT_INVOKEDYNAMIC: return "Invoke dynamic ";
            case CONSTANT_MODULE: return "Module ";
            case CONSTANT_PACKAGE: return "Package ";
            default: return "Invalid ";
        }
    }

    public boolean isMethod() {
        return CONSTANT_METHOD==type;
    }

    public boolean isField() {
        return CONSTANT_FIELD==type;
    }

    /**
     * Non-UTF8 entries print their box, so a packed reference prints as one number, such as
     * 196615.
     */
    public String toString() {
        if (type==CONSTANT_UTF8) return (String) data; else return data.toString();
    }

    public boolean isLong() {
        return CONSTANT_LONG==type;
    }
}
