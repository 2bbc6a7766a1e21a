/*
 * Keeps the host activity from onAttach and forwards waiting-dialog requests to it, but only when
 * the host is a BaseActivity; with any other host both calls do nothing.
 */
package com.dalteto.transport.module.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * 角色首页等Fragment的基类：持有宿主Activity，等待框交给宿主BaseActivity。
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the attaching context is not an Activity.
        mActivity = (Activity) context;
    }

    public void showWaitingDialog() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showWaitingDialog();
        }
    }

    public void disWaitingDialog() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).disWaitingDialog();
        }
    }
}
