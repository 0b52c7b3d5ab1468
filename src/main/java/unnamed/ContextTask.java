/*
 * Each run builds a TaskRunnable from a fresh BooleanHolder, this context, a new CountDownLatch of
 * 1 and the value 4, and runs it synchronously on the calling thread; the holder and latch are
 * dropped afterwards.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/** kind 3: the once-per-process projection query that fills ProjectionStatus. */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        new TaskRunnable(new BooleanHolder(), context, new CountDownLatch(1), 4).run();
    }
}
