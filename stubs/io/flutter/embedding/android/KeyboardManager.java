// Stand-in for Flutter's KeyboardManager (not the real embedding): only the callback type the app uses.
package io.flutter.embedding.android;

public class KeyboardManager {
    public interface Responder {
        interface OnKeyEventHandledCallback {
            void onKeyEventHandled(boolean canHandleEvent);
        }
    }
}
