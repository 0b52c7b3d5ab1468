/*
 * Exposes the coroutine context of an object; AbstractCoroutine returns its own.
 */
package unnamed;

public interface Completable {
    CoroutineContext contextOf();
}
