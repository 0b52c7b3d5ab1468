package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class h4 {
    public static final AtomicIntegerFieldUpdater HANDLED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(h4.class, "handled");
    public final Throwable cause;
    private volatile int handled;

    public h4(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled ? 1 : 0;
    }
}
