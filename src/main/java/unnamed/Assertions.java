/*
 * Throw helpers that build their message by plain concatenation and never return:
 * throwRangeError("Index ", 5, " out of ", 3, "") throws IndexOutOfBoundsException with "Index 5
 * out of 3".
 */
package unnamed;

public final class Assertions {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message, Object value) {
        throw new IllegalStateException(message + value);
    }

    public static void throwNegativeCount(String before, int count, String after) {
        throw new IllegalArgumentException(before + count + after);
    }

    public static void throwRangeError(String a, int index, String b, int size, String c) {
        throw new IndexOutOfBoundsException(a + index + b + size + c);
    }
}
