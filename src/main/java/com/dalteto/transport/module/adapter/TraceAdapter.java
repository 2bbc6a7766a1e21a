/*
 * Feeds a ListView of delivery invoices, where each row shows a round status badge, car and
 * invoice numbers, a departure time and a sign-off line. The status code picks the badge and also
 * decides whether the map icon is visible and the right-hand area is enabled. Statuses 1 and 2
 * turn both off, while status 0 and any unrecognised code keep them active. Data comes in through
 * setData, which swaps the list and redraws, or through addData, removeData and clear, which do
 * not redraw. Taps on the map icon and the right-hand area go to the registered
 * OnAdapterItemClickListener with the row position.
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

public class TraceAdapter extends BaseAdapter {

    /**
     * Kept by reference from setData. A null list makes the adapter report zero rows.
     */
    private List<Invoice> invoices;
    private Context mContext;
    private OnAdapterItemClickListener mListener;
    /**
     * Badges are built once in the constructor and reused by every row. Delivered and re-signed
     * share the green color resource and differ only in label.
     */
    private TextDrawable drawableInTransit;
    private TextDrawable drawableDelivered;
    private TextDrawable drawableReSigned;
    private TextDrawable drawableUnknown;

    public TraceAdapter(Context context) {
        mContext = context;
        invoices = new ArrayList<Invoice>();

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

        // Fallback badge for any status other than 0, 1 and 2, drawn on the red color resource.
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
     * Redraws at once. addData, removeData and clear leave notifyDataSetChanged to the caller.
     */
    public void setData(List<Invoice> list) {
        invoices = list;
        notifyDataSetChanged();
    }

    public void addData(Invoice invoice) {
        invoices.add(invoice);
    }

    /**
     * Removes by index through List.remove(int), so an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeData(int position) {
        invoices.remove(position);
    }

    public void clear() {
        invoices.clear();
    }

    public void setOnClickListener(OnAdapterItemClickListener l) {
        mListener = l;
    }

    @Override
    public int getCount() {
        return invoices != null ? invoices.size() : 0;
    }

    /**
     * Declares Invoice instead of Object as a covariant override, so getView needs no cast.
     */
    @Override
    public Invoice getItem(int position) {
        return invoices != null ? invoices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot and not the Invoice in it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its views are cached in a ViewHolder. A recycled row takes
        // the holder back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_track_list, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            holder.img_map = (ImageView) convertView.findViewById(R.id.img_map);
            holder.layout_right = (LinearLayout) convertView.findViewById(R.id.layout_right);
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);


            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
            holder.txt_2_5 = (TextView) convertView.findViewById(R.id.txt_2_5);

            holder.txt_3_1 = (TextView) convertView.findViewById(R.id.txt_3_1);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Invoice invoice = getItem(position);

        int status = invoice.getStatus();//0:在途 1:已收货 2:补签 其他:！
        String invoicenum = invoice.getInvoicenum();
        String carNo = invoice.getCarnum();
        // starttime and signtime are multiplied by 1000 before formatting, so they are handled as
        // seconds. Departure is formatted with month, day and time, while sign-off uses only the
        // time.
        long startTime = invoice.getStarttime();
        String out_time = DateUtils.getMonthDayHourMinute(startTime * 1000);
        long signTime = invoice.getSigntime();
        String sign_time = DateUtils.getHourMinute(signTime * 1000);
        float square = invoice.getSquare();
        String grade = invoice.getGrade();
        String pumpType = invoice.getPumptype();
        invoice.getSlump();
        invoice.getRefusesquare();
        // Every branch sets the same five properties, so a recycled row never keeps the previous
        // row's color, text, enabled state or map visibility.
        switch (status) {
            case 0://在途
                holder.img_status.setImageDrawable(drawableInTransit);
                holder.txt_1_3.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                holder.txt_2_5.setText("待签收");
                // Enabled while awaiting sign-off, so taps on the right-hand area reach
                // onDetailClick.
                holder.layout_right.setEnabled(true);
                holder.img_map.setVisibility(View.VISIBLE);
                break;
            case 1://已收货
                holder.img_status.setImageDrawable(drawableDelivered);
                holder.txt_1_3.setTextColor(mContext.getResources().getColor(R.color.selector_gray));
                holder.txt_2_5.setText(sign_time+"已签收");
                // Disabled once signed, so Android does not perform clicks on the right-hand area.
                // The map icon becomes INVISIBLE, which keeps its space in the layout, unlike
                // GONE, and stops it from receiving taps.
                holder.layout_right.setEnabled(false);
                holder.img_map.setVisibility(View.INVISIBLE);
                break;
            case 2://补签
                holder.img_status.setImageDrawable(drawableReSigned);
                holder.txt_1_3.setTextColor(mContext.getResources().getColor(R.color.selector_gray));
                // TextUtils.isEmpty also treats null as empty, so a missing formatted time falls
                // back to the bare label.
                if (TextUtils.isEmpty(sign_time)) {
                    holder.txt_2_5.setText("补签");
                } else {
                    holder.txt_2_5.setText(sign_time+"补签");
                }
                holder.layout_right.setEnabled(false);
                holder.img_map.setVisibility(View.INVISIBLE);
                break;
            // Unrecognised statuses behave like status 0 except for the red badge.
            default://！
                holder.img_status.setImageDrawable(drawableUnknown);
                holder.txt_1_3.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                holder.txt_2_5.setText("待签收");
                holder.layout_right.setEnabled(true);
                holder.img_map.setVisibility(View.VISIBLE);
                break;
        }
        // square is a float, so a value of 12 renders as "12.0方". The departure line appends 出厂 to
        // the formatted start time.
        holder.txt_1_1.setText(carNo);
        holder.txt_1_2.setText(invoicenum);
        holder.txt_3_1.setText(out_time+"出厂");
        holder.txt_2_2.setText(square + "方");
        holder.txt_2_3.setText(grade);
        holder.txt_2_4.setText(pumpType);
        // Listeners are set on every bind to capture the current position. The map callback fires
        // only where the icon is visible, and the detail callback fires only while layout_right is
        // enabled, meaning status 0 or an unrecognised status.
        holder.img_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onMapClick(TraceAdapter.this, v, position);
            }
        });

        holder.layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDetailClick(TraceAdapter.this, v, position);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {

        LinearLayout layout_right;
        ImageView img_status;
        ImageView img_map;
        TextView txt_1_1;
        TextView txt_1_2;
        TextView txt_1_3;
        TextView txt_2_2;
        TextView txt_2_3;
        TextView txt_2_4;
        TextView txt_2_5;
        TextView txt_3_1;

    }

    /**
     * Implemented by the host. Both callbacks receive this adapter, the tapped view and the row
     * index captured at bind time.
     */
    public interface OnAdapterItemClickListener {

        void onMapClick(BaseAdapter baseAdapter, View v, int position);

        void onDetailClick(BaseAdapter baseAdapter, View v, int position);
    }
}
