/*
 * Runs one root shell command for the level, then records the level and reason in DiagLog and
 * logcat.
 */
package unnamed;

import android.util.Log;

// Sets the panel backlight (sysfs) and the system brightness (manual mode) through the shell.
public final class BrightnessRunnable implements Runnable {
    public final int level;
    public final String reason;

    public BrightnessRunnable(int level, String reason) {
        this.level = level;
        this.reason = reason;
    }

    @Override
    public void run() {
        // The steps are joined with ";", so the sysfs write runs even if a settings call fails;
        // both logs follow whatever the shell result.
        ShellRoot.runPreferSu(4000L, "settings put system screen_brightness_mode 0; settings put system screen_brightness " + level
                + "; echo " + level + " > /sys/class/leds/lcd-backlight/brightness");
        DiagLog.log("brightness_apply", "level=" + level + " reason=" + reason);
        Log.i("VoiceCmdExec", "brightness apply " + level + " (" + reason + ")");
    }
}
