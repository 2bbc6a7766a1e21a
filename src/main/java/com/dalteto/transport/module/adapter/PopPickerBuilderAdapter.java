/*
 * Lists Builder records as text rows labelled by getBuilder(). Row layout, highlighting and item
 * access are inherited from PopTextAdapter.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.Builder;

import java.util.List;

/**
 * 建设单位选择适配器
 */
public class PopPickerBuilderAdapter extends PopTextAdapter<Builder> {

    public PopPickerBuilderAdapter(Context context, List<Builder> list) {
        super(context, list);
    }

    @Override
    protected String getText(Builder item) {
        return item.getBuilder();
    }
}
