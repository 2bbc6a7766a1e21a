/*
 * Shows a list of QualityInvoice records as rows with the vehicle plate, invoice number, start
 * hour:minute, site, parts and grade. Callers fill the backing list through setData, addData or
 * clear, and none of these calls notifyDataSetChanged, so the caller must do it afterwards.
 * getView then reads each item by position and reuses row views through a ViewHolder kept in the
 * view's tag.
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
import com.dalteto.transport.http.bean.QualityInvoice;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 调整单列表适配器
 */

public class AdjustmentListAdapter extends BaseAdapter {

    private Context mContext;
    private List<QualityInvoice> invoices;

    public AdjustmentListAdapter(Context context) {
        mContext = context;
        invoices = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so addData and clear here change that
     * same list. After setData(null), getCount reports 0, but addData and clear need a non-null
     * list again.
     */
    public void setData(List<QualityInvoice> list) {
        invoices = list;
    }

    public void addData(QualityInvoice order) {
        invoices.add(order);
    }

    public void addData(List<QualityInvoice> orderList) {
        invoices.addAll(orderList);
    }

    public void clear() {
        invoices.clear();
    }

    @Override
    public int getCount() {
        return invoices != null ? invoices.size() : 0;
    }

    @Override
    public QualityInvoice getItem(int position) {
        return invoices != null ? invoices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay attached to an invoice when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows take the
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_quality_invoice, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.layout_line = (LinearLayout) convertView.findViewById(R.id.layout_line);
            holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
            holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
            holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
            holder.txt4 = (TextView) convertView.findViewById(R.id.txt4);
            holder.txt5 = (TextView) convertView.findViewById(R.id.txt5);
            holder.txt6 = (TextView) convertView.findViewById(R.id.txt6);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QualityInvoice invoice = getItem(position);

        String carnum = invoice.getCarnum(); //车牌号
        String invoicenum = invoice.getInvoicenum();
        // Start time is in seconds and is scaled to milliseconds; the 1000L keeps the product in
        // long arithmetic, since 1,700,000,000 times 1000 would overflow an int.
        String starttime = DateUtils.getHourMinute(invoice.getStarttime()*1000L); //时:分
        String site = invoice.getSite(); //施工地点
        String parts = invoice.getParts(); //施工部位
        String grade = invoice.getGrade(); //强度等级

        holder.txt1.setText(carnum);
        holder.txt2.setText(invoicenum);
        holder.txt3.setText(starttime);
        holder.txt4.setText(site);
        holder.txt5.setText(parts);
        holder.txt6.setText(grade);

        // Position 0, 2, 4 get the white selector and 1, 3, 5 the list selector; setting it on
        // every bind stops a recycled row keeping the shade of its old position.
        if (position % 2 == 0) {
            holder.layout_line.setBackgroundResource(R.drawable.bg_white_primary_selector);
        } else {
            holder.layout_line.setBackgroundResource(R.drawable.bg_list_primary_selector);
        }

        return convertView;
    }


    class ViewHolder {
        LinearLayout layout_line;
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
        TextView txt5;
        TextView txt6;
    }
}
