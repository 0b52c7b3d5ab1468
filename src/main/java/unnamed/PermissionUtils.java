/*
 * Thin static wrappers over the permission calls of Context and Activity, plus helpers that open
 * settings pages for this app and start or stop the voice service. Both settings helpers share
 * openSettings. It targets the calling app's package and reports any failure as false instead of
 * throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.elnotor.voice.voice.VoiceAssistantService;

/** Permission checks and requests, the two settings pages, and the start / stop of the voice service. */
public final class PermissionUtils {

    public static int checkSelfPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void startWakeService(Context context) {
        // After a foreground start, the service must call startForeground promptly, or the system
        // stops it.
        context.startForegroundService(new Intent(context, VoiceAssistantService.class));
        // isRunning is set as soon as the start is requested, before the service has actually
        // started.
        VoiceAssistantService.isRunning = true;
    }

    public static void stopWakeService(Context context) {
        context.stopService(new Intent(context, VoiceAssistantService.class));
    }

    public static boolean openOverlaySettings(Context context) {
        return openSettings(context, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    }

    public static boolean openAppDetails(Context context) {
        return openSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    private static boolean openSettings(Context context, String action) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the page open from a non-Activity Context such as a
            // service.
            context.startActivity(new Intent(action, Uri.parse("package:" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
