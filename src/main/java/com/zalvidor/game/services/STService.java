/*
 * Bound service that hands the latest heartbeat JSON from BangcleDelegate to clients over an AIDL
 * binder.
 */
package com.zalvidor.game.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvidor.game.ISTAidlInterface;
import com.zalvidor.sdklib.bangcle.BangcleDelegate;

public class STService extends Service {
    private final ISTAidlInterface.Stub binder = new ISTAidlInterface.Stub() {
        @Override
        public String getData() {
            // getData clears what it returns, so a second call before the next heartbeat gets "".
            return BangcleDelegate.getInstance().getData();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
