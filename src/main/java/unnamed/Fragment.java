/*
 * Abstract base that holds a view lifecycle holder and saved view state; subclasses supply the
 * context, arguments and enter transition callback.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public abstract class Fragment {
    public ViewLifecycleHolder mViewLifecycleOwner;
    public Bundle mSavedViewRegistryState;

    public abstract Context requireContext();

    public abstract Bundle getArguments();

    public abstract Object getEnterTransitionCallback();
}
