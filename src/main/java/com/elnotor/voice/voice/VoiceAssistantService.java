/*
 * Runs an offline voice assistant as a foreground service, moving between three states held in
 * voiceState: IDLE, WAKE (listening only for a fixed wake phrase) and LISTENING (taking a spoken
 * command). Intents in onStartCommand, the registered receivers and preference changes call
 * toggleAssistant, startCommandMode, startWakeMode, refreshWakeState or syncWakeState, which set
 * the state and then call startRecognizer. startRecognizer runs recognition on its own "voice-asr"
 * thread, with a grammar chosen from the state at that moment. Recognition JSON comes back through
 * onRecognitionResult, which drives the next state change and passes final commands to the
 * single-thread executor. The main handler, the recognition thread and the executor all touch the
 * same fields, so flags are atomic and timestamps and model fields are volatile.
 */
package com.elnotor.voice.voice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.voice.MainActivity;
import com.elnotor.voice.R;
import com.k2fsa.sherpa.onnx.OfflineTts;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.vosk.Model;
import org.vosk.Recognizer;

import unnamed.AppUtils;
import unnamed.CommandPhrases;
import unnamed.ContextTask;
import unnamed.CueCompletionListener;
import unnamed.DiagLog;
import unnamed.AudioFocusListener;
import unnamed.IllegalStateError;
import unnamed.KeyServerKeepAlive;
import unnamed.PrefsChangeListener;
import unnamed.ProjectionGate;
import unnamed.BooleanHolder;
import unnamed.ServiceReceiver;
import unnamed.SpeechEngine;
import unnamed.StringUtils;
import unnamed.TaskRunnable;
import unnamed.VoiceAssistantTask;
import unnamed.VoiceState;
import unnamed.VoiceTask;
import unnamed.VoiceThreadFactory;
import unnamed.WakePhraseParser;

public final class VoiceAssistantService extends Service {
    /**
     * Cleared in onDestroy; nothing in this class sets it to true.
     */
    public static boolean isRunning = false;
    /**
     * All view and overlay work is posted here because recognition results arrive on the
     * recognition thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Recognized commands are queued here, so they run one at a time in the order they were heard;
     * onDestroy shuts it down with shutdownNow.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(new VoiceThreadFactory());
    /**
     * Guards startRecognizer against a second recognition thread; only stopListening clears it in
     * this class.
     */
    public final AtomicBoolean recognizerRunning = new AtomicBoolean(false);
    /**
     * Cleared to ask the running recognition thread to stop or restart; handleRecognizerExit sets
     * it again before restarting.
     */
    public final AtomicBoolean recognizerAccepting = new AtomicBoolean(false);
    /**
     * Set when a command is asked for before the model has loaded, so it can be started once
     * loading finishes.
     */
    public final AtomicBoolean commandPending = new AtomicBoolean(false);
    /**
     * Set by requestRecognizerRestart when the grammar must change and cleared by startRecognizer,
     * so a repeated request for the same grammar still counts while a restart is pending.
     */
    public final AtomicBoolean restartRequested = new AtomicBoolean(false);
    public final AtomicReference<VoiceState> voiceState = new AtomicReference<>(VoiceState.IDLE);
    /**
     * Compared with the clock in toggleAssistant; presses less than 450 ms apart are ignored.
     */
    public volatile long lastToggleTime = 0;
    /**
     * Wake detections less than 1500 ms after this time are dropped; refreshWakeState also sets
     * it, so the wake phrase is not picked up again just after a command ends.
     */
    public volatile long lastWakeTime = 0;
    public volatile long lastEventTime = 0;
    public volatile long lastCrashTime = 0;
    /**
     * Read by handleRecognizerExit, where three or more crashes soon after a start stop the
     * assistant.
     */
    public volatile int crashCount = 0;
    /**
     * Used here only in log lines, cast to int.
     */
    public volatile double peakRms = 0;
    public volatile float micGain = 6f;
    /**
     * Either "wake" or "command", chosen in startRecognizer and compared in
     * requestRecognizerRestart.
     */
    public volatile String activeGrammar;
    public Thread asrThread;
    /**
     * Rescheduled after each piece of listening activity: 12 s after a command starts or a partial
     * result arrives, and 4 s after an "[unk]" final.
     */
    public final VoiceAssistantTask idleTimeoutTask = new VoiceAssistantTask(this, 4);
    public WindowManager windowManager;
    public View overlayView;
    public AudioRecord audioRecord;
    public NoiseSuppressor noiseSuppressor;
    public AutomaticGainControl gainControl;
    public AudioFocusRequest audioFocusRequest;
    public AudioManager audioManager;
    public TextView titleView;
    public TextView subtitleView;
    /**
     * Volatile because another thread loads it while the service threads read it; onDestroy closes
     * it and sets it to null.
     */
    public volatile Model model;
    public volatile boolean modelLoaded = false;
    /**
     * When set, its text is shown to the user instead of the generic pending message, and
     * currentStatusText gives it priority.
     */
    public volatile String modelError = null;
    public MediaPlayer cuePlayer;

