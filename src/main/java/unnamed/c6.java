package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class c6 {
    public final Map a = new LinkedHashMap();
}
