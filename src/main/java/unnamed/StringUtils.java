/*
 * String helpers: null-tolerant concatenation, Russian-aware normalization, notification clipping
 * and line splitting. trim and isBlank treat both Java whitespace and Unicode space characters as
 * space.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StringUtils {
    /**
     * String.valueOf turns a null first argument into "null", and later nulls print as "null"
     * through concatenation.
     */
    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    /** Lower case, ё to е, every other character than a letter or digit to a space, spaces collapsed and trimmed. */
    public static String normalize(String text) {
        // Locale.ROOT makes lower-casing independent of the device locale.
        String lower = text.toLowerCase(Locale.ROOT).replace('ё', 'е');
        StringBuilder sb = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            // Example: "  Ёлка, 2 шт!" gives "елка 2 шт". Leading separators are dropped while sb
            // is empty, each run of separators becomes one space, and the space left by "!" is
            // trimmed.
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                sb.append(' ');
            }
        }
        return sb.toString().trim();
    }

    /** Text longer than max characters is cut to max, as Notification does. */
    public static String clipNotificationText(int max, CharSequence text) {
        // Null passes through; any other CharSequence comes back as a plain String.
        if (text == null) {
            return null;
        }
        // When the text is longer, max must not be negative, because subSequence throws on a
        // negative end.
        if (text.length() > max) {
            text = text.subSequence(0, max);
        }
        return text.toString();
    }

    private static boolean isSpace(char c) {
        // Adding isSpaceChar also catches the no-break space U+00A0, which isWhitespace rejects.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * An empty sequence counts as blank; null throws NullPointerException, so callers check for
     * null first.
     */
    public static boolean isBlank(CharSequence s) {
        for (int i = 0; i < s.length(); i++) {
            if (!isSpace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(CharSequence s, CharSequence other) {
        return s.toString().contains(other);
    }

    /** Splits at \r\n, \n and \r. */
    public static List<String> lines(CharSequence s) {
        List<String> result = new ArrayList<>();
        String text = s.toString();
        int start = 0;
        // Example: "a\r\nb\n" gives ["a", "b", ""]. The \r\n pair counts as one break, and a
        // trailing break leaves an empty last line. Empty input gives one empty line.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                result.add(text.substring(start, i));
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    // Skips the \n of a \r\n pair so it does not start an extra empty line.
                    i++;
                }
                start = i + 1;
            }
        }
        result.add(text.substring(start));
        return result;
    }

    /** The text after the first delimiter, or the whole string when it is missing. */
    public static String substringAfter(String s, String delimiter) {
        int index = s.indexOf(delimiter);
        // Only the first occurrence counts: ("a=b=c", "=") gives "b=c". An empty delimiter is
        // found at 0, so s comes back whole.
        return index == -1 ? s : s.substring(index + delimiter.length());
    }

    public static String trim(CharSequence s) {
        int start = 0;
        // Both loops stop when start and end cross. For "  ", start reaches 2, end stays 1 and the
        // result is "". Empty input gives subSequence(0, 0).
        int end = s.length() - 1;
        while (start <= end && isSpace(s.charAt(start))) {
            start++;
        }
        while (end >= start && isSpace(s.charAt(end))) {
            end--;
        }
        return s.subSequence(start, end + 1).toString();
    }
}
