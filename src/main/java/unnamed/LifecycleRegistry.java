/*
 * Lifecycle whose constructor ignores the owner and whose methods do nothing, so events and
 * observer removals have no effect.
 */
package unnamed;

public final class LifecycleRegistry extends Lifecycle {
    public LifecycleRegistry(LifecycleOwner owner) {
    }

    @Override
    public final void removeObserver(LifecycleObserver observer) {
    }

    @Override
    public final void handleLifecycleEvent(LifecycleEvent event) {
    }
}
