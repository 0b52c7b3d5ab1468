/*
 * One step of work that returns a result when run.
 */
package unnamed;

public interface Attempt {
    Object run();
}
