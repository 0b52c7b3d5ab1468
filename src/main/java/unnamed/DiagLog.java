/*
 * Every log call stamps the message, echoes it to logcat under the VoiceDiag tag, records it as
 * the "last_event" extra and, once logFile has been set, appends it to that file. prepareLogFile
 * only builds the path under filesDir/diag and creates its directory; it does not assign logFile,
 * so a caller must do that before anything reaches disk. extras is replaced wholesale on each
 * update, so a reader of the volatile field always sees a complete map.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** File-backed diagnostic log. Each entry is a single appended line, and the
 *  file is rotated once it grows past 512 KB. */
public abstract class DiagLog {

    private static final long MAX_BYTES = 512 * 1024;
    public static final SimpleDateFormat FMT =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    public static final Object LOCK = new Object();

    /**
     * Null until a caller assigns it; while null, log still writes to logcat and updates extras
     * but skips the file.
     */
    public static volatile File logFile;
    public static volatile Map<String, String> extras = Collections.EMPTY_MAP;

    public static File getLogFile(Context ctx) {
        Context app = ctx.getApplicationContext();
        return new File(new File(app.getFilesDir(), "diag"), "voice-diag.log");
    }

    public static File prepareLogFile(Context ctx) {
        File file = getLogFile(ctx);
        file.getParentFile().mkdirs();
        return file;
    }

    public static void log(String tag, String msg) {
        String stamp;
        // SimpleDateFormat is not thread-safe, so the shared FMT is used under its own lock.
        synchronized (FMT) {
            stamp = FMT.format(new Date());
        }
        // With tag "start" and an empty msg the line is "<stamp> start"; with msg "ok" it becomes
        // "<stamp> start | ok" and last_event becomes "start (ok)".
        String line = stamp + " " + tag + (msg.isEmpty() ? "" : " | ".concat(msg));
        Log.i("VoiceDiag", line);
        putExtra("last_event", msg.isEmpty() ? tag : tag + " (" + msg + ")");
        File file = logFile;
        if (file == null) return;
        try {
            synchronized (LOCK) {
                // Rotation keeps one older generation: any previous voice-diag.1.log is deleted,
                // the current file is renamed to it, and the append below then starts a fresh
                // file.
                if (file.isFile() && file.length() > MAX_BYTES) {
                    File old = new File(file.getParentFile(), "voice-diag.1.log");
                    //noinspection ResultOfMethodCallIgnored
                    old.delete();
                    //noinspection ResultOfMethodCallIgnored
                    file.renameTo(old);
                }
                String text = line.concat("\n");
                Charset charset = StandardCharsets.UTF_8;
                FileOutputStream fos = new FileOutputStream(file, true);
                try {
                    // On a write error the stream is closed through closeFinally and the error
                    // rethrown, only to be swallowed by the outer catch; on success the stream is
                    // closed normally.
                    IoHelpers.writeText(fos, text, charset);
                } catch (Throwable e) {
                    IoHelpers.closeFinally(fos, e);
                    throw e;
                }
                fos.close();
            }
        } catch (Throwable ignored) {
            // write failures are ignored
        }
    }

    /** Stores a key/value pair in the extras map, replacing the map with an
     *  updated copy. */
    public static synchronized void putExtra(String key, String value) {
        // Synchronized on the class so two updates cannot both copy the same old map and lose a
        // key; the first key gets a singleton map, later keys get a LinkedHashMap copy that keeps
        // insertion order.
        Map<String, String> current = extras;
        Map<String, String> next;
        if (current.isEmpty()) {
            next = Collections.singletonMap(key, value);
        } else {
            LinkedHashMap<String, String> copy = new LinkedHashMap<>(current);
            copy.put(key, value);
            next = copy;
        }
        extras = next;
    }
}
