/*
 * One Comparator class that serves two orderings, chosen by kind at construction. Kind 0 compares
 * playRank values, 0 for playing and 1 for anything else, including a null state. Other kinds
 * compare lower-cased label strings.
 */
package unnamed;

import android.media.session.MediaController;
import android.media.session.PlaybackState;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/** Kind 0: media controllers, the playing ones first. Kind 1: app maps by their "label", ignoring case. */
public final class MergedComparator implements Comparator<Object> {
    public final int kind;

    public MergedComparator(int kind) {
        this.kind = kind;
    }

    private static int playRank(Object controller) {
        PlaybackState state = ((MediaController) controller).getPlaybackState();
        return state != null && state.getState() == PlaybackState.STATE_PLAYING ? 0 : 1;
    }

    private static String label(Object app) {
        Object label = ((Map) app).get("label");
        // A missing label compares as empty, so it comes before any named app. Locale.ROOT keeps
        // the lower-casing independent of the device language.
        return label == null ? "" : label.toString().toLowerCase(Locale.ROOT);
    }

    @Override
    public final int compare(Object a, Object b) {
        // Every kind other than 0 uses label order, not only kind 1.
        if (this.kind == 0) {
            return Integer.compare(playRank(a), playRank(b));
        }
        return label(a).compareTo(label(b));
    }
}
