/*
 * Lock-free ring of task slots. Tasks are taken either in order from the consumer index or
 * directly by index. removeFirstTask claims an index with CAS and empties its slot, while
 * pollTaskAt empties a given slot only when its blocking status matches. Both decrement
 * blockingTasksInBuffer when a mode 1 task leaves. Slots are emptied with getAndSet or
 * compareAndSet, so each task goes to exactly one caller.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The buffer is a fixed ring of 128 slots, and both index counters are masked with 127.
 */
public final class WorkQueue {

    /**
     * Field updaters look up fields by name and require them to be volatile. Renaming one of the
     * fields below makes class initialization fail.
     */
    public static final AtomicReferenceFieldUpdater lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(WorkQueue.class, Object.class, "lastScheduledTask");
    public static final AtomicIntegerFieldUpdater producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "producerIndex");
    public static final AtomicIntegerFieldUpdater consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "consumerIndex");
    public static final AtomicIntegerFieldUpdater blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "blockingTasksInBuffer");
    public final AtomicReferenceArray buffer = new AtomicReferenceArray(128);
    private volatile int blockingTasksInBuffer;
    private volatile int consumerIndex;
    private volatile Object lastScheduledTask;
    private volatile int producerIndex;

    /**
     * Returns null when the consumer index equals the producer index. The CAS lets each index be
     * claimed by one caller only. A claimed slot that is already empty, because pollTaskAt took
     * it, is skipped, and the loop moves on to the next index.
     */
    public final Task removeFirstTask() {
        while (true) {
            int index = consumerIndexUpdater.get(this);
            // Comparing the difference rather than the values keeps the empty test correct after
            // the int counters wrap past Integer.MAX_VALUE.
            if (index - producerIndexUpdater.get(this) == 0) {
                return null;
            }
            // For example, index 130 maps to slot 2.
            int slot = index & 127;
            if (consumerIndexUpdater.compareAndSet(this, index, index + 1)) {
                // getAndSet reads and empties the slot in one step, so pollTaskAt cannot hand out
                // the same task.
                Task task = (Task) this.buffer.getAndSet(slot, null);
                if (task == null) {
                    continue;
                } else {
                    // Mode 1 tasks are counted in blockingTasksInBuffer, so the count drops when
                    // one leaves.
                    if (task.context.mode == 1) {
                        blockingTasksInBufferUpdater.decrementAndGet(this);
                    }
                    return task;
                }
            }
        }
    }

    /**
     * Takes the task only if its mode 1 status matches blocking. It retries the CAS while the slot still
     * holds that task and returns null once another caller has changed it.
     */
    public final Task pollTaskAt(int index, boolean blocking) {
        // Masking also works for wrapped negative indexes: Integer.MIN_VALUE & 127 is 0.
        int slot = index & 127;
        Task task = (Task) buffer.get(slot);
        // A mode 1 task requested with blocking false, or the reverse, stays in its slot.
        if (task == null || (task.context.mode == 1) != blocking) {
            return null;
        }
        do {
            if (buffer.compareAndSet(slot, task, null)) {
                if (blocking) {
                    blockingTasksInBufferUpdater.decrementAndGet(this);
                }
                return task;
            }
        } while (buffer.get(slot) == task);
        return null;
    }
}