    /**
     * Registered in onCreate and removed in onDestroy, like the two receivers below.
     */
    public final PrefsChangeListener prefsListener = new PrefsChangeListener(this);
    public final ServiceReceiver jallatecReceiver = new ServiceReceiver(this, 1);
    public final ServiceReceiver announceReceiver = new ServiceReceiver(this, 0);

    // Restarts recognition after the ASR thread ends, unless it keeps crashing right after start.
    public static void handleRecognizerExit(VoiceAssistantService service, BooleanHolder crashed, long startedAt) {
        // Restarts happen only while the assistant is active and the model is usable; in IDLE the
        // thread just ends.
        if (service.voiceState.get() != VoiceState.IDLE && service.modelLoaded) {
            // Stops only when all three hold: the run crashed, crashCount is at least 3, and the
            // run lasted under 3000 ms. For example, a third crash 1 s after start stops the
            // assistant, while the same crash 5 s after start leads to another restart.
            if (crashed.value && service.crashCount >= 3 && System.currentTimeMillis() - startedAt < 3000L) {
                Log.e("VoiceAssistant", "recognition crashes repeatedly — stopping assistant");
                service.stopListening();
                return;
            }
            service.recognizerAccepting.set(true);
            // startRecognizer does nothing while recognizerRunning is still set, so this restart
            // depends on that flag having been cleared first.
            service.startRecognizer();
        }
    }

