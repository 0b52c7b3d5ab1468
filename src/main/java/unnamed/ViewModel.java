/*
 * Abstract base type for view models; it declares no members.
 */
package unnamed;

public abstract class ViewModel {
}
