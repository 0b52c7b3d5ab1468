/*
 * Abstract base for removing observers and receiving lifecycle events.
 */
package unnamed;

public abstract class Lifecycle {
    public abstract void removeObserver(LifecycleObserver observer);

    public abstract void handleLifecycleEvent(LifecycleEvent event);
}
