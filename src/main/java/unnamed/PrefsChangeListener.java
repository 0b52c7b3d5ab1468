/*
 * Listens for shared-preference changes and, when ui_theme, voice_assistant_enabled or
 * voice_wake_phrase_enabled changes, posts a VoiceAssistantTask built with the service and 0 onto
 * the service's main handler; other keys are ignored.
 */
package unnamed;

import android.content.SharedPreferences;

import com.elnotor.voice.voice.VoiceAssistantService;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final VoiceAssistantService service;

    public PrefsChangeListener(VoiceAssistantService service) {
        this.service = service;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("ui_theme".equals(key) || "voice_assistant_enabled".equals(key) || "voice_wake_phrase_enabled".equals(key)) {
            this.service.mainHandler.post(new VoiceAssistantTask(this.service, 0));
        }
    }
}
