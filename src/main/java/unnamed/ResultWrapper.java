/*
 * Holds a raw List of features in a single final field.
 */
package unnamed;

import java.util.List;

public final class ResultWrapper {
    public final List features;

    public ResultWrapper(List features) {
        this.features = features;
    }
}
