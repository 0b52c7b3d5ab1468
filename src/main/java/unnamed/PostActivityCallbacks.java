/*
 * Per-activity post callbacks that raise the shared LifecycleTracker's counts after an activity
 * has started or resumed. They balance the decrements made in ActivityLifecycleCallbacks.
 */
package unnamed;

import android.app.Activity;

import java.util.Objects;

public final class PostActivityCallbacks extends ActivityLifecycleAdapter {
    final LifecycleTracker owner;

    public PostActivityCallbacks(LifecycleTracker tracker) {
        this.owner = tracker;
    }

    @Override // unnamed.ActivityLifecycleAdapter, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostResumed(Activity activity) {
        Objects.requireNonNull(activity);
        // Resume bookkeeping is left entirely to the tracker's activityResumed.
        this.owner.activityResumed();
    }

    @Override // unnamed.ActivityLifecycleAdapter, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPostStarted(Activity activity) {
        Objects.requireNonNull(activity);
        int started = owner.startedCount + 1;
        owner.startedCount = started;
        // ON_START fires only for the first start after a dispatched stop: a count going from 0 to
        // 1 with stopDispatched set sends it once and clears the flag, and a second activity
        // taking the count from 1 to 2 sends nothing.
        if (started == 1 && owner.stopDispatched) {
            owner.registry.handleLifecycleEvent(LifecycleEvent.ON_START);
            owner.stopDispatched = false;
        }
    }
}
