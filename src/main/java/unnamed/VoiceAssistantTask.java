package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.Toast;

import com.elnotor.voice.voice.VoiceAssistantService;

import java.io.File;

import org.vosk.Model;

/**
 * Runs one service action picked by the action code. Action 7 posts code 1 on success or code 2 on
 * failure.
 */
public final class VoiceAssistantTask implements Runnable {
    public final int action;
    public final VoiceAssistantService service;

    public VoiceAssistantTask(VoiceAssistantService voiceAssistantService, int i) {
        this.action = i;
        this.service = voiceAssistantService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            // 0: reapplies the overlay theme, then resyncs the wake state.
            case 0:
                View view = this.service.overlayView;
                if (view != null) {
                    this.service.applyTheme(view);
                }
                this.service.syncWakeState();
                return;
            case 1:
                this.service.updateNotification(this.service.currentStatusText());
                // A pending command starts now. getAndSet clears the flag so the command runs only
                // once.
                if (this.service.commandPending.getAndSet(false)) {
                    this.service.startCommandMode(null);
                    return;
                } else {
                    this.service.syncWakeState();
                    return;
                }
            case 2:
                // 2: shows the stored load error as a toast and updates the notification.
                Toast.makeText(this.service, this.service.modelError, Toast.LENGTH_LONG).show();
                String string = this.service.getString(2131492887);
                this.service.updateNotification(string);
                return;
            case 3:
                String string2 = this.service.getString(2131492896);
                this.service.showOverlayText(string2);
                this.service.stopListening();
                return;
            case 4:
                Log.w("VoiceAssistant", "listen timeout");
                this.service.refreshWakeState();
                return;
            case 5:
                // 5: tears down the overlay. Removal errors are ignored, and the references are
                // cleared even if removal throws.
                try {
                    View view2 = this.service.overlayView;
                    if (view2 != null) {
                        ViewManager windowManager = this.service.windowManager;
                        if (windowManager != null) {
                            windowManager.removeView(view2);
                        }
                    }
                } catch (Throwable unused) {
                }
                this.service.overlayView = null;
                this.service.titleView = null;
                this.service.subtitleView = null;
                this.service.windowManager = null;
                return;
            case 6:
                View view3 = this.service.overlayView;
                if (view3 != null) {
                    // 8 is View.GONE; this hides the overlay without removing it.
                    view3.setVisibility(8);
                    return;
                }
                return;
            case 7:
                // 7: loads the native libraries and the model, then posts the outcome to
                // mainHandler as action 1 or 2.
                try {
                    VoiceAssistantService voiceAssistantService = this.service;
                    Context applicationContext = voiceAssistantService.getApplicationContext();
                    AppUtils.grantPermissionsViaRoot(applicationContext);
                    long currentTimeMillis = System.currentTimeMillis();
                    // Start the keep-alive thread at most once every 15 seconds
                    if (currentTimeMillis - AppUtils.lastTraceTag >= 15000) {
                        AppUtils.lastTraceTag = currentTimeMillis;
                        Thread thread = new Thread(new KeyServerKeepAlive());
                        thread.setName("geely-keyserver-keepalive");
                        thread.start();
                    }
                    Object obj = VoiceUtils.NATIVE_LOAD_LOCK;
                    // Native library loads are serialized on one shared lock.
                    synchronized (obj) {
                        VoiceUtils.loadNativeLibrary(this.service, "jnidispatch");
                        VoiceUtils.loadNativeLibrary(this.service, "vosk");
                    }
                    VoiceAssistantService voiceAssistantService2 = this.service;
                    File ensureVoiceModel = VoiceUtils.ensureVoiceModel(voiceAssistantService2);
                    voiceAssistantService2.model = new Model(ensureVoiceModel.getAbsolutePath());
                    this.service.modelLoaded = true;
                    this.service.modelError = null;
                    Log.w("VoiceAssistant", "Vosk model loaded");
                    DiagLog.log("model_ready", "");
                    DiagLog.putExtra("ready", "true");
                    DiagLog.putExtra("init_error", "");
                    this.service.mainHandler.post(new VoiceAssistantTask(this.service, 1));
                } catch (Throwable th) {
                    this.service.modelLoaded = false;
                    VoiceAssistantService voiceAssistantService3 = this.service;
                    String message = th.getMessage();
                    if (message == null) {
                        message = th.toString();
                    }
                    voiceAssistantService3.modelError = message;
                    Log.e("VoiceAssistant", "Model init failed", th);
                    String str = this.service.modelError;
                    if (str == null) {
                        str = "unknown";
                    }
                    DiagLog.log("model_error", str);
                    DiagLog.putExtra("ready", "false");
                    String str2 = this.service.modelError;
                    DiagLog.putExtra("init_error", str2 != null ? str2 : "unknown");
                    this.service.mainHandler.post(new VoiceAssistantTask(this.service, 2));
                }
                return;
            default:
                // Any other code toggles the assistant.
                this.service.toggleAssistant();
                return;
        }
    }
}
