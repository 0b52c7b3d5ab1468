/*
 * Identity key under which a context holds its job.
 */
package unnamed;

public final class CoroutineKeys {
    public static final Object JOB_KEY = new Object();
}
