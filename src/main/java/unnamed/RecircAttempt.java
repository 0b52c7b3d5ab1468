/*
 * Attempt that writes one value to property 557846566 on area 0, reads the same property back and
 * returns whether the read equals what was written.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;

/**
 * A recirculation write on the global area that counts only when it reads back: kind 0 as Int,
 * kind 1 as Boolean.
 */
public final class RecircAttempt implements Attempt {
    public final CarPropertyManager pm;
    public final boolean internal;
    public final int kind;

    public RecircAttempt(CarPropertyManager pm, boolean internal, int kind) {
        this.pm = pm;
        this.internal = internal;
        this.kind = kind;
    }

    @Override
    public Object run() {
        // kind 0 writes 1 or 0 for internal; every other kind takes the Boolean path below.
        if (kind == 0) {
            pm.setIntProperty(557846566, 0, internal ? 1 : 0);
            return pm.getIntProperty(557846566, 0) == (internal ? 1 : 0);
        }
        pm.setBooleanProperty(557846566, 0, internal);
        // Boolean.equals gives false for a null or non-Boolean result of readFlag, so such a read
        // counts as a failed attempt instead of throwing.
        return Boolean.valueOf(internal).equals(HvacController.readFlag(pm, 557846566, 0));
    }
}
