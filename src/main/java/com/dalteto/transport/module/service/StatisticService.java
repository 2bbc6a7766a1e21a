/*
 * Posts a StatisticUpdateEvent on the default EventBus every 120 seconds from a loop on its own
 * HandlerThread, so subscribed screens can reload their statistics. The loop skips posting while
 * the app is in the background or the device is sleeping, retrying every 10 s, or while offline,
 * retrying every 5 s. It runs until onDestroy sets canUpdate to false.
 */
package com.dalteto.transport.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dalteto.transport.SKApp;
import com.dalteto.transport.event.StatisticUpdateEvent;
import com.dalteto.transport.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 此类用于后台运行的服务类，用于每隔两分钟通知界面更新统计数据
 */
public class StatisticService extends Service {

    /**
     * Shared between the main thread, which sets it in onCreate and onDestroy, and the loop
     * thread; volatile so the loop sees the change.
     */
    private volatile boolean canUpdate = false;
    private Handler mHandler;

    /**
     * The first event goes out as soon as the checks pass after creation, with no initial delay;
     * the long wait follows each post.
     */
    Runnable statisticRunnable = new Runnable() {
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

                    //通知界面更新界面的数据
                    EventBus.getDefault().post(new StatisticUpdateEvent());
                    
                    // 检测间隔
                    Thread.sleep(120*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("statisticRunnable");
        thread.start();
        // Set before the post, so the loop's first check passes.
        canUpdate = true;
        mHandler = new Handler(thread.getLooper());
        mHandler.post(statisticRunnable);
    }

    @Override
    public void onDestroy() {
        canUpdate = false;
        // This only drops a runnable that has not started yet. A running loop ends at its next
        // check of canUpdate, up to 120 seconds later; quitSafely then ends the thread.
        mHandler.removeCallbacks(statisticRunnable);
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
}
