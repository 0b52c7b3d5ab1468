package unnamed;

import java.util.Arrays;
import java.util.List;

public final class m1 {
    public static List s(Object[] elements) {
        return Arrays.asList(elements);
    }
}
