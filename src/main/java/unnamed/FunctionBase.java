/*
 * Empty root interface that declares no members; FunctionArity12 extends it.
 */
package unnamed;

public interface FunctionBase {
}
