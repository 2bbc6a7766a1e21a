/*
 * Feeds a ViewPager with one page per Sum. Each page shows five labelled figures and, inside a
 * frame, an ArcLineChartView built from the current clock time, a percentage of the day elapsed,
 * the Sum's produced percentage and its order number. A null entry still gets a page, with dash
 * placeholders and zero progress. A tap on the sixth text view reports the page position to the
 * registered listener. Views are created on each instantiateItem call and removed by identity in
 * destroyItem.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Sum;
import com.dalteto.transport.module.view.ArcLineChartView;
import com.dalteto.transport.utils.DateUtils;

import java.util.Date;

public class PumpSumDataPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, and null yields zero pages. Individual entries may be null and get a
     * placeholder page.
     */
    private Sum[] sums;

    private OnAdapterClickListener mListener;

    public PumpSumDataPagerAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    /**
     * This does not notify the pager, so notifyDataSetChanged must follow when pages are already
     * shown.
     */
    public void setData(Sum[] sums) {
        this.sums = sums;
    }

    public void setOnClickListener(OnAdapterClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return sums == null ? 0 : sums.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Inflated without a parent and attached at the end with container.addView.
        View view = inflater.inflate(R.layout.layout_project_progress_adapter_7, null);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_chart_7);
        TextView txt_data_1 = (TextView) view.findViewById(R.id.txt_data_7_1);
        TextView txt_data_2 = (TextView) view.findViewById(R.id.txt_data_7_2);
        TextView txt_data_3 = (TextView) view.findViewById(R.id.txt_data_7_3);
        TextView txt_data_4 = (TextView) view.findViewById(R.id.txt_data_7_4);
        TextView txt_data_5 = (TextView) view.findViewById(R.id.txt_data_7_5);
        TextView txt_data_6 = (TextView) view.findViewById(R.id.txt_data_7_6);

        Sum sum = sums[position];


        String currentTime = DateUtils.getHourMinute(System.currentTimeMillis());

        Date nowTime = new Date(System.currentTimeMillis());
        // Minutes since local midnight plus one, so 00:00 gives 1 and 23:59 gives 1440.
        int nowNum = nowTime.getHours() * 60 + nowTime.getMinutes() + 1;
        // The division is done in int before widening, so the percent is always whole: at 12:00
        // nowNum is 721 and 72100 / 1440 gives 50.0, and at 23:59 it gives 100.0.
        double per_time = (nowNum * 100) / (24 * 60);
        // At exactly 00:00 the formula would give 100 / 1440 = 0, and this branch sets it to 100
        // instead.
        if (nowTime.getHours() == 0 && nowTime.getMinutes() == 0) {
            per_time = 100;
        } else if (nowTime.getHours() == 24) {
            per_time = 100;
        }
        // A null at this position still fills every line with dashes, and the chart gets 0
        // progress and no order number.
        if (sum == null) {
            String part = "施工部位 --";
            String start_time = "开盘时间 --";
            String build = "累计方量 --";
            String pump = "泵送方量 --";
            String require = "总计划数 --";

            txt_data_1.setText(part);
            txt_data_2.setText(start_time);
            txt_data_3.setText(build);
            txt_data_4.setText(pump);
            txt_data_5.setText(require);

            ArcLineChartView arcChart = new ArcLineChartView(context, currentTime, per_time, 0d, null);
            frameLayout.addView(arcChart);
        } else {
            // The boxed percentage is passed unchanged to the chart constructor together with the
            // order number.
            Double produced_percent =  sum.getProducted_percent();
            String part = "施工部位 " + sum.getParts();
            String start_time = "开盘时间 " + sum.getStart_time();
            String build = "累计方量 " + sum.getBuild_square() + "方";
            String pump = "泵送方量 " + sum.getPump_square() + "方";
            String require = "总计划数" + sum.getOrder_square() + "方";

            txt_data_1.setText(part);
            txt_data_2.setText(start_time);
            txt_data_3.setText(build);
            txt_data_4.setText(pump);
            txt_data_5.setText(require);
            ArcLineChartView arcChart = new ArcLineChartView(context, currentTime,
                    per_time, produced_percent, sum.getOrdernum());

            frameLayout.addView(arcChart);
        }

        // position is final so the anonymous handler captures it. mListener is read only when the
        // click happens.
        txt_data_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPhoneClick(position);
                }
            }
        });

        container.addView(view);
        return view;
    }

    public interface OnAdapterClickListener {
        public void onPhoneClick(int position);
    }

}
