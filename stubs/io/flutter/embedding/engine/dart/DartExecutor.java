// Stand-in for Flutter's DartExecutor (no Dart VM): the messenger on which a caller plays the Dart side.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            // No handler on the platform side: Dart sees a missing plugin.
            result.notImplemented();
            return;
        }
        try {
            // Runs the handler at once on the caller's thread, whereas Flutter delivers incoming
            // channel calls on the platform thread.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            // As the real MethodChannel does: a handler's exception becomes an error reply.
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            result.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }
}
