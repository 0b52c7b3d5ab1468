/*
 * Registry whose consumeRestoredState always returns null and whose runOnNextRecreation has no
 * effect.
 */
package unnamed;

import android.os.Bundle;

public final class SavedStateRegistry {
    /** Nothing is restored here, so there is no state to consume. */
    public Bundle consumeRestoredState(String key) {
        return null;
    }

    public void runOnNextRecreation(Class<? extends Recreatable> clazz) {
    }
}
