/*
 * Looks elements up by key and derives a context with one more added.
 */
package unnamed;

public interface CoroutineContext {
    Object get(Object key);

    CoroutineContext plus(Object element);
}
