/*
 * Abstract base that declares one method, invalidateMenu, for subclasses to implement.
 */
package unnamed;

public abstract class MenuHost {
    public abstract void invalidateMenu();
}
