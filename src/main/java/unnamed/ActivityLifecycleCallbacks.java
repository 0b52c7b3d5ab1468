/*
 * Process-wide activity callbacks that keep the shared LifecycleTracker counters in step with the
 * app's activities and send ON_STOP once the last started activity stops. On API 29 and above,
 * onActivityPreCreated attaches a PostActivityCallbacks to each activity, and that class performs
 * the started and resumed increments. Below API 29, creation instead hands the tracker's
 * dispatcher to the injected report fragment. Pauses and stops decrement the counters here, so
 * this class and PostActivityCallbacks must share the same tracker for the counts to balance.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.util.Objects;

public final class ActivityLifecycleCallbacks extends ActivityLifecycleAdapter {
    /**
     * Tracker shared with every PostActivityCallbacks this class registers; counters are lowered
     * here and raised there.
     */
    final LifecycleTracker owner;

    public ActivityLifecycleCallbacks(LifecycleTracker tracker) {
        this.owner = tracker;
    }

    @Override // unnamed.ActivityLifecycleAdapter, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Objects.requireNonNull(activity);
        // Before API 29 the injected report fragment forwards the lifecycle events
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Fragment fragment = activity.getFragmentManager()
                    .findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag");
            // Throws if the report fragment was not added to this activity before this callback
            // ran.
            Objects.requireNonNull(fragment);
            ((ReportFragment) fragment).dispatcher = this.owner.dispatcher;
        }
    }

    @Override // unnamed.ActivityLifecycleAdapter, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        Handler handler;
        Objects.requireNonNull(activity);
        // When the resumed count reaches zero, nothing is stopped at once; the tracker's
        // delayedStop runnable is posted to run 700 ms later.
        owner.resumedCount--;
        if (owner.resumedCount == 0) {
            handler = owner.handler;
            Objects.requireNonNull(handler);
            handler.postDelayed(this.owner.delayedStop, 700L);
        }
    }

    @Override // unnamed.ActivityLifecycleAdapter, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        Objects.requireNonNull(activity);
        // Post-callbacks fire after the activity's own onStart and onResume, so the increments
        // follow the activity's handlers.
        ActivityCallbackRegistrar.register(activity, new PostActivityCallbacks(this.owner));
    }

    @Override // unnamed.ActivityLifecycleAdapter, android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        Objects.requireNonNull(activity);
        owner.startedCount--;
        // ON_STOP is sent only when no activity remains started and a pause has already been
        // dispatched; setting stopDispatched lets PostActivityCallbacks send ON_START on the next
        // start.
        if (owner.startedCount == 0 && owner.pauseDispatched) {
            owner.registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
            owner.stopDispatched = true;
        }
    }
}
