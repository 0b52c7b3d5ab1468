/*
 * Starts VoiceAssistantService through Robolectric's ServiceController and checks its lifecycle,
 * intents, broadcasts, overlay, speech, logging and projection gate, then checks single rules in
 * isolation. Every test begins from setUp, which resets the static state kept in DiagLog,
 * ProjectionStatus and the car property shadow, and grants the audio and overlay permissions the
 * service needs. start waits for the background "voice-model-init" thread, which always ends in
 * its error path here, before delivering a start command. startReady then marks the model loaded
 * so commands and listening are accepted. send re-delivers intents through the same controller,
 * and hear feeds a final recognition result and waits for the main looper and the service
 * executor. The rule tests drive static helpers or service fields directly with chosen times and
 * counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;

import com.elnotor.voice.R;
import com.elnotor.voice.voice.VoiceAssistantService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import testhost.ShadowCarPropertyManager;

/** The voice service through Robolectric's ServiceController, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {
    static final String PKG = "com.elnotor.voice.voice.";
    static final String KEY = "jallatec.intent.action.JALLATEC_KEY_RVOICEASSIST_EVENT";
    Application app;
    ServiceController<VoiceAssistantService> controller;
    VoiceAssistantService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DiagLog's extras map and log file are static and outlive a single test. Each test starts
        // with an empty map and no file, so counts and keys are only those it made.
        DiagLog.extras = Collections.emptyMap();
        DiagLog.logFile = null;
        // Clears the cached projection result and its check time. Without this, a projected state
        // from an earlier test could be reused instead of rechecked.
        ProjectionStatus.projectionActive = false;
        ProjectionStatus.checkedAt = 0;
        ShadowCarPropertyManager.reset();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Listening shows an overlay bubble, so overlay permission is granted up front along with
        // microphone permission.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Only destroys a service a test actually built. speakAsyncShowsAndPlays sets controller
        // to null after destroying it itself.
        if (controller != null) controller.destroy();
    }

    /** Creates and starts the service and lets the model init end (in its error path here). */
    VoiceAssistantService start(String action) throws Exception {
        // Only create runs here. startCommand comes after the init thread has been joined, so
        // onStartCommand sees the model state init left behind.
        controller = Robolectric.buildService(VoiceAssistantService.class, new Intent(action)).create();
        service = controller.get();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads are found by name because the service does not expose its init thread. The
            // join waits up to 20 s.
            if (t.getName().equals("voice-model-init")) t.join(20000);
        }
        // Runs the main-looper work init posted, such as the error toast and notification, before
        // the start command.
        idle();
        controller.startCommand(0, 1);
        idle();
        return service;
    }

    /** As above, then marks the model loaded (the recogniser thread never starts: model is null). */
    void startReady() throws Exception {
        start(null);
        // Setting loaded and clearing the error is all listening checks for. No recogniser thread
        // runs, because there is no model.
        service.modelLoaded = true;
        service.modelError = null;
    }

    void send(String action) {
        // Re-delivers through the same controller, so the service instance and its state carry
        // over between intents.
        controller.withIntent(new Intent(action)).startCommand(0, 1);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void hear(String text) throws Exception {
        service.onRecognitionResult("{\"text\": \"" + text + "\"}", true);
        // Idles before and after the executor barrier: first for main-thread work the result
        // posts, then for what the queued command posts back.
        idle();
        service.executor.submit(() -> { }).get();
        idle();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("elnotor_voice_prefs", 0);
    }

    String notificationText() {
        Notification last = null;
        // Keeps the last notification in the shadow's order. With no notifications at all, last
        // stays null and the extras read fails.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) last = n;
        return String.valueOf(last.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static boolean acOn() {
        Object v = ShadowCarPropertyManager.value(354419984, 5);
        // Accepts either a boolean true or an integer 1 as "on".
        return Boolean.TRUE.equals(v) || Integer.valueOf(1).equals(v);
    }

    // Create shows the starting notification, registers the receivers and ends in the model error path.
    @Test
    public void createEndsInModelErrorPath() throws Exception {
        // No intent and no startCommand, so this checks only what create itself sets up.
        controller = Robolectric.buildService(VoiceAssistantService.class).create();
        service = controller.get();
        Notification first = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.voice_assist_starting), first.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Exactly one receiver is registered for each of the key broadcast and the announce
        // broadcast.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(KEY)).size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.elnotor.voice.ANNOUNCE")).size());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("voice-model-init")) t.join(20000);
        }
        idle();
        assertFalse(service.modelLoaded);
        assertNotNull(service.modelError);
        // The model error is shown as a toast and written to the notification and to DiagLog's
        // "ready" and "init_error" extras.
        assertEquals(service.modelError, ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.voice_model_error), notificationText());
        assertEquals("false", DiagLog.extras.get("ready"));
        assertEquals(service.modelError, DiagLog.extras.get("init_error"));
    }

    // Each intent the service takes; a disabled assistant stops itself.
    @Test
    public void intentsDriveTheModes() throws Exception {
        // LISTEN before the model is loaded does not start listening. It shows a pending toast and
        // sets commandPending instead.
        start(PKG + "LISTEN");
        assertEquals(app.getString(R.string.voice_listen_pending), ShadowToast.getTextOfLatestToast());
        assertTrue(service.commandPending.get());
        service.modelLoaded = true;
        service.modelError = null;
        send(PKG + "LISTEN");
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
        assertEquals(app.getString(R.string.notification_listening), notificationText());
        send(PKG + "STOP");
        assertEquals(VoiceState.IDLE, service.voiceState.get());
        send(PKG + "TOGGLE");
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
        // Zeroing the last toggle time puts the key broadcast outside the toggle debounce window,
        // so it turns listening off right after TOGGLE turned it on.
        service.lastToggleTime = 0;
        send(KEY);
        assertEquals(VoiceState.IDLE, service.voiceState.get());
        // SYNC_WAKE moves the service from wake mode back to idle.
        service.voiceState.set(VoiceState.WAKE);
        send(PKG + "SYNC_WAKE");
        assertEquals(VoiceState.IDLE, service.voiceState.get());
        // With the assistant disabled in preferences, LISTEN leaves it idle and the service stops
        // itself.
        prefs().edit().putBoolean("voice_assistant_enabled", false).commit();
        send(PKG + "LISTEN");
        assertEquals(VoiceState.IDLE, service.voiceState.get());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // The steering-wheel key broadcast toggles listening; ANNOUNCE speaks its text.
    @Test
    public void broadcastsToggleAndAnnounce() throws Exception {
        startReady();
        // Sent as a real broadcast to the registered receiver, not as a start intent. From idle it
        // turns listening on.
        app.sendBroadcast(new Intent(KEY));
        idle();
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
        app.sendBroadcast(new Intent("com.elnotor.voice.ANNOUNCE").putExtra("text", "Климат включён"));
        idle();
        assertEquals("Климат включён", ShadowToast.getTextOfLatestToast());
    }

    // The wake phrase in wake mode starts command mode and runs what followed it.
    @Test
    public void wakePhraseRunsTheRemainder() throws Exception {
        startReady();
        service.voiceState.set(VoiceState.WAKE);
        // The part after the wake phrase runs as a command, so AC turns on in the same result, and
        // the wake-heard hint is toasted.
        hear("слушай джили включи кондиционер");
        assertTrue(acOn());
        assertEquals(app.getString(R.string.voice_hint_wake_heard), ShadowToast.getTextOfLatestToast());
    }

    // Command mode shows the bubble, takes focus, runs a final result, reports an unknown one, times out.
    @Test
    public void commandModeRunsAndTimesOut() throws Exception {
        // The host has no media decoder: each data source gets a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        startReady();
        send(PKG + "LISTEN");
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
        assertNotNull(service.overlayView);
        assertEquals(app.getString(R.string.voice_hint_listening), service.titleView.getText().toString());
        assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest());
        // Entering command mode plays a cue through cuePlayer. It reaches STARTED only because the
        // media info provider above gives every source a one-second clip.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.cuePlayer).getState());
        hear("включи кондиционер");
        assertTrue(acOn());
        // A successful final result ends command mode, going back to idle.
        assertEquals(VoiceState.IDLE, service.voiceState.get());
        send(PKG + "LISTEN");
        hear("абракадабра");
        assertEquals("Команда не распознана", ShadowToast.getTextOfLatestToast());
        send(PKG + "LISTEN");
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
        // After a fresh LISTEN, listening survives 11 s of main-looper time and ends by 12 s, so
        // the timeout falls between the two.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(VoiceState.IDLE, service.voiceState.get());
    }

    // A new bubble takes ui_theme and follows it when the setting changes.
    @Test
    public void overlayFollowsTheme() throws Exception {
        startReady();
        prefs().edit().putString("ui_theme", "dark").commit();
        send(PKG + "LISTEN");
        // The colours are checked as raw ARGB ints. The later light-theme check passes only after
        // the preference change has been handled on the main looper.
        assertEquals(-653257704, ((ColorDrawable) service.overlayView.getBackground()).getColor());
        assertEquals(-5721411, service.subtitleView.getCurrentTextColor());
        prefs().edit().putString("ui_theme", "light").commit();
        idle();
        assertEquals(-386533899, ((ColorDrawable) service.overlayView.getBackground()).getColor());
    }

    // While Android Auto projects, listening is refused with a message.
    @Test
    public void projectionRefusesListening() throws Exception {
        startReady();
        UiModeManager ui = project(true);
        send(PKG + "LISTEN");
        assertEquals(VoiceState.IDLE, service.voiceState.get());
        assertEquals(app.getString(R.string.voice_projection_blocked), ShadowToast.getTextOfLatestToast());
        // Releases projection so no later code in this process sees it still active.
        ui.releaseProjection(UiModeManager.PROJECTION_TYPE_AUTOMOTIVE);
    }

    UiModeManager project(boolean on) {
        // Requesting projection needs this permission, which is granted before each call.
        shadowOf(app).grantPermissions("android.permission.TOGGLE_AUTOMOTIVE_PROJECTION");
        UiModeManager ui = app.getSystemService(UiModeManager.class);
        if (on) ui.requestProjection(UiModeManager.PROJECTION_TYPE_AUTOMOTIVE);
        else ui.releaseProjection(UiModeManager.PROJECTION_TYPE_AUTOMOTIVE);
        // Zeroing checkedAt forces the next gate check to query UiModeManager instead of returning
        // the cached result.
        ProjectionStatus.checkedAt = 0;
        return ui;
    }

    // SpeakAsync shows the text and plays the synthesised speech through an AudioTrack.
    @Test
    public void speakAsyncShowsAndPlays() throws Exception {
        startReady();
        AtomicInteger bytes = new AtomicInteger();
        CountDownLatch written = new CountDownLatch(1);
        // Counts bytes written to any AudioTrack and releases the latch on the first write.
        // Playback runs off the test thread, which is why the test waits on the latch.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            bytes.addAndGet(data.length);
            written.countDown();
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            service.speakAsync("Привет");
            idle();
            assertEquals("Привет", ShadowToast.getTextOfLatestToast());
            // Waits up to 10 s for synthesised audio to be written.
            assertTrue(written.await(10, TimeUnit.SECONDS));
            assertTrue(bytes.get() > 0);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // Destroying the service clears the static SpeechEngine.tts. Controller is then set to
        // null so tearDown does not destroy it a second time.
        controller.destroy();
        controller = null;
        assertNull(SpeechEngine.tts);
    }

    // The diag log file grows with each event; the extras map keeps the state.
    @Test
    public void diagLogGrows() throws Exception {
        startReady();
        // getLogFile returns the same file it stores in DiagLog.logFile.
        File log = DiagLog.getLogFile(app);
        assertEquals(log, DiagLog.logFile);
        long size = log.length();
        send(PKG + "LISTEN");
        assertTrue(log.length() > size);
        assertEquals("listening", DiagLog.extras.get("mode"));
        // After LISTEN, the extras hold both the mode ("listening") and the service state
        // ("starting").
        assertEquals("starting", DiagLog.extras.get("service"));
    }

    // Rule: the wake phrase and its variants, anywhere in the text; none -> null, so a wake-mode final is ignored.
    @Test
    public void wakePhraseParsing() throws Exception {
        // The wake phrase on its own gives an empty remainder, not null. Leading words before the
        // phrase are dropped, and "джил" counts as a variant.
        assertEquals("", WakePhraseParser.parse("слушай джилли"));
        assertEquals("открой музыку", WakePhraseParser.parse("ну слушай джил открой музыку"));
        // "джилиан" is not taken as "джили" plus a tail, so partial word matches are not accepted.
        assertNull(WakePhraseParser.parse("слушай джилиан"));
        assertNull(WakePhraseParser.parse("включи кондиционер"));
        startReady();
        service.voiceState.set(VoiceState.WAKE);
        // In wake mode, a command without the phrase is ignored: AC stays off and the state stays
        // WAKE.
        hear("включи кондиционер");
        assertFalse(acOn());
        assertEquals(VoiceState.WAKE, service.voiceState.get());
        hear("слушай джили");
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
    }

    // Rule: a second toggle within 450 ms is ignored.
    @Test
    public void toggleDebounce() throws Exception {
        startReady();
        send(PKG + "TOGGLE");
        // The second TOGGLE arrives inside 450 ms and is ignored, so listening stays on.
        send(PKG + "TOGGLE");
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
        // Moving the last toggle 500 ms back puts the next toggle outside the window, and it turns
        // listening off.
        service.lastToggleTime -= 500;
        send(PKG + "TOGGLE");
        assertEquals(VoiceState.IDLE, service.voiceState.get());
    }

    // Rule: the recogniser restarts after it ends, but three quick crashes stop listening.
    @Test
    public void recognizerCrashCounter() throws Exception {
        startReady();
        send(PKG + "LISTEN");
        BooleanHolder crashed = new BooleanHolder();
        crashed.value = true;
        // At count 2, a crash at the current time restarts the recogniser: listening stays on and
        // recognizerAccepting is set back to true.
        service.crashCount = 2;
        service.recognizerAccepting.set(false);
        VoiceAssistantService.handleRecognizerExit(service, crashed, System.currentTimeMillis());
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
        assertTrue(service.recognizerAccepting.get());
        service.crashCount = 3;
        // At count 3, a crash time 5 s in the past still keeps listening. The next crash at the
        // current time stops it and returns to idle.
        VoiceAssistantService.handleRecognizerExit(service, crashed, System.currentTimeMillis() - 5000);
        assertEquals(VoiceState.LISTENING, service.voiceState.get());
        VoiceAssistantService.handleRecognizerExit(service, crashed, System.currentTimeMillis());
        assertEquals(VoiceState.IDLE, service.voiceState.get());
    }

    // Rule: past 512 KB the log moves to voice-diag.1.log and a fresh file starts.
    @Test
    public void diagLogRotation() throws Exception {
        // Calls prepareLogFile directly, without starting the service, so only this test's writes
        // reach the file.
        DiagLog.logFile = DiagLog.prepareLogFile(app);
        File log = DiagLog.logFile;
        DiagLog.log("small", "");
        File old = new File(log.getParentFile(), "voice-diag.1.log");
        assertFalse(old.exists());
        try (FileOutputStream out = new FileOutputStream(log, true)) {
            // Appends 512 KiB of zeros so the file is past the limit before the next event is
            // logged.
            out.write(new byte[512 * 1024]);
        }
        DiagLog.log("next", "x");
        // The rotated file holds the old content, which is more than 512 KiB. The fresh file holds
        // only the one new line, well under 100 bytes.
        assertTrue(old.length() > 512 * 1024);
        assertTrue(log.length() < 100);
        // The last event is kept as "name (detail)".
        assertEquals("next (x)", DiagLog.extras.get("last_event"));
    }

    // Rule: the gate follows the projection state (cached, refreshed), and ignore_projection_gate turns it off.
    @Test
    public void projectionGate() {
        project(false);
        assertFalse(ProjectionGate.isProjectionConnected(app));
        UiModeManager ui = project(true);
        assertTrue(ProjectionGate.isProjectionConnected(app));
        ui.releaseProjection(UiModeManager.PROJECTION_TYPE_AUTOMOTIVE);
        // Right after release, the gate still reports projection because the cached result is
        // reused. It only reads false once checkedAt is zeroed.
        assertTrue(ProjectionGate.isProjectionConnected(app));
        ProjectionStatus.checkedAt = 0;
        assertFalse(ProjectionGate.isProjectionConnected(app));
        project(true);
        prefs().edit().putBoolean("ignore_projection_gate", true).commit();
        // With ignore_projection_gate set, the gate reports false even while projection is
        // requested.
        assertFalse(ProjectionGate.isProjectionConnected(app));
        project(false);
    }

    // Rule: the extras map keeps every key when several threads write at once (model init, recogniser, main).
    @Test
    public void extrasKeepConcurrentWrites() throws Exception {
        Thread[] writers = new Thread[4];
        for (int i = 0; i < writers.length; i++) {
            int n = i;
            writers[i] = new Thread(() -> {
                // Each thread writes 200 keys of its own, so a lost write shows up as a size below
                // 4 × 200 = 800.
                for (int k = 0; k < 200; k++) DiagLog.putExtra("k" + n + "_" + k, "v");
            });
            writers[i].start();
        }
        for (Thread t : writers) t.join();
        // setUp left extras empty, so exactly 800 keys are expected.
        assertEquals(4 * 200, DiagLog.extras.size());
    }
}
