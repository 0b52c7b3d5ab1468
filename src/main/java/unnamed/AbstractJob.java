/*
 * Base job whose shown members hold no state: the constructor and initParentJob ignore their
 * arguments, makeCompletingOnce returns the proposed state itself, and afterCompletion does
 * nothing unless overridden.
 */
package unnamed;

public abstract class AbstractJob {
    public AbstractJob(boolean active) {
    }

    public final void initParentJob(AbstractJob parent) {
    }

    public final Object makeCompletingOnce(Object proposedUpdate) {
        return proposedUpdate;
    }

    public void afterCompletion(Object state) {
    }

    public abstract String describe();

    public abstract void cancel(IllegalStateError error);

    public abstract void resumeWith(Object state);
}
