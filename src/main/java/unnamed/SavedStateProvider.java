/*
 * Callback that supplies the Bundle to be saved for its owner.
 */
package unnamed;

import android.os.Bundle;

public interface SavedStateProvider {
    Bundle saveState();
}
