/*
 * Applies one visibility value to every element of a list, casting each element to View.
 */
package unnamed;

import android.view.View;
import java.util.ArrayList;

public final class FragmentTransition {
    public static void setViewVisibility(int visibility, ArrayList views) {
        for (Object view : views) {
            ((View) view).setVisibility(visibility);
        }
    }
}
