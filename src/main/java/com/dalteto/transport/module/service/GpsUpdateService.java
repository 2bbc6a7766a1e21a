/*
 * Keeps two polling loops running, each on its own HandlerThread, while the service lives. The
 * site loop fetches the start-point and destination-site coordinates, stores them in Setting and
 * posts SiteUpdateEvent. The GPS loop fetches the newest invoice for the site, looks up that
 * truck's position and posts it as GpsUpdateEvent. Once both stored coordinate pairs are nonzero,
 * it also posts a DistanceUpdateEvent with total and remaining kilometres and the remaining
 * percentage. The loops share only canUpdate and the coordinates in Setting, so the distance step
 * waits until the site loop has stored them.
 */
package com.dalteto.transport.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.event.DistanceUpdateEvent;
import com.dalteto.transport.event.GpsUpdateEvent;
import com.dalteto.transport.event.SiteUpdateEvent;
import com.dalteto.transport.http.ApiManager;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.CarGps;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.SiteInfo;
import com.dalteto.transport.http.bean.result.GetNewInvoiceResult;
import com.dalteto.transport.http.bean.result.GetSiteInfoResult;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

/**
 * 此类用于后台运行的服务类，用于实时从服务器拉取gps数据和计算公里数
 *
 */
public class GpsUpdateService extends Service {
    private static final String TAG = "GpsUpdateService";

    /**
     * Written by the main thread in onCreate and onDestroy and read by both loops; volatile so the
     * loops see the change to false.
     */
    private volatile boolean canUpdate = false;
    /**
     * Each handler belongs to its own thread, and a posted runnable keeps that thread busy until
     * its loop exits.
     */
    private Handler mSiteHandler;
    private Handler mGpsHandler;

