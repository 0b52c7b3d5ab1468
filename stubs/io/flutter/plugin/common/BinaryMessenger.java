// Stand-in for Flutter's BinaryMessenger (no binary codec): method calls pass as Java objects; the caller plays Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result);
}
