/*
 * Bridges Flutter platform calls to the Android side of a voice assistant. The method handler
 * reads and writes one shared preferences file, starts or stops the foreground voice service,
 * checks and opens permission screens, lists launcher apps and exposes a diagnostic log. Every
 * branch except the weather-city lookup replies before returning, and unknown or null method names
 * fall through to notImplemented. State is shared through those preferences, the static running
 * flag on the service class and the diagnostic extras map, which several branches read.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.elnotor.voice.MainActivity;
import com.elnotor.voice.voice.VoiceAssistantService;

import io.flutter.embedding.android.KeyboardManager;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One instance serves as key-event response handler, message reply and method-call handler. Each
 * callback casts the same delegate to the type it needs, so calling a callback whose type the
 * delegate does not have fails with a ClassCastException.
 */
public final class VoiceChannelHandler implements KeyEventChannel.EventResponseHandler, BasicMessageChannel.Reply, MethodChannel.MethodCallHandler {
    /**
     * Held untyped so the one field can carry whichever of the three callback targets this
     * instance was built for.
     */
    public final Object delegate;

    public VoiceChannelHandler(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * Passes the framework's handled flag straight to the key-event callback held as the delegate.
     */
    @Override // io.flutter.embedding.engine.systemchannels.KeyEventChannel.EventResponseHandler
    public final void onFrameworkResponse(boolean handled) {
        ((KeyboardManager.Responder.OnKeyEventHandledCallback) delegate).onKeyEventHandled(handled);
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Method calls need the delegate to be the main activity, which every branch below uses as
        // context, preference source and permission requester.
        MainActivity mainActivity = (MainActivity) this.delegate;
        String method = methodCall.method;
        // A null method name skips the switch and falls to notImplemented at the end, the same as
        // any unrecognised name.
        if (method != null) {
            switch (method) {
                case "startListening":
                    // The running flag is set right after the start request, before the service
                    // has confirmed anything.
                    mainActivity.startForegroundService(new Intent(mainActivity, VoiceAssistantService.class).setAction("com.elnotor.voice.voice.LISTEN"));
                    VoiceAssistantService.isRunning = true;
                    result.success(null);
                    return;
                case "toggleListening":
                    // Same as startListening but sends the toggle action instead; what toggling
                    // does is decided by the service's handling of that action.
                    mainActivity.startForegroundService(new Intent(mainActivity, VoiceAssistantService.class).setAction("com.elnotor.voice.voice.TOGGLE"));
                    VoiceAssistantService.isRunning = true;
                    result.success(null);
                    return;
                // Builds a flat snapshot for diagnostics from preferences, permission checks, the
                // power manager, the service's static flag and string values recorded in the
                // diagnostic extras map.
                case "getDiagStatus": {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("elnotor_voice_prefs", 0);
                    File logFile = DiagLog.getLogFile(mainActivity);
                    PowerManager powerManager = mainActivity.getSystemService(PowerManager.class);
                    boolean micGranted = PermissionUtils.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
                    // Extras may be absent before anything has been recorded. The map below then
                    // substitutes defaults: a question mark for service state and model readiness,
                    // idle for mode, and empty text for the error and last event.
                    String serviceState = (String) DiagLog.extras.get("service");
                    String mode = (String) DiagLog.extras.get("mode");
                    String modelReady = (String) DiagLog.extras.get("ready");
                    String initError = (String) DiagLog.extras.get("init_error");
                    String lastEvent = (String) DiagLog.extras.get("last_event");
                    // The wake screen gate is reported as a constant false. Log size falls back to
                    // zero when the log file does not exist, so a missing log reads as exists
                    // false and size 0, with the path still given.
                    result.success(MapHelpers.mapOf(new Pair("assistant_enabled", Boolean.valueOf(sharedPreferences.getBoolean("voice_assistant_enabled", true))), new Pair("wake_phrase_enabled", Boolean.valueOf(sharedPreferences.getBoolean("voice_wake_phrase_enabled", false))), new Pair("wake_screen_gate", Boolean.FALSE), new Pair("ignore_projection_gate", Boolean.valueOf(sharedPreferences.getBoolean("ignore_projection_gate", false))), new Pair("service_state", serviceState != null ? serviceState : "?"), new Pair("mode", mode != null ? mode : "idle"), new Pair("model_ready", modelReady != null ? modelReady : "?"), new Pair("init_error", initError != null ? initError : ""), new Pair("last_event", lastEvent != null ? lastEvent : ""), new Pair("mic_granted", Boolean.valueOf(micGranted)), new Pair("overlay", Boolean.valueOf(Settings.canDrawOverlays(mainActivity))), new Pair("screen_interactive", Boolean.valueOf(powerManager != null ? powerManager.isInteractive() : false)), new Pair("is_running", Boolean.valueOf(VoiceAssistantService.isRunning)), new Pair("log_exists", Boolean.valueOf(logFile.isFile())), new Pair("log_size", Long.valueOf(logFile.isFile() ? logFile.length() : 0L)), new Pair("log_path", logFile.getAbsolutePath())));
                    return;
                }
                case "getPrefs": {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("elnotor_voice_prefs", 0);
                    // Returns the stored settings with the same defaults used elsewhere: assistant
                    // on, wake phrase off, theme system. The wake screen gate is again a fixed
                    // false.
                    result.success(MapHelpers.mapOf(new Pair("voice_assistant_enabled", Boolean.valueOf(sharedPreferences.getBoolean("voice_assistant_enabled", true))), new Pair("voice_wake_phrase_enabled", Boolean.valueOf(sharedPreferences.getBoolean("voice_wake_phrase_enabled", false))), new Pair("wake_screen_gate", Boolean.FALSE), new Pair("ui_theme", sharedPreferences.getString("ui_theme", "system")), new Pair("is_running", Boolean.valueOf(VoiceAssistantService.isRunning))));
                    return;
                }
                case "setWakePhraseEnabled": {
                    Boolean enabledArg = (Boolean) methodCall.argument("enabled");
                    // A missing or null argument counts as false, which turns the wake phrase off.
                    boolean enabled = enabledArg != null ? enabledArg.booleanValue() : false;
                    // Turning the wake phrase on is refused while the assistant itself is off;
                    // turning it off is always accepted.
                    if (enabled && !mainActivity.getSharedPreferences("elnotor_voice_prefs", 0).getBoolean("voice_assistant_enabled", true)) {
                        result.error("disabled", "assistant disabled", null);
                        return;
                    }
                    mainActivity.getSharedPreferences("elnotor_voice_prefs", 0).edit().putBoolean("voice_wake_phrase_enabled", enabled).apply();
                    // Enabling also prompts for microphone and overlay access; disabling asks for
                    // nothing.
                    if (enabled) {
                        mainActivity.requestMic();
                        mainActivity.requestOverlay();
                    }
                    // Both paths start the wake service and then send the sync action to the voice
                    // service, whether the flag was just turned on or off.
                    PermissionUtils.startWakeService(mainActivity);
                    mainActivity.startForegroundService(new Intent(mainActivity, VoiceAssistantService.class).setAction("com.elnotor.voice.voice.SYNC_WAKE"));
                    VoiceAssistantService.isRunning = true;
                    result.success(null);
                    return;
                }
                // Accepted but has no effect: nothing is stored, matching the constant false
                // reported for this gate.
                case "setWakeScreenGate":
                    result.success(null);
                    return;
                case "setIgnoreProjectionGate": {
                    Boolean enabledArg = (Boolean) methodCall.argument("enabled");
                    // The diagnostic status and the self-test read this flag back. In the
                    // self-test, true makes the projection check pass even while a projection is
                    // connected.
                    mainActivity.getSharedPreferences("elnotor_voice_prefs", 0).edit().putBoolean("ignore_projection_gate", enabledArg != null ? enabledArg.booleanValue() : false).apply();
                    result.success(null);
                    return;
                }
                case "setAssistantEnabled": {
                    Boolean enabledArg = (Boolean) methodCall.argument("enabled");
                    boolean enabled = enabledArg != null ? enabledArg.booleanValue() : false;
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("elnotor_voice_prefs", 0);
                    sharedPreferences.edit().putBoolean("voice_assistant_enabled", enabled).apply();
                    // Disabling the assistant also clears the wake phrase flag, keeping the rule
                    // that the wake phrase is only on while the assistant is on.
                    if (!enabled) {
                        sharedPreferences.edit().putBoolean("voice_wake_phrase_enabled", false).apply();
                    }
                    if (enabled) {
                        mainActivity.requestMic();
                        mainActivity.requestOverlay();
                    }
                    // Unlike the wake phrase branch, this one sends no intent to the voice service
                    // and leaves the running flag unchanged.
                    if (enabled) {
                        PermissionUtils.startWakeService(mainActivity);
                    } else {
                        PermissionUtils.stopWakeService(mainActivity);
                    }
                    result.success(null);
                    return;
                }
                case "setAppMap": {
                    String slot = (String) methodCall.argument("slot");
                    if (slot == null) {
                        slot = "";
                    }
                    String packageArg = (String) methodCall.argument("package");
                    String packageName = packageArg != null ? packageArg : "";
                    // Only these six slots are accepted. For example, slot music with package p
                    // stores p under app_map_music, while a null slot becomes empty text and is
                    // rejected as unknown.
                    if (!Arrays.asList(new String[]{"nav", "music", "radio", "browser", "youtube", "player"}).contains(slot)) {
                        result.error("bad_slot", "unknown slot: ".concat(slot), null);
                        return;
                    }
                    // An empty or missing package is stored as empty text, which getAppMap returns
                    // unchanged, so it acts as clearing the slot.
                    mainActivity.getSharedPreferences("elnotor_voice_prefs", 0).edit().putString("app_map_" + slot, packageName).apply();
                    result.success(null);
                    return;
                }
                case "getAppMap": {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("elnotor_voice_prefs", 0);
                    String nav = sharedPreferences.getString("app_map_nav", "");
                    String music = sharedPreferences.getString("app_map_music", "");
                    String radio = sharedPreferences.getString("app_map_radio", "");
                    String browser = sharedPreferences.getString("app_map_browser", "");
                    String youtube = sharedPreferences.getString("app_map_youtube", "");
                    String player = sharedPreferences.getString("app_map_player", "");
                    // Each slot is returned even when unset, with empty text instead of null.
                    result.success(MapHelpers.mapOf(new Pair("nav", nav != null ? nav : ""), new Pair("music", music != null ? music : ""), new Pair("radio", radio != null ? radio : ""), new Pair("browser", browser != null ? browser : ""), new Pair("youtube", youtube != null ? youtube : ""), new Pair("player", player != null ? player : "")));
                    return;
                }
                case "setWeatherCity": {
                    String nameArg = (String) methodCall.argument("name");
                    String cityName = nameArg != null ? nameArg : "";
                    // Blank names are rejected at once; otherwise geocoding runs on a named
                    // background thread.
                    if (StringUtils.isBlank(cityName)) {
                        result.error("bad_city", "empty city name", null);
                        return;
                    } else {
                        // The result is handed to the runnable and this branch returns without
                        // replying, so the answer to the caller comes from that thread.
                        new Thread(new TaskRunnable(cityName, mainActivity, result, 2), "weather-geocode").start();
                        return;
                    }
                }
                case "getWeatherCity": {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("elnotor_voice_prefs", 0);
                    // Coordinates are kept as strings, and all three values default to empty text
                    // when no city has been saved.
                    String name = sharedPreferences.getString("weather_city_name", "");
                    String lat = sharedPreferences.getString("weather_city_lat", "");
                    String lon = sharedPreferences.getString("weather_city_lon", "");
                    result.success(MapHelpers.mapOf(new Pair("name", name != null ? name : ""), new Pair("lat", lat != null ? lat : ""), new Pair("lon", lon != null ? lon : "")));
                    return;
                }
                case "getInstalledApps": {
                    PackageManager packageManager = mainActivity.getPackageManager();
                    List installedApps;
                    try {
                        // Lists every activity that shows in the launcher, so a package with
                        // several launcher entries appears more than once before the
                        // de-duplication below.
                        List<ResolveInfo> launcherActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"), 0);
                        ArrayList apps = new ArrayList(IterableHelpers.sizeOrDefault(launcherActivities));
                        Iterator<ResolveInfo> iterator = launcherActivities.iterator();
                        while (iterator.hasNext()) {
                            ResolveInfo resolveInfo = iterator.next();
                            String packageName = resolveInfo.activityInfo.packageName;
                            CharSequence rawLabel = resolveInfo.loadLabel(packageManager);
                            String label;
                            // Falls back to the package name when the label cannot be loaded as
                            // text.
                            if (rawLabel == null || (label = rawLabel.toString()) == null) {
                                label = resolveInfo.activityInfo.packageName;
                            }
                            apps.add(MapHelpers.mapOf(new Pair("package", packageName), new Pair("label", label)));
                        }
                        // Keep only the first entry per package
                        HashSet seenPackages = new HashSet();
                        // HashSet.add returns false for a package already seen. With entries A, B,
                        // A, only the first A and B are kept, in their original order before
                        // sorting.
                        ArrayList uniqueApps = new ArrayList();
                        Iterator appIterator = apps.iterator();
                        while (appIterator.hasNext()) {
                            Object app = appIterator.next();
                            if (seenPackages.add((String) ((Map) app).get("package"))) {
                                uniqueApps.add(app);
                            }
                        }
                        // Sorted with the project comparator. Any failure while querying,
                        // labelling or sorting yields an empty list rather than an error reply.
                        installedApps = IterableHelpers.sortedWith(uniqueApps, new MergedComparator(1));
                    } catch (Throwable ignored) {
                        installedApps = Collections.EMPTY_LIST;
                    }
                    result.success(installedApps);
                    return;
                }
                case "getPermissionStatus": {
                    Context applicationContext = mainActivity.getApplicationContext();
                    boolean micGranted = PermissionUtils.checkSelfPermission(applicationContext, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
                    // Permanently denied is inferred when the permission is not granted and no
                    // rationale should be shown.
                    boolean micPermanentlyDenied = !micGranted && !PermissionUtils.shouldShowRationale(mainActivity, "android.permission.RECORD_AUDIO");
                    result.success(MapHelpers.mapOf(new Pair("mic", Boolean.valueOf(micGranted)), new Pair("overlay", Boolean.valueOf(Settings.canDrawOverlays(applicationContext))), new Pair("micPermanentlyDenied", Boolean.valueOf(micPermanentlyDenied))));
                    return;
                }
                case "hasMicPermission":
                    result.success(Boolean.valueOf(PermissionUtils.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED));
                    return;
                case "hasOverlayPermission":
                    result.success(Boolean.valueOf(Settings.canDrawOverlays(mainActivity)));
                    return;
                case "requestMic":
                    mainActivity.requestMic();
                    result.success(null);
                    return;
                case "requestOverlay":
                    mainActivity.requestOverlay();
                    result.success(null);
                    return;
                case "openAppDetails": {
                    boolean opened = false;
                    try {
                        // Opens the system details page for this app; true is returned only when
                        // startActivity did not throw.
                        mainActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mainActivity.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        opened = true;
                    } catch (Throwable ignored) {
                    }
                    result.success(Boolean.valueOf(opened));
                    return;
                }
                case "openPermission": {
                    String keyArg = (String) methodCall.argument("key");
                    String key = keyArg != null ? keyArg : "";
                    // Uses the monotonic elapsed clock, so wall-clock changes cannot affect the
                    // two-second window.
                    long now = SystemClock.elapsedRealtime();
                    // Ignore a repeated request for the same key within two seconds
                    if (key.equals(mainActivity.lastPermissionKey) && now - mainActivity.lastPermissionRequestAt < 2000) {
                        result.success(Boolean.TRUE);
                        return;
                    }
                    // The key and time are recorded before any screen is opened, so a failed
                    // attempt still suppresses a repeat of the same key, and a different key
                    // starts a new window. Example: mic at 10000 ms, then mic at 11500 ms returns
                    // true without acting, while mic at 12100 ms proceeds.
                    mainActivity.lastPermissionKey = key;
                    mainActivity.lastPermissionRequestAt = now;
                    boolean opened = false;
                    try {
                        // Switches on the hash of the key and confirms each case with equals. An
                        // unknown key matches nothing and leaves the reply false.
                        switch (key.hashCode()) {
                            case -1091287984:
                                // Counts as opened if overlay access is already granted. Otherwise
                                // it tries the overlay settings screen and then the app details
                                // screen, stopping at the first that succeeds.
                                if (key.equals("overlay") && (Settings.canDrawOverlays(mainActivity) || PermissionUtils.openOverlaySettings(mainActivity) || PermissionUtils.openAppDetails(mainActivity))) {
                                    opened = true;
                                    break;
                                }
                                break;
                            case 108103:
                                if (key.equals("mic")) {
                                    // Requests the microphone only when not yet granted, with
                                    // request code 1001, and reports true either way; the dialog's
                                    // answer is not awaited here.
                                    if (PermissionUtils.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                                        PermissionUtils.requestPermissions(mainActivity, new String[]{"android.permission.RECORD_AUDIO"}, 1001);
                                    }
                                    opened = true;
                                    break;
                                }
                                break;
                            case 304243236:
                                if (key.equals("app_details")) {
                                    opened = PermissionUtils.openAppDetails(mainActivity);
                                    break;
                                }
                                break;
                        }
                    } catch (Throwable error) {
                        // Any exception is logged with the key and turns the reply into false
                        // instead of an error.
                        Log.w("PermissionGate", "open(" + key + ") failed", error);
                        opened = false;
                    }
                    result.success(Boolean.valueOf(opened));
                    return;
                }
                case "getDiagTail": {
                    Integer linesArg = (Integer) methodCall.argument("lines");
                    // Defaults to the last 60 lines when no count is passed.
                    int lineCount = linesArg != null ? linesArg.intValue() : 60;
                    String tail;
                    try {
                        File logFile = DiagLog.getLogFile(mainActivity);
                        // Reads the whole log and keeps its last lines joined by newlines. A
                        // missing file or any read failure gives empty text.
                        tail = logFile.isFile() ? IterableHelpers.joinToString(IterableHelpers.takeLast(lineCount, IoHelpers.readLines(logFile)), "\n", null, null, null, 62) : "";
                    } catch (Throwable ignored) {
                        tail = "";
                    }
                    result.success(tail);
                    return;
                }
                case "exportDiagLog": {
                    File logFile = DiagLog.getLogFile(mainActivity);
                    // A missing log is reported as ok false with a fixed message instead of
                    // starting a share.
                    if (!logFile.isFile()) {
                        result.success(MapHelpers.mapOf(new Pair("ok", Boolean.FALSE), new Pair("error", "журнал пуст")));
                        return;
                    }
                    Map exportResult;
                    try {
                        // The file is exposed through a content URI from the FileProvider whose
                        // authority is the package name plus .diag, and the read grant flag lets
                        // the receiving app open it.
                        Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".diag", logFile);
                        Intent sendIntent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.STREAM", uri).putExtra("android.intent.extra.SUBJECT", "ElnoTor Voice — диагностический журнал").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Success means the chooser was started, not that the log was sent. The
                        // path is included in both the success and failure maps.
                        mainActivity.startActivity(Intent.createChooser(sendIntent, "Отправить журнал").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        exportResult = MapHelpers.mapOf(new Pair("ok", Boolean.TRUE), new Pair("path", logFile.getAbsolutePath()));
                    } catch (Throwable error) {
                        String message = error.getMessage();
                        // Uses the exception's message, or its string form when the message is
                        // null.
                        exportResult = MapHelpers.mapOf(new Pair("ok", Boolean.FALSE), new Pair("error", message != null ? message : error.toString()), new Pair("path", logFile.getAbsolutePath()));
                    }
                    result.success(exportResult);
                    return;
                }
                case "setUiTheme": {
                    String modeArg = (String) methodCall.argument("mode");
                    // Stores the mode as given without checking it; a missing mode stores system.
                    mainActivity.getSharedPreferences("elnotor_voice_prefs", 0).edit().putString("ui_theme", modeArg != null ? modeArg : "system").apply();
                    result.success(null);
                    return;
                }
                case "diagSelfTest": {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("elnotor_voice_prefs", 0);
                    // Each check is appended as one entry with a title, pass flag and hint. The
                    // order is fixed: assistant, microphone, overlay, projection gate, service,
                    // speech model.
                    ArrayList checks = new ArrayList();
                    boolean assistantEnabled = sharedPreferences.getBoolean("voice_assistant_enabled", true);
                    MainActivity.addStatusEntry(checks, "Помощник включён", assistantEnabled, assistantEnabled ? "" : "Включите тумблер на странице «Помощник»");
                    boolean hasMic = PermissionUtils.checkSelfPermission(mainActivity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
                    MainActivity.addStatusEntry(checks, "Доступ к микрофону", hasMic, hasMic ? "" : "Разрешите микрофон в настройках приложения");
                    boolean canDrawOverlays = Settings.canDrawOverlays(mainActivity);
                    MainActivity.addStatusEntry(checks, "Показ поверх окон", canDrawOverlays, canDrawOverlays ? "" : "Разрешите «поверх других окон» — иначе не видно плашку «Слушаю»");
                    boolean ignoreProjectionGate = sharedPreferences.getBoolean("ignore_projection_gate", false);
                    boolean isProjectionConnected = ProjectionGate.isProjectionConnected(mainActivity);
                    // The projection check passes when no projection is connected or the ignore
                    // flag is set. Its hint reports the ignore flag first, then whether a
                    // connection blocks start.
                    MainActivity.addStatusEntry(checks, "Гейт CarPlay/Android Auto", !isProjectionConnected || ignoreProjectionGate, ignoreProjectionGate ? "отключён диагностическим тумблером" : isProjectionConnected ? "считает проекцию активной и блокирует запуск — проверьте тумблер ниже" : "проекция не активна");
                    boolean serviceRunning = VoiceAssistantService.isRunning;
                    MainActivity.addStatusEntry(checks, "Сервис запущен", serviceRunning, serviceRunning ? "" : "Откройте приложение или перезапустите ГУ");
                    // Model readiness needs the extras value to equal the string true; a missing
                    // value counts as not ready.
                    boolean modelReady = Objects.equals(DiagLog.extras.get("ready"), "true");
                    String modelHint = (String) DiagLog.extras.get("init_error");
                    // A recorded init error becomes the hint even when the model reports ready.
                    // Without one, the hint is empty when ready and a waiting message otherwise.
                    if (modelHint == null) {
                        modelHint = modelReady ? "" : "ожидание инициализации";
                    }
                    MainActivity.addStatusEntry(checks, "Модель речи загружена", modelReady, modelHint);
                    result.success(checks);
                    return;
                }
                default:
                    break;
            }
        }
        // Reached for a null method name or any name not handled above.
        result.notImplemented();
    }

    /**
     * Forwards the reply message to the static KeyEventChannel.a, with the delegate cast to an
     * event response handler.
     */
    @Override // io.flutter.plugin.common.BasicMessageChannel.Reply
    public final void reply(Object message) {
        KeyEventChannel.a((KeyEventChannel.EventResponseHandler) delegate, message);
    }
}