    /**
     * Every wait is a plain sleep and every network call blocks, which is why this runs on a
     * dedicated HandlerThread rather than the main looper.
     */
    Runnable updateGpsRunnable = new Runnable() {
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

                    // 如果没有站点编号信息，则一直等待
                    if (Setting.getSiteId() == null) {
                        Thread.sleep(2*1000);
                        continue;
                    }

                    String url = Setting.getNewApi() + "getNewInvoice/" + Setting.getSiteId();
                    String rsp= OkHttpUtil.execute(url);
                    LogUtils.d(TAG,"普通用户名下最新的一条发货单： "+rsp);

                    GetNewInvoiceResult result = null;
                    try {
                        result = new Gson().fromJson(rsp, GetNewInvoiceResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    // 获得返回的发货单数据失败
                    if (result == null || result.getFlag() == 0 || result.getData() == null) {
                        Thread.sleep(30*1000);
                        continue;
                    }

                    // 获得最新发货单的gps信息
                    final Invoice invoice = result.getData();
                    // Blocking lookup of the truck position by the car number on the invoice; null
                    // means there is no position this round.
                    CarGps carGps = ApiManager.carGps(invoice.getCarnum());
                    if (carGps == null) {
                        Thread.sleep(30*1000);
                        continue;
                    }
                    
                    double lat = carGps.getBlat();
                    double lng = carGps.getBlng();
                    int state = carGps.getState();
                    // The position is posted before the distance step, so listeners get it even
                    // when no distance can be computed.
                    GpsUpdateEvent gpsUpdateEvent = new GpsUpdateEvent();
                    gpsUpdateEvent.setLat(lat);
                    gpsUpdateEvent.setLng(lng);
                    gpsUpdateEvent.setState(state);
                    EventBus.getDefault().post(gpsUpdateEvent);
                    
                    // 计算运距
                    double lat_begin = Setting.getCompanyLat();
                    double lng_begin = Setting.getCompanyLng();
                    double lat_end = Setting.getSiteLat();
                    double lng_end = Setting.getSiteLng();

                    // 起点或终点坐标有一个为0，无法计算
                    if (lat_begin == 0 || lng_begin == 0 || lat_end == 0 || lng_end == 0) {
                        LogUtils.e(TAG, "由于起点或终点的坐标为0，无法计算运距");
                    } else {
                        // 计算总路程与剩余路程
                        LatLng latLng_begin = new LatLng(lat_begin, lng_begin);
                        LatLng latLng_end = new LatLng(lat_end, lng_end);
                        LatLng latLng = new LatLng(lat, lng);
                        // Both are straight-line distances: the total runs from start to site, and
                        // the remainder from the truck to the site, not along a route.
                        double totalMeters = DistanceUtil.getDistance(latLng_begin, latLng_end);
                        double leftMeters = DistanceUtil.getDistance(latLng_end, latLng);
                        
                        // Truncated to whole kilometres, so 12800 m becomes 12.
                        int distance_total = (int) (totalMeters/1000);
                        int distance_left = (int) (leftMeters/1000);

                        // 保留百分比为整数
                        int per_int = (int) Math.round(leftMeters / totalMeters * 100);
                        if (per_int > 100) {
                            per_int = 100;
                        }

                        LogUtils.d(TAG, "总路程："+totalMeters +"\n剩余路程："+leftMeters+"\n剩余路程比例："+per_int);
                        
                        // 发布公里数变化事件
                        DistanceUpdateEvent distanceUpdateEvent = new DistanceUpdateEvent();
                        distanceUpdateEvent.setDistance_total(distance_total);
                        distanceUpdateEvent.setDistance_left(distance_left);
                        distanceUpdateEvent.setPer_int(per_int);
                        EventBus.getDefault().post(distanceUpdateEvent);
                    }
                    
                    // A full round also waits 30 seconds, so position and distance refresh at most
                    // twice a minute.
                    Thread.sleep(30*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Refreshes the coordinates the GPS loop reads; it waits 90 seconds after a full success and
     * 30 after any failed step.
     */
    Runnable updateSiteRunnable = new Runnable() {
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

                    // 如果没有站点信息，则一直等待
                    if (Setting.getSiteId() == null) {
                        Thread.sleep(2*1000);
                        continue;
                    }
                    
                    // 1.获取公司的gps信息
                    String companyUrl = Setting.getNewApi() + "getSiteInfo/admin/" + Setting.getDomain();
                    String companyRsp= OkHttpUtil.execute(companyUrl);
                    LogUtils.d(TAG,"获得始发地的gps信息： "+companyRsp);
                    
                    GetSiteInfoResult companyResult = null;
                    try {
                        companyResult = new Gson().fromJson(companyRsp, GetSiteInfoResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    // 获得数据失败
                    if (companyResult == null || companyResult.getFlag() == 0 || companyResult.getData() == null) {
                        Thread.sleep(30*1000);
                        continue;
                    }

                    final SiteInfo companyInfo = companyResult.getData();
                    double lat_begin = companyInfo.getLat();
                    double lng_begin = companyInfo.getLon();

                    // Stored before the site request, so a later failure can leave new start
                    // coordinates paired with the previous site ones.
                    Setting.setCompanyLat(lat_begin);
                    Setting.setCompanyLng(lng_begin);


                    //2.获取工地的GPS信息
                    String siteUrl = Setting.getNewApi() + "getSiteInfo/" + Setting.getSiteId() + "/" + Setting.getDomain();
                    String siteRsp= OkHttpUtil.execute(siteUrl);
                    LogUtils.d(TAG,"获得目标工地的gps信息： "+siteRsp);

                    GetSiteInfoResult siteResult = null;
                    try {
                        siteResult = new Gson().fromJson(siteRsp, GetSiteInfoResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    // 获得数据失败
                    if (siteResult == null || siteResult.getFlag() == 0 || siteResult.getData() == null) {
                        Thread.sleep(30*1000);
                        continue;
                    }

                    final SiteInfo siteInfo = siteResult.getData();
                    double lat_end = siteInfo.getLat();
                    double lng_end = siteInfo.getLon();


                    //3.将站点的gps信息传入配置记录下来
                    Setting.setSiteLat(lat_end);
                    Setting.setSiteLng(lng_end);
                    
                    //4.发送站点信息数据变化的事件
                    EventBus.getDefault().post(new SiteUpdateEvent());
                    
                    // 获取成功后间隔较长时间再拉取
                    Thread.sleep(90*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // One thread per loop, since each loop blocks its thread for as long as it runs.
        HandlerThread siteThread = new HandlerThread("updateSiteRunnable");
        siteThread.start();
        HandlerThread gpsThread = new HandlerThread("updateGpsRunnable");
        gpsThread.start();

        // Set before posting, so the loops do not exit on their first check.
        canUpdate = true;
        mSiteHandler = new Handler(siteThread.getLooper());
        mGpsHandler = new Handler(gpsThread.getLooper());

        mSiteHandler.post(updateSiteRunnable);
        mGpsHandler.post(updateGpsRunnable);
    }

    @Override
    public void onDestroy() {
        canUpdate = false;
        // removeCallbacks only drops a runnable that has not started yet. A running loop stops
        // when it next reads canUpdate as false, which can be after a sleep of up to 90 seconds;
        // quitSafely then ends each thread once its loop has returned.
        mSiteHandler.removeCallbacks(updateSiteRunnable);
        mGpsHandler.removeCallbacks(updateGpsRunnable);
        mSiteHandler.getLooper().quitSafely();
        mGpsHandler.getLooper().quitSafely();
        mSiteHandler = null;
        mGpsHandler = null;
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
}
