/*
 * Exposes a shared INSTANCE; toString on any Unit returns "kotlin.Unit".
 */
package unnamed;

public final class Unit {

    public static final Unit INSTANCE = new Unit();

    public final String toString() {
        return "kotlin.Unit";
    }
}
