/*
 * Driver home screen: it shows the driver's current task in a one-page pager, up to three invoices
 * in a fixed table, a notification badge and a trip-progress bar, and lets the driver dial the
 * dispatch phone. The data come from three asynchronous OkHttp requests whose callbacks parse JSON
 * with Gson and post UI changes back with runOnUiThread. onViewCreated binds the views, fetches
 * the phone number and notification count, and starts GpsUpdateService, which onDestroy stops.
 * onResume redraws the badge from the count cached in Setting and reloads the task and invoices.
 * The fields phone and driverInvoices are shared state: the callbacks write them, and the click
 * handlers and setList read them.
 */
package com.dalteto.transport.module.ui.role.driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.DriverInvoice;
import com.dalteto.transport.http.bean.DriverTask;
import com.dalteto.transport.http.bean.result.GetDriverSumResult;
import com.dalteto.transport.http.bean.result.GetNewsResult;
import com.dalteto.transport.http.bean.result.GetPhoneResult;
import com.dalteto.transport.lib.badgeview.BGABadgeImageView;
import com.dalteto.transport.lib.badgeview.BGABadgeTextView;
import com.dalteto.transport.lib.imageProgressBar.ImageProgressBar;
import com.dalteto.transport.module.adapter.DriverTaskPagerAdapter;
import com.dalteto.transport.module.base.BaseFragment;
import com.dalteto.transport.module.service.GpsUpdateService;
import com.dalteto.transport.module.ui.common.PushActivity;
import com.dalteto.transport.module.ui.common.SettingActivity;
import com.dalteto.transport.module.ui.common.UserActivity;
import com.dalteto.transport.module.ui.common.task.ScanActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.pop.ToolbarPop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mmga.metroloading.MetroLoadingView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DriverFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Log tag used by every LogUtils call in this class.
     */
    private static final String TAG = "DriverFragment";
    private TextView txt_select_site, txt_toolbar_center;
    private ImageView img_select_site;
    private BGABadgeImageView img_toolbar_right;
    private ToolbarPop toolbarPop;
    private ImageProgressBar npb;
    private TextView txt_begin, txt_end, txt_center;
    /**
     * Dispatch phone number; it stays null until a getPhone response parses, and takePhone fetches
     * it again while it is empty.
     */
    private String phone;
    private LinearLayout layout_point_container;
    private MetroLoadingView loading;
    private ViewPager viewPager;//轮播图
    /**
     * Created once in initView and reused by every setViewPager call.
     */
    private DriverTaskPagerAdapter mDriverTaskPagerAdapter;
    private BGABadgeTextView tab_message;
    /**
     * Invoice table cells, named by row then column: rows 1 to 3 hold driverInvoices indexes 0 to
     * 2, and columns 1 to 7 hold the row number, order number, invoice number, site, parts, square
     * and signed square, as filled by setList.
     */
    private TextView txt_driver_invoice_11, txt_driver_invoice_12, txt_driver_invoice_13, txt_driver_invoice_14, txt_driver_invoice_15, txt_driver_invoice_16, txt_driver_invoice_17;
    private TextView txt_driver_invoice_21, txt_driver_invoice_22, txt_driver_invoice_23, txt_driver_invoice_24, txt_driver_invoice_25, txt_driver_invoice_26, txt_driver_invoice_27;
    private TextView txt_driver_invoice_31, txt_driver_invoice_32, txt_driver_invoice_33, txt_driver_invoice_34, txt_driver_invoice_35, txt_driver_invoice_36, txt_driver_invoice_37;
    /**
     * Invoices from the last successful getDriverSum response. It starts empty and becomes null if
     * a response carries no data, so every reader checks for null.
     */
    private List<DriverInvoice> driverInvoices = new ArrayList<>();

    /**
     * Public no-argument constructor, so the framework can recreate the fragment from saved state.
     */
    public DriverFragment()
    {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_6, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, because setStaticData and the request callbacks write into the
        // views it binds.
        initView(view);
        getPhone();
        refreshNotification();
        // GPS updates run in a service while this fragment lives; onDestroy stops the same
        // service.
        mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // The badge is first drawn from the count that refreshNotification cached, so it appears
        // at once without waiting for the network.
        setStaticData();
        // Runs on each resume, so returning from another screen reloads the task and invoices.
        getDriverSum();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the startService call in onViewCreated.
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_open_map:
                // Opens the invoice list only when the last load returned at least one invoice;
                // with a null or empty list the tap does nothing.
                if (driverInvoices != null && driverInvoices.size() > 0)
                {
                    Intent intent = new Intent(mActivity, DriverInvoiceActivity.class);
                    // The list is cast to Serializable for the extra, so the runtime list class
                    // must implement Serializable or the cast throws ClassCastException.
                    intent.putExtra("driver_invoice", (Serializable) driverInvoices);
                    startActivity(intent);
                }
                break;

            case R.id.tab_my:
                startActivity(new Intent(mActivity, UserActivity.class));
                break;
            case R.id.tab_message:
                startActivity(new Intent(mActivity, PushActivity.class));
                break;
            case R.id.tab_setting:
                startActivity(new Intent(mActivity, SettingActivity.class));
                break;

            case R.id.layout_accounts_detail:
                // This entry and the data-analysis and machine-problem entries only show a toast
                // and open no screen.
                ShowToast.show("暂未开放！");
                break;
            case R.id.layout_data_analysis:
                ShowToast.show("暂未开放！");
                break;

            case R.id.layout_scan:
                startActivity(new Intent(mActivity, ScanActivity.class));
                break;

            case R.id.tab_history:
                startActivity(new Intent(mActivity, DriverHistoryActivity.class));

                break;

            case R.id.layout_machine_problem:
                ShowToast.show("暂未开放");
                break;

            case R.id.img_toolbar_right:
                // The popup is anchored to the toolbar icon that was tapped.
                toolbarPop.show(img_toolbar_right);
                break;
            default:
                break;
        }
    }


    /**
     * Binds every view field and registers this fragment as the click listener; it must run before
     * any other method here touches a view field.
     */
    private void initView(View v)
    {
        txt_select_site = (TextView) v.findViewById(R.id.txt_select_site);
        img_select_site = (ImageView) v.findViewById(R.id.img_select_site);
        txt_toolbar_center = (TextView) v.findViewById(R.id.txt_toolbar_center);
        img_toolbar_right = (BGABadgeImageView) v.findViewById(R.id.img_toolbar_right);
        img_toolbar_right.setOnClickListener(this);
        v.findViewById(R.id.img_open_map).setOnClickListener(this);

        // One popup instance is built here and shown again on each toolbar-icon tap.
        toolbarPop = new ToolbarPop(mActivity, false);

        //进度条
        npb = (ImageProgressBar) v.findViewById(R.id.progressbar);
        txt_begin = (TextView) v.findViewById(R.id.txt_begin);
        txt_end = (TextView) v.findViewById(R.id.txt_end);
        txt_center = (TextView) v.findViewById(R.id.txt_center);

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        layout_point_container = (LinearLayout) v.findViewById(R.id.layout_point_container);
        loading = (MetroLoadingView) v.findViewById(R.id.loading);
        // The loading animation starts before any request; getDriverSum stops and hides it in both
        // of its callbacks, or at once when offline.
        loading.start();
        //点击事件
        v.findViewById(R.id.layout_data_analysis).setOnClickListener(this);
        v.findViewById(R.id.layout_scan).setOnClickListener(this);
        v.findViewById(R.id.layout_accounts_detail).setOnClickListener(this);
        v.findViewById(R.id.layout_machine_problem).setOnClickListener(this);
        v.findViewById(R.id.tab_my).setOnClickListener(this);
        tab_message = (BGABadgeTextView) v.findViewById(R.id.tab_message);
        tab_message.setOnClickListener(this);
        v.findViewById(R.id.tab_setting).setOnClickListener(this);
        BGABadgeTextView tab_history = (BGABadgeTextView) v.findViewById(R.id.tab_history);
        tab_history.setOnClickListener(this);

        // When Setting.sUser is null, the site label keeps the text from its layout.
        if (Setting.sUser != null)
        {
            txt_select_site.setText(Setting.sUser.getName());
        }
        // The site picker icon is hidden on the driver screen.
        img_select_site.setVisibility(View.GONE);

        mDriverTaskPagerAdapter = new DriverTaskPagerAdapter(mActivity, mActivity.getLayoutInflater());
        // Phone taps inside a pager page ignore the position, because the pager only ever holds
        // one task.
        mDriverTaskPagerAdapter.setOnClickListener(new DriverTaskPagerAdapter.OnAdapterClickListener()
        {
            @Override
            public void onPhoneClick(int position)
            {
                takePhone();
            }
        });


        txt_driver_invoice_11 = (TextView) v.findViewById(R.id.txt_driver_invoice_11);
        txt_driver_invoice_12 = (TextView) v.findViewById(R.id.txt_driver_invoice_12);
        txt_driver_invoice_13 = (TextView) v.findViewById(R.id.txt_driver_invoice_13);
        txt_driver_invoice_14 = (TextView) v.findViewById(R.id.txt_driver_invoice_14);
        txt_driver_invoice_15 = (TextView) v.findViewById(R.id.txt_driver_invoice_15);
        txt_driver_invoice_16 = (TextView) v.findViewById(R.id.txt_driver_invoice_16);
        txt_driver_invoice_17 = (TextView) v.findViewById(R.id.txt_driver_invoice_17);

        txt_driver_invoice_21 = (TextView) v.findViewById(R.id.txt_driver_invoice_21);
        txt_driver_invoice_22 = (TextView) v.findViewById(R.id.txt_driver_invoice_22);
        txt_driver_invoice_23 = (TextView) v.findViewById(R.id.txt_driver_invoice_23);
        txt_driver_invoice_24 = (TextView) v.findViewById(R.id.txt_driver_invoice_24);
        txt_driver_invoice_25 = (TextView) v.findViewById(R.id.txt_driver_invoice_25);
        txt_driver_invoice_26 = (TextView) v.findViewById(R.id.txt_driver_invoice_26);
        txt_driver_invoice_27 = (TextView) v.findViewById(R.id.txt_driver_invoice_27);


        txt_driver_invoice_31 = (TextView) v.findViewById(R.id.txt_driver_invoice_31);
        txt_driver_invoice_32 = (TextView) v.findViewById(R.id.txt_driver_invoice_32);
        txt_driver_invoice_33 = (TextView) v.findViewById(R.id.txt_driver_invoice_33);
        txt_driver_invoice_34 = (TextView) v.findViewById(R.id.txt_driver_invoice_34);
        txt_driver_invoice_35 = (TextView) v.findViewById(R.id.txt_driver_invoice_35);
        txt_driver_invoice_36 = (TextView) v.findViewById(R.id.txt_driver_invoice_36);
        txt_driver_invoice_37 = (TextView) v.findViewById(R.id.txt_driver_invoice_37);

    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. For
     * example, a phone value of 123 gives the URI tel:123.
     */
    private void takePhone()
    {
        if (!TextUtils.isEmpty(phone))
        {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            startActivity(intent);
        } else
        {
            // While the number has not arrived, the user is asked to retry and a new fetch starts;
            // the tap itself is not repeated.
            ShowToast.show("正在获取调度电话，请稍后再试！");
            getPhone();
        }
    }


    /**
     * Posts the domain from Setting to the getPhone endpoint and stores the returned data string
     * in phone. Nothing is requested when offline, and a failed or unparseable response leaves
     * phone as it was.
     */
    private void getPhone()
    {
        if (CommonUtils.isNetworkConnected(SKApp.getContext()))
        {
            RequestBody formBody = new FormBody.Builder()
                    .add("domain", Setting.getDomain())
                    .build();

            OkHttpUtil.enqueue(Setting.getNewApi() + "getPhone", formBody, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    LogUtils.e(TAG, "获取调度的电话号码失败： " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException
                {
                    // The body is read on OkHttp's background thread; only the string is handed to
                    // the UI thread for parsing and storing.
                    final String rsp = response.body().string();
                    LogUtils.i(TAG, "获取调度的电话号码： " + rsp);
                    mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            GetPhoneResult result = null;
                            try
                            {
                                result = new Gson().fromJson(rsp, GetPhoneResult.class);

                            } catch (JsonSyntaxException e)
                            {
                                e.printStackTrace();
                            }
                            // A JSON syntax error only prints the stack trace and leaves result
                            // null, so phone is kept. A parsed result with null data still
                            // overwrites phone with null.
                            if (result != null)
                            {
                                phone = result.getData();
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Shows the notification count kept in Setting on both badges, or hides both when it is zero
     * or below.
     */
    private void setStaticData()
    {
        if (Setting.getNotificationNumber() > 0)
        {
            img_toolbar_right.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
            tab_message.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
        } else
        {
            img_toolbar_right.hiddenBadge();
            tab_message.hiddenBadge();
        }
    }

    /**
     * 更新送货到工地距离的进度条
     */
    public void updateDistance(int total, int left, int percent)
    {
        // The bar is filled with the complement of the incoming percent: percent 30 gives progress
        // 70.
        percent = 100 - percent;//要显示的正好反了

        // For example, total 50 and left 15 put 50km in the start label and 15km in the remaining
        // label.
        String begin = "始发地：" + total + "km";
        String end = "送达工地";
        String center = "剩余:" + left + "km";

        txt_begin.setText(begin);
        txt_end.setText(end);
        txt_center.setText(center);
        npb.setProgress(percent);

        //保存行程数据
        Setting.setDistanceBegin(begin);
        Setting.setDistanceEnd(end);
        Setting.setDistanceLeft(center);
        Setting.setDistancePer(percent);
    }

    /**
     * Fetches the task and invoices for the current user, then redraws the pager and the table.
     * Both callbacks stop the loader and call setViewPager and then setList, so the screen is
     * redrawn even when the request fails.
     */
    private void getDriverSum()
    {
        if (CommonUtils.isNetworkConnected(SKApp.getContext()))
        {
            loading.start();
            loading.setVisibility(View.VISIBLE);
            // Old pages and indicator dots are removed before the request, so a stale task is not
            // shown while loading.
            viewPager.removeAllViews();
            layout_point_container.removeAllViews();

            // The user id is a path segment; user 42 gives the base address plus getDriverSum/42.
            String url = Setting.getNewApi() + "getDriverSum/" + Setting.getUserId();
            OkHttpUtil.enqueue(url, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    LogUtils.e(TAG, "获取当前司机统计信息失败");
                    mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loading.stop();
                            loading.setVisibility(View.GONE);

                            // On failure the pager shows an empty task, and setList redraws
                            // driverInvoices unchanged from the previous load.
                            setViewPager(new DriverTask());
                            setList();
                        }
                    });


                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException
                {
                    final String rsp = response.body().string();
                    LogUtils.i(TAG, "获取当前司机统计信息: " + rsp);
                    mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loading.stop();
                            loading.setVisibility(View.GONE);

                            GetDriverSumResult result = null;
                            try
                            {
                                result = new Gson().fromJson(rsp, GetDriverSumResult.class);
                            } catch (JsonSyntaxException e)
                            {
                                e.printStackTrace();
                            }
                            // Starts as an empty task, so a parse failure still gives the pager a
                            // page to show.
                            DriverTask driverTask = new DriverTask();
                            if (result != null)
                            {
                                // getTask may return null; setViewPager replaces null with an
                                // empty task.
                                driverTask = result.getTask();
                                // Replaces the shared invoice list that the map button and setList
                                // read; null data clears all three table rows.
                                driverInvoices = result.getData();
                            }
                            setViewPager(driverTask);
                            setList();
                        }
                    });
                }
            });
        }
        else
        {
            // Offline nothing is requested, so the loader started in initView is stopped here.
            loading.stop();
            loading.setVisibility(View.GONE);
        }
    }


    /**
     * The pager always holds exactly one page, so the indicator dots are hidden. A null task
     * becomes an empty DriverTask, and the plate-number label and the page then show its empty
     * fields.
     */
    private void setViewPager(DriverTask driverTask)
    {
        if (driverTask == null)
        {
            driverTask = new DriverTask();
        }
        //设置车牌号
        txt_toolbar_center.setText(driverTask.getCarnum());

        // notifyDataSetChanged followed by setAdapter rebinds the pager, so its single page is
        // rebuilt from the new task.
        mDriverTaskPagerAdapter.setData(new DriverTask[]{driverTask});
        mDriverTaskPagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(mDriverTaskPagerAdapter);
        layout_point_container.setVisibility(View.GONE);
    }


    private void setList()
    {
        // At most the first three invoices are shown, one table row each. A row whose index is
        // past the list size is cleared, so it never shows an invoice of an earlier load.
        if (driverInvoices != null && driverInvoices.size() > 0)
        {
            String ordernum = driverInvoices.get(0).getOrdernum();
            String invoicenum = driverInvoices.get(0).getInvoicenum();
            String site = driverInvoices.get(0).getSite();
            String parts = driverInvoices.get(0).getParts();
            float square = driverInvoices.get(0).getSquare();
            float sign_square = driverInvoices.get(0).getSign_square();

            int status = driverInvoices.get(0).getStatus();

            // Status 1 or 2 makes the signed column copy the square value. For example, square
            // 12.5, sign_square 0 and status 1 show 12.5 in both columns; any other status shows
            // sign_square as stored.
            if (status == 1 || status == 2)
            {
                sign_square = square;
            }

            // The row number cell gets fixed text instead of an invoice field.
            txt_driver_invoice_11.setText("1");
            txt_driver_invoice_12.setText(ordernum);
            txt_driver_invoice_13.setText(invoicenum);
            txt_driver_invoice_14.setText(site);
            txt_driver_invoice_15.setText(parts);
            txt_driver_invoice_16.setText(String.valueOf(square));
            txt_driver_invoice_17.setText(String.valueOf(sign_square));
        }
        else
        {
            txt_driver_invoice_11.setText("");
            txt_driver_invoice_12.setText("");
            txt_driver_invoice_13.setText("");
            txt_driver_invoice_14.setText("");
            txt_driver_invoice_15.setText("");
            txt_driver_invoice_16.setText("");
            txt_driver_invoice_17.setText("");
        }
        if (driverInvoices != null && driverInvoices.size() > 1)
        {
            String ordernum = driverInvoices.get(1).getOrdernum();
            String invoicenum = driverInvoices.get(1).getInvoicenum();
            String site = driverInvoices.get(1).getSite();
            String parts = driverInvoices.get(1).getParts();
            float square = driverInvoices.get(1).getSquare();
            float sign_square = driverInvoices.get(1).getSign_square();

            int status = driverInvoices.get(1).getStatus();
            // The same status rule as row 1 decides the signed value here.
            if (status == 1 || status == 2)
            {
                sign_square = square;
            }

            txt_driver_invoice_21.setText("2");
            txt_driver_invoice_22.setText(ordernum);
            txt_driver_invoice_23.setText(invoicenum);
            txt_driver_invoice_24.setText(site);
            txt_driver_invoice_25.setText(parts);
            txt_driver_invoice_26.setText(String.valueOf(square));
            txt_driver_invoice_27.setText(String.valueOf(sign_square));
        }
        else
        {
            txt_driver_invoice_21.setText("");
            txt_driver_invoice_22.setText("");
            txt_driver_invoice_23.setText("");
            txt_driver_invoice_24.setText("");
            txt_driver_invoice_25.setText("");
            txt_driver_invoice_26.setText("");
            txt_driver_invoice_27.setText("");
        }
        if (driverInvoices != null && driverInvoices.size() > 2)
        {
            String ordernum = driverInvoices.get(2).getOrdernum();
            String invoicenum = driverInvoices.get(2).getInvoicenum();
            String site = driverInvoices.get(2).getSite();
            String parts = driverInvoices.get(2).getParts();
            float square = driverInvoices.get(2).getSquare();
            float sign_square = driverInvoices.get(2).getSign_square();

            int status = driverInvoices.get(2).getStatus();
            // The same status rule applies to the third row.
            if (status == 1 || status == 2)
            {
                sign_square = square;
            }

            txt_driver_invoice_31.setText("3");
            txt_driver_invoice_32.setText(ordernum);
            txt_driver_invoice_33.setText(invoicenum);
            txt_driver_invoice_34.setText(site);
            txt_driver_invoice_35.setText(parts);
            txt_driver_invoice_36.setText(String.valueOf(square));
            txt_driver_invoice_37.setText(String.valueOf(sign_square));
        }
        else
        {
            txt_driver_invoice_31.setText("");
            txt_driver_invoice_32.setText("");
            txt_driver_invoice_33.setText("");
            txt_driver_invoice_34.setText("");
            txt_driver_invoice_35.setText("");
            txt_driver_invoice_36.setText("");
            txt_driver_invoice_37.setText("");
        }
    }

    /**
     * Asks getNews for the current user and uses only the total count it returns. Unlike the other
     * requests it has no network check, and failures are ignored, so the badges keep their current
     * state.
     */
    public void refreshNotification()
    {
        String url = Setting.getNewApi() + "getNews/1/1/" + Setting.getUserId();
        OkHttpUtil.enqueue(url, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取通知信息的数量： " + rsp);
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GetNewsResult result = null;
                        try
                        {
                            result = new Gson().fromJson(rsp, GetNewsResult.class);
                        } catch (JsonSyntaxException e)
                        {
                            e.printStackTrace();
                        }
                        // The badges change only when the flag is 1 and data is non-null;
                        // otherwise the badges and the cached count stay as they are.
                        if (result != null && result.getFlag() == 1)
                        {
                            if (result.getData() != null)
                            {
                                int totalCount = result.getTotal();

                                if (totalCount > 0)
                                {
                                    img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                                    tab_message.showTextBadge(String.valueOf(totalCount));
                                } else
                                {
                                    img_toolbar_right.hiddenBadge();
                                    tab_message.hiddenBadge();
                                }
                                // The count is cached so that setStaticData can redraw both badges
                                // on the next resume.
                                Setting.setNotificationNumber(totalCount);
                            }

                        }
                    }
                });
            }
        });
    }
}
