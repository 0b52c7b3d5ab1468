package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class ym {
    public abstract Object d();

    public abstract ym n(String message, nb condition);

    public static List i(Object element) {
        return Collections.singletonList(element);
    }

    public static void checkArity(int arity, Object function) {
    }

    public static Object updateThreadContext(p5 context, Object countOrElement) {
        return null;
    }

    public static void restoreThreadContext(p5 context, Object oldState) {
    }

    public static void resumeCancellable(k5 continuation, Object value) {
        continuation.complete(value);
    }
}
