/*
 * Shows the same rows as PopGridAdapter, with each Grid labelled by getGrid(). It only adds a
 * distinct type name.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.Grid;

import java.util.List;

/**
 * 网格选择适配器（列表形式，同 PopGridAdapter）
 */
public class PopPickerGridAdapter extends PopGridAdapter {

    public PopPickerGridAdapter(Context context, List<Grid> list) {
        super(context, list);
    }
}
