/*
 * Validates a radix against Character.MIN_RADIX and MAX_RADIX and returns it unchanged, so the
 * check can wrap an argument inline.
 */
package unnamed;

public final class RadixCheck {
    /** Returns the radix when it is within 2..36, else throws. */
    public static int check(int radix) {
        // Both bounds are inclusive: 2 and 36 pass, while 1 and 37 throw.
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range 2..36");
        }
        return radix;
    }
}
