/*
 * Extracts the command that follows a spoken wake phrase from text already normalized to single
 * spaces.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds the wake phrase in normalized text. */
public final class WakePhraseParser {
    /**
     * The lookahead rejects longer words: "слушай джилл" does not match, while "слушай джил" at
     * the end does.
     */
    public static final Pattern WAKE = Pattern.compile("слушай (?:джилли|джили|джил)(?= |$)");

    /** null without the wake phrase, else what follows it, trimmed. */
    public static String parse(String text) {
        Matcher matcher = WAKE.matcher(text);
        // Text before the phrase is dropped: "ну слушай джили открой окно" gives "открой окно",
        // and the phrase alone gives "".
        return matcher.find() ? text.substring(matcher.end()).trim() : null;
    }
}
