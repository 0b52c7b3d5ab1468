package unnamed;

import java.util.Arrays;
import java.util.List;

public final class StringListFactory {
    public static List asList(Object[] items) {
        return Arrays.asList(items);
    }
}
