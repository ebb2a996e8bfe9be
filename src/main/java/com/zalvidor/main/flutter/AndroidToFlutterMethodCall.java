/*
 * Handles method calls arriving from Dart on one named channel, and answers each at once with a
 * null success. "wechatLogin" goes straight to the WeChat delegate. Every other method name
 * becomes an in-package broadcast whose action is that name. invokeMethod sends calls in the
 * opposite direction.
 */
package com.zalvidor.main.flutter;

import android.app.Activity;
import android.content.Intent;

import com.zalvidor.sdklib.wechat.WechatDelegate;

import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AndroidToFlutterMethodCall implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.zalvidor.main/flutter";
    private final Activity activity;
    private final MethodChannel channel;
    private WechatDelegate wechatDelegate;

    private AndroidToFlutterMethodCall(Activity activity, BinaryMessenger messenger) {
        this.activity = activity;
        channel = new MethodChannel(messenger, CHANNEL);
        // The handler is registered in the constructor, so it is live as soon as registerWith
        // returns.
        channel.setMethodCallHandler(this);
    }

    public static AndroidToFlutterMethodCall registerWith(Activity activity, BinaryMessenger messenger) {
        return new AndroidToFlutterMethodCall(activity, messenger);
    }

    public void setWechatDelegate(WechatDelegate wechatDelegate) {
        this.wechatDelegate = wechatDelegate;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("wechatLogin".equals(call.method)) {
            // With no delegate set, the login is dropped, but the call still reports success.
            if (wechatDelegate != null) {
                wechatDelegate.login();
            }
        } else {
            Intent intent = new Intent(call.method).setPackage(activity.getPackageName());
            if (call.arguments instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) call.arguments).entrySet()) {
                    String key = String.valueOf(entry.getKey());
                    if (entry.getValue() instanceof Integer) {
                        intent.putExtra(key, (Integer) entry.getValue());
                    } else {
                        intent.putExtra(key, String.valueOf(entry.getValue()));
                    }
                }
            } else if (call.arguments != null) {
                // A non-map argument, such as a JSON string, goes under the single key "data".
                intent.putExtra("data", String.valueOf(call.arguments));
            }
            activity.sendBroadcast(intent);
        }
        result.success(null);
    }

    public void invokeMethod(String method, Object arguments) {
        channel.invokeMethod(method, arguments);
    }
}
