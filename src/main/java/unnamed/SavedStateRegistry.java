package unnamed;

import android.os.Bundle;

public abstract class SavedStateRegistry {
    public abstract Bundle consumeRestoredState(String key);

    public abstract void runOnNextRecreation(Class<? extends Recreatable> clazz);
}
