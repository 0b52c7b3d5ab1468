/*
 * Binds an argument at construction and lets kind pick which of two operations apply runs on the
 * input.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Kind 0: a permission name to "NAME=granted|denied" for the Context given. Kind 1: writes the
 * vent direction mask of the IntHolder given (356517121 on fanSpeedAreas).
 */
public final class ActionHolder implements Action {
    public final int kind;
    public final Object arg;

    public ActionHolder(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public Object apply(Object input) {
        if (kind == 0) {
            String permission = (String) input;
            boolean granted = ((Context) arg).checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            // For "android.permission.RECORD_AUDIO" when granted this returns
            // "RECORD_AUDIO=granted"; a name with no dot is kept whole, since lastIndexOf gives
            // -1.
            return permission.substring(permission.lastIndexOf('.') + 1) + (granted ? "=granted" : "=denied");
        }
        CarPropertyManager pm = (CarPropertyManager) input;
        boolean ok = false;
        // Each area is tried separately and failures are swallowed, so the result is true if any
        // write succeeded and false when fanSpeedAreas is empty.
        for (int area : HvacController.fanSpeedAreas) {
            try {
                pm.setIntProperty(356517121, area, ((IntHolder) arg).value);
                ok = true;
            } catch (Throwable ignore) {}
        }
        return ok;
    }
}
