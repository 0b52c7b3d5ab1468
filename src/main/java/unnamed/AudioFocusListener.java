/*
 * Each focus change writes one info line under the VoiceAssistant tag, for example "audio focus
 * change kind=2 focus=-1".
 */
package unnamed;

import android.media.AudioManager;
import android.util.Log;

/** kind 0: volume change, 1: command mode, 2: speech; focus changes are only logged. */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;

    public AudioFocusListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        Log.i("VoiceAssistant", "audio focus change kind=" + kind + " focus=" + focusChange);
    }
}
