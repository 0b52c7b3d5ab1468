/*
 * Saves and restores one bundle on behalf of a set of saved-state handles. restoreState merges the
 * state already held with what the registry returns and marks the provider initialized. saveState
 * writes that merged state plus each handle's non-empty bundle and clears the flag, so the next
 * restoreState merges again.
 */
package unnamed;

import android.os.Bundle;

import java.util.Map;
import java.util.Objects;

public final class SavedStateHandlesProvider implements SavedStateProvider {
    /**
     * True between restoreState and the next saveState; repeated restoreState calls in that window
     * do nothing.
     */
    public boolean initialized;
    public Bundle restoredState;
    public final SavedStateRegistry savedStateRegistry;
    public final Holder handlesStore;

    public SavedStateHandlesProvider(SavedStateRegistry savedStateRegistry, ViewModelStoreOwner viewModelStoreOwner) {
        // Null check: throws NullPointerException before any field is set.
        savedStateRegistry.getClass();
        this.savedStateRegistry = savedStateRegistry;
        DeferredComputation deferredComputation = new DeferredComputation(1, viewModelStoreOwner);
        this.handlesStore = new Holder(deferredComputation);
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle restored = this.restoredState;
        if (restored != null) {
            bundle.putAll(restored);
        }
        for (Object item : ((HandleMap) this.handlesStore.get()).handles.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String key = (String) entry.getKey();
            Bundle handleState = ((HandleEntry) entry.getValue()).provider.saveState();
            // Handles with nothing to save are left out, and a handle key equal to a key in the
            // restored state replaces that entry.
            if (!Objects.equals(handleState, Bundle.EMPTY)) {
                bundle.putBundle(key, handleState);
            }
        }
        this.initialized = false;
        return bundle;
    }

    public final void restoreState() {
        if (this.initialized) {
            return;
        }
        Bundle registryState = this.savedStateRegistry.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider");
        Bundle bundle = new Bundle();
        Bundle restored = this.restoredState;
        if (restored != null) {
            bundle.putAll(restored);
        }
        if (registryState != null) {
            // Registry values are put last, so they override older restored entries with the same
            // key.
            bundle.putAll(registryState);
        }
        this.restoredState = bundle;
        this.initialized = true;
        // Forces the lazily created handle map into existence
        this.handlesStore.get();
    }

    /** View models here hold no saved-state handle to attach. */
    public static void attach(Object viewModel, Object registry, Object lifecycle) {
    }
}
