/*
 * Runs one of several tasks chosen by type, with three untyped slots holding that task's
 * arguments. The default branch builds the voice overlay window once and then shows it with new
 * text. Type 6 runs the microphone recognition loop and posts results to the service's main
 * handler. Type 5 runs a recognized command. Type 4 probes projection status and releases a latch.
 * Type 2 looks up a weather city and hands the outcome to type 3 on the UI thread, which stores it
 * and answers a MethodChannel. Types 1 and 0 handle fragment transition steps.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnotor.voice.MainActivity;
import com.elnotor.voice.R;
import com.elnotor.voice.voice.VoiceAssistantService;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.vosk.Model;
import org.vosk.Recognizer;

public final class TaskRunnable
        implements Runnable {

    public final int type;

    /**
     * The meaning and type of first, second and third depend on type. Each branch casts them
     * itself.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * type is the last constructor argument, after the three slots, for example
     * TaskRunnable(weatherCity, result, activity, 3).
     */
    public TaskRunnable(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                VoiceAssistantService service = (VoiceAssistantService) this.first;
                String title = (String) this.second;
                String subtitle = (String) this.third;
                // The overlay is built only while overlayView is null, and later runs only update
                // the text and show it. If attaching fails or no WindowManager is available,
                // overlayView stays null and the next run tries again.
                if (service.overlayView == null) {
                    // A failed root grant is ignored, and the window is still attempted.
                    if (!Settings.canDrawOverlays(service)) {
                        try {
                            Context context = service.getApplicationContext();
                            AppUtils.grantPermissionsViaRoot(context);
                        } catch (Throwable ignored) {
                        }
                    }
                    WindowManager windowManager = service.getSystemService(WindowManager.class);
                    if (windowManager != null) {
                        service.windowManager = windowManager;
                        View view = LayoutInflater.from(service).inflate(R.layout.voice_overlay, null);
                        service.titleView = view.findViewById(R.id.overlayTitle);
                        service.subtitleView = view.findViewById(R.id.overlaySubtitle);
                        service.applyTheme(view);
                        view.setOnClickListener(new OverlayClickListener(service));
                        // Window types are tried in order until one is accepted
                        int[] windowTypes = new int[]{WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.TYPE_PHONE};
                        int index = 0;
                        while (true) {
                            // All three types failed. If the overlay permission is still missing,
                            // a message is shown and the system overlay-permission screen for this
                            // package is opened, and a failure to open it is ignored.
                            if (index >= 3) {
                                service.overlayView = null;
                                Log.e("VoiceAssistant", "overlay addView failed for all window types; canDraw=" + Settings.canDrawOverlays(service));
                                if (!Settings.canDrawOverlays(service)) {
                                    String permissionText = service.getString(R.string.voice_overlay_permission_needed);
                                    service.showOverlayText(permissionText);
                                    try {
                                        service.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + service.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    } catch (Throwable ignored) {
                                    }
                                }
                                break;
                            }
                            int windowType = windowTypes[index];
                            try {
                                // Only the window type changes between attempts. The size, flags,
                                // format and gravity are the same each time.
                                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-1, -1, windowType, 808, -3);
                                layoutParams.gravity = 17;
                                windowManager.addView(view, layoutParams);
                                // The view is attached hidden and made visible below, after its
                                // texts are set.
                                view.setVisibility(View.GONE);
                                service.overlayView = view;
                                Log.w("VoiceAssistant", "overlay window attached type=" + windowType);
                                break;
                            } catch (Throwable error) {
                                Log.w("VoiceAssistant", "overlay addView type=" + windowType + " failed: " + error.getMessage());
                                // A failed addView is logged, and the next window type is tried.
                                ++index;
                            }
                        }
                    }
                }
                TextView titleView = service.titleView;
                if (titleView != null) {
                    titleView.setText(title);
                }
                TextView subtitleView = service.subtitleView;
                if (subtitleView != null) {
                    subtitleView.setText(subtitle);
                }
                View overlayView = service.overlayView;
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 6: {
                // IDLE is one of the conditions that ends the read loop.
                VoiceState idle = VoiceState.IDLE;
                VoiceAssistantService service = (VoiceAssistantService) this.first;
                Model model = (Model) this.second;
                String kind = (String) this.third;
                // holder.value marks a crash so the finally block can count it.
                BooleanHolder holder = new BooleanHolder();
                long startTime = System.currentTimeMillis();
                Recognizer recognizer = null;
                try {
                    // If this throws, recognizer stays null, so the catch records a crash and the
                    // finally block skips close.
                    recognizer = VoiceAssistantService.createRecognizer(model, kind);
                    AudioRecord audioRecord = VoiceAssistantService.createAudioRecord(kind.equals("wake"));
                    service.audioRecord = audioRecord;
                    // Setup failure path. The return below is inside the try, so the finally block
                    // still runs: the recognizer is closed and handleRecognizerExit is posted.
                    if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        DiagLog.log("audio_fail", "opened=" + (audioRecord != null));
                        service.mainHandler.post(new VoiceAssistantTask(service, 3));
                        service.releaseAudioEffects();
                        if (audioRecord != null) {
                            try {
                                audioRecord.stop();
                            }
                            catch (Throwable ignored) {}
                        }
                        if (audioRecord != null) {
                            try {
                                audioRecord.release();
                            }
                            catch (Throwable ignored) {}
                        }
                        service.audioRecord = null;
                        service.recognizerRunning.set(false);
                        service.activeGrammar = null;
                        return;
                    }
                    audioRecord.startRecording();
                    service.attachAudioEffects(audioRecord);
                    // This is only the starting gain. The loop below adjusts micGain after every
                    // counted read.
                    service.micGain = kind.equals("wake") ? 4.0f : 6.0f;
                    Log.w("VoiceAssistant", "Recognition started source=" + audioRecord.getAudioSource() + " kind=" + kind);
                    DiagLog.log("asr_start", "source=" + audioRecord.getAudioSource() + " kind=" + kind);
                    // The size is in shorts: the platform minimum for 16000 Hz, raised to at least
                    // 2048. For example, a reported minimum of 1280 gives 2048.
                    int bufferSize = AudioRecord.getMinBufferSize(16000, 16, 2) * 2 / 2;
                    if (bufferSize < 2048) {
                        bufferSize = 2048;
                    }
                    short[] buffer = new short[bufferSize];
                    // Command recognition discards its first 4000 samples
                    int samplesToSkip = kind.equals("command") ? 4000 : 0;
                    int frameCount = 0;
                    int rmsFrames = 0;
                    double rmsSquareSum = 0.0;
                    // The stop conditions are checked once per read, so a stop request takes
                    // effect only after the current read returns.
                    while (service.recognizerAccepting.get() && !service.restartRequested.get() && service.voiceState.get() != idle) {
                        int read = audioRecord.read(buffer, 0, bufferSize);
                        // An error code ends this run through the recognition error path,
                        // which restarts the recorder or stops after repeated crashes. Empty
                        // reads are skipped without being counted.
                        if (read < 0) {
                            throw new IllegalStateException("AudioRecord.read error " + read);
                        }
                        if (read <= 0) {
                            continue;
                        }
                        // Skipped reads are counted too, so the 25-read report cadence includes
                        // them.
                        ++frameCount;
                        if (samplesToSkip > 0) {
                            samplesToSkip -= read;
                            continue;
                        }
                        double sum = 0.0;
                        for (int i = 0; i < read; ++i) {
                            double sample = buffer[i];
                            sum = sample * sample + sum;
                        }
                        // The RMS is taken from the raw samples, before gain is applied, so it
                        // measures the input level.
                        double rms = Math.sqrt(sum / (read >= 1 ? read : 1));
                        // Automatic gain: move towards a target gain on speech, decay slowly on silence
                        if (rms > 60.0) {
                            // Because 0.82 + 0.18 = 1, repeated reads above 60 pull micGain toward
                            // 2800 / rms clamped to 1..14. For example, rms 400 passes
                            // 7.0.
                            float target = MathUtils.clamp((float) (2800.0 / rms), 1.0f, 14.0f) * 0.18f;
                            // For example, with micGain 6 and rms 400: 6 × 0.82 + 7 × 0.18 = 4.92
                            // + 1.26 = 6.18.
                            service.micGain = service.micGain * 0.82f + target;
                        } else {
                            // Quiet reads lose 2% of the gain each time, for example 10 to 9.8,
                            // with a floor of 2. Loud reads can still push the gain below 2, down
                            // to 1.
                            float decayed = service.micGain * 0.98f;
                            if (decayed < 2.0f) {
                                decayed = 2.0f;
                            }
                            service.micGain = decayed;
                        }
                        float gain = service.micGain;
                        // Gain is applied in place, and each result is clipped to the short range.
                        // For example, 10000 × 4 = 40000 becomes 32767.
                        if (gain > 1.02f) {
                            for (int i = 0; i < read; ++i) {
                                int amplified = (int) (buffer[i] * gain);
                                if (amplified > Short.MAX_VALUE) {
                                    amplified = Short.MAX_VALUE;
                                }
                                if (amplified < Short.MIN_VALUE) {
                                    amplified = Short.MIN_VALUE;
                                }
                                buffer[i] = (short) amplified;
                            }
                        }
                        // averageRms is the square root of the mean of each read's squared RMS
                        // since the last report.
                        rmsSquareSum = rms * rms + rmsSquareSum;
                        ++rmsFrames;
                        if (frameCount % 25 == 0) {
                            double averageRms;
                            if (rmsFrames > 0) {
                                averageRms = Math.sqrt(rmsSquareSum / rmsFrames);
                            } else {
                                averageRms = 0.0;
                            }
                            long now = System.currentTimeMillis();
                            // For wake, peakRms is replaced only by a lower average or after 1500
                            // ms have passed, so within that window it keeps the smallest reported
                            // average. For other kinds it is replaced on every report.
                            if (kind.equals("wake")) {
                                if (averageRms < service.peakRms || now - service.lastEventTime > 1500L) {
                                    service.peakRms = averageRms;
                                    service.lastEventTime = now;
                                }
                            } else {
                                service.peakRms = averageRms;
                                service.lastEventTime = now;
                            }
                            Log.i("VoiceAssistant", "mic rawRms\u2248" + (int) averageRms + " gain\u00d7" + String.format(Locale.US, "%.1f", new Object[]{Float.valueOf(service.micGain)}) + " kind=" + kind);
                            rmsFrames = 0;
                            rmsSquareSum = 0.0;
                        }
                        // A completed utterance is posted as VoiceTask type 0, and otherwise the
                        // partial text is posted as type 1. Both are handled on the main handler's
                        // thread.
                        if (recognizer.acceptWaveForm(buffer, read)) {
                            String result = recognizer.getResult();
                            service.mainHandler.post(new VoiceTask(service, result, 0));
                        } else {
                            String partialResult = recognizer.getPartialResult();
                            service.mainHandler.post(new VoiceTask(service, partialResult, 1));
                        }
                    }
                    String finalResult = null;
                    // The final result is fetched only when the loop ended without a restart
                    // request and the state is not IDLE. Otherwise, or if fetching throws, null is
                    // posted.
                    if (!service.restartRequested.get() && service.voiceState.get() != idle) {
                        try {
                            finalResult = recognizer.getFinalResult();
                        }
                        catch (Throwable ignored) {}
                    }
                    service.mainHandler.post(new VoiceTask(service, finalResult));
                }
                catch (Throwable error) {
                    // Setup errors, read errors and recognizer errors all arrive here. They mark a
                    // crash and post TargetPayloadRunnable type 5 with the error.
                    Log.e("VoiceAssistant", "recognition error", error);
                    holder.value = true;
                    service.mainHandler.post(new TargetPayloadRunnable(service, 5, error));
                }
                finally {
                    // This block runs on every exit, including the early return above. Each
                    // release step swallows its own failure so the later steps still run.
                    if (recognizer != null) {
                        try {
                            recognizer.close();
                        }
                        catch (Throwable ignored) {}
                    }
                    service.releaseAudioEffects();
                    try {
                        try {
                            AudioRecord current = service.audioRecord;
                            if (current != null) {
                                // A failed stop is ignored separately so that release is still
                                // attempted.
                                current.stop();
                            }
                        }
                        catch (Throwable ignored) {}
                        AudioRecord current = service.audioRecord;
                        if (current != null) {
                            current.release();
                        }
                    }
                    catch (Throwable ignored) {}
                    service.audioRecord = null;
                    // The running flag and grammar are reset before handleRecognizerExit is
                    // posted, so that handler sees the recognizer as stopped.
                    service.recognizerRunning.set(false);
                    service.activeGrammar = null;
                    if (holder.value) {
                        // Crashes within 10 seconds of the previous one are counted together
                        long now = System.currentTimeMillis();
                        // For example, crashes at 0 s, 4 s and 9 s give counts 1, 2 and 3; the
                        // next at 25 s resets to 1. lastCrashTime changes only here.
                        service.crashCount = now - service.lastCrashTime < 10000L ? service.crashCount + 1 : 1;
                        service.lastCrashTime = now;
                        DiagLog.log("asr_crash", "count=" + service.crashCount);
                    }
                    // Posted last, with the crash flag and the start time of this run.
                    service.mainHandler.post(() -> VoiceAssistantService.handleRecognizerExit(service, holder, startTime));
                }
                return;
            }
            case 5: {
                // Commands are processed with first as the context, and any text is shown through
                // third.
                VoiceAssistantService commandContext = (VoiceAssistantService)this.first;
                String text = (String)this.second;
                VoiceAssistantService service = (VoiceAssistantService)this.third;
                try {
                    CommandResult commandResult = CommandProcessor.process(commandContext, text);
                    boolean matched = commandResult.matched;
                    DiagLog.log("cmd_result", "matched=" + matched + " text=" + text);
                    // A matched command shows nothing here. Otherwise the result's message is
                    // shown, or a fixed fallback text when the message is null.
                    if (matched) break;
                    String message = commandResult.message;
                    String shownText = message == null ? "\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u043d\u0435 \u0440\u0430\u0441\u043f\u043e\u0437\u043d\u0430\u043d\u0430" : message;
                    service.showOverlayText(shownText);
                    break;
                }
                catch (Throwable error) {
                    Log.e("VoiceAssistant", "command processing failed", error);
                    String errorMessage = error.getMessage();
                    if (errorMessage == null) {
                        // When an exception has no message, its class's simple name is shown
                        // instead.
                        errorMessage = error.getClass().getSimpleName();
                    }
                    service.showOverlayText("\u041e\u0448\u0438\u0431\u043a\u0430: " + errorMessage);
                    break;
                }
            }
            case 4: {
                BooleanHolder holder = (BooleanHolder)this.first;
                Context context = (Context)this.second;
                CountDownLatch latch = (CountDownLatch)this.third;
                try {
                    // The probe result is written both to holder.value and to the static
                    // ProjectionStatus.projectionActive, and checkedAt is stamped.
                    ProjectionStatus.projectionActive = holder.value = ProjectionStatus.isProjecting(context);
                    ProjectionStatus.checkedAt = System.currentTimeMillis();
                    break;
                }
                finally {
                    // countDown runs in finally, so a thread waiting on the latch is released even
                    // if isProjecting throws. In that case checkedAt is not updated.
                    latch.countDown();
                }
            }
            case 3: {
                WeatherCity weatherCity = (WeatherCity)this.first;
                MethodChannel.Result result = (MethodChannel.Result)this.second;
                Context context = (MainActivity)this.third;
                // This runs on the UI thread through the type 2 task. Each path calls
                // result.success exactly once.
                if (weatherCity == null) {
                    // A null city, which includes a failed lookup, answers with ok set to false.
                    Map notFound = Collections.singletonMap("ok", Boolean.FALSE);
                    result.success(notFound);
                    break;
                }
                Pair[] pairs = new Pair[2];
                String name = weatherCity.name;
                // apply() writes the preferences asynchronously, and the reply is sent without
                // waiting for the write.
                context.getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE).edit().putString("weather_city_name", name).putString("weather_city_lat", weatherCity.lat).putString("weather_city_lon", weatherCity.lon).apply();
                pairs[0] = new Pair("ok", Boolean.TRUE);
                pairs[1] = new Pair("name", name);
                Map resultMap = MapHelpers.mapOf(pairs);
                result.success(resultMap);
                break;
            }
            case 2: {
                String query = (String)this.first;
                Activity activity = (MainActivity)this.second;
                MethodChannel.Result result = (MethodChannel.Result)this.third;
                WeatherCity weatherCity = null;
                try {
                    // Lookup errors are swallowed and treated as not found, so the caller still
                    // gets an answer through type 3.
                    weatherCity = AppUtils.findCity(query);
                }
                catch (Throwable ignored) {
                }
                // The result is handed to type 3 on the activity's UI thread, with the slot order
                // city, result, activity.
                activity.runOnUiThread(new TaskRunnable(weatherCity, result, activity, 3));
                break;
            }
            case 1: {
                Fragment fragment = ((FragmentStateManager)this.first).fragment;
                Fragment otherFragment = ((FragmentStateManager)this.second).fragment;
                TransitionInfo transaction = (TransitionInfo)this.third;
                // Only one fragment's getEnterTransitionCallback is called, chosen by
                // transaction.isPop, and its return value is not used.
                if (transaction.isPop) {
                    otherFragment.getEnterTransitionCallback();
                } else {
                    fragment.getEnterTransitionCallback();
                }
                break;
            }
            case 0: {
                ViewGroup container = (ViewGroup)this.first;
                View view = (View)this.second;
                AnimationInfo info = (AnimationInfo)this.third;
                // The view transition is ended on the container before the effect is marked
                // complete.
                container.endViewTransition(view);
                info.operation.controller.completeEffect(info);
            }
        }
    }
}
