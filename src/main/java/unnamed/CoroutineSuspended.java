/*
 * A unique object a block returns when it suspends instead of producing a value.
 */
package unnamed;

public final class CoroutineSuspended {
    public static final Object COROUTINE_SUSPENDED = new Object();
}
