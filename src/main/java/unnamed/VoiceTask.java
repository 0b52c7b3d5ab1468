package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotor.voice.voice.VoiceAssistantService;
import com.k2fsa.sherpa.onnx.GeneratedAudio;
import com.k2fsa.sherpa.onnx.OfflineTts;
import com.k2fsa.sherpa.onnx.OfflineTtsConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsModelConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsVitsModelConfig;

import java.io.File;

/**
 * Runnable that carries one piece of text and does one of several service actions with it, chosen
 * by mode.
 */
public final class VoiceTask implements Runnable {
    public final VoiceAssistantService service;

    public final int mode;
    public final String text;

    public VoiceTask(VoiceAssistantService voiceAssistantService, String str, int i) {
        this.mode = i;
        this.service = voiceAssistantService;
        this.text = str;
    }

    /**
     * With no mode given, mode 2 is used: a final recognition result, where null text is ignored.
     */
    public VoiceTask(VoiceAssistantService voiceAssistantService, String str) {
        this.mode = 2;
        this.text = str;
        this.service = voiceAssistantService;
    }

    @Override
    public final void run() {
        boolean z;
        // Modes 0 and 1 send final and partial results, 3 and 6 show long and short toasts, 4
        // speaks offline, 5 sets the subtitle, and any other value calls speakAsync.
        switch (this.mode) {
            case 0:
                VoiceAssistantService voiceAssistantService = this.service;
                String str = this.text;
                boolean z2 = VoiceAssistantService.isRunning;
                // getClass() throws NullPointerException on null text, so modes 0 and 1 fail fast
                // on null, unlike mode 2.
                str.getClass();
                voiceAssistantService.onRecognitionResult(str, true);
                return;
            case 1:
                VoiceAssistantService voiceAssistantService2 = this.service;
                String str2 = this.text;
                boolean z3 = VoiceAssistantService.isRunning;
                str2.getClass();
                voiceAssistantService2.onRecognitionResult(str2, false);
                return;
            case 2:
                String str3 = this.text;
                VoiceAssistantService voiceAssistantService3 = this.service;
                boolean z4 = VoiceAssistantService.isRunning;
                if (str3 != null) {
                    voiceAssistantService3.onRecognitionResult(str3, true);
                }
                return;
            case 3:
                Context context = this.service;
                String str4 = this.text;
                boolean z5 = VoiceAssistantService.isRunning;
                Toast.makeText(context.getApplicationContext(), str4, 1).show();
                return;
            case 4:
                // Lazily set up the offline TTS engine, then synthesize and play the text.
                Context context2 = this.service;
                String str5 = this.text;
                boolean z6 = VoiceAssistantService.isRunning;
                Context applicationContext = context2.getApplicationContext();
                applicationContext.getClass();
                // Engine creation happens under LOCK, so concurrent tasks build at most one shared
                // OfflineTts. Init errors are logged and turned into false instead of escaping
                // run().
                synchronized (SpeechEngine.LOCK) {
                    if (SpeechEngine.tts != null) {
                        z = true;
                    } else {
                        // The model files must be prepared first. If that fails, nothing is spoken
                        // and no error is logged here.
                        if (!SpeechEngine.prepareModels(applicationContext)) {
                            z = false;
                        } else {
                            try {
                                File file = new File(applicationContext.getApplicationContext().getFilesDir(), "tts_models");
                                OfflineTtsConfig build = new OfflineTtsConfig.Builder().setModel(new OfflineTtsModelConfig.Builder().setVits(new OfflineTtsVitsModelConfig.Builder().setModel(new File(file, "ru_RU-dmitri-medium.onnx").getAbsolutePath()).setTokens(new File(file, "tokens.txt").getAbsolutePath()).setDataDir(new File(file, "espeak-ng-data").getAbsolutePath()).build()).setNumThreads(2).setDebug(false).setProvider("cpu").build()).build();
                                OfflineTts offlineTts = new OfflineTts(build);
                                Log.i("VoiceSpeaker", "offline tts ready sampleRate=" + offlineTts.getSampleRate());
                                SpeechEngine.tts = offlineTts;
                                z = true;
                            } catch (Throwable th) {
                                Log.e("VoiceSpeaker", "offline tts init failed", th);
                                z = false;
                            }
                        }
                    }
                }
                if (z) {
                    OfflineTts offlineTts2 = null;
                    synchronized (SpeechEngine.LOCK) {
                        offlineTts2 = SpeechEngine.tts;
                    }
                    // The engine is read again under the lock, and the task stops if it is absent.
                    if (offlineTts2 == null) {
                        return;
                    }
                    Object systemService = applicationContext.getSystemService("audio");
                    AudioManager audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
                    if (audioManager == null) {
                        return;
                    }
                    // Playback goes ahead even without audio focus. The grant flag only decides
                    // who must abandon focus later.
                    boolean z7 = false;
                    try {
                        // USAGE_ASSISTANT with CONTENT_TYPE_SPEECH.
                        AudioAttributes build2 = new AudioAttributes.Builder().setUsage(16).setContentType(1).build();
                        // AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK lets other audio keep playing at
                        // lower volume.
                        AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(3).setAudioAttributes(build2).setOnAudioFocusChangeListener(new AudioFocusListener(2)).build();
                        SpeechEngine.focusRequest = audioFocusRequest;
                        // 1 is AUDIOFOCUS_REQUEST_GRANTED. Any other result or exception counts as
                        // not granted.
                        if (audioManager.requestAudioFocus(audioFocusRequest) == 1) {
                            z7 = true;
                        }
                    } catch (Throwable th2) {
                        z7 = false;
                    }
                    try {
                        GeneratedAudio generate;
                        // GENERATE_LOCK lets only one synthesis run at a time on the shared
                        // engine.
                        synchronized (SpeechEngine.GENERATE_LOCK) {
                            generate = offlineTts2.generate(str5);
                        }
                        generate.getClass();
                        float[] samples = generate.getSamples();
                        if (samples != null && samples.length != 0) {
                            SpeechEngine.playSamples(audioManager, samples, generate.getSampleRate(), z7);
                        } else {
                            Log.w("VoiceSpeaker", "generate returned empty audio");
                            // playSamples is never reached on this path, so focus that was granted
                            // is given back here.
                            if (z7) {
                                try {
                                    AudioFocusRequest audioFocusRequest2 = SpeechEngine.focusRequest;
                                    if (audioFocusRequest2 != null) {
                                        audioManager.abandonAudioFocusRequest(audioFocusRequest2);
                                    }
                                } catch (Throwable th3) {
                                }
                                SpeechEngine.focusRequest = null;
                            }
                        }
                        return;
                    } catch (Throwable th4) {
                        Log.w("VoiceSpeaker", "speak failed", th4);
                        if (z7) {
                            try {
                                AudioFocusRequest audioFocusRequest3 = SpeechEngine.focusRequest;
                                if (audioFocusRequest3 != null) {
                                    audioManager.abandonAudioFocusRequest(audioFocusRequest3);
                                }
                            } catch (Throwable th5) {
                            }
                            SpeechEngine.focusRequest = null;
                        }
                        // Any synthesis or playback failure also resets the shared engine, not
                        // just this utterance.
                        SpeechEngine.resetEngine();
                        return;
                    }
                }
                return;
            case 5:
                VoiceAssistantService voiceAssistantService4 = this.service;
                String str6 = this.text;
                TextView textView = voiceAssistantService4.subtitleView;
                // If there is no subtitle view, the text is dropped.
                if (textView != null) {
                    textView.setText(str6);
                    return;
                }
                return;
            case 6:
                Context context3 = this.service;
                String str7 = this.text;
                boolean z8 = VoiceAssistantService.isRunning;
                Toast.makeText(context3.getApplicationContext(), str7, 0).show();
                return;
            default:
                this.service.speakAsync(this.text);
                return;
        }
    }
}
