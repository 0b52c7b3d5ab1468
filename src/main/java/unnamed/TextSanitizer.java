package unnamed;

public final class TextSanitizer {
    public static String replaceChars(String s, String oldValue, String newValue) {
        return s.replace(oldValue, newValue);
    }
}
