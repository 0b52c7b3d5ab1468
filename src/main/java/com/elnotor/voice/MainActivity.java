/*
 * Hosts the Flutter UI and links it to native code. configureFlutterEngine starts a voice
 * auto-start thread and registers a handler on a method channel, whose name must match the one
 * used on the Dart side. requestMic and requestOverlay ask for microphone and overlay-drawing
 * access. After a refused microphone request with no rationale to show, onRequestPermissionsResult
 * opens the app's settings page. addStatusEntry appends one check result as a map to a caller's
 * list.
 */
package com.elnotor.voice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

import unnamed.DispatchRunnable;
import unnamed.Pair;
import unnamed.MapHelpers;
import unnamed.VoiceChannelHandler;
import unnamed.PermissionUtils;

public final class MainActivity extends FlutterActivity {
    static {
        DEFAULT_INDEX = 0;
    }
    public static final int DEFAULT_INDEX;
    public String lastPermissionKey;
    public long lastPermissionRequestAt;
    public final String channelName = "elnotor_voice/bridge";
    /**
     * Ties requestMic's request to its result; onRequestPermissionsResult ignores results carrying
     * any other code.
     */
    public final int permissionRequestCode = 1001;

    @Override
    public final void configureFlutterEngine(final FlutterEngine engine) {
        engine.getClass();
        super.configureFlutterEngine(engine);
        // Voice auto-start runs off the main thread.
        new Thread(new DispatchRunnable(1, this), "voice-autostart").start();
        // Method channel bridge to the Dart side.
        MethodChannel channel;
        // The channel uses this engine's binary messenger, and the handler receives this activity
        // as its argument.
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(new VoiceChannelHandler(this));
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
    }

    public final void requestMic() {
        if (PermissionUtils.checkSelfPermission(
                this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermissions(this,
                    new String[]{"android.permission.RECORD_AUDIO"}, permissionRequestCode);
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode,
                                                 final String[] permissions,
                                                 final int[] grantResults) {
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != permissionRequestCode) return;
        // An empty result array counts as denied, just like a refusal of the first and only
        // requested permission.
        final boolean denied = (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED);
        // A refusal with no rationale to show means the system prompt will not help, so the
        // settings page is the remaining route to grant access.
        if (denied && !shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
            // Permanently denied: open the app's settings page instead.
            try {
                // NEW_TASK is added to the intent, and any Throwable from startActivity is
                // swallowed so a result callback never crashes the activity.
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (final Throwable ignored) {
            }
        }
    }

    public final void requestOverlay() {
        // Returns without prompting when overlays are already allowed; otherwise it opens the
        // overlay permission screen for this package, ignoring any failure.
        if (Settings.canDrawOverlays(this)) return;
        try {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (final Throwable ignored) {
        }
    }

    /**
     * Adds one map with keys check, ok and note taken from name, ok and note, so each call grows
     * out by exactly one entry.
     */
    public static final void addStatusEntry(final ArrayList out,
                                            final String name,
                                            final boolean ok,
                                            final String note) {
        out.add(MapHelpers.mapOf(
                new Pair("check", name),
                new Pair("ok", ok),
                new Pair("note", note)));
    }
}
