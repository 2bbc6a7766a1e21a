/*
 * Lists history adjustments as swipeable rows, each showing an original trip beside its adjusted
 * trip with a status badge and two swipe-menu buttons. Three round badges are built once in the
 * constructor and shared by all rows. setData replaces the list and refreshes the view, while
 * addData and clear do not refresh, so callers must call notifyDataSetChanged. getView reuses rows
 * through a ViewHolder tag, picks badge and button visibility from adjust_mode, and rebinds both
 * button clicks to the row's position. A registered OnMenuClickListener receives those clicks.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.HistoryAdjustment;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdjustmentAdapter extends BaseAdapter {
    private Context mContext;

    private List<HistoryAdjustment> historyAdjusts;

    /**
     * Built once per adapter and reused on every bind, so no drawable is created in getView.
     */
    TextDrawable drawableAdjust, drawablePending, drawableDone;

    public HistoryAdjustmentAdapter(Context context) {
        mContext = context;
        historyAdjusts = new ArrayList<>();

        // All three badges share white, bold, upper-cased text at a size from CommonUtils.dp2px
        // given 14. Only the label and colour differ, using the order_status_blue,
        // order_status_red and order_status_yellow resources in that order.
        drawableAdjust = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("调整", mContext.getResources().getColor(R.color.order_status_blue));

        drawablePending = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("待审", mContext.getResources().getColor(R.color.order_status_red));

        drawableDone = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 14))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("完成", mContext.getResources().getColor(R.color.order_status_yellow));
    }

    /**
     * Keeps the caller's list itself. A null list makes getCount report zero, while addData and
     * clear then need a non-null list.
     */
    public void setData(List<HistoryAdjustment> historyAdjusts) {
        this.historyAdjusts = historyAdjusts;
        notifyDataSetChanged();
    }

    public void addData(HistoryAdjustment historyAdjust) {
        historyAdjusts.add(historyAdjust);
    }

    /**
     * Appends in order; the argument must not be null.
     */
    public void addData(List<HistoryAdjustment> historyAdjusts) {
        this.historyAdjusts.addAll(historyAdjusts);
    }

    public void clear() {
        historyAdjusts.clear();
    }

    @Override
    public int getCount() {
        return historyAdjusts != null ? historyAdjusts.size() : 0;
    }

    @Override
    public HistoryAdjustment getItem(int i) {
        return historyAdjusts != null ? historyAdjusts.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids follow row position and shift when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The swipe layout and both menu buttons are looked up with the text views once per
        // inflated row, so the click handlers below can reach them through the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_history_adjust, parent, false);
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

            holder.btn_menu_1 = (Button) convertView.findViewById(R.id.btn_menu_1);
            holder.btn_menu_2 = (Button) convertView.findViewById(R.id.btn_menu_2);

            holder.layout_swipe = (SwipeMenuLayout) convertView.findViewById(R.id.layout_swipe);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HistoryAdjustment adjust = getItem(position);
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

        // Modes 0 and 1 show both menu buttons and mode 2 hides them, so a finished adjustment
        // offers no swipe actions. Each of these cases sets both buttons because the row may be
        // recycled from one with another mode.
        switch (adjust_mode) {
            case 0:
                holder.img_status.setImageDrawable(drawableAdjust);
                holder.btn_menu_1.setVisibility(View.VISIBLE);
                holder.btn_menu_2.setVisibility(View.VISIBLE);
                break;

            case 1:
                holder.img_status.setImageDrawable(drawablePending);
                holder.btn_menu_1.setVisibility(View.VISIBLE);
                holder.btn_menu_2.setVisibility(View.VISIBLE);
                break;

            case 2:
                holder.img_status.setImageDrawable(drawableDone);
                holder.btn_menu_1.setVisibility(View.GONE);
                holder.btn_menu_2.setVisibility(View.GONE);
                break;
        }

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
        // The adjusted start time uses the same conversion and fallback as the original one above.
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

        // Listeners are replaced on each bind, so the captured position is this row's current one.
        // For example, a view recycled from row 7 to row 2 reports 2.
        holder.btn_menu_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onRelationClick(position);
                }
                // The swipe menu closes after the callback has run, and it closes whether or not a
                // listener is registered.
                holder.layout_swipe.smoothClose();
            }
        });

        holder.btn_menu_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onDeliverNowClick(position);
                }
                holder.layout_swipe.smoothClose();
            }
        });
        return convertView;
    }

    /**
     * The txt_1_n fields hold the original trip and the txt_2_n fields the adjusted one, in the
     * same column order.
     */
    class ViewHolder {
        SwipeMenuLayout layout_swipe;
        Button btn_menu_1;
        Button btn_menu_2;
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

    //侧滑菜单
    private OnMenuClickListener mListener;

    /**
     * Only one listener is kept, so a later call replaces it. Passing null disables the callbacks,
     * but the menu still closes on click.
     */
    public void setOnMenuListener(OnMenuClickListener l) {
        mListener = l;
    }

    /**
     * Receives the position of the row whose first or second swipe-menu button was tapped.
     */
    public interface OnMenuClickListener {
        void onRelationClick(int position);

        void onDeliverNowClick(int position);
    }
}
