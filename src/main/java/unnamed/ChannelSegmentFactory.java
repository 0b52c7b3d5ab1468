/*
 * Shared constants: a segment size of 32, an iteration limit of 10000, marker objects that are
 * distinct plain Objects and so equal only themselves, and a root segment built with -1 as its
 * first argument.
 */
package unnamed;

public final class ChannelSegmentFactory {
    public static final int SEGMENT_SIZE = 32;
    public static final int WAIT_ITERATIONS = 10000;
    public static final Object INTERRUPTED_SEND = new Object();
    public static final Object INTERRUPTED_RECEIVE = new Object();
    public static final Object RESUMING_BY_EXPAND = new Object();
    public static final Object RESUMING_BY_RECEIVE = new Object();
    public static final Object DONE_RECEIVE = new Object();
    public static final Object BUFFERED = new Object();
    public static final Object CLOSED = new Object();
    public static final ChannelSegment ROOT = new ChannelSegment(-1, null, null, 3);
}
