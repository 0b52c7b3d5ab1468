/*
 * Adds a permission callback for a context and launch parameters, and removes it again.
 */
package unnamed;

import android.content.Context;

public interface CallbackRegistry {
    void addCallback(Context context, LaunchParams launchParams, PermissionCallback callback);

    void removeCallback(PermissionCallback callback);
}
