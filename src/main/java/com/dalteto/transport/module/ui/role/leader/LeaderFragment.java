/*
 * Drives a leader's home screen: a toolbar site selector with a drop-down list and a searchable
 * picker, a distance progress bar, a swipeable statistics pager with dot indicators, and a map
 * with start, end and one tracking marker. After the view is created it fetches the managed sites,
 * takes the first one as current, writes it to Setting and starts the GPS and statistics services.
 * Choosing another site through the list or the search picker rewrites Setting, resets the
 * distance bar, restarts the GPS service and reloads statistics. Network calls go through
 * OkHttpUtil callbacks, and any UI change they cause is posted with runOnUiThread. Distance and
 * notification values are cached in Setting so onResume can redraw them, and public methods take
 * distance and map positions from callers.
 */
package com.dalteto.transport.module.ui.role.leader;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.dalteto.transport.event.ReLoginEvent;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.ManageSite;
import com.dalteto.transport.http.bean.Sum;
import com.dalteto.transport.http.bean.result.GetNewsResult;
import com.dalteto.transport.http.bean.result.GetSiteResult;
import com.dalteto.transport.http.bean.result.GetSumResult;
import com.dalteto.transport.lib.badgeview.BGABadgeImageView;
import com.dalteto.transport.lib.badgeview.BGABadgeTextView;
import com.dalteto.transport.lib.imageProgressBar.ImageProgressBar;
import com.dalteto.transport.lib.searchableSpinner.SearchableSpinner;
import com.dalteto.transport.module.adapter.PopSiteAdapter;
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
import com.dalteto.transport.utils.CoreUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.dalteto.transport.widgets.pop.ToolbarPop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mmga.metroloading.MetroLoadingView;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LeaderFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LeaderFragment";

    /**
     * Toolbar site selector: the clickable row, its label and arrow, plus the centre title that
     * shows the current site; the row stays disabled until setPopData enables it.
     */
    private LinearLayout layout_select_sites;
    private TextView txt_select_site, txt_toolbar_center;
    private ImageView img_select_site;
    private BGABadgeImageView img_toolbar_right;
    private ToolbarPop toolbarPop;

    /**
     * Distance bar and statistics area; the distance texts and npb are filled either from Setting
     * on resume or by updateDistance.
     */
    private ImageProgressBar npb;
    private TextView txt_begin, txt_end, txt_center;
    private ViewPager viewPager;
    private LinearLayout layout_point_container;
    private FrameLayout layout_no_data;
    private MetroLoadingView loading;
    private SumDataPagerAdapter sumDataPagerAdapter;

    /**
     * Message tab badge, kept in step with the toolbar icon's badge in both setStaticData and
     * refreshNotification.
     */
    private BGABadgeTextView tab_message;

    /**
     * Drop-down site list; darkView fades in with animIn when the list opens and out with animOut
     * from the dismiss listener.
     */
    private PopupWindow popupWindow;
    private ListView popListView;
    private Animation animIn, animOut;
    private View darkView;

    /**
     * mMapView is nulled in onDestroy while mBaiduMap keeps its reference, and mBaiduMap is what
     * the overlay methods test before drawing.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Last added markers, kept so each new add removes the previous one and at most one marker of
     * each kind stays on the map.
     */
    private Overlay overlay,overlay_begin,overlay_end;
    /**
     * Marker icons built once in initMap and reused for every overlay.
     */
    private BitmapDescriptor marker_online,marker_offline,marker_noLocation,marker_begin,marker_end;

    /**
     * Picker listing every site name from allManageSites; its list is filled by setSearchData
     * after the site request succeeds.
     */
    private SearchableSpinner search_spinner;

    /**
     * Inflates the layout whose views are bound in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_1_2_3_4_5, container, false);
    }


    /**
     * Order matters: initView binds the views that initSiteList writes to, and initSiteList and
     * initSearchView create popListView and search_spinner, which getManageUserId's response later
     * fills through setPopData and setSearchData. refreshNotification runs on its own and only
     * touches the badges.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initMap(view);
        initSearchView(view);
        initSiteList(view);
        getManageUserId();
        refreshNotification();
    }

    /**
     * Redraws badges and distance from values cached in Setting, so counts and progress saved
     * while the fragment was away show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        setStaticData();
    }

    /**
     * Tears down the map, nulling the field even if its onDestroy throws, then stops both services
     * that setPopData and resetSite start.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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

    /**
     * Routes each registered click: most ids open an activity, two show a toast, the toolbar icon
     * opens toolbarPop, and the site row toggles the drop-down list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_open_map:
                startActivity(new Intent(mActivity,TraceActivity.class));
                break;
            case R.id.tab_my://个人管理
                startActivity(new Intent(mActivity, UserActivity.class));//个人信息
                break;
            case R.id.tab_message://查看通知消息
                startActivity(new Intent(mActivity, PushActivity.class));
                break;
            case R.id.tab_setting://系统设置
                startActivity(new Intent(mActivity, SettingActivity.class));
                break;
            case R.id.tab_rebellion://我要叛变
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
                toolbarPop.show(img_toolbar_right);
                break;
            // Only reachable after setPopData registers this listener; opening rotates the arrow
            // from 0 to 180 degrees and fades in darkView, while closing is left to the dismiss
            // listener, which reverses both.
            case R.id.layout_select_site://切换工地
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    animateArrow(false, img_select_site);
                    popupWindow.showAsDropDown(layout_select_sites);
                    popupWindow.setAnimationStyle(-1);
                    darkView.startAnimation(animIn);
                    darkView.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Binds views and click listeners; loading is started here, so the animation keeps running
     * until a statistics response stops it.
     */
    private void initView(View v) {
        layout_select_sites = (LinearLayout) v.findViewById(R.id.layout_select_site);
        txt_select_site = (TextView) v.findViewById(R.id.txt_select_site);
        img_select_site = (ImageView) v.findViewById(R.id.img_select_site);
        txt_toolbar_center = (TextView) v.findViewById(R.id.txt_toolbar_center);
        img_toolbar_right = (BGABadgeImageView) v.findViewById(R.id.img_toolbar_right);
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
        loading.start();
        // The adapter is created once and reused; getStatistics only swaps its data.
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
     * Enables zoom and scroll gestures, disables rotate, overlook and compass, and hides the scale
     * and zoom controls.
     */
    private void initMap(View v) {
        mMapView = (MapView) v.findViewById(R.id.mapView);
        marker_online = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_online);
        marker_offline = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_offline);
        marker_noLocation = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_nolocation);
        marker_begin = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_begin);
        marker_end = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_end);
        mBaiduMap = mMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        // The start centre and zoom 11.5 are fixed here; addOverlay later moves the centre to each
        // tracked point without changing zoom.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(31.305753, 121.376419)).zoom(11.5f).build()));//地图初始中心点和缩放级别
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
    }

    /**
     * Tapping the search area calls show on the picker; a selection is resolved by filter against
     * allManageSites, and only an exact name match switches site, anything else shows a toast.
     */
    private void initSearchView(View v) {
        RelativeLayout layout_search = (RelativeLayout) v.findViewById(R.id.layout_search);
        ImageView img_search_arrow = (ImageView) v.findViewById(R.id.img_search_arrow);
        img_search_arrow.setVisibility(View.VISIBLE);
        search_spinner = new SearchableSpinner(mActivity);
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_spinner.show();
            }
        });
        search_spinner.setOnSelectionChangeListener(new SearchableSpinner.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(String selection) {
                ManageSite manageSite = filter(selection);
                if(manageSite != null) {
                    resetSite(manageSite);
                    CommonUtils.hideSoftInput(mActivity);
                }else{
                    ShowToast.show("请选择正确的工地！");
                }
            }
        });
    }

    /**
     * Builds the picker list from allManageSites in order; a null array gives an empty list, and
     * the null test in the loop condition keeps the loop from reading a null array.
     */
    private void setSearchData() {
        String[] list = new String[allManageSites == null ? 0 : allManageSites.length];
        for (int i = 0; allManageSites != null && i < allManageSites.length; i++) {
            list[i] = allManageSites[i].getSite();
        }
        search_spinner.setList(list);
    }

    /**
     * Returns the first site in allManageSites whose non-empty name equals the selection, or null
     * when the array is null or nothing matches; an entry with an empty name never matches.
     * Example: sites named A, B, A with selection A return the first entry.
     */
    private ManageSite filter(String selection) {
        String siteName;
        ManageSite manageSite = null;
        if (allManageSites == null) {
            return null;
        }
        for (ManageSite site : allManageSites) {
            siteName = site.getSite();
            if (!TextUtils.isEmpty(siteName) && siteName.equals(selection)) {
                manageSite = site;
                break;
            }
        }
        return manageSite;
    }

    /**
     * Switches the active site: the title and Setting are updated first, so getStatistics at the
     * end reads the new site id. updateDistance(0, 0, 100) stores progress 100 - 100 = 0 with both
     * distances at 0 km.
     */
    private void resetSite(ManageSite manageSite) {
        String site = manageSite.getSite();
        String site_id = manageSite.getSite_id();
        txt_toolbar_center.setText(site);
        Setting.setSite(site);
        Setting.setSiteId(site_id);
        updateDistance(0, 0, 100);
        // Stopping first makes the start a fresh start of the service even when it was already
        // running, after the new site is already in Setting.
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
        mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
        getStatistics();
    }

    /**
     * Builds a screen-wide drop-down from pop_site; being focusable and outside-touchable with a
     * background drawable lets a tap outside close it, which fires the dismiss listener. The
     * selector starts disabled with its arrow hidden and a placeholder label, and the title shows
     * any site already saved in Setting.
     */
    private void initSiteList(View v) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_site, null);
        popListView = (ListView) view.findViewById(R.id.pop_listView);
        darkView = v.findViewById(R.id.darkView);
        animIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
        animOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
        popupWindow = new PopupWindow(mActivity);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //设置弹出窗体的高和宽
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(CoreUtils.getScreenW(mActivity));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateArrow(true, img_select_site);
                darkView.startAnimation(animOut);
                darkView.setVisibility(View.GONE);
            }
        });
        txt_select_site.setText("当前工地");
        img_select_site.setVisibility(View.GONE);
        layout_select_sites.setEnabled(false);
        if (Setting.getSite() != null) {
            txt_toolbar_center.setText(Setting.getSite());
        }
    }

    /**
     * Rotates from 0 to 180 degrees when shouldRotateUp is false and from 180 to 0 when true, over
     * 300 ms, always starting from those fixed angles rather than the current one.
     */
    private void animateArrow(boolean shouldRotateUp, ImageView imageView) {
        float start = 0, end = 180;
        if (shouldRotateUp) {
            start = 180;
            end = 0;
        }
        ObjectAnimator.ofFloat(imageView, "rotation", start, end).setDuration(300).start();
    }

    /***************************************** 数据接口 *******************************************/
    //获取管理员用户id
    private ManageSite [] manageSites,allManageSites;
    /**
     * manageSites feeds the drop-down, with its first entry chosen by default, and allManageSites
     * feeds the search picker; both come from the getSite response. Without network this posts
     * ReLoginEvent at once; otherwise it builds the manager id from the user type and requests the
     * sites, and each failure path ends in a non-cancellable dialog whose button posts
     * ReLoginEvent.
     */
    private void getManageUserId() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            EventBus.getDefault().post(new ReLoginEvent());
        } else {
            String manageId = "";
            // Types 2, 12, 4 and 5 send the user's own id, type 3 sends the literal admin, and any
            // other type keeps the empty default, so the URL then has an empty id segment.
            if (Setting.getUserType() == 2
                    || Setting.getUserType() == 12
                    || Setting.getUserType() == 4
                    || Setting.getUserType() == 5) {
                manageId = Setting.getUserId();
            } else if (Setting.getUserType() == 3) {
                manageId = "admin";
            }
            // The waiting dialog is closed first thing on both the failure and the response path.
            showWaitingDialog();
            String url = Setting.getNewApi() + "getSite/" + manageId + "/" + Setting.getDomain();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            OneButtonDialog dialog = new OneButtonDialog(mActivity, 2, "用户管理", "服务器响应错误，请重试！", null, "确认");
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                @Override
                                public void onBtnClick() {
                                    EventBus.getDefault().post(new ReLoginEvent());
                                }
                            });
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the callback's thread before switching to the UI thread,
                    // and kept in a final local so the Runnable can capture it.
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            GetSiteResult result = null;
                            try {
                                // A body that is not valid JSON is caught here and leaves result
                                // null, which leads to the same dialog as a network failure.
                                result = new Gson().fromJson(rsp, GetSiteResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (result == null) {
                                OneButtonDialog dialog = new OneButtonDialog(mActivity, 2, "用户管理", "服务器响应错误，请重试！", null, "确认");
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        EventBus.getDefault().post(new ReLoginEvent());
                                    }
                                });
                                dialog.show();
                            } else if (result.getFlag() == 0) {
                                String msg = result.getMsg();
                                OneButtonDialog dialog = new OneButtonDialog(mActivity, 2, "用户管理", "没有找到您所管辖的工地！", msg, "确认");
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        EventBus.getDefault().post(new ReLoginEvent());
                                    }
                                });
                                dialog.show();
                            } else {
                                manageSites = result.getData();
                                allManageSites = result.getAllData();
                                // A missing or empty data array is handled like no sites found
                                // even when the flag is non-zero; allManageSites is still stored,
                                // but the search list is only filled when manageSites has entries.
                                if (manageSites != null && manageSites.length > 0) {
                                    setPopData();
                                    setSearchData();
                                } else {
                                    OneButtonDialog dialog = new OneButtonDialog(mActivity, 2, "用户管理", "没有找到您所管辖的工地！", "工地数量为0", "确认");
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                        @Override
                                        public void onBtnClick() {
                                            EventBus.getDefault().post(new ReLoginEvent());
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Takes manageSites[0] as the current site, stores it in Setting and starts the GPS and
     * statistics services, then fills the drop-down and enables the selector row. Item clicks
     * index straight into manageSites, which matches the rows only while the adapter lists the
     * array in its own order.
     */
    private void setPopData() {
        if (manageSites != null && manageSites.length > 0) {
            String site = manageSites[0].getSite();
            String site_id = manageSites[0].getSite_id();
            txt_toolbar_center.setText(site);
            Setting.setSite(site);
            Setting.setSiteId(site_id);
            mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
            mActivity.startService(new Intent(mActivity, StatisticService.class));
            PopSiteAdapter popAdapter = new PopSiteAdapter(mActivity, manageSites);
            popListView.setAdapter(popAdapter);
            popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position is used as the array index, so tapping the third row
                    // selects manageSites[2].
                    ManageSite manageSite = manageSites[position];
                    resetSite(manageSite);
                    popupWindow.dismiss();
                }
            });
            // Once sites exist the label changes and the row becomes clickable; before this the
            // row ignores taps, being disabled and without a listener.
            txt_select_site.setText("工地");
            img_select_site.setVisibility(View.VISIBLE);
            layout_select_sites.setEnabled(true);
            layout_select_sites.setOnClickListener(this);
        }
    }

    /**
     * Badges use the count cached by refreshNotification; a count of zero or less hides both.
     * Distance texts and progress come from whatever updateDistance last stored.
     */
    private void setStaticData() {
        if (Setting.getNotificationNumber() > 0) {
            img_toolbar_right.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
            tab_message.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
        } else {
            img_toolbar_right.hiddenBadge();
            tab_message.hiddenBadge();
        }
        txt_begin.setText(Setting.getDistanceBegin());
        txt_end.setText(Setting.getDistanceEnd());
        txt_center.setText(Setting.getDistanceLeft());
        npb.setProgress(Setting.getDistancePer());
    }

    /**
     * Shows and stores 100 minus the given percent as progress, so percent 30 gives 70; the texts
     * are built from total and left_d in km. Each value is written to Setting so setStaticData can
     * restore it on resume.
     */
    public void updateDistance(int total, int left_d, int percent) {
        percent = 100 - percent;
        String begin = "始发地：" + total + "km";
        String end = "送达工地";
        String left = "剩余:" + left_d + "km";
        txt_begin.setText(begin);
        txt_end.setText(end);
        txt_center.setText(left);
        npb.setProgress(percent);
        Setting.setDistanceBegin(begin);
        Setting.setDistanceEnd(end);
        Setting.setDistanceLeft(left);
        Setting.setDistancePer(percent);
    }

    /**
     * Loads statistics for the site id in Setting; without network only a toast appears, and a
     * null site id does nothing. Old pages, dots and no-data content are cleared before the
     * request, so a retry or a site switch starts from empty containers.
     */
    public void getStatistics() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else if (Setting.getSiteId() != null) {
            loading.start();
            loading.setVisibility(View.VISIBLE);
            layout_no_data.removeAllViews();
            viewPager.removeAllViews();
            layout_point_container.removeAllViews();
            String url = Setting.getNewApi() + "getSum/" + Setting.getSiteId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtils.e("获取统计环形图失败！");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.stop();
                            loading.setVisibility(View.GONE);
                            // Failure shows an inflated error view whose button calls
                            // getStatistics again; that call clears layout_no_data before any new
                            // view is added, so error views are replaced rather than stacked.
                            View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                            Button btn_error = (Button) view_error.findViewById(R.id.btn_error);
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
                public void onResponse(Call call, Response response) throws IOException {
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.stop();
                            loading.setVisibility(View.GONE);
                            GetSumResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetSumResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // Unparseable JSON falls back to the same retry view as a network
                            // failure.
                            if (result == null) {
                                View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                                Button btn_error = (Button) view_error.findViewById(R.id.btn_error);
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
                                // With no data, an arc chart for the current time is shown instead
                                // of the pager. nowNum counts minutes since midnight plus one and
                                // per_time is its share of the 1440-minute day using integer
                                // division, so 12:00 gives 721 * 100 / 1440 = 50, stored as 50.0.
                                if (sums == null || sums.length < 1) {
                                    String currentTime = DateUtils.getHourMinute(System.currentTimeMillis());
                                    Date nowTime = new Date(System.currentTimeMillis());
                                    int nowNum = nowTime.getHours() * 60 + nowTime.getMinutes() + 1;
                                    double per_time = (nowNum * 100 / 1440);
                                    ArcLineChartView arcChart = new ArcLineChartView(mActivity, currentTime, per_time, 0.0, null);
                                    layout_no_data.addView(arcChart);
                                    layout_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    // The same adapter instance is reattached after its data is
                                    // replaced and it has been notified.
                                    layout_no_data.setVisibility(View.GONE);
                                    sumDataPagerAdapter.setData(sums);
                                    sumDataPagerAdapter.notifyDataSetChanged();
                                    viewPager.setAdapter(sumDataPagerAdapter);
                                    //添加小圆点
                                    View point;
                                    LinearLayout.LayoutParams params;
                                    // One 12 by 12 pixel dot per page with a 12 pixel gap before
                                    // every dot but the first; the first dot starts focused to
                                    // match page 0, so three sums give three dots with the
                                    // leftmost highlighted.
                                    for (int i = 0; i < sums.length; i++) {
                                        point = new View(mActivity);
                                        point.setBackgroundResource(R.mipmap.page_indicator_unfocused);
                                        params = new LinearLayout.LayoutParams(12, 12);
                                        if (i != 0) {
                                            params.leftMargin = 12;
                                        } else {
                                            point.setBackgroundResource(R.mipmap.page_indicator_focused);
                                        }
                                        layout_point_container.addView(point, params);
                                    }
                                    //添加页面监听
                                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            // On each selection every dot is repainted, so only
                                            // the dot at the selected position shows as focused.
                                            int count = layout_point_container.getChildCount();
                                            for (int i = 0; i < count; i++) {
                                                View v = layout_point_container.getChildAt(i);
                                                v.setBackgroundResource(position == i ? R.mipmap.page_indicator_focused : R.mipmap.page_indicator_unfocused);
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

    //添加起点和终点
    public  void addOverlayBeginEnd() {
        // Places start and end markers from the company and site coordinates in Setting; a pair
        // where either coordinate is exactly 0 is skipped, leaving any earlier marker of that kind
        // in place. Otherwise each new marker replaces the previous one of its kind.
        if (mBaiduMap != null) {
            double lat_begin = Setting.getCompanyLat();
            double lng_begin = Setting.getCompanyLng();
            if(lat_begin!=0&&lng_begin!=0){
                MarkerOptions option_begin = new MarkerOptions().position(new LatLng(lat_begin,lng_begin)).zIndex(8).draggable(false);
                option_begin.icon(marker_begin);
                option_begin.animateType(MarkerOptions.MarkerAnimateType.grow);
                if(overlay_begin != null) overlay_begin.remove();
                overlay_begin = mBaiduMap.addOverlay(option_begin);
            }
            double lat_end = Setting.getSiteLat();
            double lng_end = Setting.getSiteLng();
            if(lat_end != 0&&lng_end !=0){
                MarkerOptions option_end = new MarkerOptions().position(new LatLng(lat_end,lng_end)).zIndex(8).draggable(false);
                option_end.icon(marker_end);
                option_end.animateType(MarkerOptions.MarkerAnimateType.grow);
                if(overlay_end != null) overlay_end.remove();
                overlay_end = mBaiduMap.addOverlay(option_end);
            }
        }
    }

    //添加marker点
    public void addOverlay(double lat, double lng, int state) {
        // Replaces the single tracking marker with one at the given point, choosing the icon by
        // state: 0 to 4 use the offline icon, 5, 6 and 13 the no-location icon, any other value
        // the online icon. The map then animates its centre to the point while keeping the current
        // zoom.
        if (mBaiduMap != null) {
            LatLng point = new LatLng(lat, lng);
            MarkerOptions option = new MarkerOptions().position(point).zIndex(8).draggable(false);
            if(state==0||state==1||state==2||state==3||state==4){//离线
                option.icon(marker_offline);
            }else if(state==5||state==6||state==13){//无GPS
                option.icon(marker_noLocation);
            }else option.icon(marker_online);
            option.animateType(MarkerOptions.MarkerAnimateType.grow);
            if(overlay!=null) overlay.remove();
            overlay = mBaiduMap.addOverlay(option);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
            if (mBaiduMap != null) {
                mBaiduMap.animateMapStatus(u);
            }
        }
    }


    /**
     * Path segment for the news request; the user id from Setting is appended after it.
     */
    private static final String getNews = "getManageNews/1/1/";

    /**
     * Requests the manager's news and uses only its total as the unread count; failures are
     * ignored, leaving the badges and the stored count unchanged.
     */
    public void refreshNotification() {
        String url = Setting.getNewApi() + getNews + Setting.getUserId();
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
                        // Badges and the stored count change only for a parsed result with flag 1
                        // and non-null data; the total is saved to Setting so setStaticData shows
                        // it again on the next resume.
                        if (result != null && result.getFlag() == 1 && result.getData() != null) {
                            int totalCount = result.getTotal();
                            if (totalCount > 0) {
                                img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                                tab_message.showTextBadge(String.valueOf(totalCount));
                            } else {
                                img_toolbar_right.hiddenBadge();
                                tab_message.hiddenBadge();
                            }
                            Setting.setNotificationNumber(totalCount);
                        }
                    }
                });
            }
        });
    }

}
