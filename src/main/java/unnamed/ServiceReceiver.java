/*
 * Broadcast receiver bound to the voice service that branches on the kind fixed at construction.
 * Every kind other than 0 takes the key path: it logs the action to DiagLog and then either drops
 * the event while projection is connected or posts a VoiceAssistantTask built with 8 to the
 * service's main handler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnotor.voice.voice.VoiceAssistantService;

/** kind 0: the announce broadcast speaks its "text" extra; kind 1: the steering-wheel key toggles listening. */
public final class ServiceReceiver extends BroadcastReceiver {
    public final VoiceAssistantService service;
    public final int kind;

    public ServiceReceiver(VoiceAssistantService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (kind == 0) {
            String text = intent.getStringExtra("text");
            // The null check has to come first because isBlank reads the length. A text made only
            // of whitespace or space characters is ignored.
            if (text != null && !StringUtils.isBlank(text)) {
                service.speakAsync(text);
            }
            return;
        }
        // String.valueOf logs a null action as "null" instead of throwing.
        DiagLog.log("key_event", String.valueOf(intent.getAction()));
        if (ProjectionGate.isProjectionConnected(context.getApplicationContext())) {
            Log.i("VoiceAssistant", "skip key: CarPlay/Android Auto connected");
            return;
        }
        service.mainHandler.post(new VoiceAssistantTask(service, 8));
    }
}
