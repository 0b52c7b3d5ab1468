/*
 * Returns whatever getJClass gives for a ClassReference, typed as Object.
 */
package unnamed;

public final class JvmClassMapping {
    public static Object objectTypeOf(ClassReference reference) {
        return reference.getJClass();
    }
}
