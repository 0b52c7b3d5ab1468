package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ArrayUtils {
    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return Arrays.asList(elements);
    }

    /** The values as a set, in array order. */
    public static Set<Integer> toSet(int[] values) {
        LinkedHashSet<Integer> set = new LinkedHashSet<>();
        for (int value : values) {
            set.add(value);
        }
        return set;
    }
}
