package unnamed;

import android.car.hardware.property.CarPropertyManager;
import android.util.Log;

import java.util.List;
import java.util.regex.Pattern;

// Seat heating voice command: writes a level (0..3) to every given seat area.
public final class SeatHeatCommand implements Action {
    public final VoiceCommand command;
    public final List areas;

    public SeatHeatCommand(final VoiceCommand cmd, final List areaIds) {
        this.command = cmd;
        this.areas = areaIds;
    }

    @Override
    public final Object apply(Object service) {
        CarPropertyManager cpm = (CarPropertyManager) service;
        VoiceCommand c = this.command;
        List areaIds = this.areas;
        // "unset" or a power-off phrase turns the seats off; otherwise the level is adjusted.
        boolean ok;
        // This is checked first, so a power-off phrase wins over any action or level in the same
        // command.
        if (StringUtils.areEqual(c.action, "unset")
                || ((Pattern) VoiceCommandExecutor.powerOffPattern.pattern).matcher(c.text).find()) {
            ok = false;
            // ok becomes true once any area accepts the write. An empty area list leaves it false.
            for (Object area : areaIds) { boolean done = HvacController.setSeatLevel(cpm, ((Number) area).intValue(), 0); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat -> off areas=" + areaIds);
        } else if (StringUtils.areEqual(c.action, "increase")) {
            // Relative +1 on top of the current seat level, clamped at 3.
            ok = false;
            // Unreadable levels count as 0. For example, null becomes 1, 2 becomes 3, and 3 stays
            // 3.
            for (Object area : areaIds) { int ai = ((Number) area).intValue(); Integer current = HvacController.readSeatLevel(cpm, ai); int lvl = Math.min((current != null ? current : 0) + 1, 3); boolean done = HvacController.setSeatLevel(cpm, ai, lvl); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat increase areas=" + areaIds);
        } else if (StringUtils.areEqual(c.action, "decrease")) {
            ok = false;
            // For example, null or 0 stays 0, and 2 becomes 1.
            for (Object area : areaIds) { int ai = ((Number) area).intValue(); Integer current = HvacController.readSeatLevel(cpm, ai); int lvl = Math.max((current != null ? current : 0) - 1, 0); boolean done = HvacController.setSeatLevel(cpm, ai, lvl); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat decrease areas=" + areaIds);
        } else if (c.value != null) {
            int lvl;
            if (StringUtils.areEqual(c.unit, "percent")) {
                int pct = c.value;
                // percent → level: 1 → 1, 50 → 2, 100 → 3, anything else scaled to 0..3.
                if (pct == 1) lvl = 1;
                else if (pct == 50) lvl = 2;
                else if (pct == 100) lvl = 3;
                else lvl = MathUtils.clamp(Math.round(c.value * 3.0f / 100f), 0, 3);
            } else {
                // A raw level is clamped, so 5 becomes 3 and -1 becomes 0.
                lvl = MathUtils.clamp(c.value, 0, 3);
            }
            ok = false;
            for (Object area : areaIds) { boolean done = HvacController.setSeatLevel(cpm, ((Number) area).intValue(), lvl); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat -> " + lvl + " areas=" + areaIds);
        } else {
            // No level given: "set" or no action turns the seats on at level 1, anything else off.
            int lvl = (StringUtils.areEqual(c.action, "set") || c.action == null) ? 1 : 0;
            ok = false;
            for (Object area : areaIds) { boolean done = HvacController.setSeatLevel(cpm, ((Number) area).intValue(), lvl); if (done && !ok) ok = true; }
            Log.i("VoiceCmdExec", "seat_heat -> " + lvl + " areas=" + areaIds);
        }
        // This is set only when no area accepted the write. Otherwise the previous error is left
        // as it was.
        if (!ok) VoiceCommandExecutor.lastError = "подогрев сидений: VHAL не принял запись";
        return ok;
    }
}
