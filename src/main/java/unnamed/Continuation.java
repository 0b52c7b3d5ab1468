/*
 * A continuation exposes its context and is finished with one completion value.
 */
package unnamed;

public interface Continuation {
    CoroutineContext getContext();

    void complete(Object value);
}
