/*
 * Carries a service, a text and a mode code, and when run does one thing picked by the mode. It
 * can pass the text to the service's onRecognitionResult, show it in a toast or the subtitle view,
 * speak it with the offline sherpa-onnx engine, or hand it to speakAsync. The speech branch builds
 * one shared OfflineTts lazily under SpeechEngine.LOCK and asks for transient, duckable audio
 * focus. It then generates samples under SpeechEngine.GENERATE_LOCK and passes them to
 * SpeechEngine.playSamples. When generation yields nothing or throws, it gives up the focus
 * itself.
 */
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

public final class VoiceTask implements Runnable {
    public final VoiceAssistantService service;

    /**
     * Modes 0 to 6 each select a branch in run; any other value falls through to the default,
     * which calls speakAsync.
     */
    public final int mode;
    public final String text;

    public VoiceTask(VoiceAssistantService service, String text, int mode) {
        this.mode = mode;
        this.service = service;
        this.text = text;
    }

    /**
     * This constructor defaults to mode 2, which forwards a non-null text with the flag true and
     * quietly skips a null text.
     */
    public VoiceTask(VoiceAssistantService service, String text) {
        this.mode = 2;
        this.text = text;
        this.service = service;
    }

    @Override
    public final void run() {
        boolean engineReady;
        switch (this.mode) {
            case 0:
                // Works as a null check: a null text throws NullPointerException here instead of
                // reaching the service.
                text.getClass();
                service.onRecognitionResult(text, true);
                return;
            case 1:
                text.getClass();
                // Same as mode 0 except that the flag passed to the service is false.
                service.onRecognitionResult(text, false);
                return;
            case 2:
                if (text != null) {
                    service.onRecognitionResult(text, true);
                }
                return;
            case 3:
                Toast.makeText(service.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                return;
            case 4:
                // Lazily set up the offline TTS engine, then synthesize and play the text.
                Context applicationContext = service.getApplicationContext();
                applicationContext.getClass();
                // The check and the build share one lock, so two concurrent tasks cannot both
                // construct an engine; the second one finds tts already set.
                synchronized (SpeechEngine.LOCK) {
                    if (SpeechEngine.tts != null) {
                        engineReady = true;
                    } else {
                        // If the model files cannot be prepared, engineReady stays false and the
                        // task ends without speaking.
                        if (!SpeechEngine.prepareModels(applicationContext)) {
                            engineReady = false;
                        } else {
                            try {
                                File modelDir = new File(applicationContext.getApplicationContext().getFilesDir(), "tts_models");
                                // The VITS model, its tokens file and its espeak-ng data all come
                                // from the tts_models folder under the app's files directory, and
                                // the engine runs on the CPU with two threads.
                                OfflineTtsConfig config = new OfflineTtsConfig.Builder().setModel(new OfflineTtsModelConfig.Builder().setVits(new OfflineTtsVitsModelConfig.Builder().setModel(new File(modelDir, "ru_RU-dmitri-medium.onnx").getAbsolutePath()).setTokens(new File(modelDir, "tokens.txt").getAbsolutePath()).setDataDir(new File(modelDir, "espeak-ng-data").getAbsolutePath()).build()).setNumThreads(2).setDebug(false).setProvider("cpu").build()).build();
                                OfflineTts engine = new OfflineTts(config);
                                Log.i("VoiceSpeaker", "offline tts ready sampleRate=" + engine.getSampleRate());
                                SpeechEngine.tts = engine;
                                engineReady = true;
                            } catch (Throwable error) {
                                Log.e("VoiceSpeaker", "offline tts init failed", error);
                                engineReady = false;
                            }
                        }
                    }
                }
                if (engineReady) {
                    OfflineTts engine = null;
                    // The engine is read again from the shared field instead of being kept from
                    // the block above; if it is null by now, the task ends quietly.
                    synchronized (SpeechEngine.LOCK) {
                        engine = SpeechEngine.tts;
                    }
                    if (engine == null) {
                        return;
                    }
                    // "audio" is the value of Context.AUDIO_SERVICE; the instanceof test turns any
                    // other result into null, which ends the task.
                    Object systemService = applicationContext.getSystemService("audio");
                    AudioManager audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
                    if (audioManager == null) {
                        return;
                    }
                    boolean focusGranted = false;
                    try {
                        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANT).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                        AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK).setAudioAttributes(attributes).setOnAudioFocusChangeListener(new AudioFocusListener(2)).build();
                        // The request is kept in the shared field so that the code giving up focus
                        // can abandon this exact request.
                        SpeechEngine.focusRequest = focusRequest;
                        // Any result but AUDIOFOCUS_REQUEST_GRANTED, or an exception, counts as
                        // not granted.
                        if (audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            focusGranted = true;
                        }
                    } catch (Throwable ignored) {
                        focusGranted = false;
                    }
                    try {
                        GeneratedAudio audio;
                        // Calls to generate run one at a time under their own lock, separate from
                        // LOCK, so a long synthesis does not hold up the engine checks.
                        synchronized (SpeechEngine.GENERATE_LOCK) {
                            audio = engine.generate(text);
                        }
                        // A null result throws here and goes to the failure path below, which
                        // releases focus and resets the engine.
                        audio.getClass();
                        float[] samples = audio.getSamples();
                        if (samples != null && samples.length != 0) {
                            // On this path the task does not abandon focus itself; it passes the
                            // granted flag on to playSamples.
                            SpeechEngine.playSamples(audioManager, samples, audio.getSampleRate(), focusGranted);
                        } else {
                            Log.w("VoiceSpeaker", "generate returned empty audio");
                            // Focus is abandoned only if it was granted; errors from abandoning
                            // are ignored, and the shared request is cleared either way.
                            if (focusGranted) {
                                try {
                                    AudioFocusRequest request = SpeechEngine.focusRequest;
                                    if (request != null) {
                                        audioManager.abandonAudioFocusRequest(request);
                                    }
                                } catch (Throwable ignored) {
                                }
                                SpeechEngine.focusRequest = null;
                            }
                        }
                        return;
                    } catch (Throwable error) {
                        Log.w("VoiceSpeaker", "speak failed", error);
                        if (focusGranted) {
                            try {
                                AudioFocusRequest request = SpeechEngine.focusRequest;
                                if (request != null) {
                                    audioManager.abandonAudioFocusRequest(request);
                                }
                            } catch (Throwable ignored) {
                            }
                            SpeechEngine.focusRequest = null;
                        }
                        // This runs after any failure in generation or playback, whether or not
                        // focus was granted.
                        SpeechEngine.resetEngine();
                        return;
                    }
                }
                return;
            case 5:
                TextView subtitleView = service.subtitleView;
                // If no subtitle view is set, the text is dropped.
                if (subtitleView != null) {
                    subtitleView.setText(text);
                    return;
                }
                return;
            case 6:
                // Same as mode 3, but the toast uses the short duration.
                Toast.makeText(service.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                return;
            default:
                this.service.speakAsync(this.text);
                return;
        }
    }
}
