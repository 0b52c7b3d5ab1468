// Stand-in for Flutter's KeyEventChannel (not the real embedding): the response handler and its reply lambda `a`.
package io.flutter.embedding.engine.systemchannels;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyEventChannel {
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }

    // The framework's reply to a key event: {"handled": bool}; anything else counts as unhandled.
    public static void a(EventResponseHandler handler, Object message) {
        boolean handled = false;
        try {
            if (message != null) {
                handled = ((JSONObject) message).getBoolean("handled");
            }
        } catch (JSONException e) {
        }
        // Flutter logs a malformed reply's JSON error here; this stub stays silent.
        handler.onFrameworkResponse(handled);
    }
}
