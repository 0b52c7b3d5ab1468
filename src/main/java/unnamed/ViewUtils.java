/*
 * Static helper taking a View and a Rect; TargetPayloadRunnable kind 2 calls it.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public final class ViewUtils {
    public static void applyRect(View view, Rect rect) {
    }
}
