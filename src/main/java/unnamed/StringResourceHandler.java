/*
 * Answers Flutter localization requests by looking up an Android string resource by name,
 * optionally in a locale the request names.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import io.flutter.embedding.engine.systemchannels.LocalizationChannel;

import java.util.Locale;

public final class StringResourceHandler implements LocalizationChannel.LocalizationMessageHandler {
    public final LocaleResolver owner;

    public StringResourceHandler(LocaleResolver owner) {
        this.owner = owner;
    }

    @Override
    public final String getStringResource(String name, String localeTag) {
        Context context;
        Context appContext = owner.appContext;
        // For a locale tag, a context is built from a copy of the current configuration set to
        // that locale, so the lookup uses that locale's resources without changing the app's own
        // configuration.
        if (localeTag != null) {
            Locale locale = LocaleResolver.parseLocale(localeTag);
            Configuration configuration = new Configuration(appContext.getResources().getConfiguration());
            configuration.setLocale(locale);
            context = appContext.createConfigurationContext(configuration);
        } else {
            context = appContext;
        }
        // The package name always comes from the application context. An identifier of 0 means no
        // string resource has that name, and the method then returns null.
        int identifier = context.getResources().getIdentifier(name, "string", appContext.getPackageName());
        if (identifier != 0) {
            return context.getResources().getString(identifier);
        }
        return null;
    }
}
