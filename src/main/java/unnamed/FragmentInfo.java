/*
 * Abstract type whose subclasses receive an OperationResult through complete.
 */
package unnamed;

public abstract class FragmentInfo {
    public abstract void complete(OperationResult result);
}
