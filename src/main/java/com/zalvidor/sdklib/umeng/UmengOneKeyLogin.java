/*
 * Wraps Umeng one-key phone login. getLoginToken asks the helper for a token with a timeout. On
 * success, an in-package "umengLoginCallBack" broadcast carries the token, UmengDelegate.appKey
 * and the callback name. Failures are only logged.
 */
package com.zalvidor.sdklib.umeng;

import android.content.Context;
import android.content.Intent;

import com.bellebex.commonlib.utils.LogUtil;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;

public class UmengOneKeyLogin {
    private final Context context;
    private final UMVerifyHelper helper;
    private String functionName;

    public UmengOneKeyLogin(final Context context) {
        this.context = context;
        helper = UMVerifyHelper.getInstance(context, new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String token) {
                // functionName and appKey are read when the token arrives, so their values at that
                // moment decide what the receiver gets.
                context.sendBroadcast(new Intent("umengLoginCallBack").setPackage(context.getPackageName())
                        .putExtra("token", token).putExtra("appKey", UmengDelegate.appKey)
                        .putExtra("functionName", functionName));
            }

            @Override
            public void onTokenFailed(String result) {
                LogUtil.print("umeng one key login failed: " + result);
            }
        });
    }

    public void setCallBackFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void getLoginToken(int timeout) {
        helper.getLoginToken(context, timeout);
    }
}
