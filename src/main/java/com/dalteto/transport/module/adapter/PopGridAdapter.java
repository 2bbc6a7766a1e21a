/*
 * Lists Grid records in the shared text row, showing each record's getGrid() value. Selection
 * highlighting comes from PopTextAdapter.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.Grid;

import java.util.List;

/**
 * 网格筛选适配器
 */
public class PopGridAdapter extends PopTextAdapter<Grid> {

    public PopGridAdapter(Context context, List<Grid> list) {
        super(context, list);
    }

    @Override
    protected String getText(Grid item) {
        return item.getGrid();
    }
}
