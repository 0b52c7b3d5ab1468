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
    public final Object invoke(Object p0, Object p1_) {
        ChannelSegment p1 = (ChannelSegment) p1_;
        long longValue = ((Number) p0).longValue();
        ChannelSegment channelSegment = ChannelSegmentFactory.ROOT;
        // p1.queue must not be null, or requireNonNull throws. The new segment takes p0 as its id and
        // p1 as its predecessor.
        return new ChannelSegment(longValue, p1, Objects.requireNonNull(p1.queue), 0);
    }
}
