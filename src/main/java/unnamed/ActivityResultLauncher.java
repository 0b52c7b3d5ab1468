/*
 * A launcher that starts a request with one input and can be unregistered.
 */
package unnamed;

public abstract class ActivityResultLauncher {
    public abstract void launch(Object input);

    public abstract void unregister();
}
