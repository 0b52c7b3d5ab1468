/*
 * Mutable box for one boolean, false until written, that several holders of the same reference can
 * share.
 */
package unnamed;

/**
 * A boolean result: a crashed recogniser run, the projection answer, or climate_boost's choice of
 * cooling over heating.
 */
public final class BooleanHolder {
    public boolean value;
}
