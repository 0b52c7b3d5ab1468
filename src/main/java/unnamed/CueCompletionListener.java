/*
 * Runs when a cue finishes, tying the player's release to the service's cuePlayer field.
 */
package unnamed;

import android.media.MediaPlayer;

import com.elnotor.voice.voice.VoiceAssistantService;

/** Releases the chime player once it has finished. */
public final class CueCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VoiceAssistantService service;

    public CueCompletionListener(VoiceAssistantService service) {
        this.service = service;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        try {
            // Release errors are ignored so the reference below is still cleared.
            player.release();
        } catch (Throwable th) {
        }
        // Cleared only if the service still points at this player, so a newer player started
        // meanwhile is kept.
        if (service.cuePlayer == player) {
            service.cuePlayer = null;
        }
    }
}
