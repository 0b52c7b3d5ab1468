/*
 * Applies a seat-heating voice command to a list of seat areas, using the CarPropertyManager
 * passed as apply's untyped argument. The command's action, text, value and unit choose a target
 * level for each area. That level is either absolute or relative to the level read back from the
 * car, and every area is written in turn. apply returns true if at least one write succeeded;
 * otherwise it stores a message in the shared static VoiceCommandExecutor.lastError.
 */
package unnamed;

import android.car.hardware.property.CarPropertyManager;
import android.util.Log;

import java.util.List;
import java.util.Objects;
// Seat heating voice command: writes a level (0..3) to every given seat area.
public final class SeatHeatCommand implements Action {
    public final VoiceCommand command;
    /**
     * Each element must be a Number; its intValue is the area id, and any other type throws
     * ClassCastException inside apply.
     */
    public final List areas;

    public SeatHeatCommand(final VoiceCommand command, final List areas) {
        this.command = command;
        this.areas = areas;
    }

    @Override
    public final Object apply(Object manager) {
        CarPropertyManager cpm = (CarPropertyManager) manager;
        // "unset" or a power-off phrase turns the seats off; otherwise the level is adjusted.
        boolean ok;
        // Off wins over everything else: a text matching the power-off pattern turns the seats off
        // even when the action is increase or a value is present.
        if (Objects.equals(command.action, "unset")
                || VoiceCommandExecutor.powerOffPattern.pattern.matcher(command.text).find()) {
            ok = false;
            // ok becomes true on the first successful write and stays true, so later failures in
            // other areas do not reset it.
            for (Object area : areas) { boolean done = HvacController.setSeatLevel(cpm, ((Number) area).intValue(), 0); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat -> off areas=" + areas);
        } else if (Objects.equals(command.action, "increase")) {
            // Relative +1 on top of the current seat level, clamped at 3.
            ok = false;
            // A null reading counts as 0, so an unreadable seat moves to 1; a seat already at 3
            // stays at 3.
            for (Object area : areas) { int areaId = ((Number) area).intValue(); Integer current = HvacController.readSeatLevel(cpm, areaId); int level = Math.min((current != null ? current : 0) + 1, 3); boolean done = HvacController.setSeatLevel(cpm, areaId, level); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat increase areas=" + areas);
        } else if (Objects.equals(command.action, "decrease")) {
            ok = false;
            // A null reading also counts as 0, so the result is 0; a seat at 2 goes to 1.
            for (Object area : areas) { int areaId = ((Number) area).intValue(); Integer current = HvacController.readSeatLevel(cpm, areaId); int level = Math.max((current != null ? current : 0) - 1, 0); boolean done = HvacController.setSeatLevel(cpm, areaId, level); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat decrease areas=" + areas);
        } else if (command.value != null) {
            int level;
            if (Objects.equals(command.unit, "percent")) {
                // For example, 33 gives round(0.99) = 1, 70 gives round(2.1) = 2 and 10 gives
                // round(0.3) = 0. Negative percents clamp to 0 and values above 100 clamp to 3.
                int percent = command.value;
                // percent → level: 1 → 1, 50 → 2, 100 → 3, anything else scaled to 0..3.
                if (percent == 1) level = 1;
                else if (percent == 50) level = 2;
                else if (percent == 100) level = 3;
                else level = MathUtils.clamp(Math.round(command.value * 3.0f / 100f), 0, 3);
            } else {
                // A value without a percent unit is taken as the level itself, so 5 becomes 3 and
                // -1 becomes 0.
                level = MathUtils.clamp(command.value, 0, 3);
            }
            ok = false;
            for (Object area : areas) { boolean done = HvacController.setSeatLevel(cpm, ((Number) area).intValue(), level); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat -> " + level + " areas=" + areas);
        } else {
            // No level given: "set" or no action turns the seats on at level 1, anything else off.
            int level = (Objects.equals(command.action, "set") || command.action == null) ? 1 : 0;
            ok = false;
            for (Object area : areas) { boolean done = HvacController.setSeatLevel(cpm, ((Number) area).intValue(), level); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat -> " + level + " areas=" + areas);
        }
        // With an empty area list nothing is written, so ok stays false and this error is set as
        // well.
        if (!ok) VoiceCommandExecutor.lastError = "подогрев сидений: VHAL не принял запись";
        return ok;
    }
}
