/*
 * Shows the given strings as they are. setCheckItem moves the highlighted row and refreshes the
 * list at once.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import java.util.List;

/**
 * DropDownMenu 的菜单列表适配器，选中项高亮
 */
public class ListDropDownAdapter extends PopTextAdapter<String> {

    public ListDropDownAdapter(Context context, List<String> list) {
        super(context, list);
    }

    public void setCheckItem(int position) {
        // Passing −1 clears the highlight, because no row index matches it.
        setPosition(position);
        notifyDataSetChanged();
    }

    @Override
    protected String getText(String item) {
        return item;
    }
}
