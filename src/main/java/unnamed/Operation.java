/*
 * Contract for a function that takes two Object arguments and returns an Object.
 */
package unnamed;

public interface Operation {
    Object invoke(Object p0, Object p1);
}
