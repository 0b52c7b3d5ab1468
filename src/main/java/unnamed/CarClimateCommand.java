/*
 * Carries out one parsed voice command against the car's HVAC through the CarPropertyManager
 * passed to apply. The target field chooses one of three branches: temperature, steering wheel
 * heat or fan. Each branch reads the command's action, value and unit, calls HvacController, and
 * returns a boxed Boolean success flag. On failure it writes a message into the shared static
 * VoiceCommandExecutor.lastError; the temperature branch fills it only if it is still null.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;
import android.util.Log;

import java.util.Objects;

/**
 * target picks what is controlled: 0 is temperature, 1 is steering wheel heat, and any other value
 * is the fan.
 */
public final class CarClimateCommand implements Action {
    public final int target;
    public final VoiceCommand command;

    public CarClimateCommand(VoiceCommand command, int target) {
        this.target = target;
        this.command = command;
    }

    /**
     * The argument must be a CarPropertyManager, or the cast below throws ClassCastException.
     */
    @Override // unnamed.Action
    public final Object apply(Object manager) {
        CarPropertyManager carPropertyManager = (CarPropertyManager) manager;
        switch (this.target) {
            case 0: {
                // Temperature: make sure the HVAC unit is powered before changing anything.
                HvacController.setHvacPower(carPropertyManager, true);
                boolean ok = false;
                String action = command.action;
                if ("increase".equals(action)) {
                    // The step comes from getTemperatureStep, and the decrease branch negates that
                    // same step; in both cases success is reported without checking the adjust
                    // result.
                    HvacController.adjustTemperature(carPropertyManager, VoiceCommandExecutor.getTemperatureStep(command));
                    ok = true;
                } else if ("decrease".equals(action)) {
                    HvacController.adjustTemperature(carPropertyManager, -VoiceCommandExecutor.getTemperatureStep(command));
                    ok = true;
                } else if ("unset".equals(action)) {
                    ok = HvacController.setHvacPower(carPropertyManager, false);
                } else {
                    Integer amount = command.value;
                    if (amount == null) {
                        // This is reached only when the action is not relative and no number was
                        // parsed, so nothing is written.
                        VoiceCommandExecutor.lastError = "температура: не распознал значение";
                    } else {
                        // The starting value of 32 is kept only for exactly 100 percent.
                        float target = 32.0F;
                        if (Objects.equals(command.unit, "percent")) {
                            // Percent maps linearly onto the 17..32 degree range.
                            int percent = amount;
                            if (percent == 1) {
                                target = 17.0F;
                            } else if (percent == 50) {
                                // Math.round(49.0F) is 49, so 50 percent gives 24.5 degrees.
                                target = Math.round(49.0F) / 2.0F;
                            } else if (percent != 100) {
                                // For example, 20 percent gives 20*15/100+17 = 20.0 degrees; the
                                // percent itself is not clamped here.
                                target = amount.intValue() * 15.0F / 100.0F + 17.0F;
                            }
                        } else {
                            // Plain degrees are clamped, so 35 becomes 32.0 and 10 becomes 17.0.
                            target = MathUtils.clamp(amount.intValue(), 17.0F, 32.0F);
                        }
                        ok = HvacController.setTemperature(carPropertyManager, target);
                    }
                }
                if (!ok && VoiceCommandExecutor.lastError == null) {
                    VoiceCommandExecutor.lastError = "температура: VHAL не принял запись";
                }
                Log.i("VoiceCmdExec", "temp ok=" + ok);
                return ok;
            }
            case 1: {
                // Steering wheel heat is switched off by "unset" or by a phrase matching the off pattern.
                boolean on = !Objects.equals(command.action, "unset")
                        && !VoiceCommandExecutor.powerOffPattern.pattern.matcher(command.text).find();
                // find() searches anywhere in the raw text, so any phrase containing the off
                // pattern switches heat off whatever its action.
                boolean ok = HvacController.setWheelHeat(carPropertyManager, on);
                Log.i("VoiceCmdExec", "wheel_heat -> " + on + " ok=" + ok);
                if (!ok) {
                    VoiceCommandExecutor.lastError = "обогрев руля: VHAL не принял запись";
                }
                return ok;
            }
            default: {
                boolean ok = true;
                String action = command.action;
                if ("increase".equals(action)) {
                    int step = 1;
                    // Without a value the fan moves by one level.
                    if (command.value != null) {
                        step = command.value;
                    }
                    ok = HvacController.adjustFanSpeed(carPropertyManager, step);
                } else if ("decrease".equals(action)) {
                    int step = 1;
                    if (command.value != null) {
                        step = command.value;
                    }
                    ok = HvacController.adjustFanSpeed(carPropertyManager, -step);
                } else if ("unset".equals(action)) {
                    ok = HvacController.writeFanSpeed(carPropertyManager, 0);
                } else {
                    Integer amount = command.value;
                    if (amount == null) {
                        // No level given: turn the fan on at level 2 only if it is currently off.
                        Integer current = HvacController.readFanSpeed(carPropertyManager);
                        // A null reading counts as off; when the fan is already running nothing is
                        // written and ok stays true.
                        if ((current != null ? current.intValue() : 0) <= 0) {
                            ok = HvacController.writeFanSpeed(carPropertyManager, 2);
                        }
                    } else {
                        int level = 0;
                        if (Objects.equals(command.unit, "percent")) {
                            // Maps 0..100 percent onto fan levels 1..8; 0 percent turns the fan off.
                            int percent = MathUtils.clamp(amount, 0, 100);
                            if (percent > 0) {
                                // percent*8 is integer math before the float division, so 50
                                // percent gives 4.0, level 4, and 5 percent gives 0.4, which
                                // rounds to 0 and is raised to 1.
                                level = MathUtils.clamp(Math.round(percent * 8 / 100.0F), 1, 8);
                            }
                        } else {
                            // Raw levels are clamped, so 12 becomes 8.
                            level = MathUtils.clamp(amount, 0, 8);
                        }
                        ok = HvacController.writeFanSpeed(carPropertyManager, level);
                    }
                }
                // Unlike the temperature branch, this overwrites any earlier message.
                if (!ok) {
                    VoiceCommandExecutor.lastError = "вентилятор: VHAL не принял запись";
                }
                return ok;
            }
        }
    }
}
