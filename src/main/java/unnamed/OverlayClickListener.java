/*
 * Click listener bound to one voice service. Any click calls refreshWakeState on that service,
 * whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.elnotor.voice.voice.VoiceAssistantService;

/** A tap on the bubble ends listening. */
public final class OverlayClickListener implements View.OnClickListener {
    public final VoiceAssistantService service;

    public OverlayClickListener(VoiceAssistantService service) {
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        service.refreshWakeState();
    }
}
