/*
 * An interface with no methods, so it only marks a type.
 */
package unnamed;

public interface Condition {
}
