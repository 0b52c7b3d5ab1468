/*
 * Turns glass heating on or off through the CarPropertyManager given to apply, trying the areas in
 * array order. For each area, a Boolean write is tried first, and only if it throws is an Int
 * write of 1 or 0 tried. The first success ends the loop. The outcome is logged and returned, and
 * it is false only when every area rejected both forms.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;
import android.util.Log;

/**
 * Front glass: 270535680 on windowAreas; rear glass and mirrors: 354419988 on mirrorAreas. The
 * first area that accepts the Boolean or the Int form wins.
 */
public final class GlassHeatAction implements Action {
    public final boolean rear;
    public final boolean on;

    public GlassHeatAction(boolean rear, boolean on) {
        this.rear = rear;
        this.on = on;
    }

    @Override
    public Object apply(Object manager) {
        CarPropertyManager pm = (CarPropertyManager) manager;
        int propId = rear ? 354419988 : 270535680;
        boolean ok = false;
        for (int area : rear ? HvacController.mirrorAreas : HvacController.windowAreas) {
            try {
                pm.setBooleanProperty(propId, area, on);
                ok = true;
                break;
            } catch (Throwable t) {
                try {
                    pm.setIntProperty(propId, area, on ? 1 : 0);
                    ok = true;
                    break;
                } catch (Throwable ignore) {}
            }
        }
        Log.i("VoiceCmdExec", "glass_heat rear=" + rear + " -> " + on + " ok=" + ok);
        return ok;
    }
}
