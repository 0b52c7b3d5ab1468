/*
 * Declares nothing; it only tags implementing classes.
 */
package unnamed;

public interface CancelledWaiter {
}
