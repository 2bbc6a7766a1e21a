/*
 * Lists pairs of an original trip and its adjusted trip, each row showing two five-column lines
 * and a round status badge. The two badges are built once in the constructor and shared by every
 * row. setData replaces the list and refreshes the view, while addData and clear change it without
 * refreshing, so callers must call notifyDataSetChanged. getView reuses recycled rows through a
 * ViewHolder tag, picks the badge from adjust_mode and formats both start times.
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
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.ExamineInvoice;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamineAdapter extends BaseAdapter {
    private Context mContext;

    private List<ExamineInvoice> examineInvoices;

    /**
     * Built once and reused on every bind rather than created per row.
     */
    TextDrawable drawableDone, drawablePending;

    public ExamineAdapter(Context context) {
        mContext = context;
        examineInvoices = new ArrayList<>();

        // Both badges use the same white, bold, upper-cased text config, with a font size from
        // CommonUtils.dp2px given 14. They differ only in label and in the status colour resource.
        drawableDone = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("完成", mContext.getResources().getColor(R.color.order_status_blue));

        drawablePending = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("待审", mContext.getResources().getColor(R.color.order_status_red));
    }

    /**
     * Keeps the caller's list itself. A null list makes getCount report zero, while addData and
     * clear then need a non-null list.
     */
    public void setData(List<ExamineInvoice> examineInvoices) {
        this.examineInvoices = examineInvoices;
        notifyDataSetChanged();
    }

    public void addData(ExamineInvoice examineInvoice) {
        examineInvoices.add(examineInvoice);
    }

    /**
     * Appends every element of the given list in order. The argument must not be null, as addAll
     * rejects null.
     */
    public void addData(List<ExamineInvoice> examineInvoices) {
        this.examineInvoices.addAll(examineInvoices);
    }

    public void clear() {
        examineInvoices.clear();
    }

    @Override
    public int getCount() {
        return examineInvoices != null ? examineInvoices.size() : 0;
    }

    @Override
    public ExamineInvoice getItem(int i) {
        // Declared with an ExamineInvoice return type so getView needs no cast.
        return examineInvoices != null ? examineInvoices.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids follow row position, so they shift when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only once per inflated row; recycled rows return their holder
        // through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_examine, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);
            holder.txt_1_4 = (TextView) convertView.findViewById(R.id.txt_1_4);
            holder.txt_1_5 = (TextView) convertView.findViewById(R.id.txt_1_5);
            holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
            holder.txt_2_5 = (TextView) convertView.findViewById(R.id.txt_2_5);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExamineInvoice adjust = getItem(i);
        int adjust_mode = adjust.getAdjust_mode();
        String carnum = adjust.getCarnum();
        String ordernum = adjust.getOrdernum();
        String starttime = adjust.getStarttime();
        String site = adjust.getSite();
        String grade = adjust.getGrade();
        String adjustCarnum = adjust.getAdjustCarnum();
        String adjustOrdernum = adjust.getAdjustOrdernum();
        String adjustStarttime = adjust.getAdjustStarttime();
        String adjustSite = adjust.getAdjustSite();
        String adjustGrade = adjust.getAdjustGrade();

        // Only modes 1 and 2 set a badge. Any other value shows no badge.
        switch (adjust_mode) {
            case 1:
                holder.img_status.setImageDrawable(drawablePending);
                break;

            case 2:
                holder.img_status.setImageDrawable(drawableDone);
                break;
            default:
                holder.img_status.setImageDrawable(null);
                break;
        }

        // The first line shows the original values and the second line, from txt_2_1 on, the
        // adjusted ones, column for column.
        holder.txt_1_1.setText(carnum);
        holder.txt_1_2.setText(ordernum);
        // starttime is seconds held as a string and is scaled to milliseconds, e.g. "60" becomes
        // 60000. Text that is not a number sets null and clears the view, and so does an empty
        // value.
        if (!TextUtils.isEmpty(starttime)) {
            String time = null;
            try {
                time = DateUtils.getHourMinute(Long.valueOf(starttime) * 1000);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.txt_1_3.setText(time);
        } else {
            holder.txt_1_3.setText("");
        }
        holder.txt_1_4.setText(site);
        holder.txt_1_5.setText(grade);

        holder.txt_2_1.setText(adjustCarnum);
        holder.txt_2_2.setText(adjustOrdernum);
        // The adjusted start time goes through the same seconds-to-milliseconds conversion and
        // error handling as the original one.
        if (!TextUtils.isEmpty(adjustStarttime)) {
            String time = null;
            try {
                time = DateUtils.getHourMinute(Long.valueOf(adjustStarttime) * 1000);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.txt_2_3.setText(time);
        } else {
            holder.txt_2_3.setText("");
        }
        holder.txt_2_4.setText(adjustSite);
        holder.txt_2_5.setText(adjustGrade);
        return convertView;
    }

    class ViewHolder {
        ImageView img_status;
        TextView txt_1_1;
        TextView txt_1_2;
        TextView txt_1_3;
        TextView txt_1_4;
        TextView txt_1_5;
        TextView txt_2_1;
        TextView txt_2_2;
        TextView txt_2_3;
        TextView txt_2_4;
        TextView txt_2_5;
    }

}
