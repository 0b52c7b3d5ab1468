/*
 * Launches an activity-result request through the registry that handed out this launcher,
 * identified by its key, and can unregister that key again.
 */
package unnamed;

import java.util.HashMap;

public final class ActivityResultLauncherImpl extends ActivityResultLauncher {
    public final ActivityResultRegistry registry;
    public final String key;
    public final ActivityResultContract contract;

    public ActivityResultLauncherImpl(ActivityResultRegistry registry, String key, ActivityResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    @Override
    public final void launch(Object input) {
        // A request code exists only once the key is registered; without one, launch fails before
        // touching pending state.
        HashMap requestCodes = registry.keyToRequestCode;
        Integer requestCode = (Integer) requestCodes.get(key);
        if (requestCode == null) {
            throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
        }
        // The key is marked pending before dispatch and unmarked if dispatch throws, so a failed
        // launch leaves no stale pending entry.
        registry.pendingKeys.add(key);
        try {
            registry.dispatch(requestCode.intValue(), contract, input);
        } catch (Exception e) {
            registry.pendingKeys.remove(key);
            throw e;
        }
    }

    @Override
    public final void unregister() {
        this.registry.unregisterKey(this.key);
    }
}
