/*
 * Static bridge between Java and the native game code. Its public static fields hold account,
 * point, battery and a drop flag that other classes write and read. The native methods carry pay,
 * share, auth and heartbeat results into native code. init must run before umengFinishPay, because
 * that method reports a finishPay analytics event against the stored activity.
 */
package com.zalvidor.bellebex;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.zalvidor.sdklib.wechat.WechatDelegate;

public class PlatformSDK {
    public static String accountInfo;
    public static String stPoint;
    public static boolean dropBangleData;
    public static int batteryLevel;

    private static Activity activity;

    public static void init(Activity act, WechatDelegate delegate) {
        activity = act;
    }

    public static void umengFinishPay(int value) {
        MobclickAgent.onEvent(activity, "finishPay", String.valueOf(value));
    }

    public static native void onPayResult(int code, String receipt);

    public static native void onWeChatShare(boolean success);

    public static native void onWechatAuthResult(int code, String authCode);

    public static native void onBancleHeartBeat(int time, int length, byte[] msg);
}
