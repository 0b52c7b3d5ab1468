/*
 * Lifecycle owner that also exposes a SavedStateRegistry to its callers.
 */
package unnamed;

public interface SavedStateOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
