/*
 * Clamps ints or floats into the closed range min to max; for example, clamp(12, 0, 10) gives 10.
 */
package unnamed;

public final class MathUtils {
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}
