/*
 * Acts as the lifecycle, saved-state and view-model-store owner for a fragment's view. The
 * lifecycle registry and saved-state controller are created lazily. Each getter first calls
 * ensureInitialized, which creates both, attaches the controller and runs initCallback once.
 * handleEvent does not initialize, so it needs an earlier getter or ensureInitialized call.
 * getDefaultViewModelCreationExtras builds creation extras from the fragment's Application, the
 * fragment, this holder and the fragment's arguments.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;

public final class ViewLifecycleHolder
implements HasDefaultViewModelProviderFactory,
SavedStateOwner,
ViewModelStoreOwner {

    /**
     * This stays null until ensureInitialized runs, and a non-null value marks the holder as
     * initialized.
     */
    public LifecycleRegistry lifecycleRegistry = null;
    public SavedStateRegistryController savedStateController = null;
    public final Fragment fragment;
    public final ViewModelStore viewModelStore;
    public final DispatchRunnable initCallback;

    public ViewLifecycleHolder(Fragment fragment, ViewModelStore viewModelStore, DispatchRunnable initCallback) {
        this.fragment = fragment;
        this.viewModelStore = viewModelStore;
        this.initCallback = initCallback;
    }

    public final void handleEvent(LifecycleEvent event) {
        // lifecycleRegistry must already exist here, so ensureInitialized or a getter has to be
        // called first.
        this.lifecycleRegistry.handleLifecycleEvent(event);
    }

    public final void ensureInitialized() {
        // lifecycleRegistry is set before initCallback runs, so later calls return early even if
        // the callback throws. The callback is never retried.
        if (this.lifecycleRegistry != null) return;
        this.lifecycleRegistry = new LifecycleRegistry(this);
        this.savedStateController = new SavedStateRegistryController(this);
        // The controller is attached before initCallback runs, so the callback can restore state
        // into an attached registry.
        this.savedStateController.performAttach();
        this.initCallback.run();
    }

    @Override
    public final CreationExtras getDefaultViewModelCreationExtras() {
        Application application;
        Context context = fragment.requireContext().getApplicationContext();
        // Unwrap context wrappers until the Application is found
        while (true) {
            if (context instanceof ContextWrapper) {
                if (context instanceof Application) {
                    application = (Application)context;
                    break;
                }
                // Application is itself a ContextWrapper, so it is checked first. A context that
                // is not a wrapper ends the search with null, and APPLICATION_KEY is then left
                // out.
                context = ((ContextWrapper)context).getBaseContext();
                continue;
            }
            application = null;
            break;
        }
        CreationExtras extras = new MutableCreationExtras();
        Map map = extras.map;
        if (application != null) {
            map.put(CreationExtrasKeys.APPLICATION_KEY, application);
        }
        // The fragment is registered as the saved-state owner, while this holder is registered as
        // the view-model-store owner.
        map.put(CreationExtrasKeys.SAVED_STATE_REGISTRY_OWNER_KEY, fragment);
        map.put(CreationExtrasKeys.VIEW_MODEL_STORE_OWNER_KEY, this);
        // DEFAULT_ARGS_KEY is added only when the fragment has arguments.
        if (fragment.getArguments() == null) return extras;
        map.put(CreationExtrasKeys.DEFAULT_ARGS_KEY, fragment.getArguments());
        return extras;
    }

    @Override
    public final Lifecycle getLifecycle() {
        this.ensureInitialized();
        return this.lifecycleRegistry;
    }

    @Override
    public final SavedStateRegistry getSavedStateRegistry() {
        this.ensureInitialized();
        return this.savedStateController.savedStateRegistry;
    }

    @Override
    public final ViewModelStore getViewModelStore() {
        this.ensureInitialized();
        // The store is fixed at construction. ensureInitialized runs here only so that asking for
        // the store also triggers lazy setup.
        return this.viewModelStore;
    }
}
