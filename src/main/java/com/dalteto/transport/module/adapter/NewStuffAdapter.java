/*
 * Binds a list of Task records to list rows, each with a summary line, an expandable detail
 * section with two input fields and a commit button, and an expandable list of Stuff history
 * entries. Two public position fields hold the expansion state. Click handlers in getView change
 * them and call notifyDataSetChanged, and the next bind reads them to decide what each row shows.
 * The Stuff list is one list for the whole adapter, drawn under whichever row has its history
 * open. User actions are not handled here but passed out through OnAdapterItemClickListener, whose
 * handler can push data back through setData or setStuffData.
 */
package com.dalteto.transport.module.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.http.bean.Stuff;
import com.dalteto.transport.http.bean.Task;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Expansion state lives in the two public int fields, where -1 means no row. They hold list
 * positions, not tasks, so after setData or clear they point at whatever task now sits at that
 * position unless they are reset.
 */
public class NewStuffAdapter extends BaseAdapter {

    // 展开明细布局
    public int expandDetailLayout = -1;

    // 展开历史退单布局
    public int expandFlagHistoryLayout = -1;
    /**
     * Used to inflate rows and read resources, and on collapsed rows as the Activity whose focused
     * view and soft keyboard are checked.
     */
    private Context mContext;

    // 任务列表
    private List<Task> mDvsOrderList;

    // 历史退单列表
    private List<Stuff> stuffs;
    /**
     * Optional; every click handler checks it for null, so taps only change expansion state until
     * setOnClickListener is called.
     */
    private OnAdapterItemClickListener mListener;
    /**
     * Built once and shared by every row's status image, so all rows show the same green badge
     * whatever the task's status.
     */
    TextDrawable drawable;

