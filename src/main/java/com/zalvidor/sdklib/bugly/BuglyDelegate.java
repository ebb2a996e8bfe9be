/*
 * Tags Bugly crash reports with the given channel name.
 */
package com.zalvidor.sdklib.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyDelegate {
    public static void setAppChannel(Context context, String channel) {
        CrashReport.setAppChannel(context, channel);
    }
}
