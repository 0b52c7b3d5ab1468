// Stand-in for Flutter's LocalizationChannel (not the real embedding): only the handler type the app uses.
package io.flutter.embedding.engine.systemchannels;

public class LocalizationChannel {
    public interface LocalizationMessageHandler {
        String getStringResource(String key, String locale);
    }
}
