/*
 * Unchecked exception that passes its message and cause straight to RuntimeException.
 */
package unnamed;

public final class FragmentInstantiationException extends RuntimeException {
    public FragmentInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}
