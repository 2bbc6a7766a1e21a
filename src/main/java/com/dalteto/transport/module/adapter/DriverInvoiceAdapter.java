/*
 * Binds a list of driver invoices to list rows, one inflated row per invoice with seven text
 * columns. setData replaces the list and refreshes the view. addData and clear change the list in
 * place without refreshing, so callers must call notifyDataSetChanged afterwards. getView reuses
 * recycled rows through a ViewHolder tag and shades every other row.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.DriverInvoice;

import java.util.ArrayList;
import java.util.List;

public class DriverInvoiceAdapter extends BaseAdapter {
    private Context mContext;

    private List<DriverInvoice> driverInvoices;

    public DriverInvoiceAdapter(Context context) {
        mContext = context;
        driverInvoices = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up here. A null list makes
     * getCount report zero rows, but addData and clear then need a non-null list again.
     */
    public void setData(List<DriverInvoice> driverInvoices) {
        this.driverInvoices = driverInvoices;
        notifyDataSetChanged();
    }

    public void addData(DriverInvoice driverInvoice) {
        driverInvoices.add(driverInvoice);
    }

    public void clear() {
        driverInvoices.clear();
    }

    @Override
    public int getCount() {
        return driverInvoices != null ? driverInvoices.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return driverInvoices != null ? driverInvoices.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids follow row position, so the same invoice gets a new id when rows before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_driver_invoice, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.txt_1 = (TextView) convertView.findViewById(R.id.txt_1);
            holder.txt_2 = (TextView) convertView.findViewById(R.id.txt_2);
            holder.txt_3 = (TextView) convertView.findViewById(R.id.txt_3);
            holder.txt_4 = (TextView) convertView.findViewById(R.id.txt_4);
            holder.txt_5 = (TextView) convertView.findViewById(R.id.txt_5);
            holder.txt_6 = (TextView) convertView.findViewById(R.id.txt_6);
            holder.txt_7 = (TextView) convertView.findViewById(R.id.txt_7);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DriverInvoice driverInvoice = (DriverInvoice) getItem(i);

        String ordernum = driverInvoice.getOrdernum();
        String invoicenum = driverInvoice.getInvoicenum();
        String site = driverInvoice.getSite();
        String parts = driverInvoice.getParts();
        float square = driverInvoice.getSquare();
        float sign_square = driverInvoice.getSign_square();
        int status = driverInvoice.getStatus();
        // For status 1 or 2 the signed column shows the full square instead of the stored signed
        // value. For example, square 12.5 with sign_square 0 and status 1 shows 12.5 in both
        // columns.
        if (status == 1 || status == 2) {
            sign_square = square;
        }

        // Row numbers start at 1, so position 0 shows 1.
        holder.txt_1.setText(String.valueOf(i + 1));
        holder.txt_2.setText(ordernum);
        holder.txt_3.setText(invoicenum);
        holder.txt_4.setText(site);
        holder.txt_5.setText(parts);
        holder.txt_6.setText(String.valueOf(square));
        holder.txt_7.setText(String.valueOf(sign_square));
        // Even positions get the list_bg shade and odd ones go transparent, so position 0 is
        // shaded. Both branches set a colour, so a recycled row never keeps its old one.
        if (i % 2 == 0) {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.list_bg));
        } else {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout layout;
        TextView txt_1;
        TextView txt_2;
        TextView txt_3;
        TextView txt_4;
        TextView txt_5;
        TextView txt_6;
        TextView txt_7;
    }
}
