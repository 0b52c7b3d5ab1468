/*
 * Marker interface with no methods; runOnNextRecreation accepts classes that implement it.
 */
package unnamed;

public interface Recreatable {
}
