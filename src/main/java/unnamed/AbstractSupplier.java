/*
 * Abstract base that passes zero to the BaseFunction constructor and adds nothing else.
 */
package unnamed;

public abstract class AbstractSupplier extends BaseFunction implements FunctionBase {
    protected AbstractSupplier() {
        super(0);
    }
}
