// The start, not a test: launches the app under Robolectric (the Android host) and prints what it
// shows. Run by the README's start command; surefire's default includes leave it out of `mvn test`.
package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.elnotor.voice.MainActivity;
import com.elnotor.voice.voice.VoiceAssistantService;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.DiagLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private ServiceController<VoiceAssistantService> service;

    @Test
    public void start() throws Exception {
        OpenMeteoServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The host's part: hand each service intent the app starts to the service.
        for (long end = System.currentTimeMillis() + 5000; service == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            dispatch(app);
        }
        // Model init runs on its own thread and posts its outcome to the main looper.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !DiagLog.extras.containsKey("ready"); ) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        dispatch(app);
        print("notification", notificationText(app));
        print("diag extras", String.valueOf(DiagLog.extras));
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod(
                "elnotor_voice/bridge", "getDiagStatus", null, new MethodChannel.Result() {
                    public void success(Object reply) { print("getDiagStatus", String.valueOf(reply)); }
                    public void error(String code, String message, Object details) { print("getDiagStatus error", code); }
                    public void notImplemented() { print("getDiagStatus", "not implemented"); }
                });
        if (service != null) service.destroy();
        OpenMeteoServer.stop();
    }

    private void dispatch(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            print("service intent", String.valueOf(intent.getAction()));
            if (service == null) {
                service = Robolectric.buildService(VoiceAssistantService.class, intent).create();
            } else {
                service.withIntent(intent);
            }
            service.startCommand(0, 1);
            print("notification", notificationText(app));
        }
    }

    private static String notificationText(Application app) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification last = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) last = n;
        return last == null ? "(none)" : String.valueOf(last.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void print(String what, String text) {
        System.out.println("[start] " + what + ": " + text);
    }
}
