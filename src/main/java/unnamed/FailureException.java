/*
 * Unchecked exception base that keeps its message and a required, non-null error source.
 */
package unnamed;

public abstract class FailureException extends RuntimeException {

    public final ErrorSource owner;

    public FailureException(ErrorSource owner, String message) {
        super(message);
        owner.getClass();
        this.owner = owner;
    }
}
