/*
 * Keeps an application Context and parses BCP 47 language tags into Locale objects with
 * Locale.forLanguageTag.
 */
package unnamed;

import android.content.Context;
import java.util.Locale;

public final class LocaleResolver {
    public final Context appContext;

    public LocaleResolver(Context appContext) {
        this.appContext = appContext;
    }

    public static Locale parseLocale(String tag) {
        return Locale.forLanguageTag(tag);
    }
}
