/*
 * Shared singleton Invokable whose invoke call always returns null, on every call.
 */
package unnamed;

/** The factory of the optional window extension component, which this host does not have. */
public final class Defaults implements Invokable {
    public static final Defaults FACTORY = new Defaults();

    @Override
    public final Object invoke() {
        return null;
    }
}
