package unnamed;

import android.view.View;
import java.util.ArrayList;

public final class cb {
    public static hb a;

    public static void a(int visibility, ArrayList views) {
        for (Object view : views) {
            ((View) view).setVisibility(visibility);
        }
    }
}
