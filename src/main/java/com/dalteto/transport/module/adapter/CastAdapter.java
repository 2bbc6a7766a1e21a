/*
 * Shows construction tasks as a list in which each row has a summary part and a hidden detail
 * part, with a date header above a row whose creation day differs from the row before it. At most
 * one row is expanded at a time: expandFlag holds its position, and the summary and close clicks
 * change it and call notifyDataSetChanged so every visible row rebinds to the new state. A status
 * badge marks each row, chosen from four round TextDrawables built once in the constructor. A
 * button in each row reports its position to an OnAdapterItemClickListener set by the caller.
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
 * 施工通知单
 *列表适配器
 */

public class CastAdapter extends BaseAdapter {

    private Context mContext;
    private List<Task> tasks;
    /**
     * Position of the single expanded row, or -1 when none is. It is public and setData does not
     * reset it, so after a new list is set the same index stays expanded unless the caller sets it
     * back to -1.
     */
    public int expandFlag = -1;// 控制展开

    private OnAdapterItemClickListener mListener;

    /**
     * The four badges differ only in text and background color; they are built here once and
     * shared by all rows instead of being rebuilt on each bind. Font size is 14dp converted to
     * pixels for this context.
     */
    public CastAdapter(Context context) {
        mContext = context;
        tasks = new ArrayList<>();
        drawableReviewing = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("审核中", mContext.getResources().getColor(R.color.order_status_blue));
        drawablePassed = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("已通过", mContext.getResources().getColor(R.color.order_status_green));
        drawableReturned = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("退回", mContext.getResources().getColor(R.color.order_status_yellow));
        drawableVoid = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("作废", mContext.getResources().getColor(R.color.order_status_grey));
    }

    /**
     * Unlike addData and clear, this refreshes the list itself; after those two the caller must
     * call notifyDataSetChanged. The list reference is kept, not copied.
     */
    public void setData(List<Task> list) {
        tasks = list;
        notifyDataSetChanged();
    }

    public void addData(Task order) {
        tasks.add(order);

    }

    public void addData(List<Task> orderList) {
        tasks.addAll(orderList);

    }

    public void clear() {
        tasks.clear();
    }

    public void setOnClickListener(OnAdapterItemClickListener l) {
        this.mListener = l;
    }

    @Override
    public int getCount() {
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tasks != null ? tasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_order_list, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.txt_task_date = (TextView) convertView.findViewById(R.id.txt_task_date);
            holder.layout_task_summary = (LinearLayout) convertView.findViewById(R.id.layout_task_summary);
            holder.layout_task_detail = (LinearLayout) convertView.findViewById(R.id.layout_task_detail);
            holder.layout_close = (LinearLayout) convertView.findViewById(R.id.layout_close);
            holder.btn_rebellion = (Button) convertView.findViewById(R.id.btn_rebellion);

            holder.img_task_status = (ImageView) convertView.findViewById(R.id.img_task_status);
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);
            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
            holder.txt_3_1 = (TextView) convertView.findViewById(R.id.txt_3_1);
            holder.txt_3_2 = (TextView) convertView.findViewById(R.id.txt_3_2);
            holder.txt_task_paper = (TextView) convertView.findViewById(R.id.txt_task_paper);

