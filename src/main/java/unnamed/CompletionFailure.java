/*
 * Wraps a thrown failure as a result value; exceptionOrNull gives its exception, and null for any
 * other object, including null.
 */
package unnamed;

public final class CompletionFailure {
    public final Throwable exception;

    public CompletionFailure(Throwable exception) {
        this.exception = exception;
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof CompletionFailure ? ((CompletionFailure) result).exception : null;
    }
}
