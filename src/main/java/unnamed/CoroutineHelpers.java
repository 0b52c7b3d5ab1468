/*
 * Pass-through helpers: the mode comes back unchanged, the arity check and thread-context restore
 * do nothing, updateThreadContext returns null, and resumeCancellable completes the continuation
 * directly.
 */
package unnamed;

public final class CoroutineHelpers {
    /** The marker a job's completion returns when it must be retried. */
    public static final Object COMPLETING_RETRY = new Object();

    /** No continuation interceptor is used here, so the continuation is its own intercepted form. */
    public static <T> T intercepted(T continuation) {
        return continuation;
    }

    public static int resolveMode(int mode) {
        return mode;
    }

    public static void checkArity(int arity, Object function) {
    }

    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        return null;
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
    }

    public static void resumeCancellable(Continuation continuation, Object value) {
        // Completing directly means runBlock's modes 0 and 2 finish the same way, apart from mode
        // 0's failure handling.
        continuation.complete(value);
    }
}
