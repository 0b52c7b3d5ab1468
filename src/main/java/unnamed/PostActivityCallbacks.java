package unnamed;

import android.app.Activity;

import java.util.Objects;

/**
 * Per-activity callbacks that run after start and resume finish, and update the shared tracker.
 */
public final class PostActivityCallbacks extends ActivityLifecycleAdapter {
    final LifecycleTracker owner;

    public PostActivityCallbacks(LifecycleTracker lifecycleTracker) {
        this.owner = lifecycleTracker;
    }

    @Override // unnamed.ActivityLifecycleAdapter, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostResumed(Activity activity) {
        Objects.requireNonNull(activity);
        this.owner.activityResumed();
    }

    @Override // unnamed.ActivityLifecycleAdapter, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostStarted(Activity activity) {
        Objects.requireNonNull(activity);
        LifecycleTracker lifecycleTracker = this.owner;
        int i = lifecycleTracker.startedCount + 1;
        lifecycleTracker.startedCount = i;
        // Only the first start after a dispatched stop sends ON_START. Clearing the flag keeps it
        // from being sent twice.
        if (i == 1 && lifecycleTracker.stopDispatched) {
            lifecycleTracker.registry.handleLifecycleEvent(LifecycleEvent.ON_START);
            lifecycleTracker.stopDispatched = false;
        }
    }
}
