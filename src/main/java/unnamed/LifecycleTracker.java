/*
 * Holds start and resume counters, dispatch flags, a handler and lifecycle references as public
 * fields; activityResumed itself does nothing.
 */
package unnamed;

import android.os.Handler;

public final class LifecycleTracker {
    public int startedCount;
    public int resumedCount;
    public boolean pauseDispatched;
    public boolean stopDispatched;
    public Handler handler;
    public Runnable delayedStop;
    public Object dispatcher;
    public Lifecycle registry;

    public final void activityResumed() {
    }
}
