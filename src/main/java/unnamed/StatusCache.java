package unnamed;

import android.app.UiModeManager;
import android.content.Context;

/** The last answer whether Android Auto / CarPlay projection is active, and when it was taken. */
public final class StatusCache {
    public static volatile boolean cached;
    public static volatile long cachedAt;

    public static boolean check(Context context) {
        UiModeManager manager = context.getSystemService(UiModeManager.class);
        return manager != null
                && !manager.getProjectingPackages(UiModeManager.PROJECTION_TYPE_AUTOMOTIVE).isEmpty();
    }
}