    // Tries the audio sources in order and returns the first one that initializes.
    public static AudioRecord createAudioRecord(boolean forWake) {
        // 16 kHz mono 16-bit PCM, the same rate that createRecognizer passes to every Recognizer.
        int sampleRate = 16000;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = minBufferSize * 4;
        // Protects against a result below the minimum: if the product wraps past
        // Integer.MAX_VALUE, or the minimum is a negative error result (for example -2 × 4 = -8),
        // the minimum itself is used.
        if (bufferSize < minBufferSize) {
            bufferSize = minBufferSize;
        }
        int[] audioSources = {
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.MIC,
                MediaRecorder.AudioSource.DEFAULT,
        };
        // Sources are tried from most speech-tuned to plain default; the first one that reaches
        // STATE_INITIALIZED wins, and the caller must release it.
        for (int i = 0; i < 4; i++) {
            int audioSource = audioSources[i];
            AudioRecord audioRecord = null;
            try {
                audioRecord = new AudioRecord(audioSource,
                        sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (Throwable ignored) {
            }
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                Log.w("VoiceAssistant", "AudioRecord ok source=" + audioSource + " wake=" + forWake);
                return audioRecord;
            }
            // A record that was created but not initialized is released before the next attempt,
            // so only the returned record stays open.
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        // Null means no source could be opened; forWake only affects the log line.
        return null;
    }

    public static Recognizer createRecognizer(Model model, String mode) throws IOException {
        Recognizer recognizer;
        // Builds a JSON array grammar from the command phrases plus "[unk]", so speech outside the
        // list comes back as "[unk]" rather than as a near match. Phrases ["a","b"] give
        // ["a","b","[unk]"].
        if (mode.equals("command")) {
            try {
                StringBuilder sb = new StringBuilder("[");
                int index = 0;
                for (Object entry : CommandPhrases.phrases) {
                    int nextIndex = index + 1;
                    // index can become negative only after int overflow, so the loop stops instead
                    // of writing a corrupt grammar.
                    if (index < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    String phrase = (String) entry;
                    if (index > 0) {
                        sb.append(',');
                    }
                    sb.append('\"');
                    // A double quote inside a phrase would end the JSON string early, so each one
                    // is replaced with a space.
                    String sanitized = phrase.replace("\"", " ");
                    sb.append(sanitized);
                    sb.append('\"');
                    index = nextIndex;
                }
                sb.append(",\"[unk]\"]");
                String grammar = sb.toString();
                recognizer = new Recognizer(model, 16000.0f, grammar);
                Log.w("VoiceAssistant", "command grammar recognizer ready (" + CommandPhrases.phrases.size() + " phrases)");
                return recognizer;
            } catch (Throwable e) {
                Log.w("VoiceAssistant", "command grammar unavailable, free recognizer", e);
            }
        }
        if (mode.equals("wake")) {
            try {
                // A fixed wake grammar: the listed phrase variants plus "[unk]" as the catch-all.
                recognizer = new Recognizer(model, 16000.0f,
                        "[\"слушай джили\", \"слушай джилли\", \"слушай джил\", \"[unk]\"]");
                Log.w("VoiceAssistant", "wake grammar recognizer ready");
                return recognizer;
            } catch (Throwable e) {
                Log.w("VoiceAssistant", "wake grammar unavailable, free recognizer", e);
            }
        }
        // Used for any other mode and for both fallbacks; it recognizes free speech with no
        // grammar.
        return new Recognizer(model, 16000.0f);
    }

    public final void speakAsync(String text) {
        // Two jobs run at the same time: VoiceTask code 3 goes to the main thread, and code 4 runs
        // on a new "voice-tts" thread, so the caller is never blocked.
        mainHandler.post(new VoiceTask(this, text, 3));
        new Thread(new VoiceTask(this, text, 4), "voice-tts").start();
    }

    public final void applyTheme(View view) {
        int backgroundColor;
        int titleColor;
        int subtitleColor;
        int hintColor;
        // "dark" and "light" force a theme; any other value, including the default "system",
        // follows the night-mode bits of the current configuration. For example, "system" with
        // UI_MODE_NIGHT_YES gives dark.
        String theme = getPrefs().getString("ui_theme", "system");
        int uiMode = getResources().getConfiguration().uiMode;
        boolean dark = "dark".equals(theme) ||
                (!"light".equals(theme) && (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        if (dark) {
            // Background colors are ARGB ints picked by the dark flag.
            backgroundColor = -653257704;
        } else {
            backgroundColor = -386533899;
        }
        view.setBackgroundColor(backgroundColor);
        ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (viewGroup != null) {
            // The first child is taken as the bubble; when there is none, only the background is
            // themed and the text colors stay as they are.
            View bubble = viewGroup.getChildAt(0);
            if (bubble != null) {
                int bubbleRes = dark ? R.drawable.bg_voice_bubble_dark : R.drawable.bg_voice_bubble;
                bubble.setBackground(getDrawable(bubbleRes));
                if (dark) {
                    titleColor = -11764240;
                } else {
                    titleColor = -14329384;
                }
                if (dark) {
                    subtitleColor = -5721411;
                } else {
                    subtitleColor = -10066330;
                }
                if (dark) {
                    hintColor = -9208182;
                } else {
                    hintColor = -6710887;
                }
                TextView titleTextView = this.titleView;
                if (titleTextView != null) {
                    titleTextView.setTextColor(titleColor);
                }
                TextView subtitleTextView = this.subtitleView;
                if (subtitleTextView != null) {
                    subtitleTextView.setTextColor(subtitleColor);
                }
                TextView hintRightView = view.findViewById(R.id.hintRightText);
                if (hintRightView != null) {
                    // The right-hand hint shares the subtitle color, while the left hint gets its
                    // own hintColor.
                    hintRightView.setTextColor(subtitleColor);
                }
                TextView hintView = view.findViewById(R.id.hintText);
                if (hintView != null) {
                    hintView.setTextColor(hintColor);
                }
                ImageView logoView = view.findViewById(R.id.bubbleLogo);
                if (logoView != null) {
                    // SRC_IN tints the logo with the title color while keeping its shape.
                    logoView.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    public final void attachAudioEffects(AudioRecord audioRecord) {
        // Effects from an earlier record are released first, so at most one suppressor and one
        // gain control exist at a time.
        releaseAudioEffects();
        int sessionId = audioRecord.getAudioSessionId();
        // A session id of 0 cannot take effects; because the earlier effects were already
        // released, this leaves none attached.
        if (sessionId == 0) {
            return;
        }
        // Each effect is optional and independent: if either is unavailable or fails to create or
        // enable, its field is null and recording goes on without it.
        if (NoiseSuppressor.isAvailable()) {
            NoiseSuppressor noiseSuppressor = null;
            try {
                noiseSuppressor = NoiseSuppressor.create(sessionId);
                if (noiseSuppressor != null) {
                    noiseSuppressor.setEnabled(true);
                }
            } catch (Throwable ignored) {
                noiseSuppressor = null;
            }
            this.noiseSuppressor = noiseSuppressor;
        }
        if (AutomaticGainControl.isAvailable()) {
            AutomaticGainControl automaticGainControl = null;
            try {
                automaticGainControl = AutomaticGainControl.create(sessionId);
                if (automaticGainControl != null) {
                    automaticGainControl.setEnabled(true);
                }
            } catch (Throwable ignored) {
                automaticGainControl = null;
            }
            this.gainControl = automaticGainControl;
        }
        Log.i("VoiceAssistant", "audioFx ns=" + (this.noiseSuppressor != null) +
                " agc=" + (this.gainControl != null) + " session=" + sessionId);
    }

    public final Notification buildNotification(String text) {
        Intent launchIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE with FLAG_UPDATE_CURRENT lets repeated builds reuse one PendingIntent for
        // MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id must match the channel created in onCreate, or the notification has no
        // channel.
        Notification.Builder builder = new Notification.Builder(this, "elnotor_voice_app")
                .setSmallIcon(R.drawable.ic_notification);
        String appName = getString(R.string.app_name);
        // Both title and body are limited to 5120 by clipNotificationText.
        String title = StringUtils.clipNotificationText(5120, appName);
        String body = StringUtils.clipNotificationText(5120, text);
        return builder.setContentTitle(title)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(true)
                .build();
    }

    public final void refreshWakeState() {
        // Wake listening should resume only when wake is enabled, the assistant is enabled, the
        // model is loaded and no phone projection is connected.
        boolean wakeShouldRun = getPrefs().getBoolean("voice_wake_phrase_enabled", false) &&
                getPrefs().getBoolean("voice_assistant_enabled", true) &&
                this.modelLoaded &&
                !ProjectionGate.isProjectionConnected(getApplicationContext());
        // The closing cue plays only when a command session is really ending, not when this runs
        // from IDLE or WAKE.
        boolean wasListening = voiceState.get() == VoiceState.LISTENING;
        if (wasListening) {
            playCue(false);
        }
        // Resetting lastWakeTime makes onRecognitionResult ignore wake phrases for the next 1500
        // ms, so the tail of the command is not taken as a new wake.
        lastWakeTime = System.currentTimeMillis();
        mainHandler.post(new VoiceAssistantTask(this, 6));
        // The pending timeout is cancelled because the listening session it belonged to is over.
        mainHandler.removeCallbacks(idleTimeoutTask);
        if (wakeShouldRun) {
            startWakeMode();
        } else {
            stopListening();
        }
    }

    public final void startRecognizer() {
        Model model = this.model;
        // Returns without effect while a recognition thread is marked running or the model is
        // missing; callers that need a new grammar call requestRecognizerRestart first.
        if (recognizerRunning.get() || model == null || !modelLoaded) {
            return;
        }
        recognizerRunning.set(true);
        recognizerAccepting.set(true);
        restartRequested.set(false);
        // The grammar is fixed by the state when the thread starts, so callers must set voiceState
        // before calling; any state other than WAKE gets the command grammar.
        String grammarName = voiceState.get() == VoiceState.WAKE ? "wake" : "command";
        activeGrammar = grammarName;
        Thread thread = new Thread(new TaskRunnable(this, model, grammarName, 6), "voice-asr");
        thread.start();
        // Kept so onDestroy can join this thread before closing the model.
        this.asrThread = thread;
    }

    public final void startCommandMode(String initialTranscript) {
        // The checks run in a fixed order (enabled, projection, microphone permission, model
        // loaded), and only the first failure is reported.
        if (!getPrefs().getBoolean("voice_assistant_enabled", true)) {
            DiagLog.log("cmd_refused", "assistant_disabled");
            return;
        }
        if (ProjectionGate.isProjectionConnected(getApplicationContext())) {
            DiagLog.log("cmd_refused", "projection_active");
            String projectionBlockedText = getString(R.string.voice_projection_blocked);
            showOverlayText(projectionBlockedText);
            return;
        }
        if (checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            DiagLog.log("cmd_refused", "no_mic");
            String noMicText = getString(R.string.voice_no_mic);
            showOverlayText(noMicText);
            return;
        }
        if (!modelLoaded) {
            // The request is recorded rather than lost, and the overlay shows the load error if
            // there is one, otherwise a pending message.
            commandPending.set(true);
            DiagLog.log("cmd_pending_model", modelError == null ? "loading" : modelError);
            String modelPendingText = this.modelError != null ? this.modelError : getString(R.string.voice_listen_pending);
            showOverlayText(modelPendingText);
            return;
        }
        boolean wasListening = voiceState.get() == VoiceState.LISTENING;
        voiceState.set(VoiceState.LISTENING);
        updateNotification(getString(R.string.notification_listening));
        mainHandler.post(new TaskRunnable(this, getString(R.string.voice_hint_listening),
                initialTranscript != null ? initialTranscript : "", 7));
        // No start cue when already listening, so starting again from a wake phrase heard during a
        // command does not replay the chime.
        if (!wasListening) {
            playCue(true);
        }
        AudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            // Exclusive AUDIOFOCUS_GAIN for assistant speech, so other audio pauses while the user
            // speaks; delayed gain is accepted, and startWakeMode or stopListening gives the focus
            // up.
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANT)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(false)
                    .setOnAudioFocusChangeListener(new AudioFocusListener(1))
                    .build();
            this.audioFocusRequest = audioFocusRequest;
            int result = audioManager.requestAudioFocus(audioFocusRequest);
            Log.i("VoiceAssistant", "audioFocus exclusive=true result=" + result);
        }
        mainHandler.removeCallbacks(idleTimeoutTask);
        // If no further partial results reschedule it, the timeout task runs 12 s after the
        // command starts.
        mainHandler.postDelayed(idleTimeoutTask, 12000L);
        // A wake phrase that already carried the command text skips listening: the text goes
        // straight to the executor and refreshWakeState ends the session at once.
        if (initialTranscript != null && !StringUtils.isBlank(initialTranscript)) {
            executor.execute(new TaskRunnable(this, initialTranscript, this, 5));
            refreshWakeState();
        } else {
            // Marks a running wake-grammar thread for restart; if one is running, startRecognizer
            // then returns at once, and the command grammar is used when that thread ends and the
            // recognizer starts again.
            requestRecognizerRestart("command");
            startRecognizer();
        }
        DiagLog.log("command_mode_on", "");
        DiagLog.putExtra("mode", "listening");
        Log.w("VoiceAssistant", "command mode on");
    }

    public final void startWakeMode() {
        // Wake mode is refused quietly unless both preferences allow it, no projection is
        // connected and the model is ready.
        if (!getPrefs().getBoolean("voice_wake_phrase_enabled", false) ||
                !getPrefs().getBoolean("voice_assistant_enabled", true) ||
                ProjectionGate.isProjectionConnected(getApplicationContext()) ||
                !modelLoaded ||
                this.model == null) {
            DiagLog.log("wake_refused", "disabled_or_not_ready");
            return;
        }
        if (checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            DiagLog.log("wake_refused", "no_mic");
            String noMicText = getString(R.string.voice_no_mic);
            showOverlayText(noMicText);
            return;
        }
        // Set before startRecognizer so it picks the "wake" grammar.
        voiceState.set(VoiceState.WAKE);
        mainHandler.post(new VoiceAssistantTask(this, 6));
        mainHandler.removeCallbacks(idleTimeoutTask);
        // Focus is given up in wake mode, so other audio keeps playing while the service waits for
        // the wake phrase.
        if (this.audioManager != null) {
            AudioFocusRequest audioFocusRequest = this.audioFocusRequest;
            if (audioFocusRequest != null) {
                this.audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
            this.audioFocusRequest = null;
        }
        updateNotification(getString(R.string.notification_wake));
        requestRecognizerRestart("wake");
        startRecognizer();
        DiagLog.log("wake_mode_on", "");
        DiagLog.putExtra("mode", "wake");
        Log.w("VoiceAssistant", "wake mode on (no audio focus)");
    }

    public final void onRecognitionResult(String resultJson, boolean isFinalChunk) {
        String text;
        VoiceState currentState = voiceState.get();
        if (currentState == VoiceState.IDLE) {
            return;
        }
        try {
            JSONObject root = new JSONObject(resultJson);
            // Final results carry the text under "text" and partial ones under "partial"; bad JSON
            // or a missing key gives an empty string, which is then ignored.
            String key = isFinalChunk ? "text" : "partial";
            String value = root.optString(key, "");
            text = value != null ? value : "";
        } catch (Throwable ignored) {
            text = "";
        }
        String normalized = StringUtils.normalize(text).toString();
        if (normalized.length() == 0) {
            return;
        }
        switch (currentState) {
            case IDLE:
                break;
            case WAKE: {
                // Wake detection acts only on final results, so a partial match cannot trigger it.
                if (!isFinalChunk) {
                    break;
                }
                // Null means no wake phrase was found; otherwise it holds the words after the
                // phrase, which may be blank.
                String wakeSuffix = WakePhraseParser.parse(normalized);
                if (wakeSuffix == null) {
                    if (!StringUtils.isBlank(normalized)) {
                        Log.i("VoiceAssistant", "wake ignore final='" + normalized +
                                "' peakRms≈" + (int) this.peakRms);
                    }
                    break;
                }
                long now = System.currentTimeMillis();
                // Drops a second detection within 1500 ms of the last wake or the end of the last
                // command.
                if (now - this.lastWakeTime < 1500L) {
                    break;
                }
                this.lastWakeTime = now;
                Log.w("VoiceAssistant", "wake phrase heard remainder='" + wakeSuffix +
                        "' raw='" + normalized + "' peakRms≈" + (int) this.peakRms);
                String wakeToast = getString(R.string.voice_hint_wake_heard);
                showOverlayText(wakeToast);
                DiagLog.log("wake_heard", wakeSuffix);
                // A blank remainder becomes null, so command mode starts listening; a non-blank
                // one is run as the command at once.
                startCommandMode(StringUtils.isBlank(wakeSuffix) ? null : wakeSuffix);
                break;
            }
            case LISTENING: {
                // A wake phrase said again during a command is stripped; text with no wake phrase
                // is used as it is.
                String heard = WakePhraseParser.parse(normalized);
                if (heard == null) {
                    heard = normalized;
                }
                if (heard.length() == 0) {
                    break;
                }
                // Partial results only push the timeout back to 12 s and update the displayed
                // transcript, so listening goes on while the user is speaking.
                if (!isFinalChunk) {
                    mainHandler.removeCallbacks(idleTimeoutTask);
                    mainHandler.postDelayed(idleTimeoutTask, 12000L);
                    mainHandler.post(new VoiceTask(this, heard, 5));
                    break;
                }
                Log.w("VoiceAssistant", "ASR: " + heard +
                        " peakRms≈" + (int) this.peakRms +
                        " gain×" + String.format(Locale.US, "%.1f", this.micGain));
                DiagLog.log("asr_final", heard);
                mainHandler.post(new VoiceTask(this, heard, 5));
                // Speech that matched nothing in the grammar comes back as "[unk]" (possibly
                // normalized to "unk"); the session stays open, but the timeout is cut to 4 s.
                if (heard.equalsIgnoreCase("unk") || heard.equals("[unk]")) {
                    mainHandler.removeCallbacks(idleTimeoutTask);
                    mainHandler.postDelayed(idleTimeoutTask, 4000L);
                    break;
                }
                // The session ends before the command is queued, so the command runs after wake or
                // idle state has been restored.
                refreshWakeState();
                executor.execute(new TaskRunnable(this, heard, this, 5));
                break;
            }
            default:
                throw new IllegalStateError();
        }
    }

    public final void playCue(boolean listeningStarts) {
        MediaPlayer mediaPlayer = null;
        try {
            // Any cue still playing is stopped and released first, so only one cue player exists
            // at a time.
            MediaPlayer previousPlayer = this.cuePlayer;
            if (previousPlayer != null) {
                try {
                    previousPlayer.stop();
                } catch (Throwable ignored) {
                }
                try {
                    previousPlayer.release();
                } catch (Throwable ignored) {
                }
            }
            this.cuePlayer = null;
            // true selects the start chime and false the end chime.
            int rawId = listeningStarts ?
                    R.raw.chime_hello : R.raw.chime_ok;
            AssetFileDescriptor descriptor = getResources().openRawResourceFd(rawId);
            if (descriptor != null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(),
                        descriptor.getDeclaredLength());
                // The descriptor can be closed once setDataSource has taken its file, offset and
                // length.
                descriptor.close();
                mediaPlayer.setOnCompletionListener(new CueCompletionListener(this));
                mediaPlayer.prepare();
                // Stored before start so the completion listener and the next call can find and
                // release this player.
                this.cuePlayer = mediaPlayer;
                mediaPlayer.start();
            }
        } catch (Throwable e) {
            Log.w("VoiceAssistant", "playCue failed: " + e.getMessage());
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Throwable ignored) {
                }
            }
            // The failed player is cleared from the field only if it was stored there, so the
            // check also holds when the failure came before a new player existed.
            if (this.cuePlayer == mediaPlayer) {
                this.cuePlayer = null;
            }
        }
    }

    public final SharedPreferences getPrefs() {
        Context applicationContext = getApplicationContext();
        // Always the same private preferences file from the application context, so the listener
        // registered in onCreate sees every change.
        return applicationContext.getSharedPreferences(
                "elnotor_voice_prefs", MODE_PRIVATE);
    }

    public final void releaseAudioEffects() {
        try {
            NoiseSuppressor noiseSuppressor = this.noiseSuppressor;
            if (noiseSuppressor != null) {
                noiseSuppressor.release();
            }
        } catch (Throwable ignored) {
        }
        try {
            AutomaticGainControl gainControl = this.gainControl;
            if (gainControl != null) {
                gainControl.release();
            }
        } catch (Throwable ignored) {
        }
        this.noiseSuppressor = null;
        this.gainControl = null;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // A started-only service; binding is not supported.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.audioManager = getSystemService(AudioManager.class);
        Context applicationContext = getApplicationContext();
        // The log file is prepared once per process; later service instances reuse it.
        if (DiagLog.logFile == null) {
            DiagLog.logFile = DiagLog.prepareLogFile(applicationContext);
        }
        DiagLog.log("service_create", "sdk=" + Build.VERSION.SDK_INT);
        DiagLog.putExtra("service", "starting");
        // The projection state query is started only once per process.
        if (ProjectionGate.queryStarted.compareAndSet(false, true)) {
            ProjectionGate.executor.execute(new ContextTask(applicationContext, 3));
        }
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            // IMPORTANCE_NONE keeps the required foreground notification from making sound or
            // showing prominently.
            NotificationChannel channel = new NotificationChannel(
                    "elnotor_voice_app",
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(channel);
        }
        // startForeground must be called soon after the service starts; after one retry the
        // service stops itself and returns before registering anything.
        try {
            String startingText = getString(R.string.voice_assist_starting);
            Notification startingNotification = buildNotification(startingText);
            startForeground(26011, startingNotification);
        } catch (Throwable e) {
            Log.e("VoiceAssistant", "startForeground failed — retrying once", e);
            try {
                String retryText = getString(R.string.voice_assist_starting);
                Notification retryNotification = buildNotification(retryText);
                startForeground(26011, retryNotification);
            } catch (Throwable retryError) {
                Log.e("VoiceAssistant", "startForeground retry failed — stopping", retryError);
                stopSelf();
                return;
            }
        }
        IntentFilter filter = new IntentFilter("jallatec.intent.action.JALLATEC_KEY_RVOICEASSIST_EVENT");
        // Priority 999 puts this receiver high in the order for the ordered key-event broadcast;
        // on API 33 and up it must be exported to receive broadcasts from other apps.
        filter.setPriority(999);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this.jallatecReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(this.jallatecReceiver, filter);
            }
            Log.w("VoiceAssistant", "Registered JALLATEC key receiver");
            DiagLog.log("key_receiver_registered",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "exported" : "default");
        } catch (Throwable e) {
            Log.e("VoiceAssistant", "registerReceiver failed", e);
        }
        try {
            IntentFilter announceFilter = new IntentFilter("com.elnotor.voice.ANNOUNCE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The announce receiver is not exported, so only this app can send to it on API 33
                // and up.
                registerReceiver(this.announceReceiver, announceFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this.announceReceiver, announceFilter);
            }
            Log.w("VoiceAssistant", "Registered announce receiver");
        } catch (Throwable e) {
            Log.e("VoiceAssistant", "registerAnnounceReceiver failed", e);
        }
        long now = System.currentTimeMillis();
        // lastKeepAliveStart is static, so the keep-alive thread starts at most once per 15 s even
        // when the service is recreated quickly.
        if (now - AppUtils.lastKeepAliveStart >= 15000L) {
            AppUtils.lastKeepAliveStart = now;
            Thread keepAliveThread = new Thread(new KeyServerKeepAlive());
            keepAliveThread.setName("geely-keyserver-keepalive");
            keepAliveThread.start();
        }
        getPrefs().registerOnSharedPreferenceChangeListener(this.prefsListener);
        // The model is loaded on its own thread so onCreate returns without waiting.
        new Thread(new VoiceAssistantTask(this, 7), "voice-model-init").start();
    }

    @Override
    public final void onDestroy() {
        DiagLog.log("service_destroy", "");
        DiagLog.putExtra("service", "stopped");
        // The thread is read before stopListening, because stopListening sets asrThread to null.
        Thread asrThread = this.asrThread;
        stopListening();
        if (asrThread != null) {
            long stopTimeoutMs = 3000;
            try {
                // Waits up to 3 s for recognition to end, so the model is less likely to be closed
                // while still in use.
                asrThread.join(stopTimeoutMs);
            } catch (Throwable ignored) {
            }
        }
        try {
            unregisterReceiver(this.jallatecReceiver);
        } catch (Throwable ignored) {
        }
        try {
            unregisterReceiver(this.announceReceiver);
        } catch (Throwable ignored) {
        }
        try {
            getPrefs().unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        } catch (Throwable ignored) {
        }
        try {
            // shutdownNow interrupts a running command and drops queued ones.
            this.executor.shutdownNow();
        } catch (Throwable ignored) {
        }
        // Speech playback and the TTS engine are released under SpeechEngine.LOCK, so no other
        // holder of that lock sees a half-released engine.
        synchronized (SpeechEngine.LOCK) {
            AudioTrack audioTrack = SpeechEngine.track;
            if (audioTrack != null) {
                try {
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        audioTrack.stop();
                    }
                    audioTrack.release();
                } catch (Throwable ignored) {
                }
                SpeechEngine.track = null;
            }
            try {
                OfflineTts speechTts = SpeechEngine.tts;
                if (speechTts != null) {
                    speechTts.release();
                }
            } catch (Throwable ignored) {
            }
            SpeechEngine.tts = null;
        }
        mainHandler.post(new VoiceAssistantTask(this, 5));
        try {
            MediaPlayer mediaPlayer = this.cuePlayer;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Throwable ignored) {
        }
        this.cuePlayer = null;
        try {
            // The model is closed last, after the recognition thread has been joined and the
            // executor stopped.
            Model model = this.model;
            if (model != null) {
                model.close();
            }
        } catch (Throwable ignored) {
        }
        this.model = null;
        this.modelLoaded = false;
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        DiagLog.log("svc_intent", "action=" +
                (intent != null && intent.getAction() != null ? intent.getAction() : "null"));
        // A disabled assistant stops and returns START_NOT_STICKY, so the system will not restart
        // it.
        if (!getPrefs().getBoolean("voice_assistant_enabled", true)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            String notificationText;
            // startForeground is called again on every start, with text that matches the current
            // state.
            VoiceState state = voiceState.get();
            switch (state) {
                case IDLE:
                    notificationText = this.currentStatusText();
                    break;
                case LISTENING:
                    notificationText = getString(R.string.notification_listening);
                    break;
                case WAKE:
                    notificationText = getString(R.string.notification_wake);
                    break;
                default:
                    throw new IllegalStateError();
            }
            Notification notification = buildNotification(notificationText);
            startForeground(26011, notification);
        } catch (Throwable e) {
            Log.e("VoiceAssistant", "startForeground failed in onStartCommand — stopping", e);
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = intent != null ? intent.getAction() : null;
        // A null intent or a start with no action just keeps the service running.
        if (action == null) {
            return START_STICKY;
        }
        switch (action) {
            case "jallatec.intent.action.JALLATEC_KEY_RVOICEASSIST_EVENT": {
                // The hardware key event is ignored while a phone projection is connected.
                if (ProjectionGate.isProjectionConnected(getApplicationContext())) {
                    Log.i("VoiceAssistant", "skip JALLATEC: CarPlay/Android Auto connected");
                    break;
                }
                toggleAssistant();
                break;
            }
            case "com.elnotor.voice.voice.STOP":
                // STOP ends a command session and returns to wake mode or idle according to the
                // preferences.
                refreshWakeState();
                break;
            case "com.elnotor.voice.voice.TOGGLE":
                toggleAssistant();
                break;
            case "com.elnotor.voice.voice.LISTEN": {
                if (ProjectionGate.isProjectionConnected(getApplicationContext())) {
                    Log.i("VoiceAssistant", "skip listen: CarPlay/Android Auto connected");
                    String projectionBlockedText = getString(R.string.voice_projection_blocked);
                    showOverlayText(projectionBlockedText);
                    break;
                }
                // Like the check in startCommandMode, but this always shows the generic pending
                // message, not the model error.
                if (!modelLoaded) {
                    commandPending.set(true);
                    String modelPendingText = getString(R.string.voice_listen_pending);
                    showOverlayText(modelPendingText);
                    break;
                }
                startCommandMode(null);
                break;
            }
            case "com.elnotor.voice.voice.SYNC_WAKE":
                syncWakeState();
                break;
        }
        return START_STICKY;
    }

    public final void requestRecognizerRestart(String grammarName) {
        // Does nothing when no recognizer is running, because the next startRecognizer call will
        // choose the grammar itself.
        if (!recognizerRunning.get()) return;
        // Skipped only when the grammar already matches and no restart is pending. For example,
        // active "wake" with request "command" sets the flags; active "command" with request
        // "command" does nothing.
        if (Objects.equals(activeGrammar, grammarName) && !restartRequested.get()) return;
        Log.w("VoiceAssistant", "restart recognizer " + activeGrammar + " → " + grammarName);
        restartRequested.set(true);
        recognizerAccepting.set(false);
    }

    public final String currentStatusText() {
        String statusText;
        // A model error takes priority over loading, and loading over ready.
        if (modelError != null) {
            statusText = getString(R.string.notification_error);
        } else if (!modelLoaded) {
            statusText = getString(R.string.voice_assist_starting);
        } else {
            statusText = getString(R.string.notification_ready);
        }
        return statusText;
    }

    public final void stopListening() {
        // Returns to IDLE without joining the recognition thread; clearing recognizerRunning lets
        // a later startRecognizer start a new thread even if the old one is still finishing.
        recognizerAccepting.set(false);
        mainHandler.removeCallbacks(idleTimeoutTask);
        voiceState.set(VoiceState.IDLE);
        DiagLog.putExtra("mode", "idle");
        recognizerRunning.set(false);
        this.asrThread = null;
        if (this.audioManager != null) {
            if (this.audioFocusRequest != null) {
                this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
            }
            this.audioFocusRequest = null;
        }
        mainHandler.post(new VoiceAssistantTask(this, 6));
        updateNotification(currentStatusText());
    }

    public final void syncWakeState() {
        // Uses the same rules as refreshWakeState, but never interrupts a command in progress.
        boolean wakeShouldRun = getPrefs().getBoolean("voice_assistant_enabled", true) &&
                getPrefs().getBoolean("voice_wake_phrase_enabled", false) &&
                this.modelLoaded &&
                !ProjectionGate.isProjectionConnected(getApplicationContext());
        switch (voiceState.get()) {
            case LISTENING:
                break;
            case WAKE:
                if (!wakeShouldRun) {
                    stopListening();
                }
                break;
            default:
                // In IDLE, wake mode starts if allowed; otherwise only the notification text is
                // refreshed.
                if (wakeShouldRun) {
                    startWakeMode();
                } else {
                    String statusText = currentStatusText();
                    updateNotification(statusText);
                }
                break;
        }
    }

    public final void showOverlayText(String text) {
        VoiceTask voiceTask = new VoiceTask(this, text, 6);
        // Posted so callers on any thread can show overlay text.
        mainHandler.post(voiceTask);
    }

    public final void toggleAssistant() {
        long now = System.currentTimeMillis();
        // Two presses at t and t + 300 ms count as one; a press at t + 500 ms is handled.
        if (now - this.lastToggleTime < 450L) {
            Log.i("VoiceAssistant", "toggle debounced");
            return;
        }
        this.lastToggleTime = now;
        DiagLog.log("toggle", "mode=" + voiceState.get());
        VoiceState state = voiceState.get();
        switch (state) {
            // A press while listening ends the session; a press in IDLE or WAKE starts a command
            // unless a projection is connected.
            case LISTENING:
                refreshWakeState();
                break;
            case IDLE:
            case WAKE:
                if (ProjectionGate.isProjectionConnected(getApplicationContext())) {
                    Log.i("VoiceAssistant", "skip start: CarPlay/Android Auto connected");
                    String projectionBlockedText = getString(R.string.voice_projection_blocked);
                    showOverlayText(projectionBlockedText);
                    return;
                }
                startCommandMode(null);
                break;
            default:
                throw new IllegalStateError();
        }
    }

    public final void updateNotification(String text) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            Notification notification = buildNotification(text);
            // Reuses foreground id 26011, so this replaces the service's existing notification.
            notificationManager.notify(26011, notification);
        }
    }
}
