package unnamed;

public final class CompletionFailure {
    public final Throwable exception;

    public CompletionFailure(Throwable exception) {
        this.exception = exception;
    }
}
