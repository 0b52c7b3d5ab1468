/*
 * ActionHolder implements it, with its meaning chosen by a kind code.
 */
package unnamed;

/** A function of one argument. */
public interface Action {
    Object apply(Object obj);
}
