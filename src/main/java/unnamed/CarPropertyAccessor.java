package unnamed;

import android.car.hardware.property.CarPropertyManager;

/**
 * The constructor takes value first and mode second. mode selects a read or write of HVAC
 * properties.
 */
public final class CarPropertyAccessor implements Action {
    public final int mode;
    public final int value;

    public CarPropertyAccessor(int i, int modeValue) {
        this.mode = modeValue;
        this.value = i;
    }

    @Override
    public final Object apply(Object obj) {
        int mode = this.mode;
        int value = this.value;
        CarPropertyManager carPropertyManager = (CarPropertyManager) obj;
        int index = 0;
        switch (mode) {
            case 0:
                carPropertyManager.getClass();
                int[] zoneIds = HvacController.zonePropertyIds;
                int[] heaterIds = HvacController.heaterPropertyIds;
                // Reads from the first zone that allows it, falling back to the first heater id,
                // then returns the heater id at the index nextIndex picks using value.
                return Integer.valueOf(heaterIds[HvacController.nextIndex(heaterIds, HvacController.readFirstAllowed(carPropertyManager, 570491136, zoneIds, ArrayUtils.toSet(heaterIds)), value)]);
            case 1:
                carPropertyManager.getClass();
                int[] fanIds = HvacController.fanAreaIds;
                int[] cabinIds = HvacController.cabinPropertyIds;
                // Returns the chosen index plus one, so the result is one-based.
                return Integer.valueOf(HvacController.nextIndex(cabinIds, HvacController.readFirstAllowed(carPropertyManager, 537003264, fanIds, ArrayUtils.toSet(cabinIds)), value) + 1);
            case 2:
                carPropertyManager.getClass();
                int[] fanAreas = HvacController.fanAreaIds;
                // Tries only the first two fan areas; the first successful write returns TRUE, and
                // if both fail it returns FALSE.
                while (true) {
                    if (index >= 2) {
                        return Boolean.FALSE;
                    }
                    int areaId = fanAreas[index];
                    try {
                        carPropertyManager.setIntProperty(537003264, areaId, value);
                        return Boolean.TRUE;
                    } catch (Throwable unused) {
                        index++;
                    }
                }
            default:
                carPropertyManager.getClass();
                int[] zones = HvacController.zonePropertyIds;
                boolean z = false;
                int zoneIndex = 0;
                // Writes to the first of three zones that accepts the value; z records whether any
                // write succeeded.
                while (true) {
                    if (zoneIndex < 3) {
                        int zoneId = zones[zoneIndex];
                        try {
                            carPropertyManager.setIntProperty(570491136, zoneId, value);
                            z = true;
                            break;
                        } catch (Throwable unused2) {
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
                        return Boolean.valueOf(z);
                }
                int[] modeZones = HvacController.zonePropertyIds;
                // index is still 0 here, so the zone search starts from the first zone.
                while (index < 3) {
                    int modeZoneId = modeZones[index];
                    try {
                        carPropertyManager.setIntProperty(557850837, modeZoneId, targetMode);
                        break;
                    } catch (Throwable unused3) {
                        index++;
                    }
                }
                return Boolean.valueOf(z);
        }
    }
}
