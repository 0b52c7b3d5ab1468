package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;

public final class ViewLifecycleHolder
implements qc,
zj,
sn {

    public je lifecycleRegistry = null;
    public yj savedStateController = null;
    public final s9 fragment;
    public final rn viewModelStore;
    public final DispatchRunnable initCallback;

    public ViewLifecycleHolder(s9 fragment, rn viewModelStore, DispatchRunnable initCallback) {
        this.fragment = fragment;
        this.viewModelStore = viewModelStore;
        this.initCallback = initCallback;
    }

    /**
     * Does not initialize; calling it before ensureInitialized throws NullPointerException.
     */
    public final void handleEvent(be event) {
        this.lifecycleRegistry.e(event);
    }

    public final void ensureInitialized() {
        // lifecycleRegistry is set first, so getters called from initCallback return early instead
        // of initializing again.
        if (this.lifecycleRegistry != null) return;
        this.lifecycleRegistry = new je(this);
        this.savedStateController = new yj(this);
        this.savedStateController.a();
        // Runs only after savedStateController exists, since the callback may use it. A type 0
        // DispatchRunnable passes the fragment's saved bundle to it.
        this.initCallback.run();
    }

    @Override
    public final c6 getDefaultViewModelCreationExtras() {
        Application application;
        s9 fragment = this.fragment;
        Context context = fragment.requireContext().getApplicationContext();
        // Unwrap context wrappers until the Application is found
        while (true) {
            if (context instanceof ContextWrapper) {
                if (context instanceof Application) {
                    application = (Application)context;
                    break;
                }
                context = ((ContextWrapper)context).getBaseContext();
                continue;
            }
            application = null;
            break;
        }
        c6 extras = new xf();
        Map map = extras.a;
        if (application != null) {
            map.put(c1.k, application);
        }
        map.put(e6.k, fragment);
        map.put(e6.l, this);
        // The arguments entry is added only when the fragment has arguments.
        if (fragment.getArguments() == null) return extras;
        map.put(e6.m_2, fragment.getArguments());
        return extras;
    }

    /**
     * Every getter initializes on first use, so any of them may be called first.
     */
    @Override
    public final de getLifecycle() {
        this.ensureInitialized();
        return this.lifecycleRegistry;
    }

    @Override
    public final xj getSavedStateRegistry() {
        this.ensureInitialized();
        return this.savedStateController.b;
    }

    @Override
    public final rn getViewModelStore() {
        this.ensureInitialized();
        return this.viewModelStore;
    }
}
