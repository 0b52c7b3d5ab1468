/*
 * Builds a continuation from a receiver and a completion object.
 */
package unnamed;

public interface ContinuationCallback {
    Continuation createCoroutine(Object receiver, Object completion);
}
