/*
 * Drives a dispatcher's home screen. On creation it asks the server for the sites the user
 * manages, makes the first one current, stores it in Setting and starts the GPS and statistics
 * services, then fills a site dropdown and a searchable site picker. Choosing another site writes
 * it to Setting, restarts the GPS service and reloads that site's statistics pager from the
 * server. Public methods let other code place markers on the map and update a distance bar. The
 * distance texts and the notification count are saved in Setting so onResume can restore them, and
 * each network callback switches to the UI thread before touching views.
 */
package com.dalteto.transport.module.ui.role.dispatch;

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

/**
 * Click handler for the toolbar, tab bar, shortcut tiles and site selector; mActivity comes from
 * BaseFragment and backs every Intent, service call and UI-thread hop here.
 */
public class DispatchFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "DispatchFragment";
    /**
     * manageSites feeds the site dropdown and supplies the default site, while allManageSites
     * feeds the search picker and filter(), so search can reach sites that are not in the
     * dropdown. Both stay null until getSite returns a parsed result with a nonzero flag.
     */
    private ManageSite[] manageSites, allManageSites;
    private TextView txt_begin, txt_end, txt_center, txt_toolbar_center, txt_select_site;
    private LinearLayout layout_point_container, layout_select_sites;
    private ImageProgressBar npb;
    private ViewPager viewPager;
    private SumDataPagerAdapter sumDataPagerAdapter;
    private FrameLayout layout_no_data;
    /**
     * Icons are built once in initMap and reused for every marker added later.
     */
    private BitmapDescriptor marker_online, marker_offline, marker_noLocation, marker_begin, marker_end;
    /**
     * Each field holds the last marker of its kind so the next add can remove it first, keeping at
     * most one vehicle, one start and one end marker on the map.
     */
    private Overlay overlay, overlay_begin, overlay_end;
    private BGABadgeTextView tab_message;
    private BaiduMap mBaiduMap;
    private BGABadgeImageView img_toolbar_right;
    private MapView mMapView;
    private ToolbarPop toolbarPop;
    private SearchableSpinner search_spinner;
    private ImageView img_select_site;
    private MetroLoadingView loading;
    /**
     * Dropdown list of managed sites shown under the site selector; darkView dims the page behind
     * it while it is open, faded by animIn and animOut.
     */
    private PopupWindow popupWindow;
    private ListView popListView;
    private View darkView;
    private Animation animIn, animOut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_1_2_3_4_5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. initView and initSiteList bind the views that the getManageUserId
        // callback later fills through setPopData and setSearchData, and initSearchView must
        // create search_spinner before setSearchData calls setList on it.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initMap(view);
        initSearchView(view);
        initSiteList(view);
        getManageUserId();
        refreshNotification();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the badges and the distance bar show what was last
        // saved in Setting, including updates made while another screen was in front.
        setStaticData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed at most once, and the field is cleared even if destroy throws,
        // so later checks of mMapView see null.
        if (mMapView != null) {
            try {
                mMapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMapView = null;
            }
        }
        // Leaving this screen ends both background services started in setPopData and resetSite.
        mActivity.stopService(new Intent(mActivity, StatisticService.class));
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
    }

    @Override
    public void onClick(View v) {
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
            // The accounts and data analysis tiles only show a not-yet-open toast.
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
            // Toggles the site dropdown. This case can only fire after setPopData has enabled the
            // layout and set this listener. Dismissing runs the dismiss listener from
            // initSiteList, which rotates the arrow back and fades the dim layer out.
            case R.id.layout_select_site:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    animateArrow(false, img_select_site);
                    popupWindow.showAsDropDown(layout_select_sites);
                    popupWindow.setAnimationStyle(-1);
                    // Fades the dim layer in under the open dropdown.
                    darkView.startAnimation(animIn);
                    darkView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Binds views and wires clicks. The loading animation starts here and keeps running until
     * getStatistics stops it.
     */
    private void initView(View v) {
        layout_select_sites = v.findViewById(R.id.layout_select_site);
        txt_select_site = v.findViewById(R.id.txt_select_site);
        img_select_site = v.findViewById(R.id.img_select_site);
        txt_toolbar_center = v.findViewById(R.id.txt_toolbar_center);
        img_toolbar_right = v.findViewById(R.id.img_toolbar_right);
        img_toolbar_right.setOnClickListener(this);
        v.findViewById(R.id.img_open_map).setOnClickListener(this);
        toolbarPop = new ToolbarPop(mActivity, false);
        npb = v.findViewById(R.id.progressbar);
        txt_begin = v.findViewById(R.id.txt_begin);
        txt_end = v.findViewById(R.id.txt_end);
        txt_center = v.findViewById(R.id.txt_center);
        viewPager = v.findViewById(R.id.viewPager);
        layout_point_container = v.findViewById(R.id.layout_point_container);
        layout_no_data = v.findViewById(R.id.layout_no_data);
        loading = v.findViewById(R.id.loading);
        loading.start();
        // One adapter is kept for the fragment's life and refilled on each statistics load instead
        // of building a new one.
        sumDataPagerAdapter = new SumDataPagerAdapter(mActivity, mActivity.getLayoutInflater());
        v.findViewById(R.id.layout_data_analysis).setOnClickListener(this);
        v.findViewById(R.id.layout_scan).setOnClickListener(this);
        v.findViewById(R.id.layout_accounts_detail).setOnClickListener(this);
        v.findViewById(R.id.layout_new_task).setOnClickListener(this);
        v.findViewById(R.id.tab_my).setOnClickListener(this);
        tab_message = v.findViewById(R.id.tab_message);
        tab_message.setOnClickListener(this);
        v.findViewById(R.id.tab_setting).setOnClickListener(this);
        v.findViewById(R.id.tab_rebellion).setOnClickListener(this);
    }

    private void initMap(View v) {
        // The marker icons are created here, before any overlay method can use them.
        mMapView = v.findViewById(R.id.mapView);
        // 构建 marker 图标
        marker_online = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_online);//在线图标
        marker_offline = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_offline);//离线图标
        marker_noLocation = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_nolocation);//无定位图标
        marker_begin = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_begin);
        marker_end = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_end);
        mBaiduMap = mMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        // Only pinch zoom and panning are allowed; rotation, tilt and the compass stay off, so the
        // map stays north-up and flat.
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        // Opening camera: a fixed center at zoom level 11.5, kept until addOverlay moves it.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(31.305753, 121.376419)).zoom(11.5f).build()));
        //关闭比例尺和缩放按钮
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
    }

    private void initSearchView(View v) {
        RelativeLayout layout_search = v.findViewById(R.id.layout_search);
        ImageView img_search_arrow = v.findViewById(R.id.img_search_arrow);
        img_search_arrow.setVisibility(View.VISIBLE);
        search_spinner = new SearchableSpinner(mActivity);
        // Tapping the search bar opens the searchable picker, whose list setSearchData fills after
        // getSite returns.
        layout_search.setOnClickListener(view -> search_spinner.show());
        search_spinner.setOnSelectionChangeListener(new SearchableSpinner.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(String newSelection) {
                // The picker hands back text, so it is matched by exact name. A name that is not
                // in allManageSites leaves the current site unchanged and shows a toast.
                ManageSite ms = filter(newSelection);
                if (ms != null) {
                    resetSite(ms);
                    CommonUtils.hideSoftInput(mActivity);
                } else {
                    ShowToast.show("请选择正确的工地！");
                }
            }
        });
    }

    /**
     * Copies the site names of allManageSites into the picker in the same order.
     */
    private void setSearchData() {
        // A null full list gives an empty array, so the picker is emptied instead of throwing.
        String[] list = new String[allManageSites == null ? 0 : allManageSites.length];
        for (int i = 0; allManageSites != null && i < allManageSites.length; i++) {
            list[i] = allManageSites[i].getSite();
        }
        search_spinner.setList(list);
    }

    /**
     * Returns the first site whose name matches exactly. Sites with an empty name never match, and
     * null comes back when nothing matches or the full site list has not come.
     */
    private ManageSite filter(String str) {
        if (allManageSites == null) {
            return null;
        }
        for (ManageSite manageSite : allManageSites) {
            String siteName = manageSite.getSite();
            if (!TextUtils.isEmpty(siteName) && siteName.equals(str)) {
                return manageSite;
            }
        }
        return null;
    }

    /**
     * Switches the current site. It saves the name and id to Setting for the services and later
     * requests, zeroes the distance bar, restarts the GPS service so it picks up the new site,
     * then reloads statistics.
     */
    private void resetSite(ManageSite manageSite) {
        String site = manageSite.getSite(), site_id = manageSite.getSite_id();
        txt_toolbar_center.setText(site);
        Setting.setSite(site);
        Setting.setSiteId(site_id);
        // With percent 100, updateDistance sets progress to 100 - 100 = 0, and both distance texts
        // read 0km.
        updateDistance(0, 0, 100);
        //重新获取位置
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
        mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
        getStatistics();
    }

    /**
     * Builds the site dropdown and leaves the selector disabled, labelled as the current site with
     * no arrow, until setPopData has a list to show.
     */
    private void initSiteList(View v) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_site, null);
        popListView = view.findViewById(R.id.pop_listView);
        darkView = v.findViewById(R.id.darkView);
        animIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
        animOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
        popupWindow = new PopupWindow(mActivity);
        popupWindow.setContentView(view);
        // A background drawable is set so that, together with focusable and outside-touchable,
        // touches outside the popup close it.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup spans the full screen width, and its height fits the list.
        popupWindow.setWidth(CoreUtils.getScreenW(mActivity));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from a list tap, an outside touch or the
                // toggle, so the arrow and dim layer reset each time.
                animateArrow(true, img_select_site);
                darkView.startAnimation(animOut);
                darkView.setVisibility(View.GONE);
            }
        });
        txt_select_site.setText("当前工地");
        img_select_site.setVisibility(View.GONE);
        layout_select_sites.setEnabled(false);
        // Shows the site saved in an earlier session until getSite picks a default.
        if (Setting.getSite() != null) {
            txt_toolbar_center.setText(Setting.getSite());
        }
    }

    /**
     * Rotates the arrow over 300 ms, from 0 to 180 degrees when the dropdown opens and from 180
     * back to 0 when shouldRotateUp is true on dismiss.
     */
    private void animateArrow(boolean shouldRotateUp, ImageView iv) {
        float start = 0f, end = 180f;
        if (shouldRotateUp) {
            start = 180f;
            end = 0f;
        }
        ObjectAnimator.ofFloat(iv, "rotation", start, end).setDuration(300).start();
    }

    /**
     * 获取管理的用户ID
     */
    private void getManageUserId() {
        // Without a network it posts ReLoginEvent at once and sends no request.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            EventBus.getDefault().post(new ReLoginEvent());
            return;
        }
        String uid = "";
        // The user type picks the id placed in the URL: the user's own id for types 2, 12, 4 and
        // 5, and the literal admin for type 3.
        if (Setting.getUserType() == 2 ||
                Setting.getUserType() == 12 ||
                Setting.getUserType() == 4 ||
                Setting.getUserType() == 5) {
            uid = Setting.getUserId();
        } else if (Setting.getUserType() == 3) {
            uid = "admin";
        }
        showWaitingDialog();
        // The request path is getSite, then the uid, then the domain, under the new API base.
        String url = Setting.getNewApi() + "getSite/" + uid + "/" + Setting.getDomain();
        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a worker thread, so the dialog is built inside
                // runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        // Each error dialog in this method can't be cancelled, and its only button
                        // posts ReLoginEvent, so the user cannot stay on this screen without a
                        // site list.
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
                // The body is read here, off the main thread, since string() reads from the
                // network; rsp is then captured by the UI runnable.
                String rsp = response.body().string();
                LogUtils.i(TAG, "获取管理的用户id列表: " + rsp);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        GetSiteResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetSiteResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // Null here means the response could not be parsed into a GetSiteResult.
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
                            // A nonzero flag with a null or empty data array is handled like no
                            // sites, with a fixed second line instead of the server message.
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

    /**
     * Makes manageSites[0] the default site, saves it in Setting, starts both services, fills the
     * dropdown and enables the selector; the guard repeats the caller's check.
     */
    private void setPopData() {
        if (manageSites != null && manageSites.length > 0) {
            String site_default = manageSites[0].getSite();
            String site_id_default = manageSites[0].getSite_id();
            txt_toolbar_center.setText(site_default);
            Setting.setSite(site_default);
            Setting.setSiteId(site_id_default);
            mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
            mActivity.startService(new Intent(mActivity, StatisticService.class));
            PopSiteAdapter popAdapter = new PopSiteAdapter(mActivity, manageSites);
            popListView.setAdapter(popAdapter);
            popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes manageSites directly, which works because the adapter was
                    // built from the same array.
                    ManageSite manageSite = manageSites[position];
                    resetSite(manageSite);
                    popupWindow.dismiss();
                }
            });
            // Switches the selector to its active label and shows the arrow that animateArrow
            // rotates.
            txt_select_site.setText("工地");
            img_select_site.setVisibility(View.VISIBLE);
            layout_select_sites.setEnabled(true);
            layout_select_sites.setOnClickListener(this);
        }
    }

    /**
     * Reapplies state saved in Setting: the badge count from refreshNotification, and the distance
     * texts and progress from updateDistance.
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
     * percent is inverted before display and storage. A call with total 20, left_d 5 and percent
     * 25 shows 20km as the start, 5km remaining and progress 75, and all of these are saved to
     * Setting for setStaticData.
     */
    public void updateDistance(int total, int left_d, int percent) {
        percent = 100 - percent;
        String sBegin = "始发地：" + total + "km", sEnd = "送达工地", sCenter = "剩余:" + left_d + "km";
        txt_begin.setText(sBegin);
        txt_end.setText(sEnd);
        txt_center.setText(sCenter);
        npb.setProgress(percent);
        Setting.setDistanceBegin(sBegin);
        Setting.setDistanceEnd(sEnd);
        Setting.setDistanceLeft(sCenter);
        Setting.setDistancePer(percent);
    }

    /**
     * Loads statistics for the site id saved in Setting and fills either the pager with page dots
     * or a placeholder; nothing happens when no site id is saved.
     */
    public void getStatistics() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            // When offline, the animation stops and a toast shows, and the views from the previous
            // load stay in place.
            loading.stop();
            loading.setVisibility(View.GONE);
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }
        if (Setting.getSiteId() != null) {
            loading.start();
            loading.setVisibility(View.VISIBLE);
            // Clears the placeholder, the pager's pages and the dots first, so a reload does not
            // stack views on top of the previous one.
            layout_no_data.removeAllViews();
            viewPager.removeAllViews();
            layout_point_container.removeAllViews();
            String url = Setting.getNewApi() + "getSum/" + Setting.getSiteId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e(TAG, "获取统计环形图失败！");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.stop();
                            loading.setVisibility(View.GONE);
                            // The error view's button calls getStatistics again, which clears this
                            // view before retrying.
                            View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                            Button btn_error = view_error.findViewById(R.id.btn_error);
                            btn_error.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
                    String rsp = response.body().string();
                    LogUtils.i(TAG, "获取环形图表数据: " + rsp);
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
                            if (result == null) {
                                View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                                Button btn_error = view_error.findViewById(R.id.btn_error);
                                btn_error.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getStatistics();
                                    }
                                });
                                layout_no_data.addView(view_error);
                                layout_no_data.setVisibility(View.VISIBLE);
                            } else {
                                Sum[] sums = result.getData();
                                // With no data, an arc chart shows the current time and the share
                                // of the day that has passed.
                                if (sums == null || sums.length < 1) {
                                    String currentTime = DateUtils.getHourMinute(System.currentTimeMillis());
                                    Date nowTime = new Date(System.currentTimeMillis());
                                    // Minutes since midnight plus one, as a whole percent of 1440.
                                    // At 10:30 this gives 10*60+30+1 = 631, and 631*100/1440 = 43
                                    // in integer arithmetic, so per_time is 43.0.
                                    int nowNum = nowTime.getHours() * 60 + nowTime.getMinutes() + 1;
                                    double per_time = nowNum * 100 / 1440;
                                    ArcLineChartView arcChart = new ArcLineChartView(mActivity, currentTime, per_time, 0,null);
                                    layout_no_data.addView(arcChart);
                                    layout_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    layout_no_data.setVisibility(View.GONE);
                                    // The same adapter is refilled and then reattached, so the
                                    // pager rebuilds its pages from the new sums.
                                    sumDataPagerAdapter.setData(sums);
                                    sumDataPagerAdapter.notifyDataSetChanged();
                                    viewPager.setAdapter(sumDataPagerAdapter);
                                    // Adds one 12x12 px dot per page, spaced 12 px apart; the
                                    // first dot starts focused to match page 0.
                                    for (int j = 0; j < sums.length; j++) {
                                        final View point = new View(mActivity);
                                        point.setBackgroundResource(R.mipmap.page_indicator_unfocused);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
                                        if (j != 0) {
                                            params.leftMargin = 12;
                                        } else {
                                            point.setBackgroundResource(R.mipmap.page_indicator_focused);//默认选中第一个点
                                        }
                                        layout_point_container.addView(point, params);
                                    }
                                    // Each load replaces the listener of the load before, so they do not pile up.
                                    viewPager.clearOnPageChangeListeners();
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
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Places the start marker from the company coordinates and the end marker from the site
     * coordinates saved in Setting. A zero latitude or longitude counts as unset, so that marker
     * is skipped and any earlier one stays.
     */
    public void addOverlayBeginEnd() {
        if (mBaiduMap != null) {
            //添加公司位置
            double lat_begin = Setting.getCompanyLat();
            double lng_begin = Setting.getCompanyLng();
            if (lat_begin != 0 && lng_begin != 0) {
                LatLng llBegin = new LatLng(lat_begin, lng_begin);
                // zIndex 8 with dragging off, the same as the vehicle marker.
                MarkerOptions option_begin = new MarkerOptions().position(llBegin).zIndex(8).draggable(false);
                option_begin.icon(marker_begin);
                option_begin.animateType(MarkerOptions.MarkerAnimateType.grow);
                // The earlier start marker is removed so that repeated calls leave only one.
                if (overlay_begin != null) {
                    overlay_begin.remove();
                }
                overlay_begin = mBaiduMap.addOverlay(option_begin);
            }
            //添加工地位置
            double lat_end = Setting.getSiteLat();
            double lng_end = Setting.getSiteLng();
            if (lat_end != 0 && lng_end != 0) {
                LatLng llEnd = new LatLng(lat_end, lng_end);
                MarkerOptions option_end = new MarkerOptions().position(llEnd).zIndex(8).draggable(false);
                option_end.icon(marker_end);
                option_end.animateType(MarkerOptions.MarkerAnimateType.grow);
                if (overlay_end != null) {
                    overlay_end.remove();
                }
                overlay_end = mBaiduMap.addOverlay(option_end);
            }
        }
    }

    /**
     * 添加覆盖物
     */
    public void addOverlay(double lat, double lng, int state) {
        // Moves the single vehicle marker to lat and lng with an icon chosen by state, then pans
        // the map there; nothing happens once the map is gone.
        if (mBaiduMap != null) {
            LatLng point = new LatLng(lat, lng);
            MarkerOptions option = new MarkerOptions().position(point).zIndex(8).draggable(false);
            // State 0 to 4 gives the offline icon, and 5, 6 or 13 gives the no-location icon; any
            // other value, such as 7, gives the online icon.
            if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4) {//离线状态
                option.icon(marker_offline);
            } else if (state == 5 || state == 6 || state == 13) {//无定位
                option.icon(marker_noLocation);
            } else {//在线
                option.icon(marker_online);
            }
            option.animateType(MarkerOptions.MarkerAnimateType.grow);
            // Replacing the marker instead of adding one keeps a single vehicle marker on the map.
            if (overlay != null) {
                overlay.remove();
            }
            overlay = mBaiduMap.addOverlay(option);
            //将地图中心移到该位置
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
            if (mBaiduMap != null) {
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    /**
     * 获取通知信息的数量
     */
    public void refreshNotification() {
        // Calls getManageNews with two fixed segments of 1 and the user id; only the total count
        // from the reply is used.
        String url = Setting.getNewApi() + "getManageNews/1/1/" + Setting.getUserId();
        OkHttpUtil.enqueue(url, new Callback() {
            // A failed request is ignored, and the badges keep their last state.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String rsp = response.body().string();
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
                        // The badges change only on a parsed reply with flag 1 and non-null data,
                        // and the count is then saved so setStaticData shows it again on resume.
                        if (result != null) {
                            if (result.getFlag() == 1) {
                                if (result.getData() != null) {
                                    int totalCount = result.getTotal();
                                    // A total of 0 or less hides both badges instead of showing 0.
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
                        }
                    }
                });
            }
        });
    }
}
