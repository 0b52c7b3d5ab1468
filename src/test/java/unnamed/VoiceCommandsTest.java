/*
 * Drives whole phrases through the service the way speech does: a final JSON recognition result is
 * handed to onRecognitionResult while the service is in listening mode. The test then waits for
 * the service executor and the main looper before checking the effects. Effects are read back from
 * ShadowCarPropertyManager by property id and area, or from the audio manager, shared preferences,
 * started activities and toasts. setUp starts the service, waits for model init to fail (there is
 * no model here), then marks the model loaded so commands are accepted. Every test depends on that
 * order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.elnotor.voice.voice.VoiceAssistantService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testhost.OpenMeteoServer;
import testhost.ShadowCarPropertyManager;

/** The voice commands through the service's recognition result to the car, audio, intents and text. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandsTest {
    /**
     * Property ids shared by the assertions below. The area is always passed separately to v.
     */
    static final int AC = 354419973, FAN = 356517120, TEMP = 624955446, RECIRC = 557846566, WINDOW = 322964416;
    static final int SEAT = 624955432, DOOR = 373295872, DRIVE = 570491136, REGEN = 537003264, GLASS = 270535680;

    VoiceAssistantService service;
    AudioManager audio;

    @Before
    public void setUp() throws Exception {
        ShadowCarPropertyManager.reset();
        // startCommand follows create, so the service reaches its started state before the
        // model-init wait below.
        service = Robolectric.buildService(VoiceAssistantService.class, new Intent()).create().startCommand(0, 1).get();
        // Let the model init (no model here) end and show its error before commands run.
        for (int i = 0; i < 100 && service.modelError == null; i++) {
            // Waits at most 100 × 50 ms, about 5 s, then moves on even if no error has been set.
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Forced true after the error path, so recognition results are handled as commands even
        // though no model was loaded.
        service.modelLoaded = true;
        audio = service.getSystemService(AudioManager.class);
    }

    @After
    public void tearDown() {
        OpenMeteoServer.stop();
    }

    String say(String phrase) throws Exception {
        ShadowToast.reset();
        // Results count as commands only in listening mode, so each phrase sets it first.
        // Otherwise a final result would be read for the wake phrase.
        service.voiceState.set(VoiceState.LISTENING);
        service.onRecognitionResult(new JSONObject().put("text", phrase).toString(), true);
        // An empty task submitted after the result, waited on with get(), acts as a barrier for
        // the command work the result queued on service.executor.
        service.executor.submit(() -> {}).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the newest toast, which is how tests read failure messages such as the
        // refused-write text.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns null for a property and area that nothing has written since the last reset.
     */
    static Object v(int prop, int area) {
        return ShadowCarPropertyManager.value(prop, area);
    }

    static void shown(String text) {
        // showedToast searches every toast since the last reset, not just the newest one, so a
        // later toast cannot hide the one being checked.
        assertTrue("toast " + text + ", latest " + ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(text));
    }

    @Test
    public void acControl() throws Exception {
        say("включи кондиционер");
        // Turning AC on also sets 354419984 area 5 and brings the fan to 2. Turning it off later
        // sets the fan back to 0.
        assertEquals(1, v(AC, 75));
        assertEquals(1, v(354419984, 5));
        assertEquals(2, v(FAN, 5));
        say("выключи кондиционер");
        assertEquals(0, v(AC, 75));
        assertEquals(0, v(FAN, 5));
    }

    @Test
    public void changeAcTemp() throws Exception {
        // The current reading stays at 25 throughout. "Two degrees warmer" therefore starts from
        // 25 and gives 27, not from the 22 written just before.
        ShadowCarPropertyManager.put(557846390, 1, 25f);
        say("установи температуру двадцать два градуса");
        assertEquals(22f, v(TEMP, 1));
        say("сделай теплее на два градуса");
        assertEquals(27f, v(TEMP, 1));
    }

    @Test
    public void changeFanSpeed() throws Exception {
        say("вентилятор на максимум");
        assertEquals(8, v(FAN, 5));
    }

    @Test
    public void recircControl() throws Exception {
        say("включи рециркуляцию");
        assertEquals(1, v(RECIRC, 0));
        say("свежий воздух");
        assertEquals(0, v(RECIRC, 0));
    }

    @Test
    public void ventDirection() throws Exception {
        say("обдув в лицо и ноги");
        // Face and feet arrive as a single value, 3, written to area 5, because the splitter keeps
        // this phrase whole.
        assertEquals(3, v(356517121, 5));
    }

    @Test
    public void glassHeat() throws Exception {
        // The rear glass starts as true, so the later "off" command is seen to write false.
        ShadowCarPropertyManager.put(354419988, 2, true);
        say("включи обогрев лобового стекла");
        assertEquals(true, v(GLASS, 117));
        say("выключи обогрев заднего стекла");
        assertEquals(false, v(354419988, 2));
    }

    @Test
    public void wheelHeat() throws Exception {
        say("включи обогрев руля");
        assertEquals(1, v(GLASS, 117));
    }

    @Test
    public void seatHeat() throws Exception {
        say("подогрев левого сиденья на три");
        // "Left" seat heat writes only area 1. Area 4 stays unwritten, while the general "seats
        // off" command writes 0 to both areas.
        assertEquals(3, v(SEAT, 1));
        assertNull(v(SEAT, 4));
        say("выключи подогрев сидений");
        assertEquals(0, v(SEAT, 1));
        assertEquals(0, v(SEAT, 4));
    }

    @Test
    public void climateBoost() throws Exception {
        say("прогрей салон");
        // Warming the cabin pushes everything to its maximum: 32 degrees, fan 8 and seat heat 3.
        // Cooling sets 17 degrees with AC and recirculation on.
        assertEquals(32f, v(TEMP, 1));
        assertEquals(8, v(FAN, 5));
        assertEquals(3, v(SEAT, 4));
        say("охлади салон");
        assertEquals(17f, v(TEMP, 1));
        assertEquals(1, v(AC, 75));
        assertEquals(1, v(RECIRC, 0));
    }

    @Test
    public void windowControl() throws Exception {
        say("открой все окна");
        // "All windows" writes 100 to four areas: 16 (the driver's, as the next command shows),
        // 64, 256 and 1024.
        for (int area : new int[]{16, 64, 256, 1024}) {
            assertEquals(100, v(WINDOW, area));
        }
        say("закрой окно водителя");
        assertEquals(0, v(WINDOW, 16));
        assertEquals(100, v(WINDOW, 64));
        say("открой правое заднее окно на тридцать процентов");
        // "Right rear" is area 1024. It takes 30, while area 256 keeps its earlier 100.
        assertEquals(30, v(WINDOW, 1024));
        assertEquals(100, v(WINDOW, 256));
    }

    @Test
    public void trunkControl() throws Exception {
        say("открой багажник");
        assertEquals(1, v(DOOR, 0x20000000));
        say("закрой капот");
        assertEquals(0, v(DOOR, 0x10000000));
    }

    @Test
    public void driveMode() throws Exception {
        say("режим спорт");
        assertEquals(570491139, v(DRIVE, 0));
        assertEquals(3, v(557850837, 0));
        // The next mode is one above the current value: 570491137 becomes 570491138.
        ShadowCarPropertyManager.put(DRIVE, 0, 570491137);
        say("следующий режим езды");
        assertEquals(570491138, v(DRIVE, 0));
    }

    @Test
    public void regenLevel() throws Exception {
        say("рекуперация на максимум");
        assertEquals(537003267, v(REGEN, 0));
    }

    @Test
    public void volumeControl() throws Exception {
        int max = audio.getStreamMaxVolume(3);
        // Volume is on stream 3, and 50% is rounded against that stream's max. "Louder" then adds
        // round(max × 0.1) on top.
        int half = Math.round(max * 0.5f);
        say("громкость на пятьдесят процентов");
        assertEquals(half, audio.getStreamVolume(3));
        // The toast percentage is computed from the level actually set, so it can differ from the
        // 50 that was asked for.
        shown("Громкость: " + Math.round(half * 100f / max) + "%");
        say("сделай громче");
        assertEquals(half + Math.round(max * 0.1f), audio.getStreamVolume(3));
        say("выключи звук");
        assertEquals(0, audio.getStreamVolume(3));
        shown("Звук выключен");
    }

    @Test
    public void brightnessControl() throws Exception {
        say("яркость на семьдесят процентов");
        shown("Яркость: 70%");
    }

    @Test
    public void displayMode() throws Exception {
        say("ночной режим");
        assertTrue(prefs().getBoolean("night_dim_active", false));
        say("дневной режим");
        assertTrue(!prefs().getBoolean("night_dim_active", true));
    }

    @Test
    public void openApp() throws Exception {
        PackageInfo navi = new PackageInfo();
        // The navigator package is installed into the shadow package manager so the app lookup can
        // find it and start its launch intent.
        navi.packageName = "ru.yandex.yandexnavi";
        shadowOf(service.getPackageManager()).installPackage(navi);
        say("открой навигатор");
        assertEquals("ru.yandex.yandexnavi", started().getComponent().getPackageName());
        say("закрой музыку");
        // "Close music" does not stop an app. It starts an intent with the HOME category.
        assertTrue(started().hasCategory("android.intent.category.HOME"));
    }

    @Test
    public void timeQuery() throws Exception {
        String text = say("который час");
        // Accepts any of the three Russian hour forms, followed by either "ровно" or a minutes
        // count, for the current hour.
        assertTrue(text, text.matches("Сейчас " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + " час(а|ов)? (ровно|\\d+ минут[аы]?)"));
    }

    @Test
    public void weatherQuery() throws Exception {
        // A local server stands in for the forecast service for this test only, and tearDown stops
        // it.
        OpenMeteoServer.start();
        say("какая погода");
        shown("Сейчас -3, небольшой снег");
    }

    @Test
    public void severalCommandsInOnePhrase() throws Exception {
        say("включи кондиционер и поставь температуру двадцать один градус");
        assertEquals(1, v(AC, 75));
        assertEquals(21f, v(TEMP, 1));
    }

    android.content.SharedPreferences prefs() {
        return service.getSharedPreferences("elnotor_voice_prefs", 0);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void refusedWriteShowsItsMessage() throws Exception {
        ShadowCarPropertyManager.refuse(RECIRC);
        assertEquals("рециркуляция: VHAL не принял запись", say("включи рециркуляцию"));
    }

    @Test
    public void weatherFallsBackToCacheThenSaysUnavailable() throws Exception {
        // The cache holds -3.4 with code 71, which is shown rounded as "-3" with the same weather
        // text as the live reply, plus a cache marker.
        prefs().edit().putString("weather_cache_json", "{\"temp\": -3.4, \"code\": 71}").commit();
        // Binds an ephemeral loopback port and closes it at once. The forecast URL then points at
        // a port nothing listens on, so the request fails and the cache is used.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        System.setProperty("elnotor.weather.forecast_url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort() + "/v1/forecast");
        say("какая погода");
        shown("Сейчас -3, небольшой снег (данные в кэше)");
        prefs().edit().remove("weather_cache_json").commit();
        // With the cache removed as well, the failure comes back as the newest toast.
        assertEquals("погода недоступна: нет сети и кэша", say("какая погода"));
    }
}
