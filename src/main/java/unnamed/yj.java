package unnamed;

import android.os.Bundle;

public final class yj {
    public final xj b = new xj();

    public yj(zj owner) {
    }

    public final void a() {
    }

    public final void b(Bundle savedState) {
    }
}
