/*
 * Feeds a ListView with PumpTask rows showing order number, order time, volume, grade, pump type,
 * parts and a status badge. Selection is kept apart from the tasks, in a map from row position to
 * Boolean. getView reads that map to set each summary layout's selected state, and callers change
 * it through getIsSelected. setData and the single-item addData reset every entry to false, while
 * the list addData adds no entries.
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
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PumpTaskAdapter extends BaseAdapter {

    private Context mContext;
    private List<PumpTask> pumpTasks;
    /**
     * The map is keyed by position, not by task, so an entry applies to whatever task sits at that
     * index.
     */
    private HashMap<Integer, Boolean> isSelected;

    /**
     * The status badges are built once and shared by all rows.
     */
    TextDrawable drawableUnaudited;
    TextDrawable drawableAudited;
    TextDrawable drawableDiscarded;

    public PumpTaskAdapter(Context context) {
        mContext = context;
        pumpTasks = new ArrayList<>();
        isSelected = new HashMap<Integer, Boolean>();

        // Each badge is a round drawable with bold white text sized from 14dp, on a resource
        // colour.
        drawableUnaudited = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))/* size in px */
                .bold()
                .toUpperCase().endConfig()
                .buildRound("未审核", mContext.getResources().getColor(R.color.order_status_blue));

        drawableAudited = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))/* size in px */
                .bold()
                .toUpperCase().endConfig()
                .buildRound("已审核", mContext.getResources().getColor(R.color.order_status_green));

        drawableDiscarded = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))/* size in px */
                .bold()
                .toUpperCase().endConfig()
                .buildRound("作废", mContext.getResources().getColor(R.color.order_status_grey));
    }

    /**
     * Keeps the caller's list, marks every position unselected and redraws. Entries for positions
     * beyond the new size, left over from an earlier longer list, stay in the map.
     */
    public void setData(List<PumpTask> pumpTask) {
        this.pumpTasks = pumpTask;
        for (int i = 0; i < pumpTasks.size(); i++) {
            getIsSelected().put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Appending one task resets the selection of every position, not just the new one, and does
     * not redraw.
     */
    public void addData(PumpTask pumpTask) {
        this.pumpTasks.add(pumpTask);

        for (int i = 0; i < pumpTasks.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    /**
     * Adds no selection entries, and getView treats the missing keys as unselected.
     */
    public void addData(List<PumpTask> pumpTasks) {
        this.pumpTasks.addAll(pumpTasks);
    }

    /**
     * Clears tasks and selections together so no stale positions remain.
     */
    public void clear() {
        this.pumpTasks.clear();
        this.isSelected.clear();
    }

    /**
     * Returns the live map, so changes made by callers show up the next time rows are bound.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return pumpTasks != null ? pumpTasks.size() : 0;
    }

    /**
     * Returns Object, so getView casts the result back to PumpTask.
     */
    @Override
    public Object getItem(int position) {
        return pumpTasks != null ? pumpTasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and fetched from the tag when a row is
        // reused.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_pump_task_list, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.layout_task_summary = (LinearLayout) convertView.findViewById(R.id.layout_task_summary);
            holder.img_task_status = (ImageView) convertView.findViewById(R.id.img_task_status);
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);

            holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PumpTask model = (PumpTask) getItem(position);
        int status = model.getStatus();
        String ordernum = model.getOrdernum();
        // The order time is a long, so multiplying by 1000 turns a value like 1500000000 into
        // 1500000000000 without int overflow.
        String ordertime = DateUtils.getYearMonthDayHourMinute(model.getOrdertime() * 1000);
        String parts = model.getParts();
        String grade = model.getGrade();
        String pumptype = model.getPumptype();
        // The volume is shown as plain String.valueOf text with no unit.
        String square = String.valueOf(model.getSquare());

        // Status 0 is unaudited, 1 audited and -1 discarded. Any other status shows no badge.
        switch (status) {
            case 0:

                holder.img_task_status.setImageDrawable(drawableUnaudited);
                break;

            case 1:

                holder.img_task_status.setImageDrawable(drawableAudited);
                break;

            case -1:

                holder.img_task_status.setImageDrawable(drawableDiscarded);
                break;

            default:
                holder.img_task_status.setImageDrawable(null);
                break;
        }

        // Every field is set on each bind so a recycled row keeps nothing from its previous task.
        holder.txt_1_1.setText(ordernum);
        holder.txt_1_2.setText(ordertime);

        holder.txt_2_1.setText(square);
        holder.txt_2_2.setText(grade);
        holder.txt_2_3.setText(pumptype);
        holder.txt_2_4.setText(parts);

        // items added without a selection entry count as not selected
        Boolean selected = getIsSelected().get(position);
        holder.layout_task_summary.setSelected(selected != null && selected);

        return convertView;
    }

    /**
     * Caches a row's child views between binds.
     */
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
