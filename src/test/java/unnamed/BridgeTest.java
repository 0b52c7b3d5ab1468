/*
 * Robolectric tests that drive MainActivity's bridge method channel as the Flutter side would.
 * Each test checks the reply, the stored preferences and the intents recorded by the shadow
 * application. call launches the activity once, packs alternating key/value arguments into a map
 * and invokes the method on the engine's binary messenger. Work done on named background threads
 * is awaited by joining those threads and idling the main looper. setUp resets the static service
 * flag and the DiagLog state that would otherwise leak between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.elnotor.voice.BootReceiver;
import com.elnotor.voice.MainActivity;
import com.elnotor.voice.voice.VoiceAssistantService;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import testhost.OpenMeteoServer;

/** The bridge channel on a launched MainActivity, the launch and the boot start. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String MIC = "android.permission.RECORD_AUDIO";
    private Application app;
    private SharedPreferences prefs;
    private MainActivity activity;

    /**
     * Records whichever of the three callbacks arrives. All of them set done; only success sets
     * value and only error sets code.
     */
    static final class Reply implements MethodChannel.Result {
        volatile boolean done, notImplemented;
        Object value;
        String code;
        public void success(Object v) { value = v; done = true; }
        public void error(String c, String m, Object d) { code = c; done = true; }
        public void notImplemented() { notImplemented = true; done = true; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("elnotor_voice_prefs", 0);
        // Static fields outlive a single test, so they are reset before each one.
        VoiceAssistantService.isRunning = false;
        DiagLog.logFile = null;
        DiagLog.extras = Collections.emptyMap();
    }

    private MainActivity launch() throws Exception {
        // setup drives the activity from create through resume; the autostart thread it spawns is
        // then awaited.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        join("voice-autostart");
        return activity;
    }

    private static void join(String name) throws InterruptedException {
        // Joins every live thread with that name and waits up to 20 s for each. If none exists the
        // call returns at once, so a thread that already finished is fine.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals(name)) t.join(20000);
    }

    private Reply call(String method, Object... kv) throws Exception {
        // The lazy launch clears the services it started, so the next assertion sees only the
        // method's own effect. Tests that call launch themselves must clear them on their own.
        if (activity == null) { launch(); shadowOf(app).clearStartedServices(); }
        Map<String, Object> args = new HashMap<>();
        // Arguments alternate key and value: ("slot", "nav", "package", "org.maps") becomes
        // {slot=nav, package=org.maps}. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        Reply r = new Reply();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .invokeMethod("elnotor_voice/bridge", method, args, r);
        // The reply may not be done yet when the handler answers later; weather waits explicitly
        // for that case.
        return r;
    }

    private Map<?, ?> map(String method, Object... kv) throws Exception {
        Reply r = call(method, kv);
        // The method name is the failure message, so a missing reply names its call.
        assertTrue(method, r.done);
        return (Map<?, ?>) r.value;
    }

    private String nextServiceAction() {
        Intent i = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", i);
        assertEquals(VoiceAssistantService.class.getName(), i.getComponent().getClassName());
        // A null action means a plain start that carries no command.
        return i.getAction();
    }

    private Intent nextActivity() {
        Intent i;
        // Permission requests are recorded as started activities with this action, so they are
        // skipped; null means nothing else was started.
        do i = shadowOf(app).getNextStartedActivity();
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    @Test
    public void startAndToggleListeningStartTheServiceWithTheirAction() throws Exception {
        // startListening marks the service running and starts it with the LISTEN action;
        // toggleListening then sends TOGGLE.
        assertTrue(call("startListening").done);
        assertEquals("com.elnotor.voice.voice.LISTEN", nextServiceAction());
        assertTrue(VoiceAssistantService.isRunning);
        call("toggleListening");
        assertEquals("com.elnotor.voice.voice.TOGGLE", nextServiceAction());
    }

    @Test
    public void getPrefsReadsDefaultsAndSetUiThemeStoresTheMode() throws Exception {
        // Defaults read from an empty preferences file: assistant on, wake phrase off, theme
        // system.
        Map<?, ?> p = map("getPrefs");
        assertEquals(true, p.get("voice_assistant_enabled"));
        assertEquals(false, p.get("voice_wake_phrase_enabled"));
        assertEquals("system", p.get("ui_theme"));
        call("setUiTheme", "mode", "dark");
        assertEquals("dark", map("getPrefs").get("ui_theme"));
        // setUiTheme without a mode argument stores system, which is checked directly in the
        // preferences.
        call("setUiTheme");
        assertEquals("system", prefs.getString("ui_theme", null));
    }

    @Test
    public void setAssistantEnabledStoresItAndStartsOrStopsTheService() throws Exception {
        prefs.edit().putBoolean("voice_wake_phrase_enabled", true).apply();
        // Disabling the assistant also turns the wake phrase off, stops the service and starts
        // nothing.
        call("setAssistantEnabled", "enabled", false);
        assertFalse(prefs.getBoolean("voice_assistant_enabled", true));
        assertFalse(prefs.getBoolean("voice_wake_phrase_enabled", true));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());

        // Enabling asks for the microphone with request code 1001, opens the overlay settings
        // screen and starts the service with no action.
        call("setAssistantEnabled", "enabled", true);
        assertTrue(prefs.getBoolean("voice_assistant_enabled", false));
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        assertNull(nextServiceAction());
        assertTrue(VoiceAssistantService.isRunning);
    }

    @Test
    public void wakePhraseNeedsTheAssistantAndTheGateSwitchesAreStored() throws Exception {
        // The test launches explicitly with the assistant off, so call will not launch again, and
        // the started services are cleared by hand.
        prefs.edit().putBoolean("voice_assistant_enabled", false).apply();
        launch();
        shadowOf(app).clearStartedServices();
        // While the assistant is off, the wake phrase is refused with code disabled and nothing is
        // stored.
        assertEquals("disabled", call("setWakePhraseEnabled", "enabled", true).code);
        assertFalse(prefs.getBoolean("voice_wake_phrase_enabled", false));

        prefs.edit().putBoolean("voice_assistant_enabled", true).apply();
        shadowOf(app).grantPermissions(MIC);
        ShadowSettings.setCanDrawOverlays(true);
        // With both permissions granted, enabling the wake phrase starts the service twice, first
        // with no action and then with SYNC_WAKE, and opens no settings screen.
        call("setWakePhraseEnabled", "enabled", true);
        assertTrue(prefs.getBoolean("voice_wake_phrase_enabled", false));
        assertNull(nextServiceAction());
        assertEquals("com.elnotor.voice.voice.SYNC_WAKE", nextServiceAction());
        assertNull(nextActivity());

        // The gate switches reply with success and no error code; the projection gate is stored as
        // ignore_projection_gate.
        Reply gate = call("setWakeScreenGate", "enabled", true);
        assertTrue(gate.done && gate.code == null);
        call("setIgnoreProjectionGate", "enabled", true);
        assertTrue(prefs.getBoolean("ignore_projection_gate", false));
    }

    @Test
    public void appMapStoresKnownSlotsOnly() throws Exception {
        // Known slots are stored. An unknown slot is refused with bad_slot and leaves no app_map_
        // key, and a known slot never set reads as an empty string.
        call("setAppMap", "slot", "nav", "package", "org.maps");
        call("setAppMap", "slot", "player", "package", "org.videolan.vlc");
        assertEquals("bad_slot", call("setAppMap", "slot", "games", "package", "x").code);
        Map<?, ?> m = map("getAppMap");
        assertEquals("org.maps", m.get("nav"));
        assertEquals("", m.get("music"));
        assertEquals("org.videolan.vlc", m.get("player"));
        assertFalse(prefs.contains("app_map_games"));
    }

    @Test
    public void setWeatherCityGeocodesOffTheUiThread() throws Exception {
        // The local geocoding server is stopped in finally, so a failed assertion cannot leave it
        // running for later tests.
        OpenMeteoServer.start();
        try {
            Map<?, ?> ok = weather("Москва");
            assertEquals(true, ok.get("ok"));
            Map<?, ?> city = map("getWeatherCity");
            assertEquals(ok.get("name"), city.get("name"));
            // Coordinates are stored as strings, so the latitude is parsed before it is compared.
            assertTrue(Double.parseDouble((String) city.get("lat")) > 55);
            // A city the geocoder cannot find reports ok false and leaves the stored city
            // unchanged.
            assertEquals(false, weather("Нетгорода").get("ok"));
            assertEquals(city, map("getWeatherCity"));
            // The error code is already present when call returns, so a blank name is refused
            // without waiting for the geocoding thread.
            assertEquals("bad_city", call("setWeatherCity", "name", "  ").code);
        } finally {
            OpenMeteoServer.stop();
        }
    }

    /**
     * The answer arrives only after the weather-geocode thread ends and its result is posted to
     * the main looper, so the helper waits for both before checking done.
     */
    private Map<?, ?> weather(String name) throws Exception {
        Reply r = call("setWeatherCity", "name", name);
        join("weather-geocode");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(r.done);
        return (Map<?, ?>) r.value;
    }

    @Test
    public void installedAppsAreLauncherAppsOnePerPackageSortedByLabel() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Two entries share the org.alpha package. Only the Alpha label may appear, and it must
        // come before Zeta; the regex allows other launcher apps in between.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, app("org.zeta", "Zeta"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, app("org.alpha", "Alpha"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, app("org.alpha", "Alpha Two"));
        List<?> apps = (List<?>) call("getInstalledApps").value;
        StringBuilder labels = new StringBuilder();
        for (Object o : apps) labels.append(((Map<?, ?>) o).get("label")).append(';');
        assertTrue(labels.toString(), labels.toString().matches("(.*;)?Alpha;(.*;)?Zeta;(.*;)?"));
        assertFalse(labels.toString().contains("Alpha Two"));
    }

    private static ResolveInfo app(String pkg, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        // The label is supplied through nonLocalizedLabel, so no string resource is needed.
        ri.nonLocalizedLabel = label;
        return ri;
    }

    @Test
    public void permissionStatusAndRequests() throws Exception {
        // On a fresh install neither permission is granted, and the microphone reads as
        // permanently denied until it is granted.
        Map<?, ?> s = map("getPermissionStatus");
        assertEquals(false, s.get("mic"));
        assertEquals(false, s.get("overlay"));
        assertEquals(true, s.get("micPermanentlyDenied"));
        assertEquals(false, call("hasMicPermission").value);
        assertEquals(false, call("hasOverlayPermission").value);
        // requestMic asks for exactly the RECORD_AUDIO permission.
        call("requestMic");
        assertEquals(MIC, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        call("requestOverlay");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        // openAppDetails returns true and opens the details page for this app's package URI.
        assertEquals(true, call("openAppDetails").value);
        Intent details = nextActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.elnotor.voice"), details.getData());

        assertEquals(true, call("openPermission", "key", "overlay").value);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        // A second overlay request within 2 s still returns true but opens nothing.
        assertEquals(true, call("openPermission", "key", "overlay").value);
        assertNull("repeat within 2 s is debounced", nextActivity());
        assertEquals(true, call("openPermission", "key", "app_details").value);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextActivity().getAction());
        shadowOf(activity).getLastRequestedPermission();
        // The mic key goes through the permission request with code 1001, not a settings screen;
        // an unknown key such as camera returns false.
        assertEquals(true, call("openPermission", "key", "mic").value);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(false, call("openPermission", "key", "camera").value);

        // Granting both permissions flips every status and clears the permanent-denial flag.
        shadowOf(app).grantPermissions(MIC);
        ShadowSettings.setCanDrawOverlays(true);
        s = map("getPermissionStatus");
        assertEquals(true, s.get("mic"));
        assertEquals(true, s.get("overlay"));
        assertEquals(false, s.get("micPermanentlyDenied"));
        assertEquals(true, call("hasMicPermission").value);
        assertEquals(true, call("hasOverlayPermission").value);
    }

    @Test
    public void diagStatusTailExportAndSelfTest() throws Exception {
        // With no log file, export fails with a fixed error text, the tail is empty and the status
        // reports no log.
        Map<?, ?> export = map("exportDiagLog");
        assertEquals(false, export.get("ok"));
        assertEquals("журнал пуст", export.get("error"));
        assertEquals("", call("getDiagTail").value);
        assertEquals(false, map("getDiagStatus").get("log_exists"));

        File log = DiagLog.getLogFile(app);
        log.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 70; i++) text.append("line ").append(i).append('\n');
        Files.write(log.toPath(), text.toString().getBytes("UTF-8"));
        assertEquals("line 69\nline 70", call("getDiagTail", "lines", 2).value);
        assertTrue(((String) call("getDiagTail").value).startsWith("line 11\n"));
        // DiagLog extras feed the status map: the service extra comes back as service_state,
        // log_size equals the file length, and mode reads idle here.
        DiagLog.putExtra("service", "created");
        Map<?, ?> st = map("getDiagStatus");
        assertEquals(true, st.get("log_exists"));
        assertEquals(log.length(), st.get("log_size"));
        assertEquals("created", st.get("service_state"));
        assertEquals("idle", st.get("mode"));

        // A non-empty log is exported through a chooser that wraps a SEND intent; its stream URI
        // uses the diag provider authority.
        export = map("exportDiagLog");
        assertEquals(export.toString(), true, export.get("ok"));
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.elnotor.voice.diag", uri.getAuthority());

        // The self-test returns six checks. Entry 1 is the microphone, failing with a note, and
        // entry 5 turns ok once the ready extra is true.
        List<?> checks = (List<?>) call("diagSelfTest").value;
        assertEquals(6, checks.size());
        Map<?, ?> mic = (Map<?, ?>) checks.get(1);
        assertEquals(false, mic.get("ok"));
        assertEquals("Разрешите микрофон в настройках приложения", mic.get("note"));
        DiagLog.putExtra("ready", "true");
        assertEquals(true, ((Map<?, ?>) ((List<?>) call("diagSelfTest").value).get(5)).get("ok"));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // An unknown method name reaches notImplemented rather than error.
        assertTrue(call("selfDestruct").notImplemented);
    }

    @Test
    public void launchStartsOrStopsTheServiceFromTheSavedSetting() throws Exception {
        // With default settings, the launch starts the service with no action, marks it running
        // and stops nothing.
        launch();
        assertNull(nextServiceAction());
        assertTrue(VoiceAssistantService.isRunning);
        assertNull(shadowOf(app).getNextStoppedService());

        prefs.edit().putBoolean("voice_assistant_enabled", false).apply();
        // With the assistant disabled, a second launch stops the service and starts none.
        launch();
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void permanentlyDeniedMicOpensTheAppSettingsPage() throws Exception {
        launch();
        // A result for request code 1002 and a granted result for 1001 open nothing, and so does a
        // denial while a rationale is available. Only a denial without a rationale, given here as
        // an empty result array, opens the app details page.
        activity.onRequestPermissionsResult(1002, new String[]{MIC}, new int[]{-1});
        activity.onRequestPermissionsResult(1001, new String[]{MIC}, new int[]{0});
        assertNull(nextActivity());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        activity.onRequestPermissionsResult(1001, new String[]{MIC}, new int[]{-1});
        assertNull(nextActivity());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, false);
        activity.onRequestPermissionsResult(1001, new String[]{MIC}, new int[0]);
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.elnotor.voice", settings.getDataString());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenEnabled() throws Exception {
        // BOOT_COMPLETED starts the service with no action and sets isRunning.
        boot("android.intent.action.BOOT_COMPLETED");
        assertNull(nextServiceAction());
        assertTrue(VoiceAssistantService.isRunning);
        // LOCKED_BOOT_COMPLETED delivered straight to the receiver starts nothing.
        new BootReceiver().onReceive(app, new Intent("android.intent.action.LOCKED_BOOT_COMPLETED"));
        assertNull(shadowOf(app).getNextStartedService());
        // setUp ran only once for this test, so the flag is reset by hand before the disabled
        // case.
        VoiceAssistantService.isRunning = false;
        prefs.edit().putBoolean("voice_assistant_enabled", false).apply();
        boot("android.intent.action.BOOT_COMPLETED");
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(VoiceAssistantService.isRunning);
    }

    private void boot(String action) throws Exception {
        boolean[] finished = {false};
        // The broadcast is ordered with a final result receiver, which runs only after the boot
        // receiver finishes its pending result. finished therefore proves the broadcast was
        // completed. An array holds the flag because the anonymous receiver can capture only
        // effectively final locals.
        app.sendOrderedBroadcast(new Intent(action), null, new BroadcastReceiver() {
            @Override public void onReceive(android.content.Context c, Intent i) { finished[0] = true; }
        }, null, 0, null, null);
        // The first idle delivers the broadcast, the join waits for the boot-voice-start thread,
        // and the second idle delivers the final receiver.
        shadowOf(Looper.getMainLooper()).idle();
        join("boot-voice-start");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("boot broadcast finished", finished[0]);
    }
}
