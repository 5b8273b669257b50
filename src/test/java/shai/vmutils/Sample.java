/*
 * Input class for the analyzer's tests: two interfaces, a long and a double constant that take two
 * pool slots each, and a deprecated field and method, for which javac writes zero-length
 * Deprecated attributes.
 */
package shai.vmutils;

public class Sample implements java.io.Serializable, Comparable<Sample> {
    static final long BIG = 1234567890123L;
    static final double HALF = 2.5;
    @Deprecated int old;

    @Deprecated public int compareTo(Sample other) { return old - other.old; }
}

/** Its lambda gives the pool method-handle, method-type and invokedynamic entries. */
class WithLambda { Runnable task = () -> {}; }
