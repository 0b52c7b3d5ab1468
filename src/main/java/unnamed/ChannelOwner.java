/*
 * A single shared instance with no state.
 */
package unnamed;

public final class ChannelOwner {
    public static final ChannelOwner INSTANCE = new ChannelOwner();
}
