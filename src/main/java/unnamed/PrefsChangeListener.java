package unnamed;

import android.content.SharedPreferences;

import com.elnotor.voice.voice.VoiceAssistantService;

/**
 * Reacts only to the theme key and the two voice switch keys. Any other key change is ignored.
 */
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final VoiceAssistantService service;

    public PrefsChangeListener(VoiceAssistantService voiceAssistantService) {
        this.service = voiceAssistantService;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        boolean running = VoiceAssistantService.isRunning;
        if ("ui_theme".equals(str) || "voice_assistant_enabled".equals(str) || "voice_wake_phrase_enabled".equals(str)) {
            // The task is posted to the service's main handler, so it runs on that thread and not
            // in the listener callback.
            this.service.mainHandler.post(new VoiceAssistantTask(this.service, 0));
        }
    }
}
