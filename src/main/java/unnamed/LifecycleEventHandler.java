/*
 * Reacts to lifecycle events in one of four ways chosen by kind, each reading a differently typed
 * payload. Kind 0 and the default case are one-shot restore steps that demand ON_CREATE as the
 * first event and detach themselves before working. Kind 1 cancels a view's pending input on
 * ON_STOP. Kind 2 hands the source's back-invoked dispatcher to a back-callback holder on
 * ON_CREATE. The kind 0 path loads and instantiates each class named in the restarter bundle, then
 * links the owner's view models to its saved-state registry.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.window.OnBackInvokedDispatcher;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

public final class LifecycleEventHandler implements LifecycleObserver {
    /**
     * Selects the branch in onStateChanged: 0, 1, 2, or any other value for the default case.
     */
    public final int kind;
    /**
     * Cast per kind: a SavedStateOwner for 0, an ErrorSource for 1, an OnBackPressedOwner for 2, a
     * SavedStateHandlesProvider otherwise.
     */
    public final Object payload;

    public LifecycleEventHandler(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, LifecycleEvent event) {
        Class cls;
        Constructor declaredConstructor;
        switch (kind) {
            case 0:
                SavedStateOwner savedStateOwner = (SavedStateOwner) payload;
                // Any other first event raises an AssertionError instead of continuing.
                if (event != LifecycleEvent.ON_CREATE) {
                    throw new AssertionError("Next event must be ON_CREATE");
                }
                // Removing itself first means later events of this lifecycle never reach this
                // observer again.
                source.getLifecycle().removeObserver(this);
                Bundle restoredState = savedStateOwner.getSavedStateRegistry().consumeRestoredState("androidx.savedstate.Restarter");
                // Without a restored bundle under this key nothing is recreated and the case ends
                // quietly.
                if (restoredState != null) {
                    ArrayList<String> classNames = restoredState.getStringArrayList("classes_to_restore");
                    if (classNames != null) {
                        for (String className : classNames) {
                            try {
                                // Loads the class without running static initializers; asSubclass
                                // throws ClassCastException for a class that is not a Recreatable
                                // subtype.
                                cls = Class.forName(className, false, LifecycleEventHandler.class.getClassLoader()).asSubclass(Recreatable.class);
                                cls.getClass();
                            } catch (ClassNotFoundException e) {
                                throw new RuntimeException(StringUtils.concat("Class ", className, " wasn't found"), e);
                            }
                            try {
                                // Only a no-argument constructor is accepted; setAccessible lets a
                                // non-public one be used too.
                                declaredConstructor = cls.getDeclaredConstructor(null);
                            } catch (NoSuchMethodException e) {
                                throw new IllegalStateException("Class " + cls.getSimpleName() + " must have default constructor in order to be automatically recreated", e);
                            }
                            declaredConstructor.setAccessible(true);
                            try {
                                Object instance = declaredConstructor.newInstance(null);
                                instance.getClass();
                            } catch (Exception e) {
                                throw new RuntimeException(StringUtils.concat("Failed to instantiate ", className), e);
                            }
                            // Re-attach every view model of the owner to its saved state registry
                            ViewModelStore viewModelStore = ((ViewModelStoreOwner) savedStateOwner).getViewModelStore();
                            SavedStateRegistry savedStateRegistry = savedStateOwner.getSavedStateRegistry();
                            viewModelStore.getClass();
                            LinkedHashMap viewModels = viewModelStore.map;
                            // Iterates a copy of the key set rather than the live map's keys while
                            // attach runs.
                            for (String key : new HashSet<String>(viewModels.keySet())) {
                                key.getClass();
                                ViewModel viewModel = (ViewModel) viewModels.get(key);
                                viewModel.getClass();
                                SavedStateHandlesProvider.attach(viewModel, savedStateRegistry, savedStateOwner.getLifecycle());
                            }
                            // The step is scheduled for the next recreation only when the store
                            // holds at least one view model.
                            if (!new HashSet(viewModels.keySet()).isEmpty()) {
                                savedStateRegistry.runOnNextRecreation(cls);
                            }
                        }
                    } else {
                        // A restarter bundle without the class list counts as a failed assertion.
                        Assertions.fail("Bundle with restored state for the component \"androidx.savedstate.Restarter\" must contain list of strings by the key \"classes_to_restore\"");
                    }
                }
                break;
            case 1:
                // Only ON_STOP matters here; a missing view is skipped.
                if (event == LifecycleEvent.ON_STOP) {
                    View view = ((ErrorSource) payload).mView;
                    if (view != null) {
                        view.cancelPendingInputEvents();
                    }
                }
                break;
            case 2:
                // Requires API 33 (TIRAMISU), where OnBackInvokedDispatcher exists; the source
                // must itself be an OnBackPressedOwner for the cast.
                if (event == LifecycleEvent.ON_CREATE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    OnBackCallbackHolder onBackCallbackHolder = ((OnBackPressedOwner) payload).mOnBackPressedDispatcher;
                    OnBackInvokedDispatcher dispatcher = BackDispatcherHelper.getDispatcher((OnBackPressedOwner) source);
                    onBackCallbackHolder.getClass();
                    dispatcher.getClass();
                    onBackCallbackHolder.invokedDispatcher = dispatcher;
                    // Passes the holder's current callback back through updateCallback now that
                    // the new dispatcher is set.
                    onBackCallbackHolder.updateCallback(onBackCallbackHolder.onBackCallback);
                }
                break;
            default:
                // Same one-shot contract as kind 0, but reported as an IllegalStateException
                // naming the event actually received.
                if (event != LifecycleEvent.ON_CREATE) {
                    throw new IllegalStateException(("Next event must be ON_CREATE, it was " + event).toString());
                }
                source.getLifecycle().removeObserver(this);
                ((SavedStateHandlesProvider) payload).restoreState();
                break;
        }
    }
}
