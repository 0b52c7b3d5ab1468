/*
 * Holds one mutable View reference in a public field, which starts as null.
 */
package unnamed;

import android.view.View;

public class ErrorSource {
    public View mView;
}
