/*
 * Keeps request codes by key and a list of pending keys; unregisterKey removes only the key's code
 * and leaves pendingKeys untouched, while subclasses do the dispatch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ActivityResultRegistry {
    public final HashMap keyToRequestCode = new HashMap();
    public final ArrayList pendingKeys = new ArrayList();

    public abstract void dispatch(int requestCode, ActivityResultContract contract, Object input);

    public final void unregisterKey(String key) {
        this.keyToRequestCode.remove(key);
    }
}
