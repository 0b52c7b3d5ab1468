/*
 * Boxes an int array into a LinkedHashSet, so duplicates are dropped and first-seen order kept:
 * {3, 1, 3} gives [3, 1].
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ArrayUtils {
    /** The values as a set, in array order. */
    public static Set<Integer> toSet(int[] values) {
        LinkedHashSet<Integer> set = new LinkedHashSet<>();
        for (int value : values) {
            set.add(value);
        }
        return set;
    }
}
