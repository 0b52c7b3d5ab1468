/*
 * Holds one fixed-size segment of a channel's cells, each cell using two neighbouring entries of
 * one atomic array: the even entry for the element and the odd entry for the cell state.
 * Cancelling a waiter works out which side it was on, swaps its waiting marker for an interrupted
 * marker by compare-and-set, and clears the element. For receivers it also waits, on buffered
 * channels, until the channel's buffer-end and completed counters agree before reporting the slot
 * cleaned.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ChannelSegment extends SegmentBase {

    public final Channel channel;
    public final AtomicReferenceArray states;

    public ChannelSegment(long id, ChannelSegment prev, Channel channel, int pointers) {
        super(id, prev, pointers);
        this.channel = channel;
        this.states = new AtomicReferenceArray(ChannelSegmentFactory.SEGMENT_SIZE * 2);
    }

    @Override // unnamed.SegmentBase
    public final int slotCount() {
        return ChannelSegmentFactory.SEGMENT_SIZE;
    }

    @Override // unnamed.SegmentBase
    public final void onCancellation(int encodedIndex, Flow context) {
        boolean isSender;
        int index = encodedIndex;
        int size = ChannelSegmentFactory.SEGMENT_SIZE;
        // Indices in the upper half belong to senders
        if (index >= size) {
            isSender = true;
        } else {
            isSender = false;
        }
        if (isSender) {
            // Maps a sender index back into the cell range, so with segment size S an encoded S+3
            // becomes cell 3.
            index -= size;
        }
        this.states.get(index * 2);
        // Re-reads the state until it reaches one that can be acted on; the resuming states are
        // read again until they change.
        while (true) {
            Object state = getState(index);
            if (!(state instanceof CancelledWaiter) && !(state instanceof Handle)) {
                // Already interrupted: only the element entry still needs clearing, and no buffer
                // cleanup runs.
                if (state == ChannelSegmentFactory.INTERRUPTED_SEND || state == ChannelSegmentFactory.INTERRUPTED_RECEIVE) {
                    lazySetState(index, null);
                    if (isSender) {
                        this.channel.getClass();
                    }
                    return;
                }
                if (state == ChannelSegmentFactory.RESUMING_BY_EXPAND || state == ChannelSegmentFactory.RESUMING_BY_RECEIVE) {
                    continue;
                }
                // Cells already received, buffered or closed need no cancellation work.
                if (state == ChannelSegmentFactory.DONE_RECEIVE || state == ChannelSegmentFactory.BUFFERED || state == ChannelSegmentFactory.CLOSED) {
                    return;
                }
                Assertions.fail("unexpected state: ", state);
                return;
            }
            // Only a waiter or handle is replaced; a failed swap means the state moved on, so it
            // is examined again.
            if (!casState(state, index, isSender ? ChannelSegmentFactory.INTERRUPTED_SEND : ChannelSegmentFactory.INTERRUPTED_RECEIVE)) {
                continue;
            } else {
                lazySetState(index, null);
                // The flag is inverted here, so only receiver cancellations wait on the buffer
                // counters.
                cleanUp(index, !isSender);
                if (isSender) {
                    this.channel.getClass();
                }
                return;
            }
        }
    }

    /**
     * Returns false only once the slot holds something other than expected; otherwise the CAS is
     * retried.
     */
    public final boolean casState(Object expected, int index, Object newState) {
        int slot = (index * 2) + 1;
        while (true) {
            if (!states.compareAndSet(slot, expected, newState)) {
                if (states.get(slot) != expected) {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    public final Object getState(int index) {
        return this.states.get((index * 2) + 1);
    }

    public final void cleanUp(int index, boolean isReceiver) {
        if (isReceiver) {
            Channel channel = this.channel;
            channel.getClass();
            long segmentSize = (long) ChannelSegmentFactory.SEGMENT_SIZE;
            // Position across the whole channel, e.g. segment 2, cell 5 with segment size S gives
            // 2S+5.
            long globalIndex = (this.id * segmentSize) + ((long) index);
            AtomicLongFieldUpdater completedUpdater = Channel.COMPLETED_EXPAND;
            AtomicLongFieldUpdater bufferEndUpdater = Channel.BUFFER_END;
            // Unbuffered channels skip the waiting and go straight to onSlotCleaned.
            if (!channel.isUnbuffered()) {
                // Spin until the buffer end has moved past this cell
                while (bufferEndUpdater.get(channel) <= globalIndex) {
                }
                // A bounded number of plain checks comes first; buffer end is read twice so that a
                // move between the reads is not taken as agreement.
                int iterations = ChannelSegmentFactory.WAIT_ITERATIONS;
                int attempt = 0;
                while (true) {
                    if (attempt >= iterations) {
                        // Set the pause flag, wait until completion catches up, then clear the flag
                        long flagged;
                        do {
                            flagged = completedUpdater.get(channel);
                        } while (!completedUpdater.compareAndSet(channel, flagged, (flagged & 0x3fffffffffffffffL) + 4611686018427387904L));
                        while (true) {
                            long bufferEnd = bufferEndUpdater.get(channel);
                            long completedState = completedUpdater.get(channel);
                            long completed = completedState & 0x3fffffffffffffffL;
                            boolean paused = (completedState & 0x4000000000000000L) != 0L;
                            // Once both counters agree and buffer end is stable, the flag is
                            // cleared by masking back to the low 62 bits.
                            if (bufferEnd == completed && bufferEnd == bufferEndUpdater.get(channel)) {
                                long current;
                                do {
                                    current = completedUpdater.get(channel);
                                } while (!completedUpdater.compareAndSet(channel, current, current & 0x3fffffffffffffffL));
                                break;
                            }
                            // If the flag was cleared meanwhile, it is set again on the current
                            // count; a failed compare-and-set just loops.
                            if (!paused) {
                                completedUpdater.compareAndSet(channel, completedState, 4611686018427387904L + completed);
                            }
                        }
                        break;
                    }
                    long bufferEnd = bufferEndUpdater.get(channel);
                    if (bufferEnd == (0x3fffffffffffffffL & completedUpdater.get(channel)) && bufferEnd == bufferEndUpdater.get(channel)) {
                        break;
                    }
                    attempt++;
                }
            }
        }
        onSlotCleaned();
    }

    /**
     * Writes the element entry (even slot) with lazySet, an ordered store that may become visible
     * to other threads later than a plain set.
     */
    public final void lazySetState(int index, Object value) {
        this.states.lazySet(index * 2, value);
    }

    /**
     * Writes the state entry (odd slot) with a volatile set, unlike the element writes.
     */
    public final void setState(int index, Object value) {
        this.states.set((index * 2) + 1, value);
    }
}
