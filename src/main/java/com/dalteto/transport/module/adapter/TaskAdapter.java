/*
 * Feeds a ListView of task records, where each row shows a status badge, a summary block and a
 * collapsible detail block, all filled from one Task. Callers supply data through setData, which
 * swaps the list and redraws, or through addData and clear, which change the list without
 * redrawing. getView inflates a new row or reuses a recycled one, fills every text from the Task,
 * and shows a day header unless DateUtils.compareDate returns true for the row's creation day and
 * the previous row's. At most one row is expanded at a time: expandFlag holds its position,
 * tapping a summary toggles it and the close area clears it, and each change is followed by a full
 * redraw. The button in each row reports its position to the registered
 * OnAdapterItemClickListener.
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

public class TaskAdapter extends BaseAdapter {

    /**
     * Backing list. setData stores the caller's list itself rather than a copy, so later changes
     * the caller makes to it appear on the next redraw. The list may be null after setData(null).
     */
    private List<Task> tasks;
    private Context mContext;
    /**
     * Receives row button taps. It is null until setOnClickListener is called, and taps are
     * ignored while it is null.
     */
    private OnAdapterItemClickListener mListener;
    /**
     * Position of the one row whose detail block is visible, or -1 when no row is expanded. It
     * holds a row index rather than a Task, and neither setData nor clear changes it.
     */
    public int expandFlag = -1;//控制任务单整体显示
    /**
     * The four status badges are built once here and shared by every row, so a bind only swaps
     * which drawable the ImageView shows instead of building a new one.
     */
    TextDrawable drawableReviewing;
    TextDrawable drawablePassed;
    TextDrawable drawableReturned;
    TextDrawable drawableVoid;

    public TaskAdapter(Context context) {
        mContext = context;
        tasks = new ArrayList<Task>();


        // All four badges use the same white, bold, upper-cased text style, with the font size
        // given as 14 through CommonUtils.dp2px. Only the label and the background color resource
        // differ between them.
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
     * Replaces the list and redraws at once. The list is kept by reference, not copied.
     */
    public void setData(List<Task> list) {
        tasks = list;
        notifyDataSetChanged();
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must call it before the new row
     * appears. The same holds for the list overload and for clear.
     */
    public void addData(Task task) {
        tasks.add(task);
    }

    public void addData(List<Task> dvsOrderList) {
        tasks.addAll(dvsOrderList);
    }

    public void clear() {
        tasks.clear();
    }

    public void setOnClickListener(OnAdapterItemClickListener l) {
        mListener = l;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setData(null) yields zero rows and getView is not asked
        // for any.
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Position must lie inside the list, or List.get throws IndexOutOfBoundsException.
        return tasks != null ? tasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id follows the slot and not the Task in it
        // when the list changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up. A recycled row reuses the
        // ViewHolder stored in its tag, which is why every view below is reset on each bind rather
        // than only when it differs.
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

            //task summary
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);
            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
            holder.txt_3_1 = (TextView) convertView.findViewById(R.id.txt_3_1);
            holder.txt_3_2 = (TextView) convertView.findViewById(R.id.txt_3_2);

            //task detail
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
        // getItem is declared to return Object, so the result is cast back to Task here.
        final Task task = (Task) getItem(position);

        // The amounts get the unit 方 appended by string concatenation, so the summary shows the
        // value followed directly by that character.
        String square = task.getSquare() + "方";
        String realSquare = task.getReal_square() + "方";
        String orderNum = task.getOrdernum();
        String contractNum = task.getContractnum();
        String parts = task.getParts();
        String company = task.getCompany();
        String grade = task.getGrade();
        String slump = task.getSlump();
        String pumpType = task.getPumptype();
        String requirement = task.getRequirement();
        String remarks = task.getRemarks();
        int dvsOrder_status = task.getStatus();
        String tgl_status = task.getTgl_status();

        String site = task.getSite();
        // ordertime and createtime arrive as strings. Long.parseLong throws NumberFormatException
        // for a null or non-numeric value. The result is multiplied by 1000 before formatting, so
        // the strings are treated as seconds, e.g. 1500000000 is passed on as 1500000000000.
        long orderTime = Long.parseLong(task.getOrdertime());
        String task_orderTime = DateUtils.getYearMonthDayHourMinute(orderTime * 1000);
        long createTime = Long.parseLong(task.getCreatetime());
        String task_createTime = DateUtils.getYearMonDay(createTime * 1000);
        // Day header: this row's formatted creation day is compared with the previous row's, and
        // the header is hidden when DateUtils.compareDate returns true. As a result, only the
        // first row of such a run shows it. Row 0 has no predecessor and always shows the header.
        // Visibility is set in both branches because a recycled row may carry the other state.
        if (position > 0) {
            Task Task_pre = (Task) getItem(position - 1);
            long createTime_pre = Long.parseLong(Task_pre.getCreatetime());
            String dvsOrder_pre_createTime = DateUtils.getYearMonDay(createTime_pre * 1000);
            holder.txt_task_date.setText(task_createTime);
            boolean isShowData = DateUtils.compareDate(task_createTime, dvsOrder_pre_createTime);
            holder.txt_task_date.setVisibility(isShowData ? View.GONE : View.VISIBLE);
        } else {
            holder.txt_task_date.setText(task_createTime);
            holder.txt_task_date.setVisibility(View.VISIBLE);
        }

        // A status outside 0, 1 and -1 shows the returned badge.
        switch (dvsOrder_status) {
            case 0://审核中
                holder.img_task_status.setImageDrawable(drawableReviewing);
                break;
            case 1://已通过
                holder.img_task_status.setImageDrawable(drawablePassed);
                break;
            case -1://作废
                holder.img_task_status.setImageDrawable(drawableVoid);
                break;
            default://退回
                holder.img_task_status.setImageDrawable(drawableReturned);
                break;
        }

        //任务单摘要
        holder.txt_1_1.setText(realSquare);
        holder.txt_1_2.setText(orderNum);
        holder.txt_1_3.setText(tgl_status);
        holder.txt_2_2.setText(square);
        holder.txt_2_3.setText(grade);
        holder.txt_2_4.setText(pumpType);
        holder.txt_3_1.setText(parts);
        holder.txt_3_2.setText(site);

        //任务单详情
        String str_task_paper = "任务单：" + orderNum;
        holder.txt_task_paper.setText(str_task_paper);
        holder.txt_task_num_edit.setText(orderNum);
        holder.txt_contract_num_edit.setText(contractNum);
        holder.txt_plan_date_edit.setText(task_orderTime);
        // The detail field shows the raw planned square without the 方 suffix used in the summary.
        holder.txt_plan_square_edit.setText(String.valueOf(task.getSquare()));
        holder.txt_construction_site_edit.setText(parts);
        holder.txt_construction_company_edit.setText(company);
        holder.txt_grade_edit.setText(grade);
        holder.txt_collapse_edit.setText(slump);
        holder.txt_pump_edit.setText(pumpType);
        holder.txt_add_requirement_edit.setText(requirement);
        holder.txt_remark_edit.setText(remarks);
        holder.txt_task_status_edit.setText(tgl_status);


        // Visibility is set on every bind because a recycled view may previously have been the
        // expanded row.
        if (expandFlag == position) {
            holder.layout_task_detail.setVisibility(View.VISIBLE);
        } else {
            holder.layout_task_detail.setVisibility(View.GONE);
        }

        // Listeners are reattached on each bind so they capture this row's position rather than
        // that of the row the view was recycled from. Tapping the expanded row collapses it, and
        // tapping another row moves the expansion there: with expandFlag 2, a tap on row 5 gives
        // 5, and a second tap on row 5 gives -1. notifyDataSetChanged then rebinds every visible
        // row so the previously expanded one closes.
        holder.layout_task_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TaskAdapter.this.expandFlag == position) {
                    TaskAdapter.this.expandFlag = -1;
                } else {
                    TaskAdapter.this.expandFlag = position;
                }
                notifyDataSetChanged();
            }
        });
        // Sets expandFlag to -1 whichever row was expanded, since a single field tracks the
        // expansion for the whole list.
        holder.layout_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskAdapter.this.expandFlag = -1;
                notifyDataSetChanged();
            }
        });

        // Passes the row index captured at bind time. The callback is skipped when no listener is
        // registered.
        holder.btn_rebellion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onCommitClick(TaskAdapter.this, v, position);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so that findViewById runs once per inflated row, not on every
     * bind.
     */
    class ViewHolder {

        TextView txt_task_date;

        LinearLayout layout_task_summary;

        LinearLayout layout_task_detail;

        LinearLayout layout_close;

        ImageView img_task_status;

        Button btn_rebellion;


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
     * Implemented by the host to handle the row button. parent is this adapter and position is the
     * row index.
     */
    public interface OnAdapterItemClickListener {
        void onCommitClick(BaseAdapter parent, View v, int position);
    }

}
