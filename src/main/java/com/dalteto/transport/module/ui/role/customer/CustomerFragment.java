/*
 * Runs a customer home screen that shows the current site, notification badges, distance progress,
 * a Baidu map with markers and a pager of statistics fetched from the server. onViewCreated binds
 * the views, sets up the map, fills the site title, asks the server for the notification count and
 * starts two services that onDestroy stops again. Values that must survive the screen, such as
 * badge count and distance texts, are written to and read back from Setting, and onResume repaints
 * them. Both network callbacks hand their work to the UI thread before touching views. The public
 * methods use views and the map bound in onViewCreated, so they assume it has already run.
 */
package com.dalteto.transport.module.ui.role.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Sum;
import com.dalteto.transport.http.bean.result.GetNewsResult;
import com.dalteto.transport.http.bean.result.GetSumResult;
import com.dalteto.transport.lib.badgeview.BGABadgeImageView;
import com.dalteto.transport.lib.badgeview.BGABadgeTextView;
import com.dalteto.transport.lib.imageProgressBar.ImageProgressBar;
import com.dalteto.transport.module.adapter.SumDataPagerAdapter;
import com.dalteto.transport.module.base.BaseFragment;
import com.dalteto.transport.module.service.GpsUpdateService;
import com.dalteto.transport.module.service.StatisticService;
import com.dalteto.transport.module.ui.common.PushActivity;
import com.dalteto.transport.module.ui.common.SettingActivity;
import com.dalteto.transport.module.ui.common.UserActivity;
import com.dalteto.transport.module.ui.common.task.NewStuffActivity;
import com.dalteto.transport.module.ui.common.task.NewTaskActivity;
import com.dalteto.transport.module.ui.common.task.ScanActivity;
import com.dalteto.transport.module.ui.common.task.TraceActivity;
import com.dalteto.transport.module.view.ArcLineChartView;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.pop.ToolbarPop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mmga.metroloading.MetroLoadingView;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Views are bound once in initView and reused by every refresh, and each of the three overlay
 * fields holds the single marker of its kind that is currently on the map.
 */
