/*
 * Reads the Umeng app key from the manifest meta-data into a static field, then starts Umeng with
 * that key. reg signs a user in.
 */
package com.zalvidor.sdklib.umeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bellebex.commonlib.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengDelegate {
    public static String appKey;

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appKey = info.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, appKey keeps its previous value, and Umeng is still initialised
            // with it.
            LogUtil.printExceptionInfo(e);
        }
        UMConfigure.init(context, appKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void reg(Context context, String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }
}
