package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.Toast;

import com.elnotor.voice.R;
import com.elnotor.voice.voice.VoiceAssistantService;

import java.io.File;

import org.vosk.Model;

/**
 * Runs one voice assistant service action, chosen by the integer given at construction. Most
 * actions update the service's overlay views, notification or listening state. Action 7 does the
 * slow setup: it grants permissions, loads the native libraries and builds the speech model. It
 * then posts a new task to the service's main handler, with action 1 on success or action 2 on
 * failure, so that follow-up runs on the handler's thread. Any other action code toggles the
 * assistant.
 */
public final class VoiceAssistantTask implements Runnable {
    public final int action;
    public final VoiceAssistantService service;

    public VoiceAssistantTask(VoiceAssistantService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            // Action 0 reapplies the theme to the overlay when one exists, then resyncs wake
            // state.
            case 0:
                View overlayView = this.service.overlayView;
                if (overlayView != null) {
                    this.service.applyTheme(overlayView);
                }
                this.service.syncWakeState();
                return;
            case 1:
                // Action 1 follows a successful model load. It refreshes the notification, then
                // either starts command mode, if a command was requested meanwhile, or goes back
                // to wake syncing. getAndSet clears the flag so a pending request is served only
                // once.
                this.service.updateNotification(this.service.currentStatusText());
                if (this.service.commandPending.getAndSet(false)) {
                    this.service.startCommandMode(null);
                    return;
                } else {
                    this.service.syncWakeState();
                    return;
                }
            case 2:
                // Action 2 reports a model load failure: the stored error text goes into a long
                // toast and the notification shows the generic model error string.
                Toast.makeText(this.service, this.service.modelError, Toast.LENGTH_LONG).show();
                String errorText = this.service.getString(R.string.voice_model_error);
                this.service.updateNotification(errorText);
                return;
            case 3:
                // Action 3 shows a microphone failure on the overlay and stops listening.
                String micFailedText = this.service.getString(R.string.voice_mic_failed);
                this.service.showOverlayText(micFailedText);
                this.service.stopListening();
                return;
            case 4:
                // Action 4 handles a listen timeout by logging it and refreshing wake state.
                Log.w("VoiceAssistant", "listen timeout");
                this.service.refreshWakeState();
                return;
            case 5:
                // Action 5 tears down the overlay. Any removal error is swallowed so the four
                // fields below are still cleared, leaving the service with no overlay or window
                // manager references.
                try {
                    View removedView = this.service.overlayView;
                    if (removedView != null) {
                        ViewManager windowManager = this.service.windowManager;
                        if (windowManager != null) {
                            windowManager.removeView(removedView);
                        }
                    }
                } catch (Throwable ignored) {
                }
                this.service.overlayView = null;
                this.service.titleView = null;
                this.service.subtitleView = null;
                this.service.windowManager = null;
                return;
            case 6:
                // Action 6 only hides the overlay; unlike action 5, the view and its related
                // fields stay set.
                View hiddenView = this.service.overlayView;
                if (hiddenView != null) {
                    // View.GONE hides the overlay without removing it.
                    hiddenView.setVisibility(View.GONE);
                    return;
                }
                return;
            case 7:
                try {
                    // Any Throwable from any step below, including native library loading, ends in
                    // the catch and is recorded as the model error.
                    Context applicationContext = this.service.getApplicationContext();
                    AppUtils.grantPermissionsViaRoot(applicationContext);
                    long now = System.currentTimeMillis();
                    // Start the keep-alive thread at most once every 15 seconds
                    if (now - AppUtils.lastKeepAliveStart >= 15000) {
                        AppUtils.lastKeepAliveStart = now;
                        Thread thread = new Thread(new KeyServerKeepAlive());
                        thread.setName("geely-keyserver-keepalive");
                        thread.start();
                    }
                    // Both libraries load under the shared lock, jnidispatch first, before the
                    // Vosk model is built below.
                    synchronized (VoiceUtils.NATIVE_LOAD_LOCK) {
                        VoiceUtils.loadNativeLibrary(this.service, "jnidispatch");
                        VoiceUtils.loadNativeLibrary(this.service, "vosk");
                    }
                    File modelDir = VoiceUtils.ensureVoiceModel(this.service);
                    // modelLoaded is set and the old error is cleared only after the model
                    // constructor returns.
                    this.service.model = new Model(modelDir.getAbsolutePath());
                    this.service.modelLoaded = true;
                    this.service.modelError = null;
                    Log.w("VoiceAssistant", "Vosk model loaded");
                    DiagLog.log("model_ready", "");
                    DiagLog.putExtra("ready", "true");
                    DiagLog.putExtra("init_error", "");
                    this.service.mainHandler.post(new VoiceAssistantTask(this.service, 1));
                } catch (Throwable failure) {
                    this.service.modelLoaded = false;
                    // Falls back to toString when the Throwable has no message, so modelError
                    // holds text for the toast and the diagnostics.
                    String message = failure.getMessage();
                    if (message == null) {
                        message = failure.toString();
                    }
                    this.service.modelError = message;
                    Log.e("VoiceAssistant", "Model init failed", failure);
                    String loggedError = this.service.modelError;
                    if (loggedError == null) {
                        loggedError = "unknown";
                    }
                    DiagLog.log("model_error", loggedError);
                    DiagLog.putExtra("ready", "false");
                    String initError = this.service.modelError;
                    DiagLog.putExtra("init_error", initError != null ? initError : "unknown");
                    // Hands off to action 2, which shows this message to the user.
                    this.service.mainHandler.post(new VoiceAssistantTask(this.service, 2));
                }
                return;
            default:
                // Any action code outside 0 to 7, including negatives, toggles the assistant.
                this.service.toggleAssistant();
                return;
        }
    }
}
