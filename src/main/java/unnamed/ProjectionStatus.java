/*
 * Shared volatile cache of the projection answer and the time it was taken, so it can be read
 * across threads. isProjecting asks UiModeManager for automotive projecting packages and is true
 * when at least one exists.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;

/** The last answer whether Android Auto / CarPlay projection is active, and when it was taken. */
public final class ProjectionStatus {
    public static volatile boolean projectionActive;
    public static volatile long checkedAt;

    public static boolean isProjecting(Context context) {
        UiModeManager manager = context.getSystemService(UiModeManager.class);
        return manager != null
                && !manager.getProjectingPackages(UiModeManager.PROJECTION_TYPE_AUTOMOTIVE).isEmpty();
    }
}
