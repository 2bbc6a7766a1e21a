/*
 * Shows saved user accounts by alias, each row with a delete control that reports its position to
 * an OnDelClickListener. The list is held by reference and changed through setData, removeData and
 * clearData. None of these refresh the view, so the caller must call notifyDataSetChanged after
 * them.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.db.User;

import java.util.ArrayList;
import java.util.List;

public class HistoryAccountAdapter extends BaseAdapter {
    private Context context;

    private List<User> list;

    public HistoryAccountAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setData(List<User> list) {
        this.list = list;
    }

    /**
     * Removes by index and shifts later rows down by one. For example, removing 1 from three rows
     * makes the old row 2 the new row 1.
     */
    public void removeData(int postion) {
        list.remove(postion);
    }

    public void clearData() {
        list.clear();
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return list.size();
    }

    @Override
    public User getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_history_account, parent, false);
        } else {
            view = convertView;
        }

        User user = list.get(position);

        String account = user.getAlias();

        TextView txt_item = (TextView) view.findViewById(R.id.txt_item);
        txt_item.setText(account);

        // A fresh listener is set on each bind, so a recycled row reports its current position,
        // not the one it was first created for.
        TextView txt_del = (TextView) view.findViewById(R.id.txt_del);
        txt_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onDel(position);
                }
            }
        });
        return view;
    }

    private OnDelClickListener mListener;

    public void setOnClickListener(OnDelClickListener l) {
        mListener = l;
    }

    public interface OnDelClickListener {
        void onDel(int position);
    }
}
