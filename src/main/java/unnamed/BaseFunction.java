/*
 * Base for function objects; the arity given to the constructor is not stored.
 */
package unnamed;

public abstract class BaseFunction {
    public BaseFunction(int arity) {
    }
}
