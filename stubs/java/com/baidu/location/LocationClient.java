// Stand-in for the Baidu location SDK (not served by any registry): each start() locates once with
// Android's LocationManager (newest last known fix, else the first update of an enabled provider)
// and reports it on the main thread; with no fix within TIMEOUT_MS it reports null. The device
// coordinates are reported as they are (no conversion to Baidu's coordinate systems).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static final long TIMEOUT_MS = 10 * 1000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private volatile boolean mStarted;
    private boolean mWaiting;

    private final LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            report(null);
        }
    };

    private final Runnable mRequest = new Runnable() {
        @Override
        public void run() {
            request();
        }
    };

    private final Runnable mCancel = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void start() {
        mStarted = true;
        mHandler.post(mRequest);
    }

    public void stop() {
        mStarted = false;
        mHandler.post(mCancel);
    }

    private LocationManager manager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private void request() {
        if (!mStarted || mWaiting) {
            return;
        }
        LocationManager lm = manager();
        if (lm == null) {
            report(null);
            return;
        }
        try {
            List<String> providers = lm.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                report(best);
                return;
            }
            if (providers.isEmpty()) {
                report(null);
                return;
            }
            mWaiting = true;
            for (String provider : providers) {
                lm.requestLocationUpdates(provider, 0, 0, mUpdateListener, Looper.getMainLooper());
            }
            mHandler.postDelayed(mTimeout, TIMEOUT_MS);
        } catch (SecurityException e) {
            // 没有定位权限
            report(null);
        }
    }

    private void cancel() {
        if (mStarted) {
            return;
        }
        mHandler.removeCallbacks(mTimeout);
        if (mWaiting) {
            mWaiting = false;
            LocationManager lm = manager();
            if (lm != null) {
                lm.removeUpdates(mUpdateListener);
            }
        }
    }

    // 每次 start() 只回调一次
    private void report(Location location) {
        mHandler.removeCallbacks(mTimeout);
        if (mWaiting) {
            mWaiting = false;
            LocationManager lm = manager();
            if (lm != null) {
                lm.removeUpdates(mUpdateListener);
            }
        }
        if (!mStarted) {
            return;
        }
        // The Baidu SDK reports a failed fix as a BDLocation that carries an error type rather
        // than as null, so listeners here get null on timeout, on a missing permission and when no
        // provider is enabled.
        BDLocation bdLocation = location == null ? null : new BDLocation(location.getLatitude(), location.getLongitude());
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
