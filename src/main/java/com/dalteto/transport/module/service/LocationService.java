/*
 * Keeps the device's own position in Setting using a LocationClient. A loop on its own
 * HandlerThread restarts the client once a minute while the app is in front, awake and online.
 * Each fix delivered to onReceiveLocation stores latitude and longitude and stops the client until
 * the next restart.
 */
package com.dalteto.transport.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;

/**
 * 此类用于后台运行的服务类，用于实时更新本机定位信息
 *
 */
public class LocationService extends Service implements BDLocationListener {

    private static final String TAG = "LocationService";


    /**
     * Set on the main thread and read by the loop thread; volatile so the loop sees onDestroy's
     * change.
     */
    private volatile boolean canUpdate = false;
    private Handler mHandler;

    /**
     * Created in onCreate and recreated on demand by getClient; both the loop and the listener
     * callback reach it through getClient.
     */
    private LocationClient mLocClient;

    Runnable updateLocationRunnable = new Runnable() {
        @Override
        public void run() {
            while (canUpdate) {
                try {
                    // App切换到后台，工作暂停
                    if (CommonUtils.isApplicationBackground(SKApp.getContext())) {
                        Thread.sleep(10*1000);
                        continue;
                    }

                    // 睡眠中，工作暂停
                    if (CommonUtils.isSleeping(SKApp.getContext())) {
                        Thread.sleep(10*1000);
                        continue;
                    }

                    // 无网络，工作暂停
                    if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
                        Thread.sleep(5*1000);
                        continue;
                    }

                    // Stopping first restarts the request even when the previous round got no fix
                    // and the client was never stopped.
                    getClient().stop();
                    getClient().start();
                    
                    // 1分钟检测一次
                    Thread.sleep(60*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(this);

        HandlerThread thread = new HandlerThread("updateLocationRunnable");
        thread.start();
        // Set before posting, so the loop runs its first round.
        canUpdate = true;
        mHandler = new Handler(thread.getLooper());
        mHandler.post(updateLocationRunnable);
    }
    
    
    @Override
    public void onDestroy() {
        // The client is stopped here on the main thread while the loop may still be sleeping; the
        // loop ends at its next check of canUpdate, up to 60 seconds later.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
        canUpdate = false;
        mHandler.removeCallbacks(updateLocationRunnable);
        mHandler.getLooper().quitSafely();
        mHandler = null;
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            // Stopped after each fix, so the client stays idle until the loop restarts it.
            getClient().stop();
            
            double lat = bdLocation.getLatitude();
            double lon = bdLocation.getLongitude();
            Setting.setLat(lat);
            Setting.setLon(lon);
            LogUtils.i(TAG, "本机所在经纬度："+lat+"--"+lon);
        }
        else {
            // A null location does not stop the client, so requests go on until a fix arrives or
            // the next restart.
            LogUtils.i(TAG, "本机所在经纬度为空，继续请求...");
        }
    }
    
    /**
     * Creates and registers the client whenever the field is null, so callers never receive null.
     */
    private LocationClient getClient() {
        if (mLocClient == null) {
            mLocClient = new LocationClient(getApplicationContext());
            mLocClient.registerLocationListener(this);
        }

        return mLocClient;
    }
    

}
