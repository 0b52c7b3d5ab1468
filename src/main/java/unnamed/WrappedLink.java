/*
 * Pairs an Action with a ContextKey, storing the unwrapped key so wrappers never nest.
 */
package unnamed;

public final class WrappedLink implements ContextKey {
    public final Action fn;
    public final ContextKey inner;

    public WrappedLink(ContextKey contextKey, Action action) {
        contextKey.getClass();
        this.fn = action;
        this.inner = contextKey instanceof WrappedLink ? ((WrappedLink) contextKey).inner : contextKey;
    }
}
