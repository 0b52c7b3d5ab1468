/*
 * Abstract base class built with an int seed; it declares no members.
 */
package unnamed;

public abstract class RandomBase {
    public RandomBase(int seed) {
    }
}
