/*
 * Base adapter for single-line text rows. Subclasses supply only getText for their item type.
 * getView inflates a row or reuses one, fills it with that text, and marks it activated when its
 * index equals the position set by setPosition. The list is the caller's own reference, and a null
 * list shows zero rows.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteto.transport.R;

import java.util.List;

/**
 * 弹出列表/网格的文字适配器：每行显示一项的名称，setPosition 指定的行高亮
 */
public abstract class PopTextAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    /**
     * −1 matches no row, so nothing is highlighted until setPosition is called.
     */
    private int mPosition = -1;

    public PopTextAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    /** 行上显示的文字 */
    protected abstract String getText(T item);

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_pop_item, parent, false);
        }
        TextView txt_item = (TextView) convertView.findViewById(R.id.txt_item);
        txt_item.setText(getText(getItem(position)));
        // The activated state is set on every bind, so a recycled row drops a stale highlight.
        txt_item.setActivated(position == mPosition);
        return convertView;
    }
}
