/*
 * Reads or writes the drive mode and regen level vehicle properties through the CarPropertyManager
 * given to apply, and mode picks the operation. The stepping modes read the current value with
 * HvacController.readFirstAllowed over an area list and a set of allowed values, then map it
 * through HvacController.nextIndex. The write modes try areas in order and stop at the first that
 * accepts the value. Each area attempt swallows any Throwable, so a failed write shows only as a
 * FALSE result and never as an exception.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;

/**
 * The constructor takes value first and mode second. mode 0 steps the drive mode and mode 1 the
 * regen level by value; mode 2 writes the regen value and mode 3 the drive mode.
 */
public final class DriveRegenAction implements Action {
    /**
     * Chooses the branch in apply: 0 and 1 step, 2 writes regen, and any other value writes the
     * drive mode.
     */
    public final int mode;
    /**
     * Step amount passed to nextIndex for modes 0 and 1, and the raw property value for the write
     * modes.
     */
    public final int value;

    public DriveRegenAction(int value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final Object apply(Object manager) {
        CarPropertyManager carPropertyManager = (CarPropertyManager) manager;
        // Shared counter: mode 2 uses it for its area search, and the default branch reuses it for
        // its follow-up zone search.
        int index = 0;
        switch (mode) {
            case 0:
                // Calling getClass on a null manager throws NullPointerException before any
                // property is touched.
                carPropertyManager.getClass();
                int[] zoneIds = HvacController.driveModeAreas;
                int[] driveModes = HvacController.driveModeValues;
                // Reads from the first zone that allows it, falling back to the first drive mode,
                // then returns the drive mode at the index nextIndex picks using value.
                return Integer.valueOf(driveModes[HvacController.nextIndex(driveModes, HvacController.readFirstAllowed(carPropertyManager, 570491136, zoneIds, ArrayUtils.toSet(driveModes)), value)]);
            case 1:
                carPropertyManager.getClass();
                int[] regenAreas = HvacController.regenAreas;
                int[] regenLevels = HvacController.regenLevelValues;
                // Returns the chosen index plus one, so the result is one-based.
                return Integer.valueOf(HvacController.nextIndex(regenLevels, HvacController.readFirstAllowed(carPropertyManager, 537003264, regenAreas, ArrayUtils.toSet(regenLevels)), value) + 1);
            case 2:
                carPropertyManager.getClass();
                int[] writeAreas = HvacController.regenAreas;
                // Tries only the first two regen areas; the first successful write returns TRUE, and
                // if both fail it returns FALSE.
                while (true) {
                    if (index >= 2) {
                        return Boolean.FALSE;
                    }
                    // Indexes 0 and 1 of regenAreas are read, so that array must hold at least two
                    // entries.
                    int areaId = writeAreas[index];
                    try {
                        carPropertyManager.setIntProperty(537003264, areaId, value);
                        return Boolean.TRUE;
                    } catch (Throwable ignore) {
                        index++;
                    }
                }
            // Reached by every mode other than 0, 1 and 2, not only by 3.
            default:
                carPropertyManager.getClass();
                int[] zones = HvacController.driveModeAreas;
                boolean written = false;
                int zoneIndex = 0;
                // Writes to the first of three zones that accepts the value; written records
                // whether any write succeeded.
                while (true) {
                    if (zoneIndex < 3) {
                        // Up to three entries are read, so driveModeAreas must hold at least
                        // three.
                        int zoneId = zones[zoneIndex];
                        try {
                            carPropertyManager.setIntProperty(570491136, zoneId, value);
                            written = true;
                            break;
                        } catch (Throwable ignore) {
                            zoneIndex++;
                        }
                    } else {
                        break;
                    }
                }
                // Some values also switch a related property; others return right away
                int targetMode;
                // Three values also set property 557850837 in the first zone that accepts it. That
                // write's outcome never changes the result, which reflects only the first write.
                switch (value) {
                    case 570491137:
                        targetMode = 2;
                        break;
                    case 570491138:
                        targetMode = 1;
                        break;
                    case 570491139:
                        targetMode = 3;
                        break;
                    default:
                        return Boolean.valueOf(written);
                }
                // This follow-up write runs even when the first write failed and written is still
                // false.
                int[] modeZones = HvacController.driveModeAreas;
                // index is still 0 here, so the zone search starts from the first zone.
                while (index < 3) {
                    int modeZoneId = modeZones[index];
                    try {
                        carPropertyManager.setIntProperty(557850837, modeZoneId, targetMode);
                        break;
                    } catch (Throwable ignore) {
                        index++;
                    }
                }
                return Boolean.valueOf(written);
        }
    }
}