public class CustomerFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "CustomerFragment";
    /**
     * Progress bar for the distance left, set both from cached values in setStaticData and from
     * live values in updateDistance.
     */
    private ImageProgressBar npb;
    private TextView txt_begin, txt_end, txt_center, txt_select_site, txt_toolbar_center;
    private ImageView img_select_site;
    /**
     * Badge shown on the toolbar button, kept in step with tab_message so both always display the
     * same count or are both hidden.
     */
    private BGABadgeImageView img_toolbar_right;//消息通知
    private BGABadgeTextView tab_message;//消息通知
    private ViewPager viewPager;
    private LinearLayout layout_point_container;
    private FrameLayout layout_no_data;
    private MetroLoadingView loading;

    private ToolbarPop toolbarPop;
    /**
     * Created once in initView and reused for every statistics load; getStatistics only swaps its
     * data.
     */
    private SumDataPagerAdapter sumDataPagerAdapter;

    private MapView mMapView;
    /**
     * Each overlay is null until its first marker is added and is removed before being replaced,
     * so at most one vehicle, one start and one destination marker exist at a time.
     */
    private Overlay overlay = null, overlay_begin = null, overlay_end = null;
    /**
     * Marker icons are built once in initMap and shared by every marker added afterwards.
     */
    private BitmapDescriptor marker_online, marker_offline, marker_noLocation, marker_begin, marker_end;
    private BaiduMap mBaiduMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment machinery attaches the
        // returned view.
        return inflater.inflate(R.layout.fragment_main_1_2_3_4_5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, because initSiteInfo and refreshNotification write into the
        // views it binds, and initMap sets mBaiduMap, which the overlay methods check before
        // drawing.
        initView(view);
        initMap(view);
        initSiteInfo();
        // Only starts an asynchronous request; the badges change later, when the reply arrives.
        refreshNotification();

        //服务
        mActivity.startService(new Intent(mActivity, StatisticService.class));
        mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints the stored badge count and distance texts on every resume, so values saved by
        // updateDistance or refreshNotification reappear when the user comes back from another
        // screen.
        setStaticData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors from map teardown are only printed, so the two stopService calls below still run;
        // the finally block clears the field either way.
        if (mMapView != null) {
            try {
                mMapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMapView = null;
            }
        }
        mActivity.stopService(new Intent(mActivity, StatisticService.class));
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
    }

    @Override
    public void onClick(View v) {
        // Every id handled here was registered with this listener in initView; the accounts detail
        // and data analysis entries only show a not-yet-available toast.
        switch (v.getId()) {
            case R.id.img_open_map:
                startActivity(new Intent(mActivity, TraceActivity.class));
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
            case R.id.tab_rebellion:
                startActivity(new Intent(mActivity, NewStuffActivity.class));
                break;
            case R.id.layout_accounts_detail:
                ShowToast.show("暂未开放！");
                break;
            case R.id.layout_new_task:
                startActivity(new Intent(mActivity, NewTaskActivity.class));
                break;
            case R.id.layout_data_analysis:
                ShowToast.show("暂未开放！");
                break;
            case R.id.layout_scan:
                startActivity(new Intent(mActivity, ScanActivity.class));
                break;
            case R.id.img_toolbar_right:
                // The popup built once in initView is anchored to the toolbar button that was
                // tapped.
                toolbarPop.show(img_toolbar_right);
                break;
            default:
                break;
        }
    }

    /**
     * Finds each view once and registers this fragment as click listener for the toolbar button,
     * the map shortcut, the four action layouts and the four bottom tabs.
     */
    private void initView(View v) {
        txt_select_site = v.findViewById(R.id.txt_select_site);
        img_select_site = v.findViewById(R.id.img_select_site);
        txt_toolbar_center = v.findViewById(R.id.txt_toolbar_center);
        img_toolbar_right = v.findViewById(R.id.img_toolbar_right);
        img_toolbar_right.setOnClickListener(this);
        v.findViewById(R.id.img_open_map).setOnClickListener(this);

        toolbarPop = new ToolbarPop(mActivity, false);

        npb = (ImageProgressBar) v.findViewById(R.id.progressbar);
        txt_begin = (TextView) v.findViewById(R.id.txt_begin);
        txt_end = (TextView) v.findViewById(R.id.txt_end);
        txt_center = (TextView) v.findViewById(R.id.txt_center);

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        layout_point_container = (LinearLayout) v.findViewById(R.id.layout_point_container);

        layout_no_data = (FrameLayout) v.findViewById(R.id.layout_no_data);
        loading = (MetroLoadingView) v.findViewById(R.id.loading);
        // The loader keeps spinning from view creation until getStatistics stops it: in a callback,
        // or at once when offline or without a site id.
        loading.start();

        // The adapter gets the activity's inflater to build its pages; its data stays empty until
        // a successful getStatistics load.
        sumDataPagerAdapter = new SumDataPagerAdapter(mActivity, mActivity.getLayoutInflater());

        v.findViewById(R.id.layout_data_analysis).setOnClickListener(this);
        v.findViewById(R.id.layout_scan).setOnClickListener(this);
        v.findViewById(R.id.layout_accounts_detail).setOnClickListener(this);
        v.findViewById(R.id.layout_new_task).setOnClickListener(this);
        v.findViewById(R.id.tab_my).setOnClickListener(this);

        tab_message = (BGABadgeTextView) v.findViewById(R.id.tab_message);
        tab_message.setOnClickListener(this);
        v.findViewById(R.id.tab_setting).setOnClickListener(this);
        v.findViewById(R.id.tab_rebellion).setOnClickListener(this);
    }

    /**
     * Creates the marker icons and sets gestures, controls and a fixed starting center and zoom;
     * addOverlay later moves the center to the reported position.
     */
    private void initMap(View v) {
        mMapView = v.findViewById(R.id.mapView);
        marker_online = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_online);//在线
        marker_offline = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_offline);//离线
        marker_noLocation = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_nolocation);//无定位
        marker_begin = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_begin);//发货地
        marker_end = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_end);//送达地

        mBaiduMap = mMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setZoomGesturesEnabled(true);//允许缩放
        mUiSettings.setScrollGesturesEnabled(true);//允许拖拽地图
        mUiSettings.setRotateGesturesEnabled(false);//不允许旋转
        mUiSettings.setOverlookingGesturesEnabled(false);//俯瞰效果
        mUiSettings.setCompassEnabled(false);

        //设置地图中心的经纬度和缩放级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng(31.305753, 121.376419))
                .zoom(11.5f)
                .build()));

        mMapView.showScaleControl(false);//不显示比例尺
        mMapView.showZoomControls(false);//不显示缩放按钮
    }

    /**
     * The label always shows the fixed site string and the site picker icon is hidden; the toolbar
     * title is only replaced when Setting holds a site name, otherwise the layout's own text
     * stays.
     */
    private void initSiteInfo() {
        //设置当前站点名
        txt_select_site.setText(mActivity.getString(R.string.site_num_now));
        img_select_site.setVisibility(View.GONE);
        if (Setting.getSite() != null) {
            txt_toolbar_center.setText(Setting.getSite());
        }
    }

    /**
     * A stored count above zero is shown as text on both badges, while zero or less hides both.
     * The distance texts and percentage are read back exactly as updateDistance saved them.
     */
    private void setStaticData() {
        //通知数量
        if (Setting.getNotificationNumber() > 0) {
            img_toolbar_right.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
            tab_message.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
        } else {
            img_toolbar_right.hiddenBadge();
            tab_message.hiddenBadge();
        }
        //距离进度相关信息
        txt_begin.setText(Setting.getDistanceBegin());
        txt_end.setText(Setting.getDistanceEnd());
        txt_center.setText(Setting.getDistanceLeft());
        npb.setProgress(Setting.getDistancePer());
    }

    //刷新进度信息
    public void updateDistance(final int total, final int left_d, final int percent) {
        final int per = 100 - percent;
        final String begin = "始发地：" + total + "km";
        final String end = "送达工地";
        final String left = "剩余:" + left_d + "km";
        txt_begin.setText(begin);
        txt_end.setText(end);
        txt_center.setText(left);
        npb.setProgress(per);
        //保存数据
        Setting.setDistanceBegin(begin);
        Setting.setDistanceEnd(end);
        Setting.setDistanceLeft(left);
        Setting.setDistancePer(per);
    }

    /**
     * Fetches the site's sums and ends in one of three states: an error view with a retry button,
     * an empty arc chart for the current time of day, or the pager with one dot per sum.
     */
    public void getStatistics() {
        // Without a network a toast is shown and the loader stopped; whatever the views held
        // before is left in place.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            loading.stop();
            loading.setVisibility(View.GONE);
            ShowToast.show("无网络，请检查网络是否连接正常！");

        } else {//有网络
            // With no site id the method stops the loader and returns without clearing the
            // views.
            if (Setting.getSiteId() == null) {
                loading.stop();
                loading.setVisibility(View.GONE);
                return;
            }
            loading.start();
            loading.setVisibility(View.VISIBLE);
            // Clears the previous error view or chart, pager pages and dots, so a reload or retry
            // does not stack them on top of the old ones.
            layout_no_data.removeAllViews();
            viewPager.removeAllViews();
            layout_point_container.removeAllViews();

            //获取统计数据
            final String url = Setting.getNewApi() + "getSum/" + Setting.getSiteId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The callback is not on the UI thread, so all view work is posted with
                    // runOnUiThread.
                    LoggerUtils.e("获取统计环形图失败！");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.stop();
                            loading.setVisibility(View.GONE);

                            //错误重试
                            final View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                            Button btn_error = view_error.findViewById(R.id.btn_error);
                            btn_error.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getStatistics();
                                }
                            });
                            layout_no_data.addView(view_error);
                            layout_no_data.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once here, off the UI thread, and only the resulting string
                    // is handed to the UI runnable.
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.stop();
                            loading.setVisibility(View.GONE);

                            GetSumResult result = null;
                            try {
                                // A malformed body is caught and leaves result null, which shows
                                // the same retry view as a network failure.
                                result = new Gson().fromJson(rsp, GetSumResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (result == null) {
                                //错误重试
                                final View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                                Button btn_error = view_error.findViewById(R.id.btn_error);
                                btn_error.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getStatistics();
                                    }
                                });
                                layout_no_data.addView(view_error);
                                layout_no_data.setVisibility(View.VISIBLE);
                            } else {
                                Sum[] sums = result.getData();
                                // A null or empty data array shows an empty chart instead of the
                                // pager.
                                if (sums == null || sums.length < 1) {
                                    //显示空环形图
                                    String currentTime = DateUtils.getHourMinute(System.currentTimeMillis());
                                    final Date nowTime = new Date(System.currentTimeMillis());
                                    // Minutes since midnight plus one, divided with integer
                                    // arithmetic before being widened: at 12:30 this gives 751,
                                    // and 75100 / 1440 is 52, so per_time is 52.0.
                                    int nowNum = nowTime.getHours() * 60 + nowTime.getMinutes() + 1;
                                    double per_time = nowNum * 100 / 1440;
                                    // The chart gets the formatted time label, that time
                                    // percentage, a value of 0.0 and no data.
                                    ArcLineChartView arcChart = new ArcLineChartView(mActivity, currentTime, per_time, 0.0, null);

                                    layout_no_data.addView(arcChart);
                                    layout_no_data.setVisibility(View.VISIBLE);

                                } else {
                                    //设置ViewPager
                                    layout_no_data.setVisibility(View.GONE);

                                    // The adapter receives the new array before being set on the
                                    // pager, so the pager builds its pages from the fresh data.
                                    sumDataPagerAdapter.setData(sums);
                                    sumDataPagerAdapter.notifyDataSetChanged();
                                    viewPager.setAdapter(sumDataPagerAdapter);

                                    //设置原点指示器
                                    for (int i = 0; i < sums.length; i++) {
                                        View point = new View(mActivity);
                                        point.setBackgroundResource(R.mipmap.page_indicator_unfocused);

                                        // The sizes and margin are in pixels; with three sums the
                                        // dots get left margins of 0, 12 and 12, and only the
                                        // first is drawn focused.
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);//指定原点的大小
                                        if (i != 0) {//只给第一个页面设为选中原点
                                            params.leftMargin = 12;
                                        } else {
                                            point.setBackgroundResource(R.mipmap.page_indicator_focused);
                                        }
                                        layout_point_container.addView(point, params);
                                    }
                                    // Each successful load replaces the listener of the load
                                    // before, so they do not pile up on the same ViewPager.
                                    viewPager.clearOnPageChangeListeners();
                                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            //更新原点指示器
                                            int count = layout_point_container.getChildCount();
                                            for (int i = 0; i < count; i++) {
                                                View point = layout_point_container.getChildAt(i);
                                                point.setBackgroundResource(position == i ? R.mipmap.page_indicator_focused
                                                        : R.mipmap.page_indicator_unfocused);
                                            }
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {
                                        }
                                    });
                                }
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Draws the start marker from the company coordinates and the destination marker from the site
     * coordinates stored in Setting. A latitude or longitude of exactly zero counts as unset and
     * skips that marker, leaving any marker drawn earlier in place. Does nothing until initMap has
     * set up the map.
     */
    public void addOverlayBeginEnd() {
        if (mBaiduMap == null) {
            return;
        }
        //发货地位置
        double lat_begin = Setting.getCompanyLat();
        double lng_begin = Setting.getCompanyLng();
        if (lat_begin != 0 && lng_begin != 0) {
            LatLng latlng_begin = new LatLng(lat_begin, lng_begin);
            MarkerOptions markerOptions = new MarkerOptions().position(latlng_begin).zIndex(8).draggable(false);
            markerOptions.icon(marker_begin);
            markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
            // The old start marker is removed before adding the new one, so repeated calls move
            // the marker rather than duplicate it.
            if (overlay_begin != null) {
                overlay_begin.remove();
            }
            overlay_begin = mBaiduMap.addOverlay(markerOptions);
        }
        //送达地位置
        double lat_end = Setting.getSiteLat();
        double lng_end = Setting.getSiteLng();
        if (lat_end != 0 && lng_end != 0) {
            LatLng latlng_end = new LatLng(lat_end, lng_end);
            MarkerOptions markerOptions = new MarkerOptions().position(latlng_end).zIndex(8).draggable(false);
            markerOptions.icon(marker_end);
            markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
            // Same replacement rule for the destination marker, kept in its own field so it is
            // replaced independently of the start marker.
            if (overlay_end != null) {
                overlay_end.remove();
            }

            overlay_end = mBaiduMap.addOverlay(markerOptions);
        }
    }

    /**
     * Places the single vehicle marker at the given position and pans the map to it. The icon
     * depends on state: 0 to 4 use the offline icon, 5, 6 and 13 the no-location icon, and any
     * other value, such as 7 or a negative number, the online icon.
     */
    public void addOverlay(double lat, double lng, int state) {
        if (mBaiduMap == null) {
            return;
        }
        LatLng latlng = new LatLng(lat, lng);

        MarkerOptions markerOptions = new MarkerOptions().position(latlng).zIndex(8).draggable(false);
        if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4) {//离线
            markerOptions.icon(marker_offline);
        } else if (state == 5 || state == 6 || state == 13) {//无定位
            markerOptions.icon(marker_noLocation);
        } else {
            markerOptions.icon(marker_online);
        }
        markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);

        // The previous vehicle marker is removed first, so only the latest reported position is
        // shown.
        if (overlay != null) {
            overlay.remove();
        }

        overlay = mBaiduMap.addOverlay(markerOptions);

        //移动地图中心到当前位置
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(u);
        }
    }

    //获取当前站点使用到的通知数量
    public void refreshNotification() {
        // Requests the notification count for the current site; with no site id stored nothing is
        // requested. A failed request is ignored and leaves the badges unchanged.
        if (Setting.getSiteId() == null) {
            return;
        }
        // Fixed path segments followed by the stored site id; the reply's total is taken as the
        // notification count.
        final String url = Setting.getNewApi() + "getNews/1/1/" + Setting.getSiteId();
        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the UI thread, and only the string is passed to the
                // UI runnable.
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
                        // The badges change only when parsing succeeds, the flag equals 1 and data
                        // is present; otherwise both badges and the stored count stay as they
                        // were.
                        if (result != null && result.getFlag() == 1 && result.getData() != null) {
                            int totalCount = result.getTotal();
                            // A total of 3 shows the text 3 on both badges, while 0 hides both.
                            if (totalCount > 0) {
                                img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                                tab_message.showTextBadge(String.valueOf(totalCount));
                            } else {
                                img_toolbar_right.hiddenBadge();
                                tab_message.hiddenBadge();
                            }
                            // Stored so that setStaticData shows the same count on the next resume
                            // without waiting for a new request.
                            Setting.setNotificationNumber(totalCount);
                        }
                    }
                });
            }
        });
    }

}
