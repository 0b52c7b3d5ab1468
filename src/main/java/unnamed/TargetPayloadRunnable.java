/*
 * One Runnable type serves several posted jobs. kind 0 starts the voice service after boot and
 * completes the broadcast. kind 1 completes a fragment operation, kind 2 applies a Rect to a View,
 * and kinds 3 and 4 forward a model or an IOException to StorageService. Any other kind shows an
 * error on the service overlay. target and payload carry the two values each job needs.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.elnotor.voice.voice.VoiceAssistantService;

import java.io.IOException;

import org.vosk.Model;
import org.vosk.android.StorageService;

/**
 * kind picks the action. target and payload are cast to the types that kind expects, so a
 * mismatched pair throws ClassCastException.
 */
public final class TargetPayloadRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Always builds kind 2. The ViewUtils argument is not stored.
     */
    public TargetPayloadRunnable(ViewUtils viewUtils, View view, Rect rect) {
        kind = 2;
        this.target = view;
        this.payload = rect;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                Context context = (Context) target;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) payload;
                // pendingResult.finish() runs on both the success and failure paths, so the boot
                // broadcast is always completed.
                try {
                    Context applicationContext = context.getApplicationContext();
                    // A missing preference counts as enabled.
                    if (applicationContext.getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE).getBoolean("voice_assistant_enabled", true)) {
                        // Root permission granting runs before the service start. If it throws,
                        // the start is skipped, and the catch still completes the broadcast.
                        AppUtils.grantPermissionsViaRoot(applicationContext);
                        context.startForegroundService(new Intent(context, VoiceAssistantService.class));
                        // This is set only after startForegroundService returns; a thrown
                        // exception leaves it unchanged.
                        VoiceAssistantService.isRunning = true;
                    }
                } catch (Throwable error) {
                    // The finally runs finish even though the catch returns, so the finish after
                    // the try is reached only on success; each path calls it exactly once.
                    try {
                        Log.e("BootReceiver", "boot start failed", error);
                        return;
                    } finally {
                        pendingResult.finish();
                    }
                }
                pendingResult.finish();
                return;
            case 1:
                FragmentInfo fragmentInfo = (FragmentInfo) target;
                OperationResult operationResult = (OperationResult) payload;
                // The log message is built only when verbose logging is on; completion happens
                // either way.
                if (FragmentLogger.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "Transition for operation " + fragmentInfo + " has completed");
                }
                fragmentInfo.complete(operationResult);
                return;
            case 2:
                ViewUtils.applyRect((View) target, (Rect) payload);
                return;
            case 3:
                // Only casts and forwards the pair to StorageService.b; kind 4 does the same with
                // StorageService.c.
                StorageService.b((StorageService.Callback) target, (Model) payload);
                return;
            case 4:
                StorageService.c((StorageService.Callback) target, (IOException) payload);
                return;
            default:
                // Every kind other than 0 to 4 lands here and shows the error, with "ASR error"
                // used when the message is null.
                VoiceAssistantService service = (VoiceAssistantService) target;
                Throwable error = (Throwable) payload;
                String message = error.getMessage();
                if (message == null) {
                    message = "ASR error";
                }
                service.showOverlayText(message);
                return;
        }
    }

    /**
     * Arguments come in target, kind, payload order, unlike the field order.
     */
    public TargetPayloadRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
