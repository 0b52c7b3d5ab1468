// Stand-in for Flutter's BasicMessageChannel (not the real embedding): only the Reply type the app uses.
package io.flutter.plugin.common;

public class BasicMessageChannel {
    public interface Reply<T> {
        void reply(T reply);
    }
}
