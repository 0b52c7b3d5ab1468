/*
 * Carries out parsed voice commands on the head unit: executeCommand dispatches on the command's
 * intent string to climate, window, trunk, drive, volume, brightness, app, time and weather
 * handlers and returns whether the action took effect. Vehicle writes go through
 * HvacController.execute with small action objects; a null result is reported as an unavailable
 * car service and a false result as a rejected write. Failures leave a Russian message in the
 * shared static lastError. Successes may persist state in the elnotor_voice_prefs or
 * drive_regen_prefs preference files, show overlay text or speak through the service. Wording is
 * matched with regular expressions, and getAmount, percentToLevel and shouldTurnOn turn the
 * command's action, value and unit into levels and on/off flags.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.util.Log;

import com.elnotor.voice.voice.VoiceAssistantService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class VoiceCommandExecutor {
    /**
     * Last failure message, written by handlers just before they return false so the caller can
     * report why. It is volatile so a value written on one thread is visible on another. Handlers
     * overwrite it freely, except setClimateError, which only fills it when it is still empty.
     */
    public static volatile String lastError;

    /**
     * Off wording for shouldTurnOn: when the action is neither set nor unset, a match anywhere in
     * the text means switch off. The ac, glass heat and climate boost handlers use it.
     */
    public static final PatternHolder powerOffPattern = new PatternHolder("выкл|откл|убери|выруб|отруб|останов|заглуш|погас|прекрат");

    /**
     * Variant of the off wording used by the recirculation handler: it drops the last word of the
     * plain set and adds outside-air wording, so asking for fresh or outside air switches
     * recirculation off.
     */
    public static final PatternHolder powerOffExtendedPattern = new PatternHolder("выкл|откл|убери|выруб|отруб|останов|заглуш|погас|открой\\s*забор|свеж|наруж|снаружи");

    /**
     * Close wording for window_control: when neither a value nor a set/unset action decides, a
     * match gives window position 0 and no match gives 100.
     */
    public static final PatternHolder closeOrRaisePattern = new PatternHolder("закр|подн");

    /**
     * Picks the app group named in the text and returns a Pair of the slot key (used for the
     * app_map_<slot> preference) and the ordered candidate package list. Groups are tested in a
     * fixed order and the first match wins; for example text with both the music and the video
     * wording yields the music slot. The lookahead stops the video wording from matching inside
     * the longer word видеорегистратор. Returns null when no group matches.
     */
    public static Pair findAppGroup(String text) {
        Pattern navWords = Pattern.compile("навигатор|навигаци|нави|карт[ауы]|маршрут");
        if (navWords.matcher(text).find()) {
            return new Pair("nav", Arrays.asList("ru.yandex.yandexnavi", "ru.yandex.maps", "com.autonavi.minimap"));
        }
        Pattern musicWords = Pattern.compile("музык");
        if (musicWords.matcher(text).find()) {
            return new Pair("music", Arrays.asList("ru.yandex.music", "com.spotify.music", "app.revanced.android.apps.youtube.music", "com.google.android.apps.youtube.music"));
        }
        Pattern radioWords = Pattern.compile("радио");
        if (radioWords.matcher(text).find()) {
            return new Pair("radio", Arrays.asList("com.alnovia.auto.localmusic.radio", "com.geely.radio"));
        }
        Pattern browserWords = Pattern.compile("браузер|firefox|файрфокс|яндекс\\s*лайт");
        if (browserWords.matcher(text).find()) {
            return new Pair("browser", Arrays.asList("org.mozilla.firefox", "com.yandex.browser.lite"));
        }
        Pattern playerWords = Pattern.compile("плеер|фильм|кино|медиаплеер|видео(?!регистратор)");
        if (playerWords.matcher(text).find()) {
            return new Pair("player", Arrays.asList("org.videolan.vlc", "is.xyz.mpv"));
        }
        Pattern youtubeWords = Pattern.compile("ютуб|youtube|смарттьюб|smarttube|revanced|ревансед");
        if (youtubeWords.matcher(text).find()) {
            return new Pair("youtube", Arrays.asList("app.revanced.android.youtube", "org.smarttube.stable", "com.google.android.youtube"));
        }
        return null;
    }

    /**
     * Keeps an earlier, more specific message: only an empty lastError gets the generic
     * car-service text, so it is the fallback used when HvacController.execute returns null.
     */
    public static void setClimateError() {
        if (lastError == null) {
            lastError = "климат: car-сервис недоступен";
        }
    }

    /**
     * Opens or closes an app named in the text and returns whether an activity was started (or the
     * app stopped). Open path: a user mapping from preferences is tried first, then a built-in
     * chain of installed-package checks per group. Close path: the first installed package of the
     * group is force-stopped through the root shell and the home screen is shown. Errors land in
     * lastError; launch failures from startActivity return false without a message.
     */
    public static boolean openApp(VoiceAssistantService service, VoiceCommand voiceCommand) {
        String text = voiceCommand.text;
        // An unset action or any close wording sends control to the close path after this block;
        // every other action with no close wording opens.
        if (!Objects.equals(voiceCommand.action, "unset")) {
            Pattern closeWords = Pattern.compile("выйди|выйти|закрой|закрыть|сверни|свернуть|убери|выключи|выруб|отключ|покинь|стоп");
            if (!closeWords.matcher(text).find()) {
                SharedPreferences sharedPreferences = service.getApplicationContext().getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE);
                Pair appGroup = findAppGroup(text);
                String slot = appGroup != null ? (String) appGroup.first : null;
                if (slot != null) {
                    // A user-chosen package for this slot, stored under app_map_<slot>; blank
                    // values are treated as no mapping.
                    String custom = sharedPreferences.getString("app_map_" + slot, null);
                    if (custom == null || StringUtils.isBlank(custom)) {
                        custom = null;
                    }
                    // A mapped but missing package records an error yet does not stop the built-in
                    // chain below, which may still succeed and return true with lastError left
                    // set.
                    if (custom != null && !isPackageInstalled(service, custom)) {
                        lastError = "назначенное приложение не установлено: " + custom;
                    }
                    if (custom != null && isPackageInstalled(service, custom)) {
                        Intent customIntent = getLaunchIntent(service, custom);
                        // A mapped package without a launcher intent also falls through to the
                        // built-in chain rather than failing.
                        if (customIntent != null) {
                            Log.i("VoiceCmdExec", "open_app slot=" + slot + " -> custom " + custom);
                            try {
                                service.startActivity(customIntent);
                                return true;
                            } catch (Throwable ignored) {
                                return false;
                            }
                        }
                    }
                }
                Intent launchIntent;
                // The built-in chain tests groups in its own order (navigation, player, settings,
                // music, radio, browser, YouTube), not findAppGroup's. Text holding both video and
                // music wording therefore gets the music slot mapping above but the player here.
                if (Pattern.compile("навигатор|навигаци|нави|карт[ауы]|маршрут").matcher(text).find()) {
                    if (!isPackageInstalled(service, "ru.yandex.yandexnavi")) {
                        lastError = "Яндекс Навигатор не установлен — назначь навигатор на странице «Приложения»";
                        return false;
                    }
                    launchIntent = getLaunchIntent(service, "ru.yandex.yandexnavi");
                    if (launchIntent == null) {
                        // Without a launcher intent the navigation app is started by an explicit
                        // component name.
                        launchIntent = new Intent().setClassName("ru.yandex.yandexnavi", "ru.yandex.yandexnavi.core.NavigatorActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else if (Pattern.compile("плеер|фильм|кино|медиаплеер|видео(?!регистратор)").matcher(text).find()) {
                    String player = null;
                    // First installed player in list order wins; later entries are only used when
                    // earlier ones are absent.
                    for (Object candidate : Arrays.asList("org.videolan.vlc", "is.xyz.mpv")) {
                        if (isPackageInstalled(service, (String) candidate)) {
                            player = (String) candidate;
                            break;
                        }
                    }
                    if (player == null) {
                        lastError = "видеоплеер не установлен — назначь плеер на странице «Приложения»";
                        return false;
                    }
                    launchIntent = getLaunchIntent(service, player);
                    if (launchIntent == null) {
                        lastError = "не удалось запустить плеер";
                        return false;
                    }
                } else if (Pattern.compile("параметр|настройк").matcher(text).find()) {
                    // Settings has no app group, so it is never subject to a user mapping and
                    // always opens the system settings screen.
                    launchIntent = new Intent("android.settings.SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (Pattern.compile("музык").matcher(text).find()) {
                    // Music prefers the app that owns the most relevant active media session,
                    // falling back to the last remembered one and then to the first installed
                    // candidate.
                    List musicPackages = Arrays.asList("ru.yandex.music", "com.spotify.music", "app.revanced.android.apps.youtube.music", "com.google.android.apps.youtube.music");
                    SharedPreferences musicPrefs = service.getApplicationContext().getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE);
                    // Remember the music app of the currently active media session.
                    try {
                        Object systemService = service.getSystemService("media_session");
                        MediaSessionManager mediaSessionManager = systemService instanceof MediaSessionManager ? (MediaSessionManager) systemService : null;
                        if (mediaSessionManager != null) {
                            // Passing a null listener component means the platform may refuse
                            // access; any such failure is swallowed, and the previously stored
                            // package is used.
                            List<MediaController> activeSessions = mediaSessionManager.getActiveSessions(null);
                            ArrayList matching = new ArrayList();
                            for (MediaController controller : activeSessions) {
                                if (musicPackages.contains(controller.getPackageName())) {
                                    matching.add(controller);
                                }
                            }
                            // Only sessions from known music packages are kept; after sorting with
                            // MergedComparator(0) the first one is remembered as
                            // last_music_package.
                            List sorted = IterableHelpers.sortedWith(matching, new MergedComparator(0));
                            MediaController mediaController = (MediaController) (sorted.isEmpty() ? null : sorted.get(0));
                            String packageName = mediaController != null ? mediaController.getPackageName() : null;
                            if (packageName != null) {
                                musicPrefs.edit().putString("last_music_package", packageName).apply();
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                    String musicPackage = musicPrefs.getString("last_music_package", null);
                    if (musicPackage == null || StringUtils.isBlank(musicPackage)) {
                        musicPackage = null;
                    }
                    // The remembered package must be non-blank, still in the known list and
                    // installed; otherwise the list is scanned and its first installed entry is
                    // used.
                    if (musicPackage == null || !musicPackages.contains(musicPackage) || !isPackageInstalled(service, musicPackage)) {
                        musicPackage = null;
                        for (Object candidate : musicPackages) {
                            if (isPackageInstalled(service, (String) candidate)) {
                                musicPackage = (String) candidate;
                                break;
                            }
                        }
                    }
                    if (musicPackage == null) {
                        lastError = "плеер не установлен — назначь музыку на странице «Приложения»";
                        return false;
                    }
                    launchIntent = getLaunchIntent(service, musicPackage);
                    if (launchIntent == null) {
                        lastError = "не удалось запустить плеер";
                        return false;
                    }
                } else if (Pattern.compile("радио").matcher(text).find()) {
                    // Radio proceeds if either radio package is installed.
                    if (!isPackageInstalled(service, "com.alnovia.auto.localmusic.radio") && !isPackageInstalled(service, "com.geely.radio")) {
                        lastError = "приложение радио не установлено — назначь его на странице «Приложения»";
                        return false;
                    }
                    launchIntent = getLaunchIntent(service, "com.alnovia.auto.localmusic.radio");
                    if (launchIntent == null) {
                        // When the first radio package has no launcher intent (including when it
                        // is not installed) the second is started by explicit component.
                        launchIntent = new Intent().setClassName("com.geely.radio", "com.geely.radio.MainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else if (Pattern.compile("браузер|firefox|файрфокс|яндекс\\s*лайт").matcher(text).find()) {
                    String browser = null;
                    for (Object candidate : Arrays.asList("org.mozilla.firefox", "com.yandex.browser.lite")) {
                        if (isPackageInstalled(service, (String) candidate)) {
                            browser = (String) candidate;
                            break;
                        }
                    }
                    if (browser == null) {
                        lastError = "браузер не установлен — назначь браузер на странице «Приложения»";
                        return false;
                    }
                    launchIntent = getLaunchIntent(service, browser);
                    if (launchIntent == null) {
                        lastError = "не удалось запустить браузер";
                        return false;
                    }
                } else {
                    Pattern youtubeWords = Pattern.compile("ютуб|youtube|смарттьюб|smarttube|revanced|ревансед");
                    // Text that names no known group ends here with false and no lastError
                    // message.
                    if (!youtubeWords.matcher(text).find()) {
                        return false;
                    }
                    String youtube = null;
                    for (Object candidate : Arrays.asList("app.revanced.android.youtube", "org.smarttube.stable", "com.google.android.youtube")) {
                        if (isPackageInstalled(service, (String) candidate)) {
                            youtube = (String) candidate;
                            break;
                        }
                    }
                    if (youtube == null) {
                        lastError = "YouTube-плеер не установлен — назначь ютуб на странице «Приложения»";
                        return false;
                    }
                    launchIntent = getLaunchIntent(service, youtube);
                    if (launchIntent == null) {
                        lastError = "не удалось запустить YouTube-плеер";
                        return false;
                    }
                }
                // Every built-in intent, including the settings one, gets the launcher category
                // and the new-task flag, which a service needs to start an activity.
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    service.startActivity(launchIntent);
                    return true;
                } catch (Throwable ignored) {
                    return false;
                }
            }
        }
        // Close path: the candidate list is the user mapping for the slot (if non-blank) followed
        // by the group's built-in packages.
        Pair appGroup = findAppGroup(voiceCommand.text);
        SharedPreferences sharedPreferences = service.getApplicationContext().getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE);
        ArrayList candidates = new ArrayList();
        if (appGroup != null) {
            String custom = sharedPreferences.getString("app_map_" + appGroup.first, null);
            if (custom != null) {
                if (StringUtils.isBlank(custom)) {
                    custom = null;
                }
                if (custom != null) {
                    candidates.add(custom);
                }
            }
            candidates.addAll((Collection) appGroup.second);
        }
        if (!candidates.isEmpty()) {
            // The outer loop only checks that some candidate is installed; the inner loop rescans
            // from the start, so target is always the first installed candidate, a user mapping
            // ahead of built-ins.
            for (Object candidate : candidates) {
                if (isPackageInstalled(service, (String) candidate)) {
                    String target = null;
                    for (Object other : candidates) {
                        if (isPackageInstalled(service, (String) other)) {
                            target = (String) other;
                            break;
                        }
                    }
                    Log.i("VoiceCmdExec", "close_app -> " + target);
                    // The echo runs only if force-stop exits successfully because of the &&, so
                    // the marker in the shell output signals success; the shell call is given 8000
                    // ms. Both outcomes go to the home screen, but only a confirmed stop returns
                    // true unconditionally.
                    if (ShellRoot.containsMarker(ShellRoot.runPreferSu(8000L, "am force-stop '" + target + "' && echo STOP_OK"), "STOP_OK")) {
                        goHome(service, "force-stop ok");
                        return true;
                    }
                    return goHome(service, "force-stop недоступен");
                }
            }
        }
        // Reached when no group matched or no candidate is installed; the result is just whether
        // the home screen could be shown.
        return goHome(service, "не распознал приложение — на рабочий стол");
    }

    /**
     * Maps wording to regen level 1..3, or steps the current level. The chosen level indexes
     * regenLevelValues, so it must lie in 1..regenLevelValues.length.
     */
    public static boolean setRegenLevel(VoiceAssistantService service, VoiceCommand voiceCommand) {
        Integer namedLevel;
        // Named levels are tested first, so сильнее contains сильн and selects level 3, and слабее
        // selects level 1; only больше and меньше (or an increase/decrease action) reach the
        // stepping branches.
        if (Pattern.compile("сильн|макс|высок|high").matcher(voiceCommand.text).find()) {
            namedLevel = 3;
        } else if (Pattern.compile("слаб|мин|низк|low").matcher(voiceCommand.text).find()) {
            namedLevel = 1;
        } else if (Pattern.compile("средн|mid|нормал").matcher(voiceCommand.text).find()) {
            namedLevel = 2;
        } else {
            namedLevel = null;
        }
        int level;
        if (namedLevel != null) {
            level = namedLevel;
        } else if (Objects.equals(voiceCommand.action, "increase") || Pattern.compile("сильнее|больше").matcher(voiceCommand.text).find()) {
            // Stepping asks HvacController for the level one above or below the current one; null
            // means the car service gave no answer and the method returns false without a message.
            Integer stepped = (Integer) HvacController.execute(service, new DriveRegenAction(1, 1));
            if (stepped == null) {
                return false;
            }
            level = stepped;
        } else if (Objects.equals(voiceCommand.action, "decrease") || Pattern.compile("слабее|меньше").matcher(voiceCommand.text).find()) {
            Integer stepped = (Integer) HvacController.execute(service, new DriveRegenAction(-1, 1));
            if (stepped == null) {
                return false;
            }
            level = stepped;
        } else {
            return false;
        }
        // The level is 1-based, so level 2 reads regenLevelValues[1]; that raw value is what gets
        // written and remembered.
        int regenValue = HvacController.regenLevelValues[level - 1];
        Boolean result = (Boolean) HvacController.execute(service, new DriveRegenAction(regenValue, 2));
        boolean ok = result != null ? result.booleanValue() : false;
        if (ok) {
            // commit writes synchronously, so the saved value is on disk before the broadcast
            // below tells listeners to refresh.
            service.getApplicationContext().getSharedPreferences("drive_regen_prefs", Context.MODE_PRIVATE).edit().putInt("saved_regen", regenValue).commit();
            Log.i("DriveRegenMemory", "rememberRegen=" + regenValue);
        }
        // The refresh broadcast is sent whether or not the write succeeded, letting listeners show
        // the actual state.
        service.sendBroadcast(new Intent("UPDATE_DRIVE_REGEN_MODES"));
        Log.i("VoiceCmdExec", "regen_level -> " + regenValue + " ok=" + ok);
        if (!ok) {
            lastError = "рекуперация: VHAL не принял запись";
        }
        return ok;
    }

    /**
     * Sets the media stream volume from the command and returns true only once the stream reports
     * the target level. The call blocks: each attempt sleeps at least 350 ms, and a confirmed
     * level waits a further 700 ms to catch a revert. Up to four attempts are made, each falling
     * back to a root shell command when the platform call did not stick. Audio focus is held for
     * the duration and released in the finally block.
     */
    public static boolean adjustVolume(VoiceAssistantService service, VoiceCommand voiceCommand) throws InterruptedException {
        AudioManager audioManager;
        try {
            audioManager = service.getSystemService(AudioManager.class);
        } catch (Throwable ignored) {
            audioManager = null;
        }
        if (audioManager == null) {
            lastError = "громкость: аудиосервис недоступен";
            return false;
        }
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A non-positive maximum would make every percentage computation meaningless, so the
        // command is refused.
        if (streamMaxVolume <= 0) {
            lastError = "громкость: поток мультимедиа недоступен";
            return false;
        }
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SharedPreferences sharedPreferences = service.getApplicationContext().getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE);
        String text = voiceCommand.text;
        int level = 0;
        // An unset action or mute wording leaves level at 0, which mutes the stream.
        if (!Objects.equals(voiceCommand.action, "unset")) {
            Pattern muteWords = Pattern.compile("без\\s*звука|заглуш|тишин");
            if (!muteWords.matcher(text).find()) {
                if (Objects.equals(voiceCommand.action, "increase")) {
                    Integer amount = getAmount(voiceCommand);
                    // Relative changes default to 10 percent of the range; with a maximum of 30
                    // and a current level of 12, an increase without a value gives
                    // percentToLevel(30, 10) = 3, so level 15.
                    level = percentToLevel(streamMaxVolume, amount != null ? amount.intValue() : 10) + streamVolume;
                } else if (Objects.equals(voiceCommand.action, "decrease")) {
                    Integer amount = getAmount(voiceCommand);
                    level = streamVolume - percentToLevel(streamMaxVolume, amount != null ? amount.intValue() : 10);
                } else {
                    Integer amount = getAmount(voiceCommand);
                    if (amount != null) {
                        level = percentToLevel(streamMaxVolume, amount.intValue());
                    } else {
                        // A set without an amount restores the last non-zero level; a missing or
                        // out-of-range stored value falls back to 30 percent, e.g. Math.round(30 *
                        // 0.3f) = 9.
                        level = sharedPreferences.getInt("last_volume_index", -1);
                        if (1 > level || level > streamMaxVolume) {
                            level = Math.round(streamMaxVolume * 0.3f);
                        }
                    }
                }
            }
        }
        // Clamping keeps relative changes inside 0..max, e.g. 28 + 3 on a range of 30 becomes 30.
        int target = MathUtils.clamp(level, 0, streamMaxVolume);
        // Only non-zero targets are remembered, so muting does not overwrite the level that a
        // later plain set restores.
        if (target > 0) {
            sharedPreferences.edit().putInt("last_volume_index", target).apply();
        }
        AudioFocusRequest audioFocusRequest = null;
        try {
            // Focus is requested with assistant speech attributes before changing the level; a
            // failure here is ignored and the volume is set anyway.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANT).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).setOnAudioFocusChangeListener(new AudioFocusListener(0)).build();
            audioManager.requestAudioFocus(audioFocusRequest);
        } catch (Throwable ignored) {
        }
        try {
            int attempt = 0;
            // The head unit sometimes ignores or reverts the level, so retry and fall back to the shell.
            while (attempt < 4) {
                attempt++;
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
                } catch (Throwable error) {
                    Log.w("VoiceCmdExec", "setStreamVolume failed", error);
                }
                Thread.sleep(350L);
                int after = -1;
                try {
                    after = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                } catch (Throwable ignored) {
                }
                if (after != target) {
                    // Stream 3 in the shell command is the numeric value of
                    // AudioManager.STREAM_MUSIC; the shell call has a 5000 ms limit and its output
                    // is ignored, the level being re-read instead.
                    ShellRoot.runPreferSu(5000L, "media volume --stream 3 --set " + target + " 2>/dev/null");
                    Thread.sleep(250L);
                    after = -1;
                    try {
                        after = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    } catch (Throwable ignored) {
                    }
                }
                DiagLog.log("volume_set", "attempt=" + attempt + " cur=" + streamVolume + " target=" + target + " after=" + after + " max=" + streamMaxVolume);
                if (after == target) {
                    // A matched level is read again after 700 ms; if it reverted, the level is set
                    // once more without a further check and the method still reports success.
                    Thread.sleep(700L);
                    int finalVolume = -1;
                    try {
                        finalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    } catch (Throwable ignored) {
                    }
                    if (finalVolume != target) {
                        DiagLog.log("volume_reverted", "target=" + target + " final=" + finalVolume);
                        try {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
                        } catch (Throwable ignored) {
                        }
                    }
                    // The overlay shows the share of the range, e.g. target 15 of 30 gives
                    // Громкость: 50%.
                    service.showOverlayText(target == 0 ? "Звук выключен" : "Громкость: " + Math.round((target * 100.0f) / streamMaxVolume) + "%");
                    Log.i("VoiceCmdExec", "volume -> " + target + "/" + streamMaxVolume + " (" + Math.round((target * 100.0f) / streamMaxVolume) + "%)");
                    return true;
                }
                Log.w("VoiceCmdExec", "volume attempt " + attempt + ": target=" + target + " after=" + after);
            }
            // All four attempts ended without the stream reporting the target level.
            lastError = "громкость: ГУ не принял уровень " + target;
            return false;
        } finally {
            // Focus is released on every exit, including the success return and an interrupted
            // sleep.
            if (audioFocusRequest != null) {
                try {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Logs the command, runs a one-time diagnostic, then dispatches on command.intent and returns
     * whether the action was carried out. Unknown intents return false without setting lastError.
     * Handlers may block the caller: volume sleeps and retries, brightness reads through the root
     * shell and weather makes a network request.
     */
    public static boolean executeCommand(VoiceAssistantService service, VoiceCommand command) throws IOException, InterruptedException {
        Log.i("VoiceCmdExec", "exec intent=" + command.intent + " action=" + command.action + " dir=" + command.direction + " pos=" + command.position + " value=" + command.value + " unit=" + command.unit + " text=" + command.text);
        // compareAndSet lets exactly one call per process run the diagnostic, even when several
        // commands arrive at once.
        if (HvacController.diagnosticsLogged.compareAndSet(false, true)) {
            Context applicationContext = service.getApplicationContext();
            String[] permissions = {"android.car.permission.CAR_HVAC", "android.car.permission.CAR_VENDOR_EXTENSION",
                    "android.car.permission.CAR_INFO"};
            // The permission list is joined with spaces, each entry passed through ActionHolder(0,
            // context) by appendElement before the diagnostic log line is written.
            ActionHolder permissionChecker = new ActionHolder(0, applicationContext);
            StringBuilder builder = new StringBuilder();
            builder.append("");
            int count = 0;
            for (String permission : permissions) {
                count++;
                if (count > 1) {
                    builder.append(" ");
                }
                IterableHelpers.appendElement(builder, permission, permissionChecker);
            }
            builder.append("");
            String perms = builder.toString();
            Log.i("CarWidgets", "HVAC diag pkg=" + applicationContext.getPackageName() + " perms: " + perms);
            HvacController.execute(applicationContext, DiagActions.INSTANCE);
        }
        String intent = command.intent;
        // A string switch: the hash code picks the case and the equals check in each case rejects
        // other strings with the same hash, returning false.
        switch (intent.hashCode()) {
            case -1637353496: {
                if (!intent.equals("recirc_control")) {
                    return false;
                }
                // Recirculation uses the extended off wording, so fresh-air wording turns it off.
                boolean turnOn = shouldTurnOn(command, powerOffExtendedPattern);
                Boolean result = (Boolean) HvacController.execute(service, new RecircAction(turnOn));
                boolean ok = result != null ? result.booleanValue() : false;
                if (!ok) {
                    lastError = "рециркуляция: VHAL не принял запись";
                }
                Log.i("VoiceCmdExec", "recirc_control -> " + turnOn + " ok=" + ok);
                return ok;
            }
            case -1416505792: {
                if (!intent.equals("ac_control")) {
                    return false;
                }
                boolean turnOn = shouldTurnOn(command, powerOffPattern);
                // ClimateCommandExecutor mode 0 carries the on/off flag and the whole command; a
                // null result means no car service answered.
                Boolean result = (Boolean) HvacController.execute(service, new ClimateCommandExecutor(turnOn, command, 0));
                if (result != null) {
                    return result.booleanValue();
                }
                setClimateError();
                return false;
            }
            case -1252258558:
                if (!intent.equals("regen_level")) {
                    return false;
                }
                return setRegenLevel(service, command);
            case -1076704045: {
                if (!intent.equals("glass_heat")) {
                    return false;
                }
                boolean turnOn = shouldTurnOn(command, powerOffPattern);
                Pattern rearWords = Pattern.compile("задн|зеркал");
                Boolean result = (Boolean) HvacController.execute(service, new GlassHeatAction(rearWords.matcher(command.text).find(), turnOn));
                boolean ok = result != null ? result.booleanValue() : false;
                if (!ok) {
                    lastError = "подогрев стекол: VHAL не принял запись";
                }
                return ok;
            }
            case -693872785: {
                if (!intent.equals("brightness_control")) {
                    return false;
                }
                // Unset drops the display to level 1 on a background thread and reports success at
                // once, without waiting for the write.
                if (Objects.equals(command.action, "unset")) {
                    new Thread(new BrightnessRunnable(1, "unset"), "voice-display-bright").start();
                    service.showOverlayText("Яркость: минимум");
                    return true;
                }
                // Current backlight level: first non-blank line of the sysfs value, then of the settings value.
                String backlightLine = null;
                for (Object line : StringUtils.lines(StringUtils.trim(ShellRoot.runPreferSu(4000L, "cat /sys/class/leds/lcd-backlight/brightness 2>/dev/null")).toString())) {
                    if (!StringUtils.isBlank((String) line)) {
                        backlightLine = (String) line;
                        break;
                    }
                }
                Integer current = backlightLine != null ? NumberParser.toIntOrNull(StringUtils.trim(backlightLine).toString()) : null;
                // A backlight value outside 0..255, or unreadable, triggers a second read of the
                // system screen_brightness setting, which gets the same range check.
                if (current == null || current.intValue() < 0 || current.intValue() >= 256) {
                    String settingsLine = null;
                    for (Object line : StringUtils.lines(StringUtils.trim(ShellRoot.runPreferSu(4000L, "settings get system screen_brightness 2>/dev/null")).toString())) {
                        if (!StringUtils.isBlank((String) line)) {
                            settingsLine = (String) line;
                            break;
                        }
                    }
                    current = settingsLine != null ? NumberParser.toIntOrNull(StringUtils.trim(settingsLine).toString()) : null;
                    if (current != null && (current.intValue() < 0 || current.intValue() >= 256)) {
                        current = null;
                    }
                }
                // With neither source usable, 140 is taken as the current level so relative
                // changes still work.
                int currentLevel = current != null ? current.intValue() : 140;
                Integer requested;
                if (Objects.equals(command.action, "increase")) {
                    Integer amount = getAmount(command);
                    // Percent is scaled to 0..255; with current 140 and no value,
                    // Math.round(25.5f) = 26, so 166 is requested.
                    requested = Math.round(((amount != null ? amount.intValue() : 10) * 255) / 100.0f) + currentLevel;
                } else if (Objects.equals(command.action, "decrease")) {
                    Integer amount = getAmount(command);
                    requested = currentLevel - Math.round(((amount != null ? amount.intValue() : 10) * 255) / 100.0f);
                } else {
                    Integer amount = getAmount(command);
                    if (amount != null) {
                        // An absolute amount is clamped to 0..100 first, e.g. 50 percent gives
                        // Math.round(127.5f) = 128.
                        requested = Math.round(MathUtils.clamp(amount.intValue(), 0, 100) * 255 / 100.0f);
                    } else {
                        requested = null;
                    }
                }
                // Without an action or an amount there is no level to set, so the user is asked to
                // specify one.
                if (requested == null) {
                    lastError = "яркость: уточни уровень";
                    return false;
                }
                // The floor of 1 keeps the backlight from being switched fully off by a relative
                // decrease.
                int target = MathUtils.clamp(requested.intValue(), 1, 255);
                // The write runs on its own thread, so true and the overlay percentage (166 gives
                // 65%) mean the write was started, not confirmed.
                new Thread(new BrightnessRunnable(target, "cmd"), "voice-display-bright").start();
                service.showOverlayText("Яркость: " + Math.round((target * 100.0f) / 255.0f) + "%");
                DiagLog.log("brightness_set", "cur=" + currentLevel + " target=" + target);
                Log.i("VoiceCmdExec", "brightness -> " + target + "/255 (cur=" + currentLevel + ")");
                return true;
            }
            case -504325460:
                if (!intent.equals("open_app")) {
                    return false;
                }
                return openApp(service, command);
            case -428869618: {
                if (!intent.equals("window_control")) {
                    return false;
                }
                // Window area ids: front-left, front-right, rear-left, rear-right.
                Integer rearRight = 1024;
                Integer rearLeft = 256;
                Integer frontRight = 64;
                Integer frontLeft = 16;
                String direction = command.direction;
                String position = command.position;
                List areas;
                // Side and row combine into area lists; a front or rear row with no side, or with
                // both sides, covers that whole row.
                if (Objects.equals(direction, "both") && Objects.equals(position, "both")) {
                    areas = Arrays.asList(frontLeft, frontRight, rearLeft, rearRight);
                } else if (Objects.equals(position, "front") && (direction == null || direction.equals("both"))) {
                    areas = Arrays.asList(frontLeft, frontRight);
                } else if (Objects.equals(position, "rear") && (direction == null || direction.equals("both"))) {
                    areas = Arrays.asList(rearLeft, rearRight);
                } else if (Objects.equals(direction, "left") && Objects.equals(position, "both")) {
                    areas = Arrays.asList(frontLeft, rearLeft);
                } else if (Objects.equals(direction, "right") && Objects.equals(position, "both")) {
                    areas = Arrays.asList(frontRight, rearRight);
                } else if (Objects.equals(position, "front") && Objects.equals(direction, "left")) {
                    areas = Arrays.asList(frontLeft);
                } else if (Objects.equals(position, "front") && Objects.equals(direction, "right")) {
                    areas = Arrays.asList(frontRight);
                } else if (Objects.equals(position, "rear") && Objects.equals(direction, "left")) {
                    areas = Arrays.asList(rearLeft);
                } else if (Objects.equals(position, "rear") && Objects.equals(direction, "right")) {
                    areas = Arrays.asList(rearRight);
                } else if (Objects.equals(direction, "left")) {
                    areas = Arrays.asList(frontLeft);
                } else if (Objects.equals(direction, "right")) {
                    areas = Arrays.asList(frontRight);
                } else {
                    // Anything unrecognised, including neither side nor row given, acts on the
                    // front-left window only.
                    areas = Arrays.asList(frontLeft);
                }
                Integer commandValue = command.value;
                Integer requestedPos;
                if (commandValue != null) {
                    int value = commandValue.intValue();
                    // Percent values are clamped, so 150 percent becomes 100; plain numbers are
                    // only accepted inside 0..100, so 150 is ignored and the action decides
                    // instead.
                    if (Objects.equals(command.unit, "percent")) {
                        requestedPos = MathUtils.clamp(value, 0, 100);
                    } else if ((Objects.equals(command.unit, "number") || command.unit == null) && value >= 0 && value < 101) {
                        requestedPos = value;
                    } else {
                        requestedPos = null;
                    }
                } else {
                    requestedPos = null;
                }
                int windowPos;
                if (requestedPos != null) {
                    windowPos = requestedPos.intValue();
                } else if (Objects.equals(command.action, "unset")) {
                    windowPos = 0;
                } else if (Objects.equals(command.action, "set")) {
                    windowPos = 100;
                } else {
                    // With no value and no set/unset action, close wording gives 0 and any other
                    // wording 100.
                    windowPos = closeOrRaisePattern.pattern.matcher(command.text).find() ? 0 : 100;
                }
                Log.i("VoiceCmdExec", "windows pos=" + windowPos + " areas=" + areas + " dir=" + command.direction + " sidePos=" + command.position);
                Boolean result = (Boolean) HvacController.execute(service, new WindowAction(areas, windowPos));
                if (result != null) {
                    boolean ok = result.booleanValue();
                    if (!ok) {
                        lastError = "окна: VHAL не принял запись";
                    }
                    return ok;
                }
                setClimateError();
                return false;
            }
            case 437139768:
                if (!intent.equals("volume_control")) {
                    return false;
                }
                return adjustVolume(service, command);
            case 520111692: {
                if (!intent.equals("change_fan_speed")) {
                    return false;
                }
                // Fan speed, temperature and wheel heat share CarClimateCommand, told apart by the
                // mode number (2, 0 and 1 respectively).
                Boolean result = (Boolean) HvacController.execute(service, new CarClimateCommand(command, 2));
                boolean ok;
                if (result != null) {
                    ok = result.booleanValue();
                } else {
                    setClimateError();
                    ok = false;
                }
                Log.i("VoiceCmdExec", "fan_speed action=" + command.action + " value=" + command.value + " unit=" + command.unit + " ok=" + ok);
                return ok;
            }
            case 577486648: {
                if (!intent.equals("drive_mode")) {
                    return false;
                }
                // Named modes are fixed property values written as is; only when none is named is
                // the mode stepped.
                Integer namedMode = null;
                if (Pattern.compile("спорт|sport").matcher(command.text).find()) {
                    namedMode = 570491139;
                } else if (Pattern.compile("эко|eco|экономичн").matcher(command.text).find()) {
                    namedMode = 570491137;
                } else if (Pattern.compile("комфорт|comfort|обычн").matcher(command.text).find()) {
                    namedMode = 570491138;
                }
                int mode;
                if (namedMode != null) {
                    mode = namedMode;
                } else if (Objects.equals(command.action, "increase") || Pattern.compile("следующ|дальше|вперед").matcher(command.text).find()) {
                    // Stepping asks for the next or previous mode; null from the car service ends
                    // the command with false and no message.
                    Integer stepped = (Integer) HvacController.execute(service, new DriveRegenAction(1, 0));
                    if (stepped == null) {
                        return false;
                    }
                    mode = stepped;
                } else if (Objects.equals(command.action, "decrease") || Pattern.compile("предыдущ|назад").matcher(command.text).find()) {
                    Integer stepped = (Integer) HvacController.execute(service, new DriveRegenAction(-1, 0));
                    if (stepped == null) {
                        return false;
                    }
                    mode = stepped;
                } else {
                    return false;
                }
                // DriveRegenAction with mode 3 writes the drive mode; the result is remembered
                // under saved_drive only on success, while the refresh broadcast is always sent.
                Boolean result = (Boolean) HvacController.execute(service, new DriveRegenAction(mode, 3));
                boolean ok = result != null ? result.booleanValue() : false;
                if (ok) {
                    service.getApplicationContext().getSharedPreferences("drive_regen_prefs", Context.MODE_PRIVATE).edit().putInt("saved_drive", mode).commit();
                    Log.i("DriveRegenMemory", "rememberDrive=" + mode);
                }
                service.sendBroadcast(new Intent("UPDATE_DRIVE_REGEN_MODES"));
                Log.i("VoiceCmdExec", "drive_mode -> " + mode + " ok=" + ok);
                if (!ok) {
                    lastError = "режим езды: VHAL не принял запись";
                }
                return ok;
            }
            case 827146306: {
                if (!intent.equals("change_ac_temp")) {
                    return false;
                }
                Boolean result = (Boolean) HvacController.execute(service, new CarClimateCommand(command, 0));
                if (result != null) {
                    return result.booleanValue();
                }
                setClimateError();
                return false;
            }
            case 1114658258: {
                if (!intent.equals("trunk_control")) {
                    return false;
                }
                Pattern closeWords = Pattern.compile("закр|подн");
                int open;
                // Unset closes and set opens; otherwise close wording closes and anything else
                // opens.
                if (Objects.equals(command.action, "unset")) {
                    open = 0;
                } else if (Objects.equals(command.action, "set")) {
                    open = 1;
                } else {
                    open = !closeWords.matcher(command.text).find() ? 1 : 0;
                }
                Pattern hoodWords = Pattern.compile("капот|передн");
                // Hood or front wording selects the first area id, any other wording the second.
                int areaId = hoodWords.matcher(command.text).find() ? 0x10000000 : 0x20000000;
                Boolean result = (Boolean) HvacController.execute(service, new TrunkAction(areaId, open != 0, open));
                if (result != null) {
                    boolean ok = result.booleanValue();
                    if (!ok) {
                        lastError = "багажник: VHAL не принял запись";
                    }
                    Log.i("VoiceCmdExec", "trunk_control -> " + (open == 0 ? "close" : "open") + " area=" + areaId + " ok=" + ok);
                    return ok;
                }
                setClimateError();
                return false;
            }
            case 1134149846: {
                if (!intent.equals("time_query")) {
                    return false;
                }
                // Time is read in 24-hour form from the device's default calendar and time zone.
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // TimeWords.plural picks the word form matching the number, so the phrase agrees
                // grammatically for any hour or minute.
                String hourWord = TimeWords.plural("час", "часа", hour, "часов");
                // A whole hour is spoken with ровно instead of a minute count, e.g. 14:00 is
                // spoken as Сейчас 14, then the hour word and ровно.
                String phrase = minute == 0 ? "Сейчас " + hour + ' ' + hourWord + " ровно" : "Сейчас " + hour + ' ' + hourWord + ' ' + minute + ' ' + TimeWords.plural("минута", "минуты", minute, "минут");
                service.speakAsync(phrase);
                Log.i("VoiceCmdExec", "time_query -> " + phrase);
                return true;
            }
            case 1462832905: {
                if (!intent.equals("climate_boost")) {
                    return false;
                }
                // Cooling is chosen when cooling wording appears without heating wording; text
                // with both counts as heating.
                Pattern coolingWords = Pattern.compile("охлажд|охлади|выстуди|холод");
                boolean cooling = coolingWords.matcher(command.text).find();
                Pattern heatingWords = Pattern.compile("обогрев|отопл|прогре|нагре");
                boolean heat = heatingWords.matcher(command.text).find();
                BooleanHolder boostRequest = new BooleanHolder();
                boostRequest.value = cooling && !heat;
                // Without direct cooling wording, прохлад still selects cooling, unless any warmth
                // wording (including тепл) is also present; холод alone was already caught above.
                if (!boostRequest.value) {
                    Pattern warmthWords = Pattern.compile("обогрев|отопл|прогре|нагре|тепл");
                    if (!warmthWords.matcher(command.text).find()) {
                        Pattern coolWords = Pattern.compile("холод|прохлад");
                        if (coolWords.matcher(command.text).find()) {
                            boostRequest.value = true;
                        }
                    }
                }
                // The executor receives the negation of shouldTurnOn, so an off request passes
                // true, together with the cooling flag holder, in mode 1.
                Boolean result = (Boolean) HvacController.execute(service, new ClimateCommandExecutor(!shouldTurnOn(command, powerOffPattern), boostRequest, 1));
                if (result != null) {
                    return result.booleanValue();
                }
                setClimateError();
                return false;
            }
            case 1615069952: {
                if (!intent.equals("display_mode")) {
                    return false;
                }
                // Day wording always wins; otherwise night wording selects night, unset or close
                // selects day, set or open selects night, and any other action is refused.
                Pattern dayWords = Pattern.compile("дневн");
                boolean night;
                if (!dayWords.matcher(command.text).find()) {
                    Pattern nightWords = Pattern.compile("ночн|ноч\\b");
                    if (nightWords.matcher(command.text).find()) {
                        night = true;
                    } else if (Objects.equals(command.action, "unset") || Objects.equals(command.action, "close")) {
                        night = false;
                    } else {
                        if (!Objects.equals(command.action, "set") && !Objects.equals(command.action, "open")) {
                            return false;
                        }
                        night = true;
                    }
                } else {
                    night = false;
                }
                SharedPreferences sharedPreferences = service.getApplicationContext().getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE);
                // The night flag is stored before the brightness change starts, so it reflects the
                // request even if the write later fails.
                sharedPreferences.edit().putBoolean("night_dim_active", night).apply();
                int brightness;
                if (night) {
                    // Night uses the stored night level (default 1) and may be 0; the day level
                    // falls back to 140 when stored as 0 so day mode never blanks the screen.
                    brightness = MathUtils.clamp(sharedPreferences.getInt("mode_night_brightness", 1), 0, 255);
                } else {
                    int dayBrightness = MathUtils.clamp(sharedPreferences.getInt("mode_day_brightness", 140), 0, 255);
                    brightness = dayBrightness > 0 ? dayBrightness : 140;
                }
                // Like the brightness command, the write runs on a background thread and the
                // method returns true without waiting.
                new Thread(new BrightnessRunnable(brightness, "night=" + night), "voice-display-bright").start();
                return true;
            }
            case 1649650772: {
                if (!intent.equals("wheel_heat")) {
                    return false;
                }
                Boolean result = (Boolean) HvacController.execute(service, new CarClimateCommand(command, 1));
                if (result != null) {
                    return result.booleanValue();
                }
                setClimateError();
                return false;
            }
            case 1774424181: {
                if (!intent.equals("vent_direction")) {
                    return false;
                }
                // Directions combine as bits: face 1, feet 2, glass 4, so face and feet wording
                // together gives 3.
                IntHolder directions = new IntHolder();
                if (StringUtils.contains(command.text, "лиц")) {
                    directions.value |= 1;
                }
                if (StringUtils.contains(command.text, "ног")) {
                    directions.value |= 2;
                }
                Pattern glassWords = Pattern.compile("стекл|ветров|лобов");
                if (glassWords.matcher(command.text).find()) {
                    directions.value |= 4;
                }
                // No recognised direction word leaves the mask at 0 and the command is refused
                // before any car call.
                if (directions.value <= 0) {
                    lastError = "обдув: не распознал направление";
                    return false;
                }
                Boolean result = (Boolean) HvacController.execute(service, new ActionHolder(1, directions));
                if (result != null) {
                    boolean ok = result.booleanValue();
                    if (!ok) {
                        lastError = "обдув: VHAL не принял запись";
                    }
                    Log.i("VoiceCmdExec", "vent_direction -> " + directions.value + " ok=" + ok);
                    return ok;
                }
                setClimateError();
                return false;
            }
            case 1831777258: {
                if (!intent.equals("seat_heat")) {
                    return false;
                }
                // Seat ids are 1 for left and 4 for right; without a side, plural or all-seats
                // wording heats both and anything else only the left seat.
                Integer rightSeat = 4;
                Integer leftSeat = 1;
                String direction = command.direction;
                List seats;
                if ("right".equals(direction)) {
                    seats = Arrays.asList(rightSeat);
                } else if ("left".equals(direction)) {
                    seats = Arrays.asList(leftSeat);
                } else if ("both".equals(direction)) {
                    seats = Arrays.asList(leftSeat, rightSeat);
                } else {
                    Pattern pluralWords = Pattern.compile("кресел|сидений|сидушек|всем|все");
                    seats = pluralWords.matcher(command.text).find() ? Arrays.asList(leftSeat, rightSeat) : Arrays.asList(leftSeat);
                }
                Boolean result = (Boolean) HvacController.execute(service, new SeatHeatCommand(command, seats));
                if (result != null) {
                    return result.booleanValue();
                }
                setClimateError();
                return false;
            }
            case 1923280061: {
                if (!intent.equals("weather_query")) {
                    return false;
                }
                // Answers with current temperature and condition from the Open-Meteo forecast
                // endpoint, caching each fresh reading and falling back to the cache when the
                // request or parsing fails. Returns true only when something was spoken.
                Context applicationContext = service.getApplicationContext();
                SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE);
                SharedPreferences cityPrefs = applicationContext.getSharedPreferences("elnotor_voice_prefs", Context.MODE_PRIVATE);
                cityPrefs.getString("weather_city_name", null);
                // Stored city coordinates are inserted as text into the query; either missing
                // value is replaced by a fixed default coordinate.
                String latitude = cityPrefs.getString("weather_city_lat", null);
                if (latitude == null) {
                    latitude = "55.7558";
                }
                String longitudeSetting = cityPrefs.getString("weather_city_lon", null);
                String longitude = longitudeSetting == null ? "37.6173" : longitudeSetting;
                // Current weather from Open-Meteo; on failure fall back to the cached reading.
                WeatherReading reading = null;
                try {
                    // The endpoint base can be replaced through a Java system property; the query
                    // always asks for the current_weather block.
                    String url = System.getProperty("elnotor.weather.forecast_url", "https://api.open-meteo.com/v1/forecast") + "?latitude=" + latitude
                            + "&longitude=" + longitude + "&current_weather=true";
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    String body;
                    try {
                        // Three seconds each for connecting and reading bound the blocking time of
                        // the request, though the two can add up.
                        connection.setConnectTimeout(3000);
                        connection.setReadTimeout(3000);
                        connection.setRequestMethod("GET");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), 8192);
                        try {
                            body = IoHelpers.readText(reader);
                        } catch (Throwable readError) {
                            // On a read failure the reader is closed with the error attached
                            // before the error is rethrown to the outer handler.
                            IoHelpers.closeFinally(reader, readError);
                            throw readError;
                        }
                        reader.close();
                    } catch (Throwable requestError) {
                        // Any failure while requesting or reading disconnects and rethrows, so the
                        // outer catch logs it and the cache is consulted.
                        try {
                            connection.disconnect();
                        } catch (Throwable ignored) {
                        }
                        throw requestError;
                    }
                    try {
                        connection.disconnect();
                    } catch (Throwable ignored) {
                    }
                    try {
                        // Malformed JSON or a missing temperature leaves reading null, which also
                        // leads to the cached fallback; a missing weather code becomes -1 and
                        // missing wind 0.
                        JSONObject current = new JSONObject(body).optJSONObject("current_weather");
                        if (current != null) {
                            double temperature = current.optDouble("temperature", Double.NaN);
                            if (!Double.isNaN(temperature)) {
                                reading = new WeatherReading(temperature, current.optInt("weathercode", -1),
                                        current.optDouble("windspeed", 0.0), false);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                } catch (Throwable fetchError) {
                    Log.w("VoiceWeather", "weather fetch failed", fetchError);
                    reading = null;
                }
                // Only fresh readings are cached, with temp, code, wind and the time of storage.
                if (reading != null) {
                    try {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String json = new JSONObject().put("temp", reading.temp).put("code", reading.code).put("wind", reading.wind)
                                .put("at", System.currentTimeMillis()).toString();
                        editor.putString("weather_cache_json", json).apply();
                    } catch (Throwable ignored) {
                    }
                } else {
                    String cachedJson = sharedPreferences.getString("weather_cache_json", null);
                    WeatherReading cachedReading = null;
                    if (cachedJson != null) {
                        try {
                            JSONObject cached = new JSONObject(cachedJson);
                            // A cache entry lacking temp or code fails to parse and counts as no
                            // cache; the reading is flagged as cached so the answer says so.
                            cachedReading = new WeatherReading(cached.getDouble("temp"), cached.getInt("code"),
                                    cached.optDouble("wind", 0.0), true);
                        } catch (Throwable ignored) {
                        }
                    }
                    reading = cachedReading;
                }
                boolean answered = false;
                if (reading == null) {
                    lastError = "погода недоступна: нет сети и кэша";
                } else {
                    // The temperature is rounded before formatting: 2.5 becomes +3, -3.6 becomes
                    // -4 with its own minus sign, and 0 gets no sign.
                    int degrees = (int) Math.round(reading.temp);
                    String temperatureText = degrees > 0 ? StringUtils.withPrefix(degrees, "+") : String.valueOf(degrees);
                    String condition;
                    // The weather code is mapped to a spoken condition; codes not listed here,
                    // including the -1 default, give погода неизвестна.
                    switch (reading.code) {
                        case 0:
                            condition = "ясно";
                            break;
                        case 1:
                            condition = "переменная облачность";
                            break;
                        case 2:
                            condition = "облачно";
                            break;
                        case 3:
                            condition = "пасмурно";
                            break;
                        case 45:
                        case 48:
                            condition = "туман";
                            break;
                        case 51:
                        case 53:
                        case 55:
                            condition = "морось";
                            break;
                        case 56:
                        case 57:
                            condition = "ледяная морось";
                            break;
                        case 61:
                            condition = "небольшой дождь";
                            break;
                        case 63:
                            condition = "дождь";
                            break;
                        case 65:
                            condition = "сильный дождь";
                            break;
                        case 66:
                        case 67:
                            condition = "ледяной дождь";
                            break;
                        case 71:
                            condition = "небольшой снег";
                            break;
                        case 73:
                            condition = "снег";
                            break;
                        case 75:
                            condition = "сильный снег";
                            break;
                        case 77:
                            condition = "снежные зёрна";
                            break;
                        case 80:
                        case 81:
                            condition = "ливень";
                            break;
                        case 82:
                            condition = "сильный ливень";
                            break;
                        case 85:
                        case 86:
                            condition = "снегопад";
                            break;
                        case 95:
                            condition = "гроза";
                            break;
                        case 96:
                        case 99:
                            condition = "гроза с градом";
                            break;
                        default:
                            condition = "погода неизвестна";
                            break;
                    }
                    String answer = "Сейчас " + temperatureText + ", " + condition;
                    if (reading.cached) {
                        answer = answer + " (данные в кэше)";
                    }
                    service.speakAsync(answer);
                    Log.i("VoiceCmdExec", "weather_query -> " + answer);
                    answered = true;
                }
                return answered;
            }
            default:
                return false;
        }
    }

    /**
     * Shows the launcher home screen; the reason only goes to the log. Returns false if the
     * activity could not be started.
     */
    public static boolean goHome(VoiceAssistantService service, String reason) {
        Log.i("VoiceCmdExec", "goHome (" + reason + ")");
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Converts a percentage of the range into a stream level, rounding to the nearest step. A
     * non-zero percentage never rounds down to 0: with a maximum of 15, 3 percent gives
     * Math.round(0.45f) = 0 and is raised to 1, while 5 percent gives 1 directly and 0 percent
     * stays 0. Percentages outside 0..100 are clamped first.
     */
    public static int percentToLevel(int maxLevel, int percent) {
        int clamped = MathUtils.clamp(percent, 0, 100);
        int level = Math.round((maxLevel * clamped) / 100.0f);
        return (level != 0 || clamped <= 0) ? level : 1;
    }

    /**
     * Reports a package as installed when the package manager returns its info; any exception,
     * including a not-found error, means not installed.
     */
    public static boolean isPackageInstalled(VoiceAssistantService service, String packageName) {
        try {
            service.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the package's launcher intent with the new-task flag a service needs, or null when
     * the package has none or is missing.
     */
    public static Intent getLaunchIntent(VoiceAssistantService service, String packageName) {
        Intent launchIntentForPackage = service.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntentForPackage == null) {
            return null;
        }
        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntentForPackage;
    }

    /**
     * Turns the command's value into a percentage. Percent values pass unchanged, degree values
     * give null so they are not read as a level, and plain numbers 1..10 are treated as a ten-step
     * scale, so 3 becomes 30. Other numbers, including 0 and 25, pass unchanged; no value gives
     * null.
     */
    public static Integer getAmount(VoiceCommand voiceCommand) {
        Integer value = voiceCommand.value;
        if (value != null) {
            int number = value.intValue();
            if (Objects.equals(voiceCommand.unit, "percent")) {
                return value;
            }
            if (Objects.equals(voiceCommand.unit, "degree")) {
                return null;
            }
            if (1 <= number && number < 11) {
                return Integer.valueOf(number * 10);
            }
            return value;
        }
        return null;
    }

    /**
     * Degree values are used as the step directly; no value or a unit other than percent gives
     * 2.0. Percent maps onto a 15-degree span with a minimum of 0.5, so 20 percent gives 3.0 and 2
     * percent gives 0.3, raised to 0.5.
     */
    public static float getTemperatureStep(VoiceCommand voiceCommand) {
        Integer value = voiceCommand.value;
        String unit = voiceCommand.unit;
        if (value != null && Objects.equals(unit, "degree")) {
            return value.intValue();
        }
        if (value == null || !Objects.equals(unit, "percent")) {
            return 2.0f;
        }
        float step = (value.intValue() * 15.0f) / 100.0f;
        return step < 0.5f ? 0.5f : step;
    }

    /**
     * Decides on/off for toggle commands: unset always means off and set always means on; any
     * other action means on unless the given off wording appears in the text.
     */
    public static boolean shouldTurnOn(VoiceCommand voiceCommand, PatternHolder offWording) {
        if (Objects.equals(voiceCommand.action, "unset")) {
            return false;
        }
        if (Objects.equals(voiceCommand.action, "set")) {
            return true;
        }
        return !offWording.pattern.matcher(voiceCommand.text).find();
    }
}
