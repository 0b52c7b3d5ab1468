/*
 * Fetches the owner's OnBackInvokedDispatcher through one static call.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public final class BackDispatcherHelper {
    public static OnBackInvokedDispatcher getDispatcher(OnBackPressedOwner owner) {
        return owner.getOnBackInvokedDispatcher();
    }
}
