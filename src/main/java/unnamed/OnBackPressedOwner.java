/*
 * Activity base that exposes its back callback holder as a public field.
 */
package unnamed;

import android.app.Activity;

public abstract class OnBackPressedOwner extends Activity {
    public OnBackCallbackHolder mOnBackPressedDispatcher;
}
