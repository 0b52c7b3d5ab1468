/*
 * Holds a TaskContext whose mode WorkQueue treats as blocking when it equals 1.
 */
package unnamed;

public final class Task {
    public final TaskContext context;

    public Task(TaskContext context) {
        this.context = context;
    }

    public static final class TaskContext {
        public int mode;
    }
}