            holder.txt_task_num_edit = (TextView) convertView.findViewById(R.id.txt_task_num_edit);
            holder.txt_contract_num_edit = (TextView) convertView.findViewById(R.id.txt_contract_num_edit);
            holder.txt_plan_date_edit = (TextView) convertView.findViewById(R.id.txt_plan_date_edit);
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
            holder = (ViewHolder) convertView.getTag();
        }

        Task task = (Task) getItem(position);

        // Both volumes get the unit appended to the value's string form; the detail panel's
        // planned volume further down shows the bare number.
        String square = task.getSquare()+"方";
        String realSquare = task.getReal_square()+"方";
        String orderNum = task.getOrdernum();
        String contractNum = task.getContractnum();
        String parts = task.getParts();
        String company = task.getCompany();
        String grade = task.getGrade();
        String  slump = task.getSlump();
        String pumpType = task.getPumptype();
        String requirement = task.getRequirement();
        String remarks = task.getRemarks();

        int dvsOrder_status = task.getStatus(); //任务单状态/签收状态
        String tgl_status =task.getTgl_status();

        String site = task.getSite();

        // Order and create times arrive as strings of seconds. Long.parseLong throws
        // NumberFormatException for null or non-numeric text, which aborts the bind. The long is
        // multiplied by 1000 to give DateUtils milliseconds.
        long orderTime = Long.parseLong(task.getOrdertime());
        String task_orderTime = DateUtils.getYearMonthDayHourMinute(orderTime * 1000);

        long createTime = Long.parseLong(task.getCreatetime());
        String task_createTime = DateUtils.getYearMonDay(createTime * 1000);

        // 与上一条同一天时隐藏日期标题
        if (position > 0) {
            // Only the row directly above is compared, so headers group rows by day only when the
            // list is ordered by creation day. Visibility is set in both branches so a recycled
            // row never keeps another row's header state.
            Task Task_pre = (Task) getItem(position - 1);
            long createTime_pre = Long.parseLong(Task_pre.getCreatetime());
            String dvsOrder_pre_createTime = DateUtils.getYearMonDay(createTime_pre * 1000);
            holder.txt_task_date.setText(task_createTime);
            boolean isShowData = DateUtils.compareDate(task_createTime, dvsOrder_pre_createTime);
            if (isShowData) {

                holder.txt_task_date.setVisibility(View.GONE);

            } else {

                holder.txt_task_date.setVisibility(View.VISIBLE);
            }
        } else {
            // The first row always shows its header because there is no row above it to compare
            // with.
            holder.txt_task_date.setText(task_createTime);
            holder.txt_task_date.setVisibility(View.VISIBLE);
        }

        // Going by the badge text, 0 means under review, 1 means passed and -1 means void; any
        // other status shows the returned badge.
        switch (dvsOrder_status) {
            case 0:
                holder.img_task_status.setImageDrawable(drawableReviewing);
                break;
            case 1:
                holder.img_task_status.setImageDrawable(drawablePassed);
                break;
            case -1:
                holder.img_task_status.setImageDrawable(drawableVoid);
                break;
            default:
                holder.img_task_status.setImageDrawable(drawableReturned);
                break;
        }

        holder.txt_1_1.setText(realSquare);
        holder.txt_1_2.setText(orderNum);
        holder.txt_1_3.setText(tgl_status);
        holder.txt_2_2.setText(square);
        holder.txt_2_3.setText(grade);
        holder.txt_2_4.setText(pumpType);
        holder.txt_3_1.setText(parts);
        holder.txt_3_2.setText(site);

        // The task number appears three times: in the summary, after a label prefix in the paper
        // line, and in the detail panel.
        String str_task_paper = "任务单：" + orderNum;
        holder.txt_task_paper.setText(str_task_paper);
        holder.txt_task_num_edit.setText(orderNum);
        holder.txt_contract_num_edit.setText(contractNum);
        holder.txt_plan_date_edit.setText(task_orderTime); //计划打灌时间
        holder.txt_plan_square_edit.setText(String.valueOf(task.getSquare())); //计划方量
        holder.txt_construction_site_edit.setText(parts); //施工地点
        holder.txt_construction_company_edit.setText(company); //施工单位
        holder.txt_grade_edit.setText(grade); //强度等级
        holder.txt_collapse_edit.setText(slump); //塌落度范围
        holder.txt_pump_edit.setText(pumpType); //泵车型号
        holder.txt_add_requirement_edit.setText(requirement); //加灌要求
        holder.txt_remark_edit.setText(remarks); //备注
        holder.txt_task_status_edit.setText(tgl_status); //任务单状态

        // Visibility is applied on every bind because the click handlers only change expandFlag
        // and rely on notifyDataSetChanged to rebind the rows.
        if (expandFlag == position) {
            holder.layout_task_detail.setVisibility(View.VISIBLE);
        } else {
            holder.layout_task_detail.setVisibility(View.GONE);
        }

        // Listeners are replaced on each bind, so a recycled view's handlers capture this row's
        // current position. Tapping the expanded row collapses it; tapping another row moves the
        // expansion there. For example, with expandFlag 2, a tap on row 5 sets it to 5, and row 2
        // collapses on the rebind.
        holder.layout_task_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandFlag == position) {
                    expandFlag = -1;
                } else {
                    expandFlag = position;
                }
                CastAdapter.this.notifyDataSetChanged();
            }
        });

        // Always collapses, whichever row the control sits in, because only the expanded row's
        // detail panel is visible.
        holder.layout_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandFlag = -1;
                CastAdapter.this.notifyDataSetChanged();
            }
        });

        // Forwards the tap with this adapter, the button and the row position; nothing happens
        // when no listener is set.
        holder.btn_rebellion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCommitClick(CastAdapter.this, v, position);
                }
            }
        });


        return convertView;
    }

    /**
     * Badges built in the constructor and reused by every row's status image.
     */
    TextDrawable drawableReviewing;
    TextDrawable drawablePassed;
    TextDrawable drawableReturned;
    TextDrawable drawableVoid;

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        TextView txt_task_date;
        LinearLayout layout_task_summary;
        LinearLayout layout_task_detail;
        LinearLayout layout_close;
        Button btn_rebellion;

        ImageView img_task_status;
        TextView txt_1_1;
        TextView txt_1_2;
        TextView txt_1_3;
        TextView txt_2_2;
        TextView txt_2_3;
        TextView txt_2_4;
        TextView txt_3_1;
        TextView txt_3_2;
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

    /**
     * Callback for the per-row button; position indexes the adapter's list, so the receiver can
     * fetch the task with getItem.
     */
    public interface OnAdapterItemClickListener {

        void onCommitClick(BaseAdapter adapter, View view, int position);

    }

}
