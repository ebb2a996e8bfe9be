// Stand-in for the Bangcle risk SDK (not served): a heartbeat of device bytes and a counter, now and every 30 s.
package com.bangcle.risk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

public class RiskAgent {
    public interface Listener {
        void onHeartBeat(int time, byte[] data);
    }

    public static void start(final Context context, final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private int counter;

            @Override
            public void run() {
                counter++;
                String device = context.getPackageName() + "|" + Build.FINGERPRINT + "|" + counter;
                listener.onHeartBeat(counter, device.getBytes(StandardCharsets.UTF_8));
                handler.postDelayed(this, 30000);
            }
        });
    }
}
