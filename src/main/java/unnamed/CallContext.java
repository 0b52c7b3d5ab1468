/*
 * Declares a context that applies an Operation from an initial value, chains contexts and works
 * with keys.
 */
package unnamed;

public interface CallContext {
    Object apply(Object initial, Operation operation);

    CallContext andThen(CallContext other);

    ContextElement create(ContextKey key);

    CallContext bind(ContextKey key);
}
