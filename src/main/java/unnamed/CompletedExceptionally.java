/*
 * A failed completion with its cause and a handled flag kept as a volatile int, 1 or 0, because
 * AtomicIntegerFieldUpdater works only on volatile int fields.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CompletedExceptionally {
    public static final AtomicIntegerFieldUpdater HANDLED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally.class, "handled");
    public final Throwable cause;
    private volatile int handled;

    public CompletedExceptionally(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled ? 1 : 0;
    }
}
