package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elnotor.voice.MainActivity;

import java.util.ArrayList;

/**
 * Runs one of several jobs picked by type, casting target to the class that job expects.
 */
public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        int type = this.type;
        Object object = this.target;
        switch (type) {
            case 0: {
                s9 fragment = (s9)object;
                ViewLifecycleHolder owner = fragment.mViewLifecycleOwner;
                Bundle bundle = fragment.mSavedViewRegistryState;
                // The bundle is passed on and then cleared, so it is handed over at most once.
                owner.savedStateController.b(bundle);
                fragment.mSavedViewRegistryState = null;
                break;
            }
            case 1: {
                boolean voiceEnabled;
                Context activity = (MainActivity)object;
                try {
                    // A missing setting counts as enabled.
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
                x9 activity = (x9)object;
                activity.invalidateMenu();
                break;
            }
            case 3: {
                t4 holder = (t4)object;
                Runnable runnable = holder.d;
                if (runnable != null) {
                    runnable.run();
                    // Cleared only after a normal return, so a runnable that throws stays set and
                    // runs again on the next call.
                    holder.d = null;
                }
                break;
            }
            case 4: {
                cb.a(4, (ArrayList)object);
                break;
            }
            case 5: {
                sh controller = (sh)object;
                controller.f(false);
                break;
            }
            default: {
                yh tracker = (yh)object;
                je registry = tracker.f;
                // ON_PAUSE is sent only when b is 0, and ON_STOP only when a is 0 and c is set; d
                // records that ON_STOP was sent.
                if (tracker.b == 0) {
                    tracker.c = true;
                    registry.e(be.ON_PAUSE);
                }
                if (tracker.a == 0 && tracker.c) {
                    registry.e(be.ON_STOP);
                    tracker.d = true;
                    break;
                }
            }
        }
    }
}
