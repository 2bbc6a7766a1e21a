/*
 * Application subclass that runs once at process start, keeping the application context for static
 * access and setting up display density, logging under the "SK" tag and the toast view.
 */
package com.dalteto.transport;

import android.app.Application;
import android.content.Context;

import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ToastView;

import in.srain.cube.util.LocalDisplay;

public class SKApp extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Setting.sp() relies on this, so getContext returns null until it runs.
        sContext = getApplicationContext();
        // LocalDisplay.dp2px 需要先初始化屏幕密度
        LocalDisplay.init(this);
        LogUtils.openLog(true, "SK");
        ToastView.getInstance().init(this);
    }

    public static Context getContext() {
        return sContext;
    }
}
