/*
 * Turns battery-change broadcasts into a whole percentage stored in PlatformSDK.batteryLevel.
 */
package com.zalvidor.game.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zalvidor.bellebex.PlatformSDK;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Multiplying by 100 before dividing keeps integer precision: level 30 on scale 60 gives
        // 3000 / 60 = 50.
        PlatformSDK.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }
}
