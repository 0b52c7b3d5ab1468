/*
 * Callback that receives a key event and returns a boolean result for it.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventHandler {
    boolean handleEvent(KeyEvent keyEvent);
}
