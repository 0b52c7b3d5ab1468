/*
 * Lazy value. The synchronized get runs the initializer once and then clears it, so even a null
 * result is cached. If invoke throws, the initializer stays set and the next get runs it again.
 */
package unnamed;

public final class Holder {
    private Invokable initializer;
    private Object value;

    public Holder(Invokable initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object get() {
        if (this.initializer != null) {
            this.value = this.initializer.invoke();
            this.initializer = null;
        }
        return this.value;
    }
}
