/*
 * Shows the splash layout with swipe-back turned off. After a 1.5-second delay it starts
 * BackgroundService, opens LoginActivity and finishes itself, so Back cannot return to the splash.
 */
package com.dalteto.transport.module.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalteto.transport.R;
import com.dalteto.transport.module.base.BaseActivity;
import com.dalteto.transport.module.service.BackgroundService;
import com.jude.swipbackhelper.SwipeBackHelper;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        // The Handler is created on the thread running onCreate, so the delayed task runs on the
        // main thread after 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(SplashActivity.this, BackgroundService.class));
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
        }, 1500);
    }
}
