/*
 * Android service that only logs its lifecycle calls and hands out a WDBinder; onStartCommand
 * returns the base class result.
 */
package cn.meldatro.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class WDService extends Service {
    private static final String TAG = "cn.meldatro.wed.service";
    private WDBinder mBinder;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.v("WD_Service", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("WD_Service", "onStartCommand");


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("WD_Service", "onBind");

        // Created on first bind, so every later client receives the same binder.
        if (mBinder == null) {
            mBinder = new WDBinder();
        }

        return this.mBinder;
    }
}
