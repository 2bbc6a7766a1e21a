/*
 * Runs a periodic check against a cloud table on its own HandlerThread. The first check comes 10
 * seconds after creation, and each later one follows after the interval, in seconds, held in
 * Setting.getOut(). Each answer stores a new interval and, when its flag is false, posts a
 * ReLoginEvent on the default EventBus.
 */
package com.dalteto.transport.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.dalteto.transport.config.Setting;
import com.dalteto.transport.event.ReLoginEvent;
import com.dalteto.transport.http.bean.Legality;

import org.greenrobot.eventbus.EventBus;

/**
 * 此类用于后台运行的服务类，用于定时检测是否合法
 *
 */
public class BackgroundService extends Service {
    private Handler handler1;
    private HandlerThread handlerThread1;


    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread1 = new HandlerThread("handler1");
        handlerThread1.start();
        // Each message runs one check and schedules the next, so one message is pending at a time
        // and the chain ends when the thread quits in onDestroy.
        handler1 = new Handler(handlerThread1.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                checkLegality();
                // The query is asynchronous, so this delay uses the interval stored before this
                // round's answer arrives; a new second value takes effect one round later.
                handler1.sendEmptyMessageDelayed(1, Setting.getOut() * 1000);
            }
        };

        handler1.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handlerThread1.quit();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    
    private void checkLegality() {
        //查询云端表
        BmobQuery<Legality> query = new BmobQuery<>();
        // Fetches one fixed object by id; an error or a null object leaves the interval and login
        // state untouched.
        query.getObject("pY4E222H", new QueryListener<Legality>() {
            @Override
            public void done(Legality legality, BmobException e) {
                if(e==null){

                    // 如果有返回
                    if (legality != null) {
                        boolean flag = legality.isFlag();
                        int second = legality.getSecond();
                        Setting.setOut(second);

                        //通知用户重新登录
                        if (!flag) {
                            EventBus.getDefault().post(new ReLoginEvent());
                        }

                    }
                }
            }
        });
    }
    
}
