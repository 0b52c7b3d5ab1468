/*
 * Platform Fragment subclass carrying one public, untyped dispatcher field.
 */
package unnamed;

import android.app.Fragment;

public final class ReportFragment extends Fragment {
    public Object dispatcher;
}
