/*
 * Home screen for a pump operator. Once the view exists it wires the click handlers, requests the
 * dispatch phone number and the notification count, and starts GpsUpdateService, which onDestroy
 * stops again. Each onResume restores the cached badge count from Setting. It then reloads two
 * resources keyed by Setting.getUserId(): the pump info for the toolbar and car number, and the
 * work statistics that fill a ViewPager, its dot indicator and up to three invoice rows. Every
 * response is parsed with Gson inside runOnUiThread, so views change only on the main thread, and
 * callbacks share state through the phone and pumpInvoices fields and static Setting values.
 */
package com.dalteto.transport.module.ui.role.pump;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.PumpInfo;
import com.dalteto.transport.http.bean.Sum;
import com.dalteto.transport.http.bean.result.GetNewsResult;
import com.dalteto.transport.http.bean.result.GetPhoneResult;
import com.dalteto.transport.http.bean.result.GetPumpInfoResult;
import com.dalteto.transport.http.bean.result.GetPumpSumResult;
import com.dalteto.transport.lib.badgeview.BGABadgeImageView;
import com.dalteto.transport.lib.badgeview.BGABadgeTextView;
import com.dalteto.transport.lib.imageProgressBar.ImageProgressBar;
import com.dalteto.transport.module.adapter.PumpSumDataPagerAdapter;
import com.dalteto.transport.module.base.BaseFragment;
import com.dalteto.transport.module.service.GpsUpdateService;
import com.dalteto.transport.module.ui.common.PushActivity;
import com.dalteto.transport.module.ui.common.SettingActivity;
import com.dalteto.transport.module.ui.common.UserActivity;
import com.dalteto.transport.module.ui.common.task.ScanActivity;
import com.dalteto.transport.module.view.ArcLineChartView;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.pop.ToolbarPop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mmga.metroloading.MetroLoadingView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as its own click listener, so the single switch in onClick serves every view that initView
 * registers with this.
 */
