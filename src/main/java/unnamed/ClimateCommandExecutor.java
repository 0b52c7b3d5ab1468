/*
 * Turns a voice climate request into a sequence of HvacController calls and raw CarPropertyManager
 * writes. The mode field picks the branch in apply, then the enable flag and the typed config pick
 * the settings written. Failures of single property writes are swallowed so later steps still run.
 * On the ac_control path, a rejected fan write while switching off also stores a message in
 * VoiceCommandExecutor.lastError.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;
import android.util.Log;

import java.util.Objects;

/**
 * Mode 0 runs ac_control with a VoiceCommand config, and any other mode runs climate_boost with a
 * BooleanHolder config. The argument is the CarPropertyManager, and the result says whether
 * the writes were accepted.
 */
public final class ClimateCommandExecutor implements Action {
    public final int mode;
    public final boolean enable;
    public final Object config;

    /**
     * Arguments come in the order enable, config, mode, unlike the field order.
     */
    public ClimateCommandExecutor(boolean enable, Object config, int mode) {
        this.mode = mode;
        this.enable = enable;
        this.config = config;
    }

    @Override
    public final Object apply(Object manager) {
        // Only the switch-off path of ac_control reassigns ok, so every other path reports true.
        boolean ok = true;
        if (this.mode != 0) {
            BooleanHolder boostRequest = (BooleanHolder) this.config;
            CarPropertyManager carPropertyManager = (CarPropertyManager) manager;
            // getClass() here only forces a NullPointerException when manager is null.
            carPropertyManager.getClass();
            // With enable set, the boost branch switches everything down: both seat levels to 0,
            // then wheel heat, glass, AC and fan to zero.
            if (this.enable) {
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
                for (int i = 0; i < 3; i++) {
                    // Only the first three entries of windowAreas are read, so the array needs at
                    // least three.
                    int areaId = windowAreas[i];
                    try {
                        carPropertyManager.setBooleanProperty(270535680, areaId, true);
                        break;
                    } catch (Throwable t) {
                        try {
                            carPropertyManager.setIntProperty(270535680, areaId, 1);
                            break;
                        } catch (Throwable ignore) {
                        }
                    }
                }
                HvacController.setSeatLevel(carPropertyManager, 1, 3);
                HvacController.setSeatLevel(carPropertyManager, 4, 3);
                Log.i("VoiceCmdExec", "climate_boost heat");
            } else {
                // Cooling profile for a true holder value: AC and recirculation on, glass off,
                // 17.0 degrees, fan 8.
                HvacController.setAcState(carPropertyManager, true);
                HvacController.setRecirculation(carPropertyManager, true);
                HvacController.turnGlassOff(carPropertyManager);
                HvacController.setTemperature(carPropertyManager, 17.0f);
                HvacController.writeFanSpeed(carPropertyManager, 8);
                Log.i("VoiceCmdExec", "climate_boost cool");
            }
            // The boost branch reports success whether or not any write took effect.
            return Boolean.TRUE;
        }
        int onValue = this.enable ? 1 : 0;
        VoiceCommand voiceCommand = (VoiceCommand) this.config;
        CarPropertyManager carPropertyManager = (CarPropertyManager) manager;
        carPropertyManager.getClass();
        HvacController.setAcState(carPropertyManager, onValue != 0);
        int[] tempAreas = HvacController.tempAreas;
        // Write the property both as a boolean and as an int
        for (int i = 0; i < 4; i++) {
            // Four entries of tempAreas are read; each form is tried separately and its failure
            // ignored, so one rejected form or area does not stop the others.
            int areaId = tempAreas[i];
            try {
                carPropertyManager.setBooleanProperty(354419984, areaId, onValue != 0);
            } catch (Throwable ignore) {
            }
            try {
                carPropertyManager.setIntProperty(354419984, areaId, onValue);
            } catch (Throwable ignore) {
            }
        }
        if (onValue != 0) {
            // A missing or non-positive fan reading is raised to 2, so the fan runs after
            // switching on.
            Integer fanSpeed = HvacController.readFanSpeed(carPropertyManager);
            if ((fanSpeed != null ? fanSpeed.intValue() : 0) <= 0) {
                HvacController.writeFanSpeed(carPropertyManager, 2);
            }
            Integer amount = voiceCommand.value;
            // Example: unit percent with value 100 sets 17.0 degrees and fan 8; value 50 sets fan
            // 4; a null value or one of at most 1 sets fan 1; other percent values such as 70 keep
            // the fan as it was, and other units change nothing here.
            if (Objects.equals(voiceCommand.unit, "percent") && amount != null && amount.intValue() == 100) {
                HvacController.setTemperature(carPropertyManager, 17.0f);
                HvacController.writeFanSpeed(carPropertyManager, 8);
            } else {
                if (Objects.equals(voiceCommand.unit, "percent") && amount != null && amount.intValue() == 50) {
                    HvacController.writeFanSpeed(carPropertyManager, 4);
                } else if (Objects.equals(voiceCommand.unit, "percent")) {
                    if ((amount != null ? amount.intValue() : 0) <= 1) {
                        HvacController.writeFanSpeed(carPropertyManager, 1);
                    }
                }
            }
        } else {
            try {
                // Switching off first clears area 1 of this property in both forms; only the fan
                // write that follows decides ok.
                carPropertyManager.setBooleanProperty(354419978, 1, false);
            } catch (Throwable ignore) {
            }
            try {
                carPropertyManager.setIntProperty(354419978, 1, 0);
            } catch (Throwable ignore) {
            }
            ok = HvacController.writeFanSpeed(carPropertyManager, 0);
        }
        Log.i("VoiceCmdExec", "ac_control -> " + (onValue != 0) + " ok=" + ok);
        if (!ok) {
            // The ok result reaches the caller, and this message is left in
            // VoiceCommandExecutor.lastError for later use.
            VoiceCommandExecutor.lastError = "кондиционер: VHAL не принял запись";
        }
        return Boolean.valueOf(ok);
    }
}
