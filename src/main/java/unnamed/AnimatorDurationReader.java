/*
 * Exposes a shared singleton that returns an AnimatorSet's total duration through
 * getTotalDuration.
 */
package unnamed;

import android.animation.AnimatorSet;

public final class AnimatorDurationReader {
    public static final AnimatorDurationReader INSTANCE = new AnimatorDurationReader();

    public final long totalDuration(AnimatorSet set) {
        return set.getTotalDuration();
    }
}
