/*
 * Value object for a folding feature: window bounds plus type and state tokens. The constructor
 * rejects bounds that are empty in both dimensions or that touch neither the top nor the left
 * edge. Equality compares bounds by value and the two tokens by reference.
 */
package unnamed;

public final class FoldFeature {

    public final WindowBounds bounds;

    public final ChannelToken type;

    public final ChannelToken state;

    public FoldFeature(WindowBounds bounds, ChannelToken type, ChannelToken state) {
        this.bounds = bounds;
        this.type = type;
        this.state = state;
        // Fails only when width and height are both zero, so a zero-width strip with some height
        // is allowed.
        if (bounds.right - bounds.left == 0 && bounds.bottom - bounds.top == 0) {
            ArgumentChecks.fail("Bounds must be non zero");
            throw null;
        }
        // Requires left or top to be 0: left 0 with top 300 passes, while left 10 with top 300
        // fails.
        if (bounds.left != 0 && bounds.top != 0) {
            ArgumentChecks.fail("Bounding rectangle must start at the top or left window edge for folding features");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        Class<?> other = obj != null ? obj.getClass() : null;
        if (!FoldFeature.class.equals(other)) {
            return false;
        }
        FoldFeature foldFeature = (FoldFeature) obj;
        // type и state сравниваются по ссылке
        return this.bounds.equals(foldFeature.bounds) && this.type == foldFeature.type && this.state == foldFeature.state;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as (bounds*31 + type)*31 + state, with int overflow wrapping.
        return this.state.hashCode() + ((this.type.hashCode() + (this.bounds.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return FoldFeature.class.getSimpleName() + " { " + this.bounds + ", type=" + this.type + ", state=" + this.state + " }";
    }
}
