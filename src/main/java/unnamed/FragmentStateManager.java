/*
 * Holds one mutable public Fragment reference, which starts as null until it is assigned.
 */
package unnamed;

public final class FragmentStateManager {
    public Fragment fragment;
}
