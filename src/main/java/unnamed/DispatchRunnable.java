/*
 * Runs one deferred action chosen by an integer type code, with target cast to the type that code
 * expects. The actions are restoring a fragment view's saved state, starting or stopping the wake
 * service from a stored preference, invalidating a menu, running a one-shot runnable, hiding a
 * list of views, and sending pause and stop events for a lifecycle tracker. Any code outside 0 to
 * 5 takes the lifecycle branch. A target of the wrong type fails with ClassCastException when run.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elnotor.voice.MainActivity;

import java.util.ArrayList;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the switch branch, and target must match the type that branch casts to.
     */
    public final int type;
    public final Object target;

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                Fragment fragment = (Fragment)target;
                ViewLifecycleHolder owner = fragment.mViewLifecycleOwner;
                Bundle bundle = fragment.mSavedViewRegistryState;
                // ViewLifecycleHolder.ensureInitialized creates savedStateController before it
                // runs its initCallback, so the controller exists when this runs as that callback.
                // The bundle is cleared afterwards so the restore is applied only once.
                owner.savedStateController.performRestore(bundle);
                fragment.mSavedViewRegistryState = null;
                break;
            }
            case 1: {
                boolean voiceEnabled;
                Context activity = (MainActivity)target;
                try {
                    // A missing preference counts as enabled because the default is true.
                    voiceEnabled = activity
                            .getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE)
                            .getBoolean("voice_assistant_enabled", true);
                    // If the root grant throws, neither start nor stop runs; the catch only logs.
                    AppUtils.grantPermissionsViaRoot(activity.getApplicationContext());
                    Log.i("MainActivity", "autoStart enabled=" + voiceEnabled);
                    if (voiceEnabled) {
                        PermissionUtils.startWakeService(activity);
                    } else {
                        PermissionUtils.stopWakeService(activity);
                    }
                } catch (Throwable throwable) {
                    Log.e("MainActivity", "autoStart failed", throwable);
                }
                break;
            }
            case 2: {
                MenuHost menuHost = (MenuHost)target;
                menuHost.invalidateMenu();
                break;
            }
            case 3: {
                RunnableHolder holder = (RunnableHolder)target;
                Runnable runnable = holder.runnable;
                if (runnable != null) {
                    runnable.run();
                    // The runnable is cleared only after it returns, so it runs at most once. If
                    // it throws, it stays set.
                    holder.runnable = null;
                }
                break;
            }
            case 4: {
                // Every view in the target list is set to INVISIBLE.
                FragmentTransition.setViewVisibility(View.INVISIBLE, (ArrayList)target);
                break;
            }
            case 5: {
                sh controller = (sh)target;
                controller.f(false);
                break;
            }
            default: {
                // Type codes other than 0 to 5 reach this branch.
                LifecycleTracker tracker = (LifecycleTracker)target;
                Lifecycle registry = tracker.registry;
                // ON_PAUSE is sent only when no activity is resumed, and ON_STOP only when none is
                // started and ON_PAUSE was sent.
                if (tracker.resumedCount == 0) {
                    tracker.pauseDispatched = true;
                    registry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (tracker.startedCount == 0 && tracker.pauseDispatched) {
                    registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
                    // stopDispatched is set only after ON_STOP has been handled.
                    tracker.stopDispatched = true;
                    break;
                }
            }
        }
    }
}
