/*
 * Sets up a toolbar screen from its layout with a fixed centre title; onCreate calls handleIntent
 * after the base setup, but that method is empty, so the screen reads no intent extras and sends
 * no requests.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.os.Bundle;

import com.dalteto.transport.R;
import com.dalteto.transport.module.base.BaseToolbarActivity;

/**
 * 当天任务单
 */
public class SiteTodayTaskActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_site_today_task;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "当天任务单";
    }

    @Override
    protected void initView() {
        super.initView();
    }

    private void handleIntent() {

    }
}
