package unnamed;

import java.util.Objects;

// Function reference to createSegment: builds the channel segment that follows the given one.
public final class SegmentFactory extends FunctionReferenceBase implements Operation {
    /**
     * One shared instance of arity 2: the segment id, then the previous segment.
     */
    public static final SegmentFactory CREATE_SEGMENT = new SegmentFactory(2, ChannelOwner.INSTANCE, ChannelSegmentFactory.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1, 0);

    public SegmentFactory(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags, kind);
    }

    @Override
    public final Object invoke(Object id, Object previous) {
        ChannelSegment prev = (ChannelSegment) previous;
        long segmentId = ((Number) id).longValue();
        // prev.channel must not be null, or requireNonNull throws. The new segment takes segmentId as
        // its id and prev as its predecessor.
        return new ChannelSegment(segmentId, prev, Objects.requireNonNull(prev.channel), 0);
    }
}
