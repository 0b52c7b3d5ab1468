package unnamed;

import java.util.HashMap;

/**
 * Launches through the shared registry by key, so the key must still map to a request code.
 */
public final class ActivityResultLauncherImpl extends ActivityResultLauncher {
    public final ActivityResultRegistry launcherRegistry;
    public final String key;
    public final ActivityResultContract contract;

    public ActivityResultLauncherImpl(ActivityResultRegistry activityResultRegistry, String str, ActivityResultContract activityResultContract) {
        this.launcherRegistry = activityResultRegistry;
        this.key = str;
        this.contract = activityResultContract;
    }

    @Override
    public final void launch(Object obj) {
        ActivityResultRegistry activityResultRegistry = this.launcherRegistry;
        HashMap map = activityResultRegistry.keyToRequestCode;
        String str = this.key;
        Integer num = (Integer) map.get(str);
        ActivityResultContract activityResultContract = this.contract;
        // A missing key means the launcher was never registered or has been unregistered, and
        // launch fails at once.
        if (num == null) {
            throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + activityResultContract + " and input " + obj + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
        }
        // The key is marked pending before dispatch. If dispatch throws, the key is removed again
        // so no stale pending entry stays, and the exception is rethrown.
        activityResultRegistry.pendingKeys.add(str);
        try {
            activityResultRegistry.dispatch(num.intValue(), activityResultContract, obj);
        } catch (Exception e) {
            activityResultRegistry.pendingKeys.remove(str);
            throw e;
        }
    }

    @Override
    public final void unregister() {
        this.launcherRegistry.unregisterKey(this.key);
    }
}
