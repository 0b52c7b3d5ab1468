/*
 * Abstract base whose constructor accepts reference details but stores none of them.
 */
package unnamed;

public abstract class FunctionReferenceBase {
    public FunctionReferenceBase(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
    }
}
