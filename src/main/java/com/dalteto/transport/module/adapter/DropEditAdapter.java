/*
 * String list adapter that starts with its own empty list. addData and clear change that list
 * without notifying, so callers must call notifyDataSetChanged to refresh the rows.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * DropEditText 的下拉列表适配器
 */
public class DropEditAdapter extends PopTextAdapter<String> {

    public DropEditAdapter(Context context) {
        super(context, new ArrayList<String>());
    }

    public void addData(ArrayList<String> list) {
        mList.addAll(list);
    }

    public void addData(String item) {
        mList.add(item);
    }

    public void clear() {
        mList.clear();
    }

    @Override
    protected String getText(String item) {
        return item;
    }
}
