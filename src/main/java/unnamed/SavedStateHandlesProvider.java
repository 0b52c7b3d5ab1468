package unnamed;

import android.os.Bundle;

import java.util.Map;

/**
 * Combines the bundle restored from the registry with each handle's live state. restoredState is
 * the baseline that both methods build on.
 */
public final class SavedStateHandlesProvider implements SavedStateProvider {
    public boolean initialized;
    public Bundle restoredState;
    public final SavedStateRegistry savedStateRegistry;
    public final Holder handlesStore;

    public SavedStateHandlesProvider(SavedStateRegistry savedStateRegistry, ViewModelStoreOwner viewModelStoreOwner) {
        savedStateRegistry.getClass();
        this.savedStateRegistry = savedStateRegistry;
        DeferredComputation deferredComputation = new DeferredComputation(1, viewModelStoreOwner);
        this.handlesStore = new Holder(deferredComputation);
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle bundle2 = this.restoredState;
        if (bundle2 != null) {
            // Earlier restored entries are copied first, and live handles then overwrite them key
            // by key.
            bundle.putAll(bundle2);
        }
        for (Object item : ((HandleMap) this.handlesStore.get()).handles.entrySet()) {
            Map.Entry next = (Map.Entry) item;
            String key = (String) next.getKey();
            Bundle bundleSaveState = ((HandleEntry) next.getValue()).provider.saveState();
            // Handles with empty state are left out, so any earlier restored entry under that key
            // survives.
            if (!StringUtils.areEqual(bundleSaveState, Bundle.EMPTY)) {
                bundle.putBundle(key, bundleSaveState);
            }
        }
        // Clearing the flag lets the next restoreState merge from the registry again.
        this.initialized = false;
        return bundle;
    }

    public final void restoreState() {
        // Repeat calls do nothing until saveState resets the flag.
        if (this.initialized) {
            return;
        }
        Bundle bundleConsumeRestoredState = this.savedStateRegistry.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider");
        Bundle bundle = new Bundle();
        Bundle bundle2 = this.restoredState;
        if (bundle2 != null) {
            bundle.putAll(bundle2);
        }
        if (bundleConsumeRestoredState != null) {
            // Registry values replace existing entries that have the same key.
            bundle.putAll(bundleConsumeRestoredState);
        }
        this.restoredState = bundle;
        this.initialized = true;
        // Forces the lazily created handle map into existence
        this.handlesStore.get();
    }
}
