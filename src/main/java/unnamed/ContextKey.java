/*
 * Empty interface that adds nothing but a type to implement.
 */
package unnamed;

public interface ContextKey {
}
