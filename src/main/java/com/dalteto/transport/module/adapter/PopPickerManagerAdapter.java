/*
 * Lists ServiceManager records as text rows labelled by getName(). Everything else, including the
 * highlighted row, comes from PopTextAdapter.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.ServiceManager;

import java.util.List;

/**
 * 客户经理选择适配器
 */
public class PopPickerManagerAdapter extends PopTextAdapter<ServiceManager> {

    public PopPickerManagerAdapter(Context context, List<ServiceManager> list) {
        super(context, list);
    }

    @Override
    protected String getText(ServiceManager item) {
        return item.getName();
    }
}
