/*
 * Base for screens that registers each instance with ActivityManager and the default EventBus in
 * onCreate and undoes both in onDestroy. It records the current lifecycle stage for get_status().
 * On a ReLoginEvent it clears the managed activities and opens the login screen. It also owns one
 * waiting dialog that is built on first use, cannot be cancelled, and is dismissed on destroy.
 */
package com.dalteto.transport.module.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalteto.transport.event.ReLoginEvent;
import com.dalteto.transport.module.ui.common.LoginActivity;
import com.dalteto.transport.utils.ActivityManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有页面的基类：登记到ActivityManager，注册EventBus，记录生命周期状态，提供等待框。
 */
public abstract class BaseActivity extends FragmentActivity {

    public enum Status {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    protected Context mContext = this;

    /**
     * Stays null until onCreate runs.
     */
    private Status mStatus;

    private ProgressDialog mWaitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = Status.CREATED;
        ActivityManager.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStatus = Status.STARTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatus = Status.RESUMED;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatus = Status.PAUSED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStatus = Status.STOPPED;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before teardown so that a showing dialog is not left on a
        // destroyed window.
        disWaitingDialog();
        // This matches the register call in onCreate. Subclasses that override either method must
        // call super for the pair to hold.
        EventBus.getDefault().unregister(this);
        ActivityManager.getInstance().removeActivity(this);
        mStatus = Status.DESTROYED;
        super.onDestroy();
    }

    public Status get_status() {
        return mStatus;
    }

    // 登录失效，回到登录页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLoginEvent(ReLoginEvent event) {
        // 每个已注册的页面都会收到；第一个处理的页面已结束所有页面，其余不再处理
        if (isFinishing()) {
            return;
        }
        ActivityManager.getInstance().clear();
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void showWaitingDialog() {
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and then reused. Because it is not cancelable, only
        // disWaitingDialog closes it.
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage("请稍候...");
            mWaitingDialog.setCancelable(false);
        }
        // Repeated calls while the dialog is showing do nothing. Shows are not counted, so one
        // disWaitingDialog closes it after several calls.
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    public void disWaitingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
}
