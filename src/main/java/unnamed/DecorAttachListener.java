/*
 * Waits for a view to attach, then hands its window token and the activity to the loader.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public final class DecorAttachListener implements View.OnAttachStateChangeListener {
    public final ModelLoader loader;
    public final Activity activity;

    public DecorAttachListener(ModelLoader loader, Activity activity) {
        this.loader = loader;
        this.activity = activity;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // Removed before the loader runs, so it acts on the first attach only; detaching does
        // nothing.
        view.removeOnAttachStateChangeListener(this);
        this.loader.onWindowAttached(view.getWindowToken(), this.activity);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
