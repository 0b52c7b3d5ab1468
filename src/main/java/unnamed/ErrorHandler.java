/*
 * Updatable that also takes an error and returns whether it handled it.
 */
package unnamed;

public interface ErrorHandler extends Updatable {
    boolean handleError(Throwable error);
}
