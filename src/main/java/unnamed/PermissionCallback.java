/*
 * Consumer contract with a single method that accepts one ResultWrapper.
 */
package unnamed;

public interface PermissionCallback {
    void accept(ResultWrapper result);
}
