/*
 * Binds a list of Task orders to expandable rows in an Android list, one row per task, each with a
 * summary and a hidden detail panel. Data arrives through setData or addData, and getView fills a
 * cached ViewHolder from getItem on every bind. Four round status badges are built once in the
 * constructor and shared by all rows. The public expandFlag field holds the index of the only open
 * row, and the click listeners change it and then call notifyDataSetChanged so every visible row
 * redraws its detail panel.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Task;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表适配器
 */
public class ManagerOrderAdapter extends BaseAdapter {
    /**
     * Used for layout inflation, resource colors and the dp-to-px badge font size, so it must be a
     * context that can inflate views.
     */
    private Context mContext;
    private List<Task> tasks;
    /**
     * Built once in the constructor and handed to every row's status image, so all rows with the
     * same status share one drawable instance.
     */
    TextDrawable drawableReviewing;
    TextDrawable drawablePassed;
    TextDrawable drawableReturned;
    TextDrawable drawableVoid;

    //记录当前展开的item position， 其余item需要收缩起来
    public int expandFlag = -1;

    /**
     * Starts with an empty list, so getCount is 0 until data is set or added.
     */
    public ManagerOrderAdapter(Context context) {
        this.mContext = context;
        tasks = new ArrayList<>();

        // The four badges differ only in their label and background color; each has white, bold,
        // upper-cased text at 14dp converted to pixels.
        drawableReviewing = TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14.0F))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("审核中", mContext.getResources().getColor(R.color.order_status_blue));

        drawablePassed = TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14.0F))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("已通过", mContext.getResources().getColor(R.color.order_status_green));

        drawableReturned = TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14.0F))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("退回", mContext.getResources().getColor(R.color.order_status_yellow));

        drawableVoid = TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14.0F))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("作废", mContext.getResources().getColor(R.color.order_status_grey));

    }

    /**
     * Keeps a reference to the caller's list rather than copying it, so later changes to that list
     * show up here. A null list makes getCount return 0. expandFlag is not reset, so it keeps the
     * same index after new data arrives.
     */
    public void setData(List<Task> list) {
        tasks = list;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that before the new row appears.
     */
    public void addData(Task task) {
        tasks.add(task);
    }

    public void addData(List<Task> tasks){
        this.tasks.addAll(tasks);
    }

    /**
     * Also leaves the view stale until notifyDataSetChanged is called, and does not reset
     * expandFlag.
     */
    public void clear() {
        tasks.clear();
    }

    @Override
    public int getCount() {
        // Guards against a null list that setData may have stored.
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public Task getItem(int position) {
        // Returns null only when the list is null; an index out of range still throws from
        // List.get.
        return tasks != null ? tasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across inserts or reordering.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a new row only when the list has none to recycle, and stores the holder in the
        // view's tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_order_list, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.txt_task_date = (TextView) convertView.findViewById(R.id.txt_task_date);
            holder.layout_task_summary = (LinearLayout) convertView.findViewById(R.id.layout_task_summary);
            holder.layout_task_detail = (LinearLayout) convertView.findViewById(R.id.layout_task_detail);

            holder.layout_close = (LinearLayout) convertView.findViewById(R.id.layout_close);

            holder.btn_rebellion = (Button) convertView.findViewById(R.id.btn_rebellion);
            // Runs only when a row is first inflated, because recycled rows keep this grey
            // background.
            holder.btn_rebellion.setBackgroundColor(mContext.getResources().getColor(R.color.order_status_grey));

            holder.img_task_status = (ImageView) convertView.findViewById(R.id.img_task_status);
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);

            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);

            holder.txt_3_1 = (TextView) convertView.findViewById(R.id.txt_3_1);
            holder.txt_3_2 = (TextView) convertView.findViewById(R.id.txt_3_2);

            // order detail views
            holder.txt_task_paper = (TextView) convertView.findViewById(R.id.txt_task_paper);
            holder.txt_task_num_edit = (TextView) convertView.findViewById(R.id.txt_task_num_edit);
            holder.txt_contract_num_edit = (TextView) convertView.findViewById(R.id.txt_contract_num_edit);
            holder.txt_plan_date_edit = (TextView) convertView.findViewById(R.id.txt_plan_date_edit);
            // This holder field is bound to the txt_plan_volume_edit view id.
            holder.txt_plan_square_edit = (TextView) convertView.findViewById(R.id.txt_plan_volume_edit);

            holder.txt_construction_site_edit = (TextView) convertView.findViewById(R.id.txt_construction_site_edit);
            holder.txt_construction_company_edit = (TextView) convertView.findViewById(R.id.txt_construction_company_edit);
            holder.txt_grade_edit = (TextView) convertView.findViewById(R.id.txt_grade_edit);
            holder.txt_collapse_edit = (TextView) convertView.findViewById(R.id.txt_collapse_edit);
            holder.txt_pump_edit = (TextView) convertView.findViewById(R.id.txt_pump_edit);
            holder.txt_add_requirement_edit = (TextView) convertView.findViewById(R.id.txt_add_requirement_edit);
            holder.txt_remark_edit = (TextView) convertView.findViewById(R.id.txt_remark_edit);
            holder.txt_task_status_edit = (TextView) convertView.findViewById(R.id.txt_task_status_edit);
        } else {
            // A recycled row keeps old text, visibility and listeners, so every field below is set
            // again on each bind.
            holder = (ViewHolder) convertView.getTag();
        }

        Task task = getItem(position);

        // The planned and real quantities get a unit suffix for the summary. The detail panel
        // shows the planned value without it.
        String task_square = task.getSquare() + "方";
        String task_orderNum = task.getOrdernum();
        String task_real_square = task.getReal_square() + "方";
        String task_contractNum = task.getContractnum();
        String task_parts = task.getParts();
        String task_company = task.getCompany();
        String task_grade = task.getGrade();
        String task_slump = task.getSlump();
        String task_pumpType = task.getPumptype();
        String task_requirement = task.getRequirement();
        String task_remarks = task.getRemarks();

        int task_status = task.getStatus();

        String tgl_status = task.getTgl_status();
        String site = task.getSite();

        // Times are stored as strings of epoch seconds and multiplied by 1000 for milliseconds, so
        // "1500000000" becomes 1500000000000L. A non-numeric string makes Long.parseLong throw and
        // fails the whole bind.
        long taskTime = Long.parseLong(task.getOrdertime());
        String task_orderTime = DateUtils.getYearMonthDayHourMinute(taskTime * 1000L);

        long createTime = Long.parseLong(task.getCreatetime());
        //判断日期是否是同一天
        String task_createTime = DateUtils.getYearMonDay(createTime * 1000L);

        // The date header is a group separator, so the row's creation day is compared with the row
        // just above it. The first row always shows it.
        if (position > 0) {
            Task task_pre = getItem(position - 1);
            long createTime_pre = Long.parseLong(task_pre.getCreatetime());
            String dvsOrder_pre_createTime = DateUtils.getYearMonDay(createTime_pre * 1000L);

            holder.txt_task_date.setText(task_createTime);
            // The header is hidden when compareDate returns true for the two day strings. For
            // example, two tasks created on the same day show a header only on the first of them.
            boolean isShowData = DateUtils.compareDate(task_createTime, dvsOrder_pre_createTime);

            holder.txt_task_date.setVisibility(isShowData ? View.GONE : View.VISIBLE);
        } else {
            holder.txt_task_date.setText(task_createTime);
            holder.txt_task_date.setVisibility(View.VISIBLE);
        }

        //订单状态 -1 作废 0 审核中 1 已通过
        switch (task_status) {
            // Status -1 gets the void badge, 0 the reviewing badge, and 1 the passed badge.
            case -1:
                holder.img_task_status.setImageDrawable(drawableVoid);
                break;
            case 0:
                holder.img_task_status.setImageDrawable(drawableReviewing);
                break;
            case 1:
                holder.img_task_status.setImageDrawable(drawablePassed);
                break;
            // Any other status shows the returned badge.
            default:
                holder.img_task_status.setImageDrawable(drawableReturned);
                break;
        }

        // The summary grid shows real quantity, order number and tgl_status on the first line,
        // planned quantity, grade and pump type on the second, and parts and site on the third.
        holder.txt_1_1.setText(task_real_square);
        holder.txt_1_2.setText(task_orderNum);
        holder.txt_1_3.setText(tgl_status);

        holder.txt_2_2.setText(task_square);
        holder.txt_2_3.setText(task_grade);
        holder.txt_2_4.setText(task_pumpType);
        holder.txt_3_1.setText(task_parts);
        holder.txt_3_2.setText(site);

        //订单详情数据填充
        String str_task_paper = "任务单：" + task_orderNum;
        // Detail fields are filled even while the panel is collapsed, so expanding only needs a
        // visibility change.
        holder.txt_task_paper.setText(str_task_paper);
        holder.txt_task_num_edit.setText(task_orderNum);
        holder.txt_contract_num_edit.setText(task_contractNum);
        holder.txt_plan_date_edit.setText(task_orderTime);
        // The raw numeric value is shown here without the unit suffix used in the summary.
        holder.txt_plan_square_edit.setText(String.valueOf(task.getSquare()));
        holder.txt_construction_site_edit.setText(task_parts);
        holder.txt_construction_company_edit.setText(task_company);
        holder.txt_grade_edit.setText(task_grade);
        holder.txt_collapse_edit.setText(task_slump);
        holder.txt_pump_edit.setText(task_pumpType);
        holder.txt_add_requirement_edit.setText(task_requirement);
        holder.txt_remark_edit.setText(task_remarks);
        holder.txt_task_status_edit.setText(tgl_status);

        // Visibility is set on every bind so a recycled view that was open for another position
        // collapses again.
        if (expandFlag == position) {
            holder.layout_task_detail.setVisibility(View.VISIBLE);
        } else {
            holder.layout_task_detail.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind so it captures this bind's position rather than
        // the position the recycled view first held.
        holder.layout_task_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open row closes it (-1), and tapping any other row opens that row
                // instead, so at most one row is open at a time.
                if (expandFlag == position) {
                    expandFlag = -1;
                } else {
                    expandFlag = position;
                }
                notifyDataSetChanged();
            }
        });

        holder.layout_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whichever row is open, not only this one, since expandFlag holds a single
                // index.
                expandFlag = -1;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views after the first lookup. The txt_row_column names follow the
     * summary grid, and the _edit fields belong to the detail panel.
     */
    class ViewHolder {
        TextView txt_task_date;
        LinearLayout layout_task_summary;
        LinearLayout layout_task_detail;
        LinearLayout layout_close;

        ImageView img_task_status;
        TextView txt_1_1;
        TextView txt_1_2;
        TextView txt_1_3;
        TextView txt_2_2;
        TextView txt_2_3;
        TextView txt_2_4;
        TextView txt_3_1;
        TextView txt_3_2;

        Button btn_rebellion;

        //订单详情
        TextView txt_task_paper;
        TextView txt_task_num_edit;
        TextView txt_contract_num_edit;
        TextView txt_plan_date_edit;
        TextView txt_plan_square_edit;
        TextView txt_construction_site_edit;
        TextView txt_construction_company_edit;
        TextView txt_grade_edit;
        TextView txt_collapse_edit;
        TextView txt_pump_edit;
        TextView txt_add_requirement_edit;
        TextView txt_remark_edit;
        TextView txt_task_status_edit;
    }
}
