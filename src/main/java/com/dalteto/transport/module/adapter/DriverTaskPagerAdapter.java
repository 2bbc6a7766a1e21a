/*
 * Feeds a ViewPager with one page per DriverTask in an array. instantiateItem inflates a fresh
 * page, fills eight labelled status lines and up to four summary lines from the task at that
 * position, makes the fifth summary view clickable, and adds the page to the container. The page
 * view itself is the key the pager later passes to isViewFromObject and destroyItem. setData and
 * setOnClickListener only store references, and the listener is read at click time, so it can be
 * set after pages exist.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.DriverTask;
import com.dalteto.transport.utils.DateUtils;

public class DriverTaskPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference from the caller. Null means no pages, because getCount returns 0.
     */
    private DriverTask[] driverTasks;

    private OnAdapterClickListener mListener;

    public DriverTaskPagerAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    /**
     * This does not call notifyDataSetChanged, so a pager that is already showing pages must be
     * notified after a new array is set.
     */
    public void setData(DriverTask[] driverTasks) {
        this.driverTasks = driverTasks;
    }

    public void setOnClickListener(OnAdapterClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return driverTasks == null ? 0 : driverTasks.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the inflated view as the
        // page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view returned by instantiateItem, so the cast holds, and removing
        // the view undoes the container.addView made there.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated with no parent, so the view is not attached yet. The addView at the end
        // attaches it.
        View view = inflater.inflate(R.layout.layout_project_progress_adapter_6, null);
        TextView txt_1 = (TextView) view.findViewById(R.id.txt_1);
        TextView txt_2 = (TextView) view.findViewById(R.id.txt_2);
        TextView txt_3 = (TextView) view.findViewById(R.id.txt_3);
        TextView txt_4 = (TextView) view.findViewById(R.id.txt_4);
        TextView txt_5 = (TextView) view.findViewById(R.id.txt_5);
        TextView txt_6 = (TextView) view.findViewById(R.id.txt_6);
        TextView txt_7 = (TextView) view.findViewById(R.id.txt_7);
        TextView txt_8 = (TextView) view.findViewById(R.id.txt_8);

        TextView txt_data_1 = (TextView) view.findViewById(R.id.txt_data_6_1);
        TextView txt_data_2 = (TextView) view.findViewById(R.id.txt_data_6_2);
        TextView txt_data_3 = (TextView) view.findViewById(R.id.txt_data_6_3);
        TextView txt_data_4 = (TextView) view.findViewById(R.id.txt_data_6_4);
        TextView txt_data_5 = (TextView) view.findViewById(R.id.txt_data_6_5);

        // position comes from the pager within 0 to getCount()-1, so a shorter array must not
        // replace this one without notifying.
        DriverTask task = driverTasks[position];
        String status = "状态： " + task.getCar_status();
        String invoicenum = "单号： " + task.getInvoicenum();
        String site = "工地： " + task.getSite();
        String parts = "部位： " + task.getParts();
        String grade = "标号： " + task.getGrade();
        String square = "方量： " + task.getSquare();
        String pumpstatus = "泵送： " + task.getPump_status();
        String signstatus = "签收： " + task.getSign_status();
        long onTime = task.getOn_time();


        String total_square = "累计方量 " + task.getTotal_square() + "方";
        String total_car = "累计车次 " + task.getTotal_car() + "次";
        String not_sign = "未签单数 " + task.getNot_sign() + "单";

        txt_1.setText(status);
        txt_2.setText(invoicenum);
        txt_3.setText(site);
        txt_4.setText(parts);
        txt_5.setText(grade);
        txt_6.setText(square);
        txt_7.setText(pumpstatus);
        txt_8.setText(signstatus);

        // An on_time of 0 hides the start-time line. Any other value is read as seconds and
        // multiplied by 1000L for DateUtils, so 1500000000 becomes 1500000000000 ms.
        if (onTime == 0) {
            txt_data_1.setVisibility(View.GONE);
        } else {
            txt_data_1.setVisibility(View.VISIBLE);
            String on_time = "上班时间 " + DateUtils.getMonthDayHourMinute(task.getOn_time() * 1000L);
            txt_data_1.setText(String.valueOf(on_time));
        }
        txt_data_2.setText(total_square);
        txt_data_3.setText(total_car);
        txt_data_4.setText(not_sign);

        // This view gets only a click handler and no text. The page index is passed back, and
        // clicks are ignored while no listener is registered.
        txt_data_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPhoneClick(position);
                }
            }
        });

        // The pager expects instantiateItem to add the page to the container itself before
        // returning it as the key.
        container.addView(view);
        return view;
    }

    public interface OnAdapterClickListener {
        public void onPhoneClick(int position);
    }
}
