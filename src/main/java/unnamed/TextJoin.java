package unnamed;

public final class TextJoin {
    public static String concat(String a, String b) {
        return a + b;
    }
}
