/*
 * Helpers that shorten names before they open an Android trace section.
 */
package unnamed;

import android.os.Trace;

public abstract class TraceUtil implements AutoCloseable {
    public static String truncate(String name) {
        // A name of 124 characters or more is cut to 124 and gets "..." appended; a 130-character
        // name, for example, becomes 127 characters.
        return name.length() < 124 ? name : name.substring(0, 124).concat("...");
    }

    public static void beginTrace(String name) {
        Trace.beginSection(AppUtils.truncateTo127(truncate(name)));
    }
}
