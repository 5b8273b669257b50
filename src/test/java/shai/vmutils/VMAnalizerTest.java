/*
 * Tests the analyzer on the class files of Sample.java, through main and the library calls, and
 * the rules they rest on: two-slot pool entries, packed references, attribute lengths and the
 * messages printed for bad input.
 */
package shai.vmutils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class VMAnalizerTest {

    /**
     * Builds the path of the Sample.class compiled beside this test, as a resource URI turned into
     * a file path, so every test reads the real javac output for Sample.java.
     */
    private static String samplePath() throws Exception {
        return new File(Sample.class.getResource("Sample.class").toURI()).getPath();
    }

    /**
     * Resolves a constant-pool index to its entry's text; for the name and type indexes held by
     * fields, methods and attributes this is the UTF8 string.
     */
    private static String name(VMAnalizer v, int index) { return v.getEntry(index).toString(); }

    private static DataInputStream stream(byte[] bytes) { return new DataInputStream(new ByteArrayInputStream(bytes)); }

    interface Task { void run() throws Exception; }

    /** Runs the task with System.out captured and returns what it printed. */
    private static String printed(Task task) throws Exception {
        PrintStream old=System.out;
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        System.setOut(new PrintStream(out,true));
        // System.out is restored in finally, so a task that throws does not leave later output
        // captured.
        try { task.run(); } finally { System.setOut(old); }
        // Output is returned untrimmed; callers that compare whole messages trim it themselves.
        return out.toString();
    }

    /** Writes the bytes to a temporary file and returns its path. */
    private static String tempFile(byte[] bytes) throws Exception {
        File f=File.createTempFile("input",".class");
        f.deleteOnExit();
        Files.write(f.toPath(),bytes);
        return f.getPath();
    }

    @Test
    public void mainWritesAByteForByteCopy() throws Exception {
        // main writes its copy to this fixed path, so its parent directory has to exist before
        // main runs.
        File copy=new File("c:/work/newFileName.class");
        copy.getParentFile().mkdirs();
        String lambda=new File(Sample.class.getResource("WithLambda.class").toURI()).getPath();
        for (String input : new String[] {samplePath(),lambda}) {
            // The old copy is deleted before each run, so a file left by the previous input cannot
            // make the byte comparison pass.
            copy.delete();
            VMAnalizer.main(new String[] {input});
            assertArrayEquals(Files.readAllBytes(new File(input).toPath()),Files.readAllBytes(copy.toPath()));
        }
        VMAnalizer v=new VMAnalizer(lambda);
        String types="";
        // Concatenates the type labels of every occupied pool slot; null slots, which follow long
        // and double entries, are skipped.
        for (int i=1;i<v.getConstantPoolCount();i++) if (v.getEntry(i)!=null) types+=((ConstantPoolEntry) v.getEntry(i)).getTypeAsString();
        assertTrue(types,types.contains("Method handle ") && types.contains("Method type ") && types.contains("Invoke dynamic "));
    }

    @Test
    public void mainAndLoadClassReportBadInput() throws Exception {
        assertTrue(printed(() -> VMAnalizer.main(new String[0])).startsWith("this class takes one parameter"));
        // A missing input file is reported as an IOException message rather than thrown out of
        // main.
        assertEquals("An IOException occured: Can't find: none.class",printed(() -> VMAnalizer.main(new String[] {"none.class"})).trim());
        String notAClass=tempFile("hello world".getBytes());
        assertEquals("An IOException occured: Class format error: Not a class file.",printed(() -> VMAnalizer.main(new String[] {notAClass})).trim());
        // magic number, minor 0, major 52, a pool count of 2, then one entry of the unused tag 2
        String tag2=tempFile(new byte[] {(byte) 0xCA,(byte) 0xFE,(byte) 0xBA,(byte) 0xBE,0,0,0,52,0,2,2});
        // Tag 2 is not a constant-pool tag, so the reader stops at the first entry and reports the
        // tag it found.
        assertEquals("An IOException occured: Class format error: Constant type not found: 2",printed(() -> VMAnalizer.main(new String[] {tag2})).trim());
    }

    @Test
    public void readsTheHeader() throws Exception {
        VMAnalizer v=new VMAnalizer(samplePath());
        // Class names come back in the class file's internal form, with slashes instead of dots.
        assertEquals("shai/vmutils/Sample",v.getClassName());
        assertEquals("java/lang/Object",v.getSuperClassName());
        assertEquals("public ",v.getModifiersAsString());
        assertEquals(52,v.getMajorVersion());
        assertEquals(0,v.getMinorVersion());
    }

    @Test
    public void listsInterfacesInFileOrder() throws Exception {
        VMAnalizer v=new VMAnalizer(samplePath());
        assertEquals("java/io/Serializable",v.getInterfaceAsString(0));
        assertEquals("java/lang/Comparable",v.getInterfaceAsString(1));
        // An index past the last interface gives null rather than an exception.
        assertNull(v.getInterfaceAsString(2));
    }

    @Test
    public void longAndDoubleTakeTwoSlotsAndReferencesPackTwoIndexes() throws Exception {
        VMAnalizer v=new VMAnalizer(samplePath());
        int longs=0, doubles=0, methods=0;
        for (int i=1;i<v.getConstantPoolCount();i++) {
            ConstantPoolEntry e=(ConstantPoolEntry) v.getEntry(i);
            if (e==null) continue;
            // The tag recorded for slot i must agree with the type of the entry stored there.
            assertEquals(e.getType(),v.getEntryOffsetType(i));
            if (e.isLong() || e.isDouble()) {
                // A long or double fills two pool slots, so the slot after it holds no entry.
                assertNull(v.getEntry(i+1));
                if (e.isLong()) { longs++; assertEquals("Long ",e.getTypeAsString()); assertEquals("1234567890123",e.toString()); }
                else { doubles++; assertEquals("2.5",e.toString()); }
            }
            if (e.isMethod()) {
                methods++;
                // A method reference packs its class index into the high 16 bits of getInt and its
                // name-and-type index into the low 16 bits.
                assertTrue(((ConstantPoolEntry) v.getEntry(e.getInt()>>16)).isClass());
                assertTrue(((ConstantPoolEntry) v.getEntry(e.getInt() & 65535)).isNameAndType());
            }
        }
        assertEquals(1,longs);
        assertEquals(1,doubles);
        assertTrue(methods>0);
    }

    @Test
    public void packedIndexesOver32767SurviveSave() throws Exception {
        // The class index is 3 and the name-and-type index is 0x9C40, which is 40000; that is
        // above 32767, so reading it as a signed short would give a negative number.
        byte[] bytes={0,3,(byte) 0x9C,0x40};
        ConstantPoolEntry e=ConstantPoolEntry.getConstantPoolEntry((byte) 10,stream(bytes));
        // (3<<16)|40000 is 196608+40000 = 236608, which only holds if the low half was read
        // unsigned.
        assertEquals((3<<16)|40000,e.getInt());
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        e.save(new DataOutputStream(out));
        // save writes the tag byte followed by the same four index bytes that were read.
        assertArrayEquals(new byte[] {10,0,3,(byte) 0x9C,0x40},out.toByteArray());
    }

    @Test
    public void readsFieldsAndMethodsWithTheirAttributes() throws Exception {
        VMAnalizer v=new VMAnalizer(samplePath());
        // Fields appear in source order: BIG, HALF, then old at index 2.
        assertEquals(3,v.getFieldCount());
        assertEquals("BIG",name(v,v.getField(0).getFieldName()));
        assertEquals("J",name(v,v.getField(0).getFieldType()));
        assertEquals("ConstantValue",name(v,v.getField(0).getFieldAttributes().getAttribute(0).getName()));
        assertEquals("old",name(v,v.getField(2).getFieldName()));
        assertEquals(3,v.getMethodCount());
        assertEquals("<init>",name(v,v.getMethod(0).getMethodName()));
        assertEquals("compareTo",name(v,v.getMethod(1).getMethodName()));
        assertEquals("(Lshai/vmutils/Sample;)I",name(v,v.getMethod(1).getMethodType()));
        assertEquals("Code",name(v,v.getMethod(1).getMethodAttributes().getAttribute(0).getName()));
    }

    @Test
    public void keepsZeroLengthAttributes() throws Exception {
        VMAnalizer v=new VMAnalizer(samplePath());
        AttributeEntry field=v.getField(2).getFieldAttributes();
        // The field old has two attributes, and exactly one of them is Deprecated.
        assertEquals(2,field.getAttributeCount());
        int deprecated=0;
        for (int i=0;i<field.getAttributeCount();i++)
            if (name(v,field.getAttribute(i).getName()).equals("Deprecated")) { deprecated++; assertEquals(0,field.getAttribute(i).getData().length); }
        assertEquals(1,deprecated);
    }

    @Test
    public void readsClassAttributesAndSingleRecords() throws Exception {
        VMAnalizer v=new VMAnalizer(samplePath());
        assertEquals(2,v.getClassAttributes().getAttributeCount());
        AttributeNode source=v.getClassAttributes().getAttribute(1);
        assertEquals("SourceFile",name(v,source.getName()));
        // SourceFile data is a two-byte big-endian pool index; masking each byte with 255 stops
        // sign extension from corrupting the index.
        assertEquals("Sample.java",name(v,((source.getData()[0] & 255)<<8) | (source.getData()[1] & 255)));
        // The one-argument constructor reads a single record with no count before it: name index
        // 5, a length of 2, then the bytes h and i.
        AttributeEntry one=new AttributeEntry(stream(new byte[] {0,5,0,0,0,2,'h','i'}));
        assertEquals(1,one.getAttributeCount());
        assertEquals(5,one.getAttribute(0).getName());
        assertEquals("hi",one.getAttribute(0).toString(null));
    }

    @Test
    public void attributeLengthsAreCheckedAndReadWhole() throws Exception {
        try {
            // The length bytes FF FF FF FE read as a signed int give -2, which must be rejected
            // with a ClassFormatError.
            new AttributeEntry(stream(new byte[] {0,1,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFE}));
            fail("negative length accepted");
        } catch (ClassFormatError expected) {
            assertEquals("Invalid attribute length: -2",expected.getMessage());
        }
        ByteArrayOutputStream table=new ByteArrayOutputStream();
        DataOutputStream out=new DataOutputStream(table);
        // The two-argument constructor reads a count first, here 1, then a name index of 4 and a
        // length of 20000.
        out.writeShort(1); out.writeShort(4); out.writeInt(20000);
        byte[] data=new byte[20000];
        for (int i=0;i<data.length;i++) data[i]=(byte) i;
        out.write(data);
        AttributeEntry entry=new AttributeEntry(stream(table.toByteArray()),null);
        assertArrayEquals(data,entry.getAttribute(0).getData());
        ByteArrayOutputStream saved=new ByteArrayOutputStream();
        entry.save(new DataOutputStream(saved));
        // Saving must rebuild the table byte for byte, count included.
        assertArrayEquals(table.toByteArray(),saved.toByteArray());
        // Cutting the stream at 9000 bytes leaves 8992 of the 20000 data bytes, so a reader that
        // demands the whole length has to hit end of stream instead of returning a short array.
        byte[] cut=java.util.Arrays.copyOf(table.toByteArray(),9000);
        try {
            new AttributeEntry(stream(cut),null);
            fail("a stream that ended early was accepted");
        } catch (EOFException expected) { }
    }
}
