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
        this.resumedCount++;
        if (this.resumedCount == 1) {
            if (this.pauseDispatched) {
                this.registry.handleLifecycleEvent(LifecycleEvent.ON_RESUME);
                this.pauseDispatched = false;
            } else {
                this.handler.removeCallbacks(this.delayedStop);
            }
        }
    }
}
