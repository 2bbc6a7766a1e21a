/*
 * Feeds a ListView with Record rows, each showing an order's original details and its adjusted
 * details side by side, plus a status badge and a volume. expandFlag tracks the one row that can
 * be expanded at a time. The expanded row also lists the Process entries from a separate list
 * shared by the whole adapter, which addDetail and clearDetail fill. Tapping a row collapses it if
 * it is the expanded one. Otherwise the tap marks the row expanded and passes its position and
 * invoice id to the registered listener.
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
import com.dalteto.transport.SKApp;
import com.dalteto.transport.http.bean.Process;
import com.dalteto.transport.http.bean.Record;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * setData keeps the caller's list itself, so later addData and clear calls change that same
     * list. getCount treats a null list as empty.
     */
    private List<Record> records;
    /**
     * These entries are not stored per record. getView draws them under whichever row expandFlag
     * names.
     */
    private List<Process> processes;
    private OnAdapterItemClickListener mListener;

    /**
     * -1 means no row is expanded. Holding a single position is what limits expansion to one row.
     */
    public int expandFlag = -1;//控制展开 只能同时展开一个

    /**
     * The badges are built once here and reused by every row rather than rebuilt on each bind.
     */
    TextDrawable drawableSurplus;
    TextDrawable drawableTransfer;
    TextDrawable drawableDiscard;

    public ProcessAdapter(Context context) {
        mContext = context;
        records = new ArrayList<>();
        processes = new ArrayList<>();

        // Each badge is a round drawable with bold white text, sized from 14dp converted to
        // pixels, on a colour taken from resources.
        drawableSurplus = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))/* size in px */
                .bold()
                .toUpperCase().endConfig().buildRound("余", mContext.getResources().getColor(R.color.order_status_blue));

        drawableTransfer = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))/* size in px */
                .bold()
                .toUpperCase().endConfig().buildRound("转", mContext.getResources().getColor(R.color.order_status_green));

        drawableDiscard = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))/* size in px */
                .bold()
                .toUpperCase().endConfig().buildRound("废", mContext.getResources().getColor(R.color.order_status_grey));
    }

    public void setData(List<Record> records) {
        this.records = records;
    }

    public void addData(Record record) {
        this.records.add(record);
    }

    public void addData(List<Record> records) {
        this.records.addAll(records);
    }

    public void clear() {
        this.records.clear();
    }

    public void addDetail(Process process) {
        this.processes.add(process);
    }

    public void clearDetail() {
        this.processes.clear();
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Record getItem(int position) {
        return records != null ? records.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once when a row is inflated, and fetched from the tag when the row
        // is recycled.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_process, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
            holder.layout_add = (LinearLayout) convertView.findViewById(R.id.layout_add);
            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);
            holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_end = (TextView) convertView.findViewById(R.id.txt_end);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Record model = getItem(position);
        int status = model.getStatus();
        String carnum = model.getCarnum();
        String ordernum = model.getOrdernum();
        String starttime = model.getStarttime();
        String point = model.getSite();
        String grade = model.getGrade();

        String adjustCarnum = model.getAdjustCarnum();
        String adjustOrdernum = model.getAdjustOrdernum();
        String adjustStarttime = model.getAdjustStarttime();
        String adjustPoint = model.getAdjustSite();
        String adjustGrade = model.getAdjustGrade();

        float square = model.getSquare();

        // Status 1, 2 and 3 select the surplus, transfer and discard badges. Any other status shows
        // no image.
        switch (status) {
            case 1:
                holder.img_status.setImageDrawable(drawableSurplus);
                break;

            case 2:

                holder.img_status.setImageDrawable(drawableTransfer);
                break;

            case 3:

                holder.img_status.setImageDrawable(drawableDiscard);
                break;

            default:
                holder.img_status.setImageDrawable(null);
                break;
        }

        holder.txt_1_1.setText(ordernum);

        // starttime is a string of seconds, so it is parsed and scaled to milliseconds:
        // "1500000000" becomes 1500000000000. If parsing fails, the stack trace is printed and
        // hourMinute stays null when it is passed to setText.
        if (!TextUtils.isEmpty(starttime)) {
            String hourMinute = null;
            try {
                hourMinute = DateUtils.getHourMinute(Long.valueOf(starttime) * 1000);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.txt_1_2.setText(hourMinute);
        } else {
            holder.txt_1_2.setText("");
        }

        holder.txt_1_3.setText(point);

        holder.txt_2_1.setText(adjustOrdernum);

        // The adjusted start time gets the same conversion. An empty value clears the field so a
        // recycled row keeps no old text.
        if (!TextUtils.isEmpty(adjustStarttime)) {
            String hourMinute = null;
            try {
                hourMinute = DateUtils.getHourMinute(Long.valueOf(adjustStarttime) * 1000);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.txt_2_2.setText(hourMinute);
        } else {
            holder.txt_2_2.setText("");
        }

        holder.txt_2_3.setText(adjustPoint);
        // The float volume is concatenated with 方, so 12.5 shows as 12.5方.
        holder.txt_end.setText(square + "方");

        // Every bind sets the panel's visibility and content, because a recycled row may still
        // carry the panel of another position.
        if (expandFlag == position) {
            holder.layout_add.setVisibility(View.VISIBLE);
            // Removing the old children first keeps rows from piling up each time the expanded row
            // is redrawn.
            holder.layout_add.removeAllViews();

            // The first row added is a header with this record's order number and site.
            View view_top = LayoutInflater.from(SKApp.getContext()).inflate(R.layout.layout_process_add, null);
            TextView txt_1_top = (TextView) view_top.findViewById(R.id.txt_1);
            TextView txt_2_top = (TextView) view_top.findViewById(R.id.txt_2);
            txt_1_top.setText(getItem(position).getOrdernum());
            txt_2_top.setText(getItem(position).getSite());
            holder.layout_add.addView(view_top);

            // After the header comes one row per Process, in list order, with its time as month,
            // day, hour and minute and its action text.
            for (int i = 0; i < processes.size(); i++) {
                View view = LayoutInflater.from(SKApp.getContext()).inflate(R.layout.layout_process_add, null);
                TextView txt_1 = (TextView) view.findViewById(R.id.txt_1);
                TextView txt_2 = (TextView) view.findViewById(R.id.txt_2);

                // Multiplying by 1000L makes the product a long, so seconds such as 1500000000
                // become 1500000000000 ms without int overflow.
                String date = DateUtils.getMonthDayHourMinute(processes.get(i).getTime() * 1000L);
                String action = processes.get(i).getAction();

                txt_1.setText(date);
                txt_2.setText(action);

                holder.layout_add.addView(view);
            }
        } else {
            holder.layout_add.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so a recycled row always reports the position it
        // currently shows.
        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collapsing clears the flag and redraws at once. Expanding only records the new
                // position and calls the listener with the row's invoice id; the panel is drawn
                // the next time getView runs for that row.
                if (expandFlag == position) {
                    expandFlag = -1;
                    notifyDataSetChanged();
                } else {
                    expandFlag = position;

                    if (mListener != null) {
                        String invoiceId = getItem(position).getInvoiceid();
                        mListener.onOpenClick(position, invoiceId);
                    }

                }
            }
        });

        return convertView;
    }

    public void setOnClickListener(OnAdapterItemClickListener l) {
        mListener = l;
    }

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        LinearLayout layout_item;
        LinearLayout layout_add;

        ImageView img_status;

        TextView txt_1_1;
        TextView txt_1_2;
        TextView txt_1_3;

        TextView txt_2_1;
        TextView txt_2_2;
        TextView txt_2_3;

        TextView txt_end;
    }

    /**
     * Receives the position and invoice id of a row that was just marked expanded.
     */
    public interface OnAdapterItemClickListener {

        void onOpenClick(int position, String invoiceid);
    }
}
