package unnamed;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

public abstract class BundleSizes {
    /**
     * Thin static wrappers over the matching Bundle methods.
     */
    public static final void putSize(Bundle receiver, String key, Size value) {
        receiver.putSize(key, value);
    }

    public static final void putSizeF(Bundle receiver, String key, SizeF value) {
        receiver.putSizeF(key, value);
    }
}
