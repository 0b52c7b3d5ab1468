/*
 * Action that switches recirculation by passing the cast manager and the stored flag to
 * HvacController.setRecirculation; a non-CarPropertyManager argument throws ClassCastException.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;

public final class RecircAction implements Action {
    public final boolean on;

    public RecircAction(boolean on) {
        this.on = on;
    }

    @Override
    public Object apply(Object manager) {
        return HvacController.setRecirculation((CarPropertyManager) manager, on);
    }
}
