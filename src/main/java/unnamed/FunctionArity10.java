/*
 * Empty interface that declares no members, so there is nothing to implement.
 */
package unnamed;

public interface FunctionArity10 {
}
