/*
 * Contract for objects that hand out the Lifecycle they belong to.
 */
package unnamed;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
