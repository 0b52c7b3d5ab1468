/*
 * Action that writes the open flag and then the position for one door area, trying the Boolean
 * form before the Int form.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;

// DOOR_POS (373295872) on the hood or trunk area, as Boolean and as Int.
public final class TrunkAction implements Action {
    public final int area;
    public final boolean open;
    public final int position;

    public TrunkAction(int area, boolean open, int position) {
        this.area = area;
        this.open = open;
        this.position = position;
    }

    @Override
    public Object apply(Object manager) {
        CarPropertyManager pm = (CarPropertyManager) manager;
        boolean ok = false;
        try {
            // Each write is tried separately, so an area that accepts only one type still counts.
            // The result is true when either write did not throw, and false when both failed.
            pm.setBooleanProperty(373295872, area, open);
            ok = true;
        } catch (Throwable ignore) {}
        try {
            pm.setIntProperty(373295872, area, position);
            ok = true;
        } catch (Throwable ignore) {}
        return ok;
    }
}
