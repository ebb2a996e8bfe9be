// Stand-in for Flutter's DartExecutor: callFromDart plays Dart; what goes to Dart is logged (tag "dart").
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        Log.i("dart", channel + " " + call.method + " " + call.arguments);
    }

    public void callFromDart(String channel, String method, Object arguments) {
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            // A result passed to success is dropped here, whereas in Flutter it goes back to Dart
            // as the call's reply.
            @Override
            public void success(Object result) {
            }
        });
    }
}
