/*
 * Abstract base with no members; it serves only as a type for contracts.
 */
package unnamed;

public abstract class ActivityResultContract {
}
