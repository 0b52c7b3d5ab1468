/*
 * Abstract holder of an OnBackInvokedDispatcher and a boolean flag; subclasses implement
 * updateCallback.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public abstract class OnBackCallbackHolder {
    public OnBackInvokedDispatcher invokedDispatcher;
    public boolean onBackCallback;

    public abstract void updateCallback(boolean enabled);
}
