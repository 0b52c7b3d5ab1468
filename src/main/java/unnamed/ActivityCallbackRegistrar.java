/*
 * Registers lifecycle callbacks on a single activity rather than on the whole application.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

public final class ActivityCallbackRegistrar {
    public static void register(Activity activity, Application.ActivityLifecycleCallbacks callbacks) {
        activity.registerActivityLifecycleCallbacks(callbacks);
    }
}
