/*
 * Final class with no members that is passed to FragmentInfo.complete.
 */
package unnamed;

public final class OperationResult {
}
