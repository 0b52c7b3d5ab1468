package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return Arrays.asList(elements);
    }
}
