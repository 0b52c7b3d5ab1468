/*
 * Parses decimal integers, returning null instead of throwing when the input is null or malformed.
 */
package unnamed;

public final class NumberParser {
    public static Integer toIntOrNull(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
