/*
 * Two private volatile long counters, reached only through the atomic updaters BUFFER_END and
 * COMPLETED_EXPAND, which require exactly that volatile long form.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public abstract class Channel {
    public static final AtomicLongFieldUpdater BUFFER_END = AtomicLongFieldUpdater.newUpdater(Channel.class, "bufferEnd");
    public static final AtomicLongFieldUpdater COMPLETED_EXPAND = AtomicLongFieldUpdater.newUpdater(Channel.class, "completedExpand");
    private volatile long bufferEnd;
    private volatile long completedExpand;

    public abstract boolean isUnbuffered();
}
