// Stand-in for Umeng's analytics SDK (not served): sign-ins and events are logged (tag "umeng").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onProfileSignIn(String userId) {
        Log.i("umeng", "signIn " + userId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("umeng", "event " + eventId + " " + label);
    }
}
