/*
 * Pairs an int kind with a target object; the one-argument constructor uses kind 0.
 */
package unnamed;

public final class ListenerRecord {
    public final int kind;
    public final Object target;

    public ListenerRecord(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ListenerRecord(Object target) {
        this(0, target);
    }
}
