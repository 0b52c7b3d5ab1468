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

/** Issue 5's phrases through the service's recognition result to the car, audio, intents and text. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandsTest {
    interface Check {
        void run() throws Exception;
    }

    static final int AC = 354419973, FAN = 356517120, TEMP = 624955446, RECIRC = 557846566, WINDOW = 322964416;
    static final int SEAT = 624955432, DOOR = 373295872, DRIVE = 570491136, REGEN = 537003264, GLASS = 270535680;

    VoiceAssistantService service;
    AudioManager audio;

    @Before
    public void setUp() throws Exception {
        ShadowCarPropertyManager.reset();
        service = Robolectric.buildService(VoiceAssistantService.class, new Intent()).create().startCommand(0, 1).get();
        // Let the model init (no model here) end and show its error before commands run.
        for (int i = 0; i < 100 && service.modelError == null; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        service.modelLoaded = true;
        audio = service.getSystemService(AudioManager.class);
    }

    @After
    public void tearDown() {
        OpenMeteoServer.stop();
    }

    String say(String phrase) throws Exception {
        ShadowToast.reset();
        service.voiceState.set(VoiceState.LISTENING);
        service.onRecognitionResult(new JSONObject().put("text", phrase).toString(), true);
        service.executor.submit(() -> {}).get();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static Object v(int prop, int area) {
        return ShadowCarPropertyManager.value(prop, area);
    }

    static void shown(String text) {
        assertTrue("toast " + text + ", latest " + ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(text));
    }

    @Test
    public void everyPhraseOfIssue5ReachesItsEffect() throws Exception {
        ShadowCarPropertyManager.put(557846390, 1, 25f);
        ShadowCarPropertyManager.put(354419988, 2, true);
        PackageInfo navi = new PackageInfo();
        navi.packageName = "ru.yandex.yandexnavi";
        shadowOf(service.getPackageManager()).installPackage(navi);
        int max = audio.getStreamMaxVolume(3);
        int half = Math.round(max * 0.5f);
        OpenMeteoServer.start();
        Object[][] table = {
            {"включи кондиционер", (Check) () -> {
                assertEquals(1, v(AC, 75));
                assertEquals(1, v(354419984, 5));
                assertEquals(2, v(FAN, 5));
            }},
            {"выключи кондиционер", (Check) () -> {
                assertEquals(0, v(AC, 75));
                assertEquals(0, v(FAN, 5));
            }},
            {"установи температуру двадцать два градуса", (Check) () -> assertEquals(22f, v(TEMP, 1))},
            {"сделай теплее на два градуса", (Check) () -> assertEquals(27f, v(TEMP, 1))},
            {"вентилятор на максимум", (Check) () -> assertEquals(8, v(FAN, 5))},
            {"включи рециркуляцию", (Check) () -> assertEquals(1, v(RECIRC, 0))},
            {"свежий воздух", (Check) () -> assertEquals(0, v(RECIRC, 0))},
            {"обдув в лицо и ноги", (Check) () -> assertEquals(3, v(356517121, 5))},
            {"включи обогрев руля", (Check) () -> assertEquals(1, v(GLASS, 117))},
            {"включи обогрев лобового стекла", (Check) () -> assertEquals(true, v(GLASS, 117))},
            {"выключи обогрев заднего стекла", (Check) () -> assertEquals(false, v(354419988, 2))},
            {"подогрев левого сиденья на три", (Check) () -> {
                assertEquals(3, v(SEAT, 1));
                assertNull(v(SEAT, 4));
            }},
            {"выключи подогрев сидений", (Check) () -> {
                assertEquals(0, v(SEAT, 1));
                assertEquals(0, v(SEAT, 4));
            }},
            {"прогрей салон", (Check) () -> {
                assertEquals(32f, v(TEMP, 1));
                assertEquals(8, v(FAN, 5));
                assertEquals(3, v(SEAT, 4));
            }},
            {"охлади салон", (Check) () -> {
                assertEquals(17f, v(TEMP, 1));
                assertEquals(1, v(AC, 75));
                assertEquals(1, v(RECIRC, 0));
            }},
            {"открой все окна", (Check) () -> {
                for (int area : new int[]{16, 64, 256, 1024}) {
                    assertEquals(100, v(WINDOW, area));
                }
            }},
            {"закрой окно водителя", (Check) () -> {
                assertEquals(0, v(WINDOW, 16));
                assertEquals(100, v(WINDOW, 64));
            }},
            {"открой правое заднее окно на тридцать процентов", (Check) () -> {
                assertEquals(30, v(WINDOW, 1024));
                assertEquals(100, v(WINDOW, 256));
            }},
            {"открой багажник", (Check) () -> assertEquals(1, v(DOOR, 0x20000000))},
            {"закрой капот", (Check) () -> assertEquals(0, v(DOOR, 0x10000000))},
            {"режим спорт", (Check) () -> {
                assertEquals(570491139, v(DRIVE, 0));
                assertEquals(3, v(557850837, 0));
                ShadowCarPropertyManager.put(DRIVE, 0, 570491137);
            }},
            {"следующий режим езды", (Check) () -> assertEquals(570491138, v(DRIVE, 0))},
            {"рекуперация на максимум", (Check) () -> assertEquals(537003267, v(REGEN, 0))},
            {"громкость на пятьдесят процентов", (Check) () -> {
                assertEquals(half, audio.getStreamVolume(3));
                shown("Громкость: " + Math.round(half * 100f / max) + "%");
            }},
            {"сделай громче", (Check) () -> assertEquals(half + Math.round(max * 0.1f), audio.getStreamVolume(3))},
            {"выключи звук", (Check) () -> {
                assertEquals(0, audio.getStreamVolume(3));
                shown("Звук выключен");
            }},
            {"яркость на семьдесят процентов", (Check) () -> shown("Яркость: 70%")},
            {"ночной режим", (Check) () -> assertTrue(prefs().getBoolean("night_dim_active", false))},
            {"дневной режим", (Check) () -> assertTrue(!prefs().getBoolean("night_dim_active", true))},
            {"открой навигатор", (Check) () -> assertEquals("ru.yandex.yandexnavi", started().getComponent().getPackageName())},
            {"закрой музыку", (Check) () -> assertTrue(started().hasCategory("android.intent.category.HOME"))},
            {"который час", (Check) () -> assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                    .matches("Сейчас " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + " час(а|ов)? (ровно|\\d+ минут[аы]?)"))},
            {"какая погода", (Check) () -> shown("Сейчас -3, небольшой снег")},
            {"включи кондиционер и поставь температуру двадцать один градус", (Check) () -> {
                assertEquals(1, v(AC, 75));
                assertEquals(21f, v(TEMP, 1));
            }},
        };
        for (Object[] row : table) {
            String phrase = (String) row[0];
            try {
                say(phrase);
                ((Check) row[1]).run();
            } catch (AssertionError e) {
                throw new AssertionError(phrase + ": " + e.getMessage(), e);
            }
        }
    }

    android.content.SharedPreferences prefs() {
        return service.getSharedPreferences("elnotor_voice_prefs", 0);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void refusedWriteAndUnknownPhraseShowTheirMessages() throws Exception {
        ShadowCarPropertyManager.refuse(RECIRC);
        assertEquals("рециркуляция: VHAL не принял запись", say("включи рециркуляцию"));
        assertEquals("Команда не распознана", say("спой песню про море"));
    }

    @Test
    public void weatherFallsBackToCacheThenSaysUnavailable() throws Exception {
        OpenMeteoServer.start();
        say("какая погода");
        shown("Сейчас -3, небольшой снег");
        OpenMeteoServer.stop();
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        System.setProperty("elnotor.weather.forecast_url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort() + "/v1/forecast");
        say("какая погода");
        shown("Сейчас -3, небольшой снег (данные в кэше)");
        prefs().edit().remove("weather_cache_json").commit();
        assertEquals("погода недоступна: нет сети и кэша", say("какая погода"));
    }
}
