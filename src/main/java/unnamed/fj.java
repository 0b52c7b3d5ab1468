package unnamed;

public final class fj {
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof CompletionFailure ? ((CompletionFailure) result).exception : null;
    }
}
