/*
 * Independent static helpers for name truncation, forwarding a coroutine error to the thread's
 * handler, granting permissions through a root shell, and a city lookup over HTTP. The volatile
 * timestamp is the only state kept.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppUtils {
    // Time (ms) the key-server keep-alive thread last started.
    public static volatile long lastKeepAliveStart;

    public static String truncateTo127(String name) {
        // Example: a 200-character name returns its first 127 characters; shorter names come back
        // as they are.
        return name.length() <= 127 ? name : name.substring(0, 127);
    }

    public static void handleCoroutineException(Object context, Throwable error) {
        // The context is unused; the error goes straight to the current thread's uncaught
        // exception handler, as if the thread had thrown it.
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }

    // Grants the app's runtime, car and overlay permissions through a root shell, where one exists.
    public static void grantPermissionsViaRoot(Context context) {
        String pkg = context.getPackageName();
        // Commands are chained with ";" and stderr is discarded, so each grant runs even if an
        // earlier one fails, and the trailing echo marks the end of the script.
        StringBuilder cmd = new StringBuilder("appops set " + pkg + " SYSTEM_ALERT_WINDOW allow 2>/dev/null");
        for (String permission : new String[]{"android.permission.RECORD_AUDIO", "android.permission.POST_NOTIFICATIONS",
                "android.car.permission.CAR_HVAC", "android.car.permission.CAR_INFO", "android.car.permission.CAR_VENDOR_EXTENSION"}) {
            cmd.append("; pm grant ").append(pkg).append(' ').append(permission).append(" 2>/dev/null");
        }
        ShellRoot.runPreferSu(5000L, cmd.append("; echo GRANT_DONE").toString());
        Log.i("VoiceAssistant", "root permission grant tried for " + pkg);
    }

    /**
     * Open-Meteo geocoding of a city name: the first result, or null when there is none. Network
     * and parse errors are thrown.
     */
    public static WeatherCity findCity(String name) throws Exception {
        // A system property can replace the base address; the name is trimmed and URL-encoded, and
        // only one Russian-language result is requested.
        String url = System.getProperty("elnotor.weather.geocoding_url", "https://geocoding-api.open-meteo.com/v1/search")
                + "?name=" + URLEncoder.encode(name.trim(), "UTF-8") + "&count=1&language=ru&format=json";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String body;
        try {
            // Both timeouts are 5 s, and an HTTP error status makes getInputStream below throw;
            // finally still disconnects.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
        JSONArray results = new JSONObject(body).optJSONArray("results");
        if (results == null || results.length() == 0) {
            return null;
        }
        JSONObject city = results.getJSONObject(0);
        // The city name falls back to the query; missing coordinates make getDouble throw, and
        // 55.75 becomes the string "55.75".
        return new WeatherCity(city.optString("name", name), String.valueOf(city.getDouble("latitude")), String.valueOf(city.getDouble("longitude")));
    }
}
