/*
 * Lists Nature records as text rows labelled by getName(). Layout, highlighting and item lookup
 * are reused from PopTextAdapter.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.Nature;

import java.util.List;

/**
 * 项目性质选择适配器
 */
public class PopPickerNatureAdapter extends PopTextAdapter<Nature> {

    public PopPickerNatureAdapter(Context context, List<Nature> list) {
        super(context, list);
    }

    @Override
    protected String getText(Nature item) {
        return item.getName();
    }
}
