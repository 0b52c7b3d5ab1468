/*
 * Action that sends one window position to every listed area and returns true if at least one area
 * accepted it.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;

import java.util.List;

// WINDOW_POS (322964416) on each window area; true when any area accepts.
public final class WindowAction implements Action {
    public final List areas;
    public final int position;

    public WindowAction(List areas, int position) {
        this.areas = areas;
        this.position = position;
    }

    @Override
    public Object apply(Object manager) {
        CarPropertyManager pm = (CarPropertyManager) manager;
        boolean ok = false;
        // A failed area does not stop the loop: with areas [1, 4] and area 1 rejected, area 4 is
        // still set and the result is true. A non-Number entry fails its cast inside the try and
        // is skipped. An empty list gives false.
        for (Object area : areas) {
            try {
                pm.setIntProperty(322964416, ((Number) area).intValue(), position);
                ok = true;
            } catch (Throwable ignore) {}
        }
        return ok;
    }
}