public class PumpFragment extends BaseFragment implements View.OnClickListener {
    private TextView txt_toolbar_center;
    private BGABadgeImageView img_toolbar_right;
    private ToolbarPop toolbarPop;
    private TextView txt_select_site;
    private ImageView img_select_site;
    private ImageProgressBar progressBar;
    private TextView txt_begin;
    private TextView txt_end;
    private TextView txt_center;
    private ViewPager viewPager;
    private FrameLayout layout_no_data;
    private MetroLoadingView loading;
    private LinearLayout layout_point_container;
    private PumpSumDataPagerAdapter mPumpSumDataPagerAdapter;
    /**
     * Dispatch number filled in by getPhone; null until a parsable reply arrives, and takePhone
     * asks for it again while it is empty.
     */
    private String phone;
    /**
     * Invoices from the last getPumpSum reply that carried statistics; null before that. onClick
     * passes the whole array on, while the table here shows at most three.
     */
    private Invoice[] pumpInvoices;
    private TextView txt_pump_num;
    /**
     * Invoice table cells, where the first digit is the row (1 to 3, the invoice index plus one)
     * and the second is the column: 1 the row number, 2 the car number, 3 the square value and 5
     * the start time.
     */
    private TextView txt_pump_invoice_11;
    private TextView txt_pump_invoice_12;
    private TextView txt_pump_invoice_13;
    private TextView txt_pump_invoice_15;
    private TextView txt_pump_invoice_21;
    private TextView txt_pump_invoice_22;
    private TextView txt_pump_invoice_23;
    private TextView txt_pump_invoice_25;
    private TextView txt_pump_invoice_31;
    private TextView txt_pump_invoice_32;
    private TextView txt_pump_invoice_33;
    private TextView txt_pump_invoice_35;
    private static final String TAG = "PumpFragment";
    /**
     * Bottom tab whose badge mirrors the toolbar icon; setStaticData and refreshNotification
     * always set or hide both together.
     */
    private BGABadgeTextView tab_message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here, because the fragment framework attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_main_7, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: refreshNotification's callback writes to the badge views it
        // looks up, and the loads in onResume use the rest of its fields.
        initView(view);
        getPhone();
        refreshNotification();
        // Paired with stopService in onDestroy; starting a service that is already running only
        // delivers another start command, so a recreated view does not create a second instance.
        mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen: the badges come back from the cached count at once,
        // then the two loads refresh the header and the statistics.
        setStaticData();
        getPumpInfo();
        getPumpSum();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_open_map://查看泵关联的所有任务单
                // Does nothing until getPumpSum has stored at least one invoice.
                if (pumpInvoices != null && pumpInvoices.length > 0) {
                    Intent intent = new Intent(mActivity, PumpInvoiceActivity.class);
                    // The array is copied into an ArrayList, which is Serializable, so it can
                    // travel in the intent under the key pump_invoice.
                    List<Invoice> invoiceList = new ArrayList<>();
                    for (int i = 0; i < pumpInvoices.length; i++) {
                        invoiceList.add(pumpInvoices[i]);
                    }
                    intent.putExtra("pump_invoice", (Serializable) invoiceList);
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
            // This entry and the next two only show a toast and open no screen.
            case R.id.layout_accounts_detail:
                ShowToast.show("暂未开放！");
                break;
            case R.id.layout_data_analysis:
                ShowToast.show("暂未开放！");
                break;
            case R.id.layout_scan:
                startActivity(new Intent(mActivity, ScanActivity.class));
                break;
            case R.id.layout_machine_problem:
                ShowToast.show("暂未开放");
                break;
            case R.id.img_toolbar_right:
                // Shows the popup created in initView, anchored to the toolbar icon.
                toolbarPop.show(img_toolbar_right);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up each view once and keeps it in a field; every later method and network callback
     * relies on these fields being set.
     */
    private void initView(View v) {
        txt_select_site = (TextView) v.findViewById(R.id.txt_select_site);
        img_select_site = (ImageView) v.findViewById(R.id.img_select_site);
        txt_toolbar_center = (TextView) v.findViewById(R.id.txt_toolbar_center);
        img_toolbar_right = (BGABadgeImageView) v.findViewById(R.id.img_toolbar_right);
        img_toolbar_right.setOnClickListener(this);
        v.findViewById(R.id.img_open_map).setOnClickListener(this);
        toolbarPop = new ToolbarPop(mActivity, false);
        progressBar = (ImageProgressBar) v.findViewById(R.id.progressbar);
        txt_begin = (TextView) v.findViewById(R.id.txt_begin);
        txt_end = (TextView) v.findViewById(R.id.txt_end);
        txt_center = (TextView) v.findViewById(R.id.txt_center);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        layout_point_container = (LinearLayout) v.findViewById(R.id.layout_point_container);
        layout_no_data = (FrameLayout) v.findViewById(R.id.layout_no_data);
        loading = (MetroLoadingView) v.findViewById(R.id.loading);
        // The spinner runs from the start, so it is already showing while the first getPumpSum is
        // pending.
        loading.start();


        v.findViewById(R.id.layout_data_analysis).setOnClickListener(this);
        v.findViewById(R.id.layout_scan).setOnClickListener(this);
        v.findViewById(R.id.layout_accounts_detail).setOnClickListener(this);
        v.findViewById(R.id.layout_machine_problem).setOnClickListener(this);

        v.findViewById(R.id.tab_my).setOnClickListener(this);
        tab_message = (BGABadgeTextView) v.findViewById(R.id.tab_message);
        tab_message.setOnClickListener(this);
        v.findViewById(R.id.tab_setting).setOnClickListener(this);

        // If no user is set, the site label keeps the text from the layout.
        if (Setting.sUser != null) {
            txt_select_site.setText(Setting.sUser.getName());
        }
        img_select_site.setVisibility(View.GONE);

        // Made once per view and reused by every getPumpSum, which only swaps its data; the phone
        // button on any page calls takePhone and ignores the position.
        mPumpSumDataPagerAdapter = new PumpSumDataPagerAdapter(mActivity, mActivity.getLayoutInflater());
        mPumpSumDataPagerAdapter.setOnClickListener(new PumpSumDataPagerAdapter.OnAdapterClickListener() {
            @Override
            public void onPhoneClick(int position) {
                takePhone();
            }
        });

        txt_pump_num = (TextView) v.findViewById(R.id.txt_pump_num);

        txt_pump_invoice_11 = (TextView) v.findViewById(R.id.txt_pump_invoice_11);
        txt_pump_invoice_12 = (TextView) v.findViewById(R.id.txt_pump_invoice_12);
        txt_pump_invoice_13 = (TextView) v.findViewById(R.id.txt_pump_invoice_13);
        txt_pump_invoice_15 = (TextView) v.findViewById(R.id.txt_pump_invoice_15);

        txt_pump_invoice_21 = (TextView) v.findViewById(R.id.txt_pump_invoice_21);
        txt_pump_invoice_22 = (TextView) v.findViewById(R.id.txt_pump_invoice_22);
        txt_pump_invoice_23 = (TextView) v.findViewById(R.id.txt_pump_invoice_23);
        txt_pump_invoice_25 = (TextView) v.findViewById(R.id.txt_pump_invoice_25);

        txt_pump_invoice_31 = (TextView) v.findViewById(R.id.txt_pump_invoice_31);
        txt_pump_invoice_32 = (TextView) v.findViewById(R.id.txt_pump_invoice_32);
        txt_pump_invoice_33 = (TextView) v.findViewById(R.id.txt_pump_invoice_33);
        txt_pump_invoice_35 = (TextView) v.findViewById(R.id.txt_pump_invoice_35);

    }

    /**
     * 拨打调度电话
     */
    private void takePhone() {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL); // 意图：打电话的界面
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            startActivity(intent);
        } else {
            // While the number is missing a new request is sent, but nothing dials once it
            // arrives; the user has to tap again.
            ShowToast.show("正在获取调度电话，请稍后再试！");
            getPhone();
        }
    }

    /**
     * 获取 调度电话号码
     */
    private void getPhone() {
        // When offline nothing is sent, and phone keeps its current value.
        if (CommonUtils.isNetworkConnected(SKApp.getContext())) {
            // The domain is sent as a form field, read from Setting at call time.
            RequestBody formBody = new FormBody.Builder().add("domain", Setting.getDomain()).build();
            OkHttpUtil.enqueue(Setting.getNewApi() + "getPhone", formBody, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e(TAG, "获取调度的电话号码失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the callback thread; only the resulting string is handed
                    // to runOnUiThread.
                    final String rsp = response.body().string();
                    LogUtils.i(TAG, "获取调度的电话号码: " + rsp);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GetPhoneResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetPhoneResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // Malformed JSON leaves result null and keeps the previous phone; a
                            // parsed reply with null data sets phone to null, so takePhone asks
                            // again.
                            if (result != null) {
                                phone = result.getData();
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Reads the count that refreshNotification stored in Setting, so the badges show the last
     * known value on resume without a request; zero or less hides both badges.
     */
    private void setStaticData() {
        //设置通告悬浮数量
        if (Setting.getNotificationNumber() > 0) {
            img_toolbar_right.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
            tab_message.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
        } else {
            img_toolbar_right.hiddenBadge();
            tab_message.hiddenBadge();
        }
    }

    /**
     * Total and left_d are shown in km as given, and percent is inverted for the bar, so percent
     * 30 gives progress 70. The same three strings and the progress value are also written through
     * Setting's setters.
     */
    public void updateDistance(int total, int left_d, int percent) {
        int per = (100 - percent);

        String begin = "始发地：" + total + "km";
        String end = "送达工地";
        String left = "剩余:" + left_d + "km";
        txt_begin.setText(begin);
        txt_end.setText(end);
        txt_center.setText(left);
        progressBar.setProgress(per);

        Setting.setDistanceBegin(begin);
        Setting.setDistanceEnd(end);
        Setting.setDistanceLeft(left);
        Setting.setDistancePer(per);
    }

    /**
     * 获取泵工关联的  泵车、工地、任务单号
     */
    private void getPumpInfo() {
        if (CommonUtils.isNetworkConnected(SKApp.getContext())) {
            // The user id goes in as a path segment, not as a form field as in getPhone.
            String url = Setting.getNewApi() + "getPumpInfo/" + Setting.getUserId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e(TAG, "获取泵工关联的 泵车、工地、任务单号失败: " + e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String rsp = response.body().string();
                    LogUtils.i(TAG, "获取泵工关联的 泵车、工地、任务单号: " + rsp);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GetPumpInfoResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetPumpInfoResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // A parse failure or a missing data object leaves both labels
                            // unchanged; a null or empty car number or site is shown as an empty
                            // string.
                            if (result != null) {
                                PumpInfo pumpInfo = result.getData();
                                if (pumpInfo != null) {
                                    String car_num = pumpInfo.getCar_num();
                                    String site = pumpInfo.getSite();
                                    txt_pump_num.setText(TextUtils.isEmpty(car_num) ? "" : car_num);
                                    txt_toolbar_center.setText(TextUtils.isEmpty(site) ? "" : site);
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * 获取  当前泵工工作统计信息
     */
    private void getPumpSum() {
        // When offline nothing is cleared or requested, so the previous content stays on screen.
        if (CommonUtils.isNetworkConnected(SKApp.getContext())) {
            loading.start();
            loading.setVisibility(View.VISIBLE);
            // All three containers are cleared first, so repeated loads (every onResume and every
            // retry press) do not stack error views, charts or indicator dots.
            layout_no_data.removeAllViews();
            viewPager.removeAllViews();
            layout_point_container.removeAllViews();
            String url = Setting.getNewApi() + "getPumpSum/" + Setting.getUserId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e(TAG, "获取当前泵工统计信息失败： " + e.getMessage());
                    // On a network failure the spinner gives way to an error layout whose button
                    // calls getPumpSum again, which removes this error view before the next try.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.stop();
                            loading.setVisibility(View.GONE);
                            View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                            Button btn_error = (Button) view_error.findViewById(R.id.btn_error);
                            btn_error.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getPumpSum();
                                }
                            });
                            layout_no_data.addView(view_error);
                            layout_no_data.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String rsp = response.body().string();
                    LogUtils.i(TAG, "获取当前泵工统计信息： " + rsp);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GetPumpSumResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetPumpSumResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // The spinner stops on every reply, whether it parsed or not.
                            loading.stop();
                            loading.setVisibility(View.GONE);
                            // An unparsable body gets the same retry layout as a network failure.
                            if (result == null) {
                                View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                                Button btn_error = (Button) view_error.findViewById(R.id.btn_error);
                                btn_error.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getPumpSum();
                                    }
                                });
                                layout_no_data.addView(view_error);
                                layout_no_data.setVisibility(View.VISIBLE);
                            } else {
                                Sum[] sums = result.getData();
                                // With no statistics, a chart of the time elapsed today is shown
                                // in their place and the pager stays empty.
                                if (sums == null || sums.length < 1) {
                                    String currentTime = DateUtils.getHourMinute(System.currentTimeMillis());
                                    Date nowTime = new Date(System.currentTimeMillis());
                                    // This is integer arithmetic: minutes since local midnight
                                    // plus one, times 100, divided by 1440, truncated before it is
                                    // widened to double. At 12:00 it gives (720 + 1) * 100 / 1440
                                    // = 72100 / 1440 = 50.
                                    double per_time = (nowTime.getHours() * 60 + nowTime.getMinutes() + 1) * 100 / (24 * 60);
                                    ArcLineChartView arcChart = new ArcLineChartView(mActivity, currentTime, per_time, 0.0, null);
                                    layout_no_data.addView(arcChart);
                                    layout_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    layout_no_data.setVisibility(View.GONE);
                                    // The new data goes into the adapter before setAdapter, so the
                                    // pager reads the new page count when it attaches.
                                    mPumpSumDataPagerAdapter.setData(sums);
                                    mPumpSumDataPagerAdapter.notifyDataSetChanged();
                                    viewPager.setAdapter(mPumpSumDataPagerAdapter);
                                    // One 12 by 12 pixel dot per Sum, with a 12 pixel gap before
                                    // every dot but the first. The first dot starts focused to
                                    // match page 0, so three sums put dots at 0, 24 and 48 pixels.
                                    for (int i = 0; i < sums.length; i++) {
                                        View point = new View(mActivity);
                                        point.setBackgroundResource(R.mipmap.page_indicator_unfocused);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
                                        if (i != 0) {
                                            params.leftMargin = 12;
                                        } else {
                                            point.setBackgroundResource(R.mipmap.page_indicator_focused);
                                        }
                                        layout_point_container.addView(point, params);
                                    }
                                    // Each load replaces the listener of the load before, so they do not pile up.
                                    viewPager.clearOnPageChangeListeners();
                                    // onPageSelected repaints every dot and focuses only the one
                                    // whose index equals the page, so the dots stay in step as
                                    // long as there is one per page.
                                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            int count = layout_point_container.getChildCount();
                                            for (int i = 0; i < count; i++) {
                                                View point = layout_point_container.getChildAt(i);
                                                point.setBackgroundResource(position == i ? R.mipmap.page_indicator_focused : R.mipmap.page_indicator_unfocused);
                                            }
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    });

                                    // Replaced only on a reply that has statistics; the empty and
                                    // error branches keep the invoices from the last good load,
                                    // and img_open_map still opens them.
                                    pumpInvoices = result.getInvoices();
                                    // The layout has room for only three invoice rows. Each row is
                                    // filled when the array is long enough for that index and
                                    // cleared otherwise.
                                    // Any further invoices can be seen only through the
                                    // img_open_map list.
                                    if (pumpInvoices != null && pumpInvoices.length > 0) {
                                        // Each row shows its number, the car number, the square
                                        // through String.valueOf on the float (12 shows as 12.0)
                                        // and the start time.
                                        String carNum = pumpInvoices[0].getCarnum();
                                        float square = pumpInvoices[0].getSquare();
                                        long startTime = pumpInvoices[0].getStarttime();
                                        txt_pump_invoice_11.setText("1");
                                        txt_pump_invoice_12.setText(carNum);
                                        txt_pump_invoice_13.setText(String.valueOf(square));
                                        // The start time is multiplied by 1000 before formatting,
                                        // the millisecond scale that System.currentTimeMillis also
                                        // feeds to DateUtils above.
                                        txt_pump_invoice_15.setText(DateUtils.getMonthDayHourMinute(1000L * startTime));
                                    } else {
                                        txt_pump_invoice_11.setText("");
                                        txt_pump_invoice_12.setText("");
                                        txt_pump_invoice_13.setText("");
                                        txt_pump_invoice_15.setText("");
                                    }
                                    if (pumpInvoices != null && pumpInvoices.length > 1) {
                                        String carNum = pumpInvoices[1].getCarnum();
                                        float square = pumpInvoices[1].getSquare();
                                        long startTime = pumpInvoices[1].getStarttime();
                                        txt_pump_invoice_21.setText("2");
                                        txt_pump_invoice_22.setText(carNum);
                                        txt_pump_invoice_23.setText(String.valueOf(square));
                                        txt_pump_invoice_25.setText(DateUtils.getMonthDayHourMinute(1000L * startTime));
                                    } else {
                                        txt_pump_invoice_21.setText("");
                                        txt_pump_invoice_22.setText("");
                                        txt_pump_invoice_23.setText("");
                                        txt_pump_invoice_25.setText("");
                                    }
                                    if (pumpInvoices != null && pumpInvoices.length > 2) {
                                        String carNum = pumpInvoices[2].getCarnum();
                                        float square = pumpInvoices[2].getSquare();
                                        long startTime = pumpInvoices[2].getStarttime();
                                        txt_pump_invoice_31.setText("3");
                                        txt_pump_invoice_32.setText(carNum);
                                        txt_pump_invoice_33.setText(String.valueOf(square));
                                        txt_pump_invoice_35.setText(DateUtils.getMonthDayHourMinute(1000L * startTime));
                                    } else {
                                        txt_pump_invoice_31.setText("");
                                        txt_pump_invoice_32.setText("");
                                        txt_pump_invoice_33.setText("");
                                        txt_pump_invoice_35.setText("");
                                    }
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * 刷新通知信息的数量
     */
    public void refreshNotification() {
        // Unlike the other loads, this one is sent even when offline. A failure is ignored and
        // leaves the badges as they were; of the reply only the flag, a null check on data and the
        // total are used.
        String url = Setting.getNewApi() + "getNews/1/1/" + Setting.getUserId();
        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取通知信息的数量： " + rsp);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GetNewsResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetNewsResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // Needs flag 1 and non-null data; otherwise the badges and the stored
                        // count keep their old values.
                        if (result != null && result.getFlag() == 1 && result.getData() != null) {
                            int totalCount = result.getTotal();//推送通知的总数量
                            if (totalCount > 0) {
                                img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                                tab_message.showTextBadge(String.valueOf(totalCount));
                            } else {
                                img_toolbar_right.hiddenBadge();
                                tab_message.hiddenBadge();
                            }
                            // Saved so that setStaticData can restore the badges on later resumes;
                            // refreshNotification itself runs only when the view is created.
                            Setting.setNotificationNumber(totalCount);
                        }
                    }
                });

            }
        });
    }

}
