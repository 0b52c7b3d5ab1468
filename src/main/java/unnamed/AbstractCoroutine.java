/*
 * Runs a coroutine body and routes its outcome. runBlock starts the block in a chosen mode, and
 * complete turns a raw result or a CompletionFailure into the job's completion state. resumeWith
 * passes a finished state to the onSuccess or handleException hooks. The object is at once the
 * job, the continuation the block completes into, and an element of its own context.
 */
package unnamed;

/**
 * This is both a job and its own completion, and its context is the parent context plus itself.
 */
public abstract class AbstractCoroutine extends AbstractJob implements Continuation, Completable {
    /**
     * Set once in the constructor; contextOf and getContext both return it.
     */
    public final CoroutineContext context;

    /**
     * Called by resumeWith for a failed result; the default ignores it.
     */
    public void handleException(final Throwable e, final boolean handled) {
        // overridden by subclasses
    }

    public void onSuccess(final Object value) {
        // overridden by subclasses
    }

    // Mode 1 leaves the block unstarted; mode 3 runs it right here under this context.
    public final void runBlock(final int mode, AbstractCoroutine receiver, final Operation block) {
        // Case 0 resumes through a cancellable path. If starting fails there, the job completes
        // with that failure and the exception is rethrown. Case 2 resumes directly.
        int resolved = CoroutineHelpers.resolveMode(mode);
        Unit unit = Unit.INSTANCE;
        // resolveMode returns the mode unchanged, so any value outside 0 to 3 reaches default and
        // throws.
        switch (resolved) {
            case 0:
                // The cast sits outside the try, so a block that is not a ContinuationCallback
                // throws ClassCastException without completing the job.
                ContinuationCallback coroutineBlock = (ContinuationCallback) block;

                try {
                    Continuation coroutine = CoroutineHelpers.intercepted(coroutineBlock.createCoroutine(this, receiver));
                    CoroutineHelpers.resumeCancellable(coroutine, unit);
                    return;
                } catch (Throwable error) {
                    complete(new CompletionFailure(error));
                    throw error;
                }
            case 1:
                return;
            case 2:
                Continuation created = ((ContinuationCallback) block).createCoroutine(this, receiver);
                Continuation interceptedCoroutine = CoroutineHelpers.intercepted(created);
                interceptedCoroutine.complete(unit);
                return;
            case 3:
                Object result;
                try {
                    // The thread context is installed only for the block and is restored in
                    // finally, even when the block throws.
                    Object oldValue = CoroutineHelpers.updateThreadContext(context, null);

                    try {
                        CoroutineHelpers.checkArity(2, block);
                        // Both arguments fit the arity of 2 checked above: the receiver first,
                        // this coroutine second.
                        result = block.invoke(receiver, this);
                    } finally {
                        CoroutineHelpers.restoreThreadContext(context, oldValue);
                    }
                } catch (Throwable ex) {
                    // In mode 3 an exception from the block only completes the job as failed and
                    // is not rethrown.
                    complete(new CompletionFailure(ex));
                    return;
                }
                // A suspended block completes the job later, not here.
                if (result == CoroutineSuspended.COROUTINE_SUSPENDED) {
                    return;
                }
                complete(result);
                return;
            default:
                throw new IllegalStateError();
        }
    }


    @Override
    public final CoroutineContext contextOf() {
        return this.context;
    }


    public AbstractCoroutine(final CoroutineContext parentContext, final boolean active) {
        super(active);
        AbstractJob parentJob = (AbstractJob) parentContext.get(CoroutineKeys.JOB_KEY);
        // Runs before context is assigned, so context is still null during this call.
        initParentJob(parentJob);
        // Children created under this context see this object as their parent job.
        this.context = parentContext.plus(this);
    }

    @Override
    public final void complete(final Object value) {
        // A CompletionFailure holding null gives null here and is passed on unchanged as an
        // ordinary value.
        Throwable error = CompletionFailure.exceptionOrNull(value);
        Object completion;
        if (error == null) {
            completion = value;
        } else {
            // A failure is wrapped with handled set to false. Any other value is passed through
            // unchanged.
            completion = new CompletedExceptionally(error, false);
        }
        // With the AbstractJob shown, makeCompletingOnce returns its argument, which then goes to
        // afterCompletion.
        Object outcome = makeCompletingOnce(completion);
        // On COMPLETING_RETRY the outcome is dropped and afterCompletion is not called.
        if (outcome == CoroutineHelpers.COMPLETING_RETRY) {
            return;
        }
        afterCompletion(outcome);
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final String describe() {
        // For a subclass named Foo this gives "Foo was cancelled"; an anonymous subclass has an
        // empty simple name and gives " was cancelled".
        return this.getClass().getSimpleName() + " was cancelled";
    }


    @Override
    public final void cancel(final IllegalStateError error) {
        // The job's state is not changed; the error goes to the current thread's uncaught
        // exception handler.
        AppUtils.handleCoroutineException(this.context, error);
    }


    @Override
    public final void resumeWith(final Object result) {
        // Failure wrappers go to handleException, with handled true when the updater reads
        // nonzero. Every other result goes to onSuccess.
        if (result instanceof CompletedExceptionally) {
            CompletedExceptionally completedExceptionally = (CompletedExceptionally) result;

            Throwable exception = completedExceptionally.cause;
            // complete always builds wrappers with handled at 0, so only a wrapper set elsewhere
            // reports true.
            boolean handled = CompletedExceptionally.HANDLED_UPDATER.get(completedExceptionally) != 0;
            this.handleException(exception, handled);
        } else {
            this.onSuccess(result);
        }
    }
}