    /**
     * Starts with empty lists so getCount and the add methods work before any setData call.
     */
    public NewStuffAdapter(Context mContext) {
        this.mContext = mContext;
        this.mDvsOrderList = new ArrayList<Task>();
        this.stuffs = new ArrayList<Stuff>();
        drawable = TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14.0f))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("已通过", mContext.getResources().getColor(R.color.order_status_green));
    }

    /**
     * Keeps the caller's list itself, not a copy, so later add and clear calls change that list;
     * passing null makes getCount return 0.
     */
    public void setData(List<Task> mDvsOrderList) {
        this.mDvsOrderList = mDvsOrderList;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; call notifyDataSetChanged or setData afterwards so the new rows appear.
     */
    public void addData(Task dvsOrder) {
        this.mDvsOrderList.add(dvsOrder);
    }

    /**
     * Same as the single add: the rows appear only after the next notify or setData.
     */
    public void addData(List<Task> mDvsOrder) {
        this.mDvsOrderList.addAll(mDvsOrder);
    }

    /**
     * Replaces the one history list shared by all rows and redraws, so the entries appear under
     * whichever row currently has its history open.
     */
    public void setStuffData(List<Stuff> dvsStuffs) {
        stuffs = dvsStuffs;
        notifyDataSetChanged();
    }

    /**
     * Appends without redrawing; the entry shows on the next bind.
     */
    public void addStuffData(Stuff dvsStuff) {
        stuffs.add(dvsStuff);
    }

    public void clear() {
        mDvsOrderList.clear();
    }

    /**
     * Empties the history list without redrawing; an open history section keeps its old entries on
     * screen until the next bind.
     */
    public void clearStuff() {
        stuffs.clear();
    }

    public void setOnClickListener(OnAdapterItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return null != mDvsOrderList ? mDvsOrderList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != mDvsOrderList ? mDvsOrderList.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout and caches every child lookup in a ViewHolder tag. A
        // recycled row reuses them, so everything below must set each view's state on every bind
        // or values from another task remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_new_stuff, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.txt_task_date = (TextView) convertView.findViewById(R.id.txt_task_date);
            holder.layout_task_summary = (LinearLayout) convertView.findViewById(R.id.layout_task_summary);
            holder.layout_task_detail = (LinearLayout) convertView.findViewById(R.id.layout_task_detail);
            holder.btn_commit_rebellion = (Button) convertView.findViewById(R.id.btn_commit_rebellion);
            holder.layout_check_history_rebellion = (LinearLayout) convertView.findViewById(R.id.layout_check_history_rebellion);
            holder.txt_check_history_rebellion = (TextView) convertView.findViewById(R.id.txt_check_history_rebellion);
            holder.img_check_history_rebellion = (ImageView) convertView.findViewById(R.id.img_check_history_rebellion);
            holder.img_task_status = (ImageView) convertView.findViewById(R.id.img_task_status);
            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);
            holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
            holder.txt_2_5 = (TextView) convertView.findViewById(R.id.txt_2_5);
            holder.txt_task_paper = (TextView) convertView.findViewById(R.id.txt_task_paper);
            holder.txt_plan_square_edit = (TextView) convertView.findViewById(R.id.txt_plan_volume_edit);
            holder.et_need_volume_edit = (EditText) convertView.findViewById(R.id.et_need_volume_edit);
            holder.txt_construction_site_edit = (TextView) convertView.findViewById(R.id.txt_construction_site_edit);
            holder.txt_construction_edit = (TextView) convertView.findViewById(R.id.txt_construction_edit);
            holder.txt_grade_edit = (TextView) convertView.findViewById(R.id.txt_grade_edit);
            holder.txt_collapse_edit = (TextView) convertView.findViewById(R.id.txt_collapse_edit);
            holder.txt_pump_edit = (TextView) convertView.findViewById(R.id.txt_pump_edit);
            holder.txt_add_requirement_edit = (TextView) convertView.findViewById(R.id.txt_add_requirement_edit);
            holder.et_remark_edit = (EditText) convertView.findViewById(R.id.et_remark_edit);
            holder.txt_task_status_edit = (TextView) convertView.findViewById(R.id.txt_task_status_edit);
            holder.layout_history_rebellion = (LinearLayout) convertView.findViewById(R.id.layout_history_rebellion);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns Object and is cast back here; the square values are joined with the unit
        // 方 for display.
        final Task task = (Task) getItem(position);
        String dvsOrder_square = task.getSquare() + "方";
        String dvsOrder_produced = task.getReal_square() + "方";
        String dvsOrder_orderNum = task.getOrdernum();
        String dvsOrder_parts = task.getParts();
        String dvsOrder_company = task.getCompany();
        String dvsOrder_grade = task.getGrade();
        String dvsOrder_slump = task.getSlump();
        String dvsOrder_pumpType = task.getPumptype();
        String dvsOrder_requirement = task.getRequirement();

        task.getStatus();
        String tgl_status = task.getTgl_status();
        // createtime must parse as a long or this throws NumberFormatException; the value is
        // multiplied by 1000 before DateUtils formats it as a year-month-day string.
        long createTime = Long.parseLong(task.getCreatetime());
        String dvsOrder_createTime = DateUtils.getYearMonDay(createTime * 1000);

        // The date header heads a run of rows: row 0 always shows it, and a later row hides it
        // when DateUtils.compareDate returns true for its date and the previous row's. For
        // example, three consecutive rows that the comparison matches show one header above the
        // first.
        if (position > 0) {
            Task dvsOrder_pre = (Task) getItem(position - 1);
            long createTime_pre = Long.parseLong(dvsOrder_pre.getCreatetime());
            String dvsOrder_pre_createTime = DateUtils.getYearMonDay(createTime_pre * 1000);
            holder.txt_task_date.setText(dvsOrder_createTime);
            boolean isShowData = DateUtils.compareDate(dvsOrder_createTime, dvsOrder_pre_createTime);
            holder.txt_task_date.setVisibility(isShowData ? View.GONE : View.VISIBLE);
        } else {
            holder.txt_task_date.setText(dvsOrder_createTime);
            holder.txt_task_date.setVisibility(View.VISIBLE);
        }
        holder.img_task_status.setImageDrawable(drawable);
        holder.txt_1_1.setText(dvsOrder_produced);
        holder.txt_1_2.setText(dvsOrder_orderNum);
        holder.txt_1_3.setText(tgl_status);

        holder.txt_2_1.setText(dvsOrder_parts);
        holder.txt_2_2.setText(dvsOrder_square);
        holder.txt_2_3.setText(dvsOrder_grade);
        holder.txt_2_4.setText(dvsOrder_pumpType);

        final String str_task_paper = "任务单：" + dvsOrder_orderNum;
        holder.txt_task_paper.setText(str_task_paper);

        holder.txt_plan_square_edit.setText(dvsOrder_square);
        holder.txt_construction_site_edit.setText(dvsOrder_parts);
        holder.txt_construction_edit.setText(dvsOrder_company);
        holder.txt_grade_edit.setText(dvsOrder_grade);
        holder.txt_collapse_edit.setText(dvsOrder_slump);
        holder.txt_pump_edit.setText(dvsOrder_pumpType);
        holder.txt_add_requirement_edit.setText(dvsOrder_requirement);
        holder.txt_task_status_edit.setText(tgl_status);
        // Both inputs are reset on every bind, so text typed into the expanded row is cleared
        // whenever the list is redrawn, for example after a summary or history tap.
        holder.et_need_volume_edit.setText(" ");
        holder.et_remark_edit.setText(" ");

        // Detail shows only on the row equal to expandDetailLayout, and its history only when
        // expandFlagHistoryLayout also equals that position. If the history flag points at a
        // different row, history stays closed on both rows.
        if (expandDetailLayout == position) {
            holder.layout_task_detail.setVisibility(View.VISIBLE);
            if (expandFlagHistoryLayout == position) {
                // Children from the previous bind of this view, possibly for another task, are
                // removed first so the list is rebuilt once per bind rather than piling up.
                holder.layout_history_rebellion.removeAllViews();
                holder.layout_history_rebellion.setVisibility(View.VISIBLE);
                holder.txt_check_history_rebellion.setText(mContext.getResources().getString(R.string.close_new_stuff));
                holder.img_check_history_rebellion.setImageResource(R.mipmap.ic_arrow_up_double_white);

                // Every entry of the shared stuffs list is drawn here. Each is numbered as the
                // task's order number, a dash, then its stuff id, so order A12 with stuff 7 shows
                // A12-7.
                for (int i = 0; i < stuffs.size(); i++) {
                    Stuff mDvsStuff = stuffs.get(i);
                    final String stuff_id = mDvsStuff.getStuffid();
                    final String stuff_num = dvsOrder_orderNum + "-" + stuff_id;
                    // The stuff createtime is already numeric and is multiplied as a long (1000L)
                    // before formatting with hour and minute.
                    final String stuff_createTime = DateUtils.getYearMonthDayHourMinute(mDvsStuff.getCreatetime() * 1000L);
                    final String stuff_square = mDvsStuff.getSquare() + "方";
                    int stuff_status = mDvsStuff.getStatus();

                    // Each entry is a fresh view inflated with the application context from SKApp,
                    // not the row's own view.
                    View mHistoryView = LayoutInflater.from(SKApp.getContext()).inflate(R.layout.layout_history_stuff_item, null);
                    TextView txt_1 = (TextView) mHistoryView.findViewById(R.id.txt_1);
                    TextView txt_2 = (TextView) mHistoryView.findViewById(R.id.txt_2);
                    TextView txt_4 = (TextView) mHistoryView.findViewById(R.id.txt_4);
                    final TextView txt_5 = (TextView) mHistoryView.findViewById(R.id.txt_5);
                    final TextView txt_urge = (TextView) mHistoryView.findViewById(R.id.txt_urge);
                    final TextView txt_cancel = (TextView) mHistoryView.findViewById(R.id.txt_cancel);

                    txt_1.setText(stuff_num);
                    txt_2.setText(stuff_createTime);
                    txt_4.setText(stuff_square);
                    // Status codes 0 to 4 set the status text and the two actions: urge is visible
                    // and cancel is enabled only for 0 and 2. For example, code 2 shows 有催单 with a
                    // gray but still clickable cancel. Any other code leaves both actions as the
                    // freshly inflated layout defines them.
                    switch (stuff_status) {
                        case 0:
                            txt_5.setText("未响应");
                            txt_urge.setVisibility(View.VISIBLE);
                            txt_cancel.setText("取消");
                            txt_cancel.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                            txt_cancel.setEnabled(true);
                            break;
                        case 1:
                            txt_5.setText("已响应");
                            txt_urge.setVisibility(View.INVISIBLE);
                            txt_cancel.setText("已响应");
                            txt_cancel.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                            txt_cancel.setEnabled(false);
                            break;
                        case 2:
                            txt_5.setText("有催单");
                            txt_urge.setVisibility(View.VISIBLE);
                            txt_cancel.setText("有催单");
                            txt_cancel.setTextColor(mContext.getResources().getColor(R.color.selector_gray));
                            txt_cancel.setEnabled(true);
                            break;
                        case 3:
                            txt_5.setText("已取消");
                            txt_urge.setVisibility(View.INVISIBLE);
                            txt_cancel.setText("已取消");
                            txt_cancel.setTextColor(mContext.getResources().getColor(R.color.selector_gray));
                            txt_cancel.setEnabled(false);
                            break;
                        case 4:
                            txt_5.setText("已完成");
                            txt_urge.setVisibility(View.INVISIBLE);
                            txt_cancel.setText("已完成");
                            txt_cancel.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                            txt_cancel.setEnabled(false);
                            break;
                        default:
                            break;
                    }

                    // Both listeners capture this iteration's stuff id and the task row's
                    // position, so each history entry reports its own id.
                    txt_urge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onUrgeStuffClick(NewStuffAdapter.this, view, position, stuff_id);
                            }
                        }
                    });

                    txt_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onCancelStuffClick(NewStuffAdapter.this, view, position, stuff_id);
                            }
                        }
                    });

                    holder.layout_history_rebellion.addView(mHistoryView);
                }
            } else {
                holder.layout_history_rebellion.setVisibility(View.GONE);
                holder.txt_check_history_rebellion.setText(mContext.getResources().getString(R.string.check_history_rebellion));
                holder.img_check_history_rebellion.setImageResource(R.mipmap.ic_arrow_down_double_white);
            }
        } else {
            // Collapsed rows also close history and blank the inputs, so a row recycled from an
            // expanded one shows no leftover state.
            holder.layout_history_rebellion.setVisibility(View.GONE);
            holder.txt_check_history_rebellion.setText(mContext.getResources().getString(R.string.check_history_rebellion));
            holder.img_check_history_rebellion.setImageResource(R.mipmap.ic_arrow_down_double_white);
            holder.layout_task_detail.setVisibility(View.GONE);
            holder.et_need_volume_edit.setText(" ");
            holder.et_remark_edit.setText(" ");
            // Casting to Activity requires the adapter to be built with an Activity context; any
            // other Context throws ClassCastException on this branch. The keyboard stays while a
            // shown input field (the expanded row's) holds the focus.
            View focus = ((Activity) mContext).getWindow().getCurrentFocus();
            if (!(focus instanceof EditText) || !focus.isShown()) {
                CommonUtils.hideSoftInput((Activity) mContext);
            }
        }

        // Tapping the summary toggles this row's detail. Opening it moves the single expanded
        // position here, closing any other row, and closing it also clears the history flag. For
        // example, with row 2 open, tapping row 5 sets expandDetailLayout to 5 and row 2 redraws
        // collapsed.
        holder.layout_task_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandDetailLayout == position) {
                    expandDetailLayout = -1;
                    expandFlagHistoryLayout = -1;
                } else {
                    expandDetailLayout = position;
                }
                notifyDataSetChanged();
            }
        });

        holder.btn_commit_rebellion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Committing closes any open history list. The rebind this requests runs on a
                // later layout pass, so the inputs read below still hold the user's text rather
                // than the reset placeholder.
                expandFlagHistoryLayout = -1;
                notifyDataSetChanged();
                float volume = 0.0f;
                String need_volume = holder.et_need_volume_edit.getText().toString().trim();
                // Blank input, including the " " placeholder the fields are reset to, trims to
                // empty and is sent as 0. Other non-numeric text is sent as 0 too, so the screen
                // shows its input error dialog.
                if (!StringUtils.isEmpty(need_volume) && !need_volume.equals("")) {
                    try {
                        volume = Float.parseFloat(need_volume);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                String remark = holder.et_remark_edit.getText().toString().trim();

                // Sends the parsed needed volume together with the task's produced and planned
                // volumes and the trimmed remark. Any checks on these values are left to the
                // listener.
                if (mListener != null) {
                    mListener.onCommitClick(NewStuffAdapter.this, view, position, volume, task.getReal_square(), task.getSquare(), remark);
                }
            }
        });

        // Toggles this row's history list. Opening it redraws at once with whatever stuffs already
        // holds, which may be another order's entries, then asks the listener for entries by this
        // task's order id. Closing it requests nothing.
        holder.layout_check_history_rebellion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandFlagHistoryLayout == position) {
                    expandFlagHistoryLayout = -1;
                } else {
                    expandFlagHistoryLayout = position;
                }
                notifyDataSetChanged();

                if (expandFlagHistoryLayout != -1) {
                    String orderId = task.getOrderid();
                    if (mListener != null) {
                        mListener.onGetStuffList(NewStuffAdapter.this, view, position, orderId);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Callbacks out of the rows; each receives this adapter, the clicked view and the task row's
     * position.
     */
    public interface OnAdapterItemClickListener {
        /**
         * produced_volume and plan_volume are the task's real_square and square, passed unchanged.
         */
        void onCommitClick(BaseAdapter adapter, View view, int position, float need_volume, float produced_volume, float plan_volume, String remark);

        void onGetStuffList(BaseAdapter adapter, View view, int position, String orderId);

        void onUrgeStuffClick(BaseAdapter adapter, View view, int position, String stuff_id);

        void onCancelStuffClick(BaseAdapter adapter, View view, int position, String stuff_id);
    }

    /**
     * Holds the child views found once per inflated row and stored as that row's tag.
     */
    class ViewHolder {
        LinearLayout layout_task_summary;
        LinearLayout layout_task_detail;
        LinearLayout layout_check_history_rebellion;
        LinearLayout layout_history_rebellion;
        ImageView img_check_history_rebellion;
        ImageView img_task_status;
        TextView txt_task_date;
        TextView txt_1_1;
        TextView txt_1_2;
        TextView txt_1_3;
        TextView txt_2_1;
        TextView txt_2_2;
        TextView txt_2_3;
        TextView txt_2_4;
        TextView txt_2_5;
        TextView txt_task_paper;
        TextView txt_plan_square_edit;
        EditText et_need_volume_edit;
        TextView txt_construction_site_edit;
        TextView txt_construction_edit;
        TextView txt_grade_edit;
        TextView txt_collapse_edit;
        TextView txt_pump_edit;
        TextView txt_add_requirement_edit;
        EditText et_remark_edit;
        TextView txt_task_status_edit;
        TextView txt_check_history_rebellion;
        Button btn_commit_rebellion;
    }
}
