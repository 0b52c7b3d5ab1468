/*
 * Implemented by objects that hand out their ViewModelStore through getViewModelStore.
 */
package unnamed;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
