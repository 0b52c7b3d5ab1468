/*
 * Owns one SavedStateRegistry created with the controller; performAttach and performRestore do
 * nothing, so the registry keeps its initial state.
 */
package unnamed;

import android.os.Bundle;

public final class SavedStateRegistryController {
    public final SavedStateRegistry savedStateRegistry = new SavedStateRegistry();

    public SavedStateRegistryController(SavedStateOwner owner) {
    }

    public final void performAttach() {
    }

    public final void performRestore(Bundle savedState) {
    }
}
