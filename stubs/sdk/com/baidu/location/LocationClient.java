// Stand-in for the Baidu location SDK: hands on to Android's LocationManager and Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Delivers the last known network (else GPS) fix to the listeners on the main looper. */
    public void requestLocation() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                int type = BDLocation.TypeNetWorkLocation;
                Location fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (fix == null) {
                    type = BDLocation.TypeGpsLocation;
                    fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (fix == null) {
                    return;
                }
                String addr = null;
                try {
                    List<Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        addr = found.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                BDLocation location = new BDLocation(fix, type, addr);
                for (BDLocationListener listener : mListeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
