package unnamed;

import java.util.HashMap;

public final class yk extends HashMap {
}
