/*
 * Checks whether logging for the FragmentManager tag is enabled at a given level.
 */
package unnamed;

import android.util.Log;

public abstract class FragmentLogger {
    public static boolean isLoggingEnabled(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
