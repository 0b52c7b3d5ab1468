package unnamed;

/**
 * It declares no members, so everything comes from FunctionBase.
 */
public interface FunctionArity12 extends FunctionBase {
}
