/*
 * Keeps a Context and the last ListenerRecord registered. It always reports itself invalid, and
 * its window attach and detach callbacks do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

public final class ModelLoader implements WindowOwner {
    public final Context context;
    public ListenerRecord listener;

    public ModelLoader(Context context) {
        this.context = context;
    }

    public final boolean isValid() {
        return false;
    }

    public final void register(ListenerRecord listener) {
        // A later register call replaces the earlier listener.
        this.listener = listener;
    }

    public final void onWindowAttached(IBinder token, Activity activity) {
    }

    public final void onWindowDetached(Activity activity) {
    }
}
