package unnamed;

import android.car.hardware.property.CarPropertyManager;
import android.util.Log;

/**
 * Mode 0 runs ac_control with a VoiceCommand config, and any other mode runs climate_boost with a
 * BooleanHolder config. The argument is the CarPropertyManager, and the result says whether
 * the writes were accepted.
 */
public final class ClimateCommandExecutor implements Action {
    public final int mode;
    public final boolean enable;
    public final Object config;

    public ClimateCommandExecutor(boolean z, Object obj, int i) {
        this.mode = i;
        this.enable = z;
        this.config = obj;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        boolean z = true;
        if (i != 0) {
            boolean z2 = this.enable;
            BooleanHolder boostRequest = (BooleanHolder) this.config;
            CarPropertyManager carPropertyManager = (CarPropertyManager) obj;
            carPropertyManager.getClass();
            // For climate_boost, enable true switches boost off. Otherwise the request's active
            // flag chooses cool over heat.
            if (z2) {
                HvacController.setSeatLevel(carPropertyManager, 1, 0);
                HvacController.setSeatLevel(carPropertyManager, 4, 0);
                HvacController.setWheelHeat(carPropertyManager, false);
                HvacController.turnGlassOff(carPropertyManager);
                HvacController.setAcState(carPropertyManager, false);
                HvacController.writeFanSpeed(carPropertyManager, 0);
                Log.i("VoiceCmdExec", "climate_boost off");
            } else if (!boostRequest.value) {
                HvacController.setAcState(carPropertyManager, false);
                HvacController.setTemperature(carPropertyManager, 32.0f);
                HvacController.writeFanSpeed(carPropertyManager, 8);
                HvacController.setWheelHeat(carPropertyManager, true);
                int[] windowAreas = HvacController.windowAreas;
                // Stop at the first area that accepts either the boolean or the int form
                for (int i2 = 0; i2 < 3; i2++) {
                    // Failures are swallowed; if no area accepts either form, heat still continues
                    // without error.
                    int i3 = windowAreas[i2];
                    try {
                        carPropertyManager.setBooleanProperty(270535680, i3, true);
                        break;
                    } catch (Throwable unused) {
                        try {
                            carPropertyManager.setIntProperty(270535680, i3, 1);
                            break;
                        } catch (Throwable unused2) {
                        }
                    }
                }
                HvacController.setSeatLevel(carPropertyManager, 1, 3);
                HvacController.setSeatLevel(carPropertyManager, 4, 3);
                Log.i("VoiceCmdExec", "climate_boost heat");
            } else {
                HvacController.setAcState(carPropertyManager, true);
                HvacController.setRecirculation(carPropertyManager, true);
                HvacController.turnGlassOff(carPropertyManager);
                HvacController.setTemperature(carPropertyManager, 17.0f);
                HvacController.writeFanSpeed(carPropertyManager, 8);
                Log.i("VoiceCmdExec", "climate_boost cool");
            }
            // Boost always reports success, whatever the individual writes did.
            return Boolean.TRUE;
        }
        // 1 when switching AC on and 0 when switching it off; the same value drives both the
        // boolean and the int writes.
        int i4 = this.enable ? 1 : 0;
        VoiceCommand voiceCommand = (VoiceCommand) this.config;
        CarPropertyManager carPropertyManager2 = (CarPropertyManager) obj;
        carPropertyManager2.getClass();
        HvacController.setAcState(carPropertyManager2, i4 != 0);
        int[] tempAreas = HvacController.tempAreas;
        // Write the property both as a boolean and as an int
        for (int i6 = 0; i6 < 4; i6++) {
            int i5 = tempAreas[i6];
            // Each failure is ignored, so the remaining form and the remaining areas are still
            // written.
            try {
                carPropertyManager2.setBooleanProperty(354419984, i5, i4 != 0);
            } catch (Throwable unused3) {
            }
            try {
                carPropertyManager2.setIntProperty(354419984, i5, i4);
            } catch (Throwable unused4) {
            }
        }
        if (i4 != 0) {
            Integer fanSpeedFlagForLevel = HvacController.readFanSpeed(carPropertyManager2);
            // A null or zero fan reading is raised to speed 2.
            if ((fanSpeedFlagForLevel != null ? fanSpeedFlagForLevel.intValue() : 0) <= 0) {
                HvacController.writeFanSpeed(carPropertyManager2, 2);
            }
            Integer num = voiceCommand.value;
            // For percent values, 100 gives 17.0 degrees with fan 8, 50 gives fan 4, and 1 or
            // below (or null) gives fan 1. Any other percent keeps the current fan speed.
            if (StringUtils.areEqual(voiceCommand.unit, "percent") && num != null && num.intValue() == 100) {
                HvacController.setTemperature(carPropertyManager2, 17.0f);
                HvacController.writeFanSpeed(carPropertyManager2, 8);
            } else {
                if (StringUtils.areEqual(voiceCommand.unit, "percent") && num != null && num.intValue() == 50) {
                    HvacController.writeFanSpeed(carPropertyManager2, 4);
                } else if (StringUtils.areEqual(voiceCommand.unit, "percent")) {
                    if ((num != null ? num.intValue() : 0) <= 1) {
                        HvacController.writeFanSpeed(carPropertyManager2, 1);
                    }
                }
            }
        } else {
            try {
                carPropertyManager2.setBooleanProperty(354419978, 1, false);
            } catch (Throwable unused5) {
            }
            try {
                carPropertyManager2.setIntProperty(354419978, 1, 0);
            } catch (Throwable unused6) {
            }
            // When switching off, only the fan write decides the result. Switching on always
            // reports true.
            z = HvacController.writeFanSpeed(carPropertyManager2, 0);
        }
        Log.i("VoiceCmdExec", "ac_control -> " + (i4 != 0) + " ok=" + z);
        if (!z) {
            // Stored for the caller to report after a false result.
            VoiceCommandExecutor.lastError = "кондиционер: VHAL не принял запись";
        }
        return Boolean.valueOf(z);
    }
}
