/*
 * Mutable flag telling whether a fragment transition is a pop.
 */
package unnamed;

public final class TransitionInfo {
    public boolean isPop;
}
