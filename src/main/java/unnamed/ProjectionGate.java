/*
 * Answers whether projection is active. When ProjectionStatus.checkedAt is more than 3000 ms old,
 * it queues a TaskRunnable on a single background thread and waits up to 500 ms on the latch. It
 * then returns ProjectionStatus.projectionActive, whether or not the wait finished in time.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Listening is refused while CarPlay / Android Auto projects, unless ignore_projection_gate is set. */
public final class ProjectionGate {
    public static final AtomicBoolean queryStarted = new AtomicBoolean(false);
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static boolean isProjectionConnected(Context context) {
        Context app = context.getApplicationContext();
        // The preference is read before any query, so setting it skips the background work
        // entirely.
        if (app.getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE).getBoolean("ignore_projection_gate", false)) {
            return false;
        }
        if (System.currentTimeMillis() - ProjectionStatus.checkedAt > 3000L) {
            CountDownLatch latch = new CountDownLatch(1);
            executor.execute(new TaskRunnable(new BooleanHolder(), app, latch, 4));
            try {
                latch.await(500L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see the interruption; the
                // cached answer is returned anyway.
                Thread.currentThread().interrupt();
            }
        }
        return ProjectionStatus.projectionActive;
    }
}
