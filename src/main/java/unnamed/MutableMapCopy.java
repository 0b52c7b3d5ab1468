/*
 * Holder whose map starts as a copy of another holder's entries, or of MapConstants.EMPTY when no
 * source is given.
 */
package unnamed;

import java.util.Objects;

public final class MutableMapCopy extends OrderedMapHolder {
    public MutableMapCopy(OrderedMapHolder source) {
        Objects.requireNonNull(source);
        this.map.putAll(source.map);
    }

    public MutableMapCopy() {
        this(MapConstants.EMPTY);
    }
}
