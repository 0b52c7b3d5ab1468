package unnamed;

public final class ContextCompat {
    public static Object objectTypeOf(ClassReference reference) {
        return reference.getJClass();
    }
}
