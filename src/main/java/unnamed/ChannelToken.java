/*
 * An empty final class; instances hold no state of any kind.
 */
package unnamed;

public final class ChannelToken {
}
