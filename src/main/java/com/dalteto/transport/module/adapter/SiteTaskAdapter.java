/*
 * Backs a list widget with SiteTodayTask rows. getView reuses recycled row views through a
 * ViewHolder kept in the view's tag, formats each task's order time, and shows the order number,
 * time, square, grade, pump type and parts beside a round status badge. The three badge drawables
 * are built once in the constructor and shared by every row. setData replaces the list and
 * refreshes, while addData and clear only change the held list and leave notifyDataSetChanged to
 * the caller.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.PumpTask;
import com.dalteto.transport.http.bean.SiteTodayTask;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SiteTaskAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list. setData swaps in the caller's list by reference, so later addData
     * and clear also change that caller's list.
     */
    private List<SiteTodayTask> siteTodayTasks;

    /**
     * Built once in the constructor and reused for every row, so binding a row never creates a
     * drawable.
     */
    TextDrawable drawableUnchecked;
    TextDrawable drawableChecked;
    TextDrawable drawableVoid;

    public SiteTaskAdapter(Context mContext) {
        this.mContext = mContext;
        siteTodayTasks = new ArrayList<>();

        // Each badge is a round TextDrawable with white bold text sized 14dp converted to pixels,
        // on a colour read from resources. Only the label and the colour differ among the three.
        drawableUnchecked = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase().endConfig().buildRound("未审核", mContext.getResources().getColor(R.color.order_status_blue));
        drawableChecked = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase().endConfig().buildRound("已审核", mContext.getResources().getColor(R.color.order_status_green));
        drawableVoid = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase().endConfig().buildRound("作废", mContext.getResources().getColor(R.color.order_status_grey));
    }

    public void setData(List<SiteTodayTask> siteTodayTasks) {
        this.siteTodayTasks = siteTodayTasks;
        notifyDataSetChanged();
    }

    /**
     * There is no notifyDataSetChanged here, so the list shows the new rows only after the caller
     * notifies.
     */
    public void addData(SiteTodayTask siteTodayTask) {
        siteTodayTasks.add(siteTodayTask);
    }

    public void addData(List<SiteTodayTask> siteTodayTasks) {
        this.siteTodayTasks.addAll(siteTodayTasks);
    }

    /**
     * Empties the held list in place without refreshing, so the caller must notify for the rows to
     * disappear.
     */
    public void clear() {
        this.siteTodayTasks.clear();
    }

    @Override
    public int getCount() {
        return siteTodayTasks != null ? siteTodayTasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return siteTodayTasks != null ? siteTodayTasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the task when rows
        // are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available. The row is inflated with the
        // parent for layout params but attachToRoot false, because the list attaches it, and a
        // fresh holder goes into its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_site_task, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.layout_task_summary = (LinearLayout) convertView
                    .findViewById(R.id.layout_task_summary);
            holder.img_task_status = (ImageView) convertView.findViewById(R.id.img_task_status);
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
        } else {
            // Recycled rows already carry their holder, which skips the findViewById lookups.
            holder = (ViewHolder) convertView.getTag();
        }
        SiteTodayTask task = (SiteTodayTask) getItem(position);
        int status = task.getStatus();
        String ordernum = task.getOrdernum();
        // ordertime is read as seconds. The L suffix forces long arithmetic for milliseconds, so
        // 1500000000 becomes 1500000000000.
        String ordertime = DateUtils.getYearMonthDayHourMinute(task.getOrdertime() * 1000L);
        String parts = task.getParts();
        String grade = task.getGrade();
        String pumptype = task.getPumptype();
        String square = String.valueOf(task.getSquare());

        // Only -1, 0 and 1 set a badge. Any other value shows no badge.
        switch (status) {
            case -1://作废
                holder.img_task_status.setImageDrawable(drawableVoid);
                break;
            case 0://未审核
                holder.img_task_status.setImageDrawable(drawableUnchecked);
                break;
            case 1://已审核
                holder.img_task_status.setImageDrawable(drawableChecked);
                break;
            default:
                // Clearing matters on recycled rows, which would otherwise keep the badge of the
                // task shown there before.
                holder.img_task_status.setImageDrawable(null);
                break;
        }
        holder.txt_1_1.setText(ordernum);
        holder.txt_1_2.setText(ordertime);
        holder.txt_2_1.setText(square);
        holder.txt_2_2.setText(grade);
        holder.txt_2_3.setText(pumptype);
        holder.txt_2_4.setText(parts);

        // Every text field is rewritten on each call, so no value from the row's previous task
        // survives recycling.
        return convertView;
    }


    class ViewHolder {
        LinearLayout layout_task_summary;
        ImageView img_task_status;
        TextView txt_1_1;
        TextView txt_1_2;
        TextView txt_2_1;
        TextView txt_2_2;
        TextView txt_2_3;
        TextView txt_2_4;
    }
}
