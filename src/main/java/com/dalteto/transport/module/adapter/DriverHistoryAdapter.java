/*
 * Lists invoices from a driver's delivery history, one row per invoice with plate, invoice number,
 * departure time, volume, grade and pump type. Each row's signing status picks a round badge built
 * once in the constructor, a text color, a status line and whether the right-hand panel is
 * enabled. Only rows with status 1 or 2 get that panel disabled, and a tap on an enabled panel is
 * forwarded to an OnAdapterItemClickListener. setData refreshes the list itself, while addData and
 * clear leave the refresh to the caller.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾驶记录列表适配器
 */

public class DriverHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Invoice> invoices;
    private DriverHistoryAdapter.OnAdapterItemClickListener mListener;

    public DriverHistoryAdapter(Context context) {
        mContext = context;
        invoices = new ArrayList<>();
        // Four badges are built once and reused: one each for statuses 0, 1 and 2 and one for any
        // other value; statuses 1 and 2 share the green color.
        drawableInTransit = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("在途", mContext.getResources().getColor(R.color.order_status_blue));
        drawableDelivered = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("送达", mContext.getResources().getColor(R.color.order_status_green));
        drawableReSigned = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("补签", mContext.getResources().getColor(R.color.order_status_green));
        drawableUnknown = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("！", mContext.getResources().getColor(R.color.order_status_red));
    }

    /**
     * Keeps the caller's list reference and refreshes the view; after setData(null), getCount
     * reports 0 while addData and clear need a non-null list again.
     */
    public void setData(List<Invoice> list) {
        invoices = list;
        notifyDataSetChanged();
    }

    public void addData(Invoice invoice) {
        invoices.add(invoice);
    }

    public void clear() {
        invoices.clear();
    }

    public void setOnClickListener(DriverHistoryAdapter.OnAdapterItemClickListener l) {
        mListener = l;
    }

    @Override
    public int getCount() {
        return invoices != null ? invoices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return invoices != null ? invoices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DriverHistoryAdapter.ViewHolder holder;
        // Child views are looked up once per inflated row; recycled rows take the holder back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_driver_history, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            holder.layout_right = (LinearLayout) convertView.findViewById(R.id.layout_right);
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);
            holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
            holder.txt_2_5 = (TextView) convertView.findViewById(R.id.txt_2_5);

        } else {
            holder = (DriverHistoryAdapter.ViewHolder) convertView.getTag();
        }

        Invoice invoice = (Invoice) getItem(position);
        int status  = invoice.getStatus();//签收状态 0未签收 1已签收 2补签
        String invoicenum= invoice.getInvoicenum();//提货单号
        String carNo = invoice.getCarnum();//车牌号
        // Both times are seconds scaled to milliseconds in long arithmetic through 1000L; signTime
        // is formatted for every row, but only statuses 1 and 2 display it.
        String startTime = DateUtils.getMonthDayHourMinute(invoice.getStarttime() * 1000L);//出厂时间
        String signTime = DateUtils.getMonthDayHourMinute(invoice.getSigntime() * 1000L);//签收时间
        float square = invoice.getSquare(); //合同方量
        String grade = invoice.getGrade(); //强度等级
        String pumpType = invoice.getPumptype(); //尾/顶泵型号
        invoice.getSlump();//塌落度范围
        invoice.getRefusesquare();

        // Every branch sets the badge, text color, status text and enabled state, so a recycled
        // row carries nothing over from the invoice it showed before. The default branch styles an
        // unrecognized status like status 0 and differs only in its badge.
        switch (status) {
            case 0:
                holder.img_status.setImageDrawable(drawableInTransit);
                holder.txt_1_3.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                holder.txt_2_5.setText("待签收");
                holder.layout_right.setEnabled(true);
                break;
            case 1:
                holder.img_status.setImageDrawable(drawableDelivered);
                holder.txt_1_3.setTextColor(mContext.getResources().getColor(R.color.selector_gray));
                holder.txt_2_5.setText(String.valueOf(signTime + "已签收"));
                holder.layout_right.setEnabled(false);
                break;
            case 2:
                holder.img_status.setImageDrawable(drawableReSigned);
                holder.txt_1_3.setTextColor(mContext.getResources().getColor(R.color.selector_gray));
                // With an empty formatted sign time, the label shows the re-sign text alone
                // instead of a blank prefix.
                if (TextUtils.isEmpty(signTime))
                    holder.txt_2_5.setText("补签");
                else
                    holder.txt_2_5.setText(String.valueOf(signTime + "补签"));
                holder.layout_right.setEnabled(false);
                break;
            default:
                holder.img_status.setImageDrawable(drawableUnknown);
                holder.txt_1_3.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                holder.txt_2_5.setText("待签收");
                holder.layout_right.setEnabled(true);
                break;

        }

        holder.txt_1_1.setText(carNo);
        holder.txt_1_2.setText(invoicenum);
        holder.txt_2_1.setText(String.valueOf(startTime + "出厂"));
        // The float volume uses Java's float-to-string form, so a volume of 12 is shown as
        // "12.0方".
        holder.txt_2_2.setText(String.valueOf(square + "方"));
        holder.txt_2_3.setText(grade);
        holder.txt_2_4.setText(pumpType);

        // The listener is replaced on each bind so it captures this row's position; since
        // layout_right is disabled for statuses 1 and 2, taps on those rows do not reach
        // onDetailClick.
        holder.layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDetailClick(DriverHistoryAdapter.this, v, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Badges built in the constructor and reused by every row's status image.
     */
    TextDrawable drawableInTransit;
    TextDrawable drawableDelivered;
    TextDrawable drawableReSigned;
    TextDrawable drawableUnknown;

    class ViewHolder {
        ImageView img_status;
        LinearLayout layout_right;
        TextView txt_1_1;
        TextView txt_1_2;
        TextView txt_1_3;
        TextView txt_2_1;
        TextView txt_2_2;
        TextView txt_2_3;
        TextView txt_2_4;
        TextView txt_2_5;
    }

    /**
     * Callback for taps on a row's right-hand panel; position indexes the adapter's invoices, so
     * the receiver can fetch the invoice with getItem.
     */
    public interface OnAdapterItemClickListener {

        void onDetailClick(BaseAdapter adapter, View view, int position);

    }
}
