package unnamed;

import java.util.Collections;
import java.util.List;

public final class o7 {
    public static final List c = Collections.EMPTY_LIST;
}
