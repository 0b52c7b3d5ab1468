package unnamed;

public final class ErrorFormatter {
    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /** Modes are numbered from 1; the ordinal from 0. */
    public static int ordinalOf(int mode) {
        return mode - 1;
    }

    public static int resolveMode(int mode) {
        return mode;
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }
}
