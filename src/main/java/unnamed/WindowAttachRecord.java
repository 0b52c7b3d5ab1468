/*
 * Ties an activity to its launch parameters and permission callback; lastResult is the only
 * mutable field and stays null until assigned.
 */
package unnamed;

import android.app.Activity;

public final class WindowAttachRecord {
    public final Activity activity;
    public final LaunchParams launchParams;
    public final PermissionCallback callback;
    public ResultWrapper lastResult;

    public WindowAttachRecord(Activity activity, LaunchParams launchParams, PermissionCallback callback) {
        this.activity = activity;
        this.launchParams = launchParams;
        this.callback = callback;
    }
}
