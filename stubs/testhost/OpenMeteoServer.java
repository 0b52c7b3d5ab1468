// Test host: a stand-in for the Open-Meteo geocoding and forecast APIs (not the real service) on a loopback port,
// answering from stubs/testhost/open-meteo.json; start() points the app's two weather addresses at it.
package testhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenMeteoServer {
    private static HttpServer server;
    private static JSONArray cities;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        File data = new File(System.getProperty("basedir", "."), "stubs/testhost/open-meteo.json");
        try {
            cities = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONArray("cities");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/search", ex -> answer(ex, true));
        server.createContext("/v1/forecast", ex -> answer(ex, false));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("elnotor.weather.forecast_url", base + "/v1/forecast");
        System.setProperty("elnotor.weather.geocoding_url", base + "/v1/search");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("elnotor.weather.forecast_url");
        System.clearProperty("elnotor.weather.geocoding_url");
    }

    private static void answer(HttpExchange ex, boolean search) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int code = 200;
        String body;
        try {
            body = (search ? search(q) : forecast(q)).toString();
        } catch (RuntimeException | JSONException e) {
            code = 400;
            body = "{\"error\":true,\"reason\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Cities whose name starts with the query (case ignored), at most `count` (default 10); none -> no "results".
    private static JSONObject search(Map<String, String> q) throws JSONException {
        // Prefix match only, whereas the real geocoder also matches fuzzily and by names in other
        // languages.
        String name = q.get("name").trim().toLowerCase(Locale.ROOT);
        int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 10;
        JSONArray results = new JSONArray();
        for (int i = 0; i < cities.length() && results.length() < count; i++) {
            JSONObject c = cities.getJSONObject(i);
            if (!name.isEmpty() && c.getString("name").toLowerCase(Locale.ROOT).startsWith(name)) {
                JSONObject r = new JSONObject(c.toString());
                r.remove("current_weather");
                results.put(r);
            }
        }
        JSONObject out = new JSONObject().put("generationtime_ms", 0.1);
        return results.length() == 0 ? out : out.put("results", results);
    }

    // The weather of the city nearest to the given point.
    private static JSONObject forecast(Map<String, String> q) throws JSONException {
        double lat = Double.parseDouble(q.get("latitude"));
        double lon = Double.parseDouble(q.get("longitude"));
        JSONObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            double d = Math.hypot(c.getDouble("latitude") - lat, c.getDouble("longitude") - lon);
            if (d < bestDist) {
                best = c;
                bestDist = d;
            }
        }
        // Echoes the query point, whereas Open-Meteo answers with the coordinates of the grid cell
        // it used.
        JSONObject out = new JSONObject().put("latitude", lat).put("longitude", lon);
        if ("true".equals(q.get("current_weather"))) {
            out.put("current_weather", new JSONObject(best.getJSONObject("current_weather").toString()));
        }
        return out;
    }
}
