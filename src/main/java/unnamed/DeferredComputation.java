/*
 * Invokable that ignores its stored kind and owner and builds a fresh, empty HandleMap on each
 * invoke call.
 */
package unnamed;

public final class DeferredComputation implements Invokable {
    public final int kind;
    public final Object owner;

    public DeferredComputation(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        return new HandleMap();
    }
}
