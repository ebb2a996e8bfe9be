/*
 * Keeps the latest risk-SDK heartbeat as a JSON string in a process-wide singleton. Each heartbeat
 * overwrites the string, and getData hands it out once, then clears it. Every access to data is
 * synchronized on the instance.
 */
package com.zalvidor.sdklib.bangcle;

import android.content.Context;
import android.util.Base64;

import com.bangcle.risk.RiskAgent;

public class BangcleDelegate {
    private static final BangcleDelegate instance = new BangcleDelegate();
    private String data = "";

    public static BangcleDelegate getInstance() {
        return instance;
    }

    public synchronized void onCreate() {
        data = "";
    }

    public void init(Context context) {
        RiskAgent.start(context, new RiskAgent.Listener() {
            @Override
            public void onHeartBeat(int time, byte[] msg) {
                // Time 2 with the bytes {1, 2} gives {"msg":"AQI=","time":2}.
                String json = "{\"msg\":\"" + Base64.encodeToString(msg, Base64.NO_WRAP) + "\",\"time\":" + time + "}";
                synchronized (BangcleDelegate.this) {
                    data = json;
                }
            }
        });
    }

    public synchronized String getData() {
        String result = data;
        data = "";
        return result;
    }
}
