/*
 * Declares no members, so its instances carry no state at all.
 */
package unnamed;

public final class AccessibilityNodeWrapper {
}
