/*
 * Four distinct plain objects used as map keys, matched by identity, since Object equality is
 * identity.
 */
package unnamed;

public final class CreationExtrasKeys {
    public static final Object APPLICATION_KEY = new Object();
    public static final Object SAVED_STATE_REGISTRY_OWNER_KEY = new Object();
    public static final Object VIEW_MODEL_STORE_OWNER_KEY = new Object();
    public static final Object DEFAULT_ARGS_KEY = new Object();
}
