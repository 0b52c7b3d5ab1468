package unnamed;

import android.car.hardware.property.CarPropertyManager;
import android.content.Context;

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
    public Object apply(Object obj) {
        if (kind == 0) {
            String permission = (String) obj;
            boolean granted = ((Context) arg).checkSelfPermission(permission) == 0;
            return permission.substring(permission.lastIndexOf('.') + 1) + (granted ? "=granted" : "=denied");
        }
        CarPropertyManager pm = (CarPropertyManager) obj;
        boolean ok = false;
        for (int area : HvacController.fanSpeedAreas) {
            try {
                pm.setIntProperty(356517121, area, ((IntHolder) arg).value);
                ok = true;
            } catch (Throwable ignore) {}
        }
        return ok;
    }
}
