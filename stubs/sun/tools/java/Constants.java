/*
 * Stand-in for the old JDK compiler's sun.tools.java.Constants, which today's JDK lacks and no
 * registry serves. It holds only the members that VMAnalizer and ConstantPoolEntry use: the
 * class-file magic number and the constant-pool tags of the class-file format.
 */
package sun.tools.java;

public interface Constants {
    int JAVA_MAGIC = 0xCAFEBABE;

    byte CONSTANT_UTF8 = 1;
    byte CONSTANT_INTEGER = 3;
    byte CONSTANT_FLOAT = 4;
    byte CONSTANT_LONG = 5;
    byte CONSTANT_DOUBLE = 6;
    byte CONSTANT_CLASS = 7;
    byte CONSTANT_STRING = 8;
    byte CONSTANT_FIELD = 9;
    byte CONSTANT_METHOD = 10;
    byte CONSTANT_INTERFACEMETHOD = 11;
    byte CONSTANT_NAMEANDTYPE = 12;
}
