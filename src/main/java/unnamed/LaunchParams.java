/*
 * Final class that declares no members, so instances hold no state.
 */
package unnamed;

public final class LaunchParams {
}
