/*
 * Drives the admin home screen: a toolbar with a site selector, a Baidu map with vehicle and route
 * markers, a distance progress bar, paged statistics charts and a row of shortcut tabs that open
 * other activities. On view creation the views, map, search dialog and site popup are built first,
 * then a getSite request loads the sites the user manages; the first site is stored in Setting,
 * the GPS and statistics services are started, and the popup list and search spinner are filled.
 * Picking a site from either the popup or the search spinner goes through resetSite, which stores
 * the site, resets the distance bar, restarts the GPS service and reloads statistics through
 * getStatistics. Setting holds the shared state: the distance text, progress and notification
 * count written by updateDistance and refreshNotification are read back by setStaticData on every
 * resume. Each network callback touches views only inside runOnUiThread.
 */
package com.dalteto.transport.module.ui.role.admin;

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

public class AdminFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "AdminFragment";

    /**
     * Dropdown list of managed sites, created in initSiteList and filled by setPopData once the
     * sites have loaded.
     */
    private PopupWindow popupWindow;
    private ToolbarPop toolbarPop;
    /**
     * Dimming layer that fades in when the site popup opens and is faded out again by the popup's
     * dismiss listener.
     */
    private View darkView;
    private ImageProgressBar progressBar;
    private TextView txt_begin, txt_end, txt_center, txt_select_site, txt_toolbar_center;
    private BGABadgeImageView img_toolbar_right;
    private ImageView img_select_site;
    private LinearLayout layout_select_sites;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ListView popListView;
    /**
     * Marker icons loaded once in initMap; addOverlay picks one of the first three by vehicle
     * state, and addOverlayBeginEnd uses the last two.
     */
    private BitmapDescriptor marker_online, marker_offline, marker_noLocation, marker_begin, marker_end;
    private Animation animIn, animOut;
    /**
     * The last marker added by each map method, kept so the next call can remove it and leave at
     * most one marker of each kind on the map.
     */
    private Overlay overlay, overlay_begin, overlay_end;
    private SearchableSpinner search_spinner;

    /**
     * Sites shown in the dropdown popup; the first one becomes the default site.
     */
    private ManageSite[] manageSites;
    /**
     * Wider site list from the same getSite reply, used only for the search spinner's names and
     * for matching in filter.
     */
    private ManageSite[] allManageSites;

    private BGABadgeTextView tab_message;
    private ViewPager viewPager;
    private LinearLayout layout_point_container;
    private FrameLayout layout_no_data;
    private MetroLoadingView loading;

    /**
     * One adapter reused for every statistics load; getStatistics swaps its data instead of
     * building a new adapter.
     */
    private SumDataPagerAdapter sumDataPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_1_2_3_4_5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initSiteList writes to toolbar and selector views found by initView, and
        // the getSite reply fills popListView and search_spinner, so all init calls must run
        // before getManageUserId.
        initView(view);
        initMap(view);
        initSearchView(view);
        initSiteList(view);
        getManageUserId();
        // The notification request runs alongside the site request; neither waits for the other.
        refreshNotification();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the distance bar and badge counts saved in Setting, so the last values show
        // again when the fragment returns to the foreground.
        setStaticData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed at most once; nulling it in finally keeps a later onDestroy from
        // reaching it again, even if the map threw.
        if (mMapView != null) {
            try {
                mMapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMapView = null;
            }
        }
        // Stops the two services that setPopData starts, so they do not keep running after the
        // screen is gone.
        mActivity.stopService(new Intent(mActivity, StatisticService.class));
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
    }

    @Override
    public void onClick(View v) {
        // Each tab and shortcut either opens an activity or, for accounts detail and data
        // analysis, only shows a toast.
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
                // The toolbar menu is anchored to the badge icon.
                toolbarPop.show(img_toolbar_right);
                break;

            case R.id.layout_select_site:
                // The selector toggles: a tap while the popup is open closes it, and the dismiss
                // listener set in initSiteList undoes the arrow turn and the dim layer.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Turns the arrow from 0 to 180 degrees as the list opens; the dismiss
                    // listener turns it back.
                    animateArrow(false, img_select_site);
                    popupWindow.showAsDropDown(layout_select_sites);
                    popupWindow.setAnimationStyle(-1);
                    darkView.startAnimation(animIn);
                    darkView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Finds the views the other methods update and routes every tab and shortcut tap to onClick;
     * it must run before initSiteList, which writes to several of these views.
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


        progressBar = (ImageProgressBar) v.findViewById(R.id.progressbar);
        txt_begin = (TextView) v.findViewById(R.id.txt_begin);
        txt_end = (TextView) v.findViewById(R.id.txt_end);
        txt_center = (TextView) v.findViewById(R.id.txt_center);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        layout_point_container = (LinearLayout) v.findViewById(R.id.layout_point_container);
        layout_no_data = (FrameLayout) v.findViewById(R.id.layout_no_data);
        loading = (MetroLoadingView) v.findViewById(R.id.loading);
        // The loading animation starts at creation and stops when a getStatistics request
        // finishes, or at once when getStatistics finds no network.
        loading.start();
        // The adapter starts empty and only gets data from a successful getStatistics reply.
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
     * Loads the five marker icons before any overlay method can use them, and limits the map to
     * zoom and pan, with rotation, tilt, compass, scale bar and zoom buttons turned off.
     */
    private void initMap(View v) {
        mMapView = (MapView) v.findViewById(R.id.mapView);
        marker_online = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_online);
        marker_offline = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_offline);
        marker_noLocation = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_nolocation);
        marker_begin = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_begin);
        marker_end = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_end);

        //获取地图控制器
        mBaiduMap = mMapView.getMap();
        //UI 控制器
        UiSettings mUiSettings = mBaiduMap.getUiSettings();

        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);

        //设置地图状态
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng(31.305753, 121.376419))
                .zoom(11.5f)
                .build()));

        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
    }

    /**
     * The search spinner is created here without names; setSearchData gives it the site names only
     * after the getSite reply arrives.
     */
    private void initSearchView(View v) {
        final RelativeLayout layout_search = (RelativeLayout) v.findViewById(R.id.layout_search);
        ImageView img_search_arrow = (ImageView) v.findViewById(R.id.img_search_arrow);
        img_search_arrow.setVisibility(View.VISIBLE);
        search_spinner = new SearchableSpinner(mActivity);

        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_spinner.show();
            }
        });

        search_spinner.setOnSelectionChangeListener(new SearchableSpinner.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(String selection) {
                // The chosen text is mapped back to a site by exact name; a name not found in
                // allManageSites shows a toast instead of switching sites.
                ManageSite manageSite = filter(selection);
                if (manageSite != null) {
                    resetSite(manageSite);
                    // The keyboard is hidden only after a successful switch.
                    CommonUtils.hideSoftInput(mActivity);
                } else {
                    ShowToast.show("请选择正确的工地！");
                }
            }
        });
    }

    private void setSearchData() {
        // A missing full list yields an empty name array, so the spinner is always handed an array
        // rather than null.
        String[] list = new String[allManageSites == null ? 0 : allManageSites.length];

        for (int i = 0; allManageSites != null && i < allManageSites.length; i++) {
            // Names keep the order of allManageSites; a site whose name is null is passed through
            // as a null entry.
            list[i] = allManageSites[i].getSite();
        }

        search_spinner.setList(list);
    }

    /**
     * A site matches only on an exact, non-empty name. The first match wins, and no match, or no
     * full site list yet, returns null.
     */
    private ManageSite filter(String selection) {
        ManageSite manageSite = null;
        if (allManageSites == null) {
            return null;
        }
        for (ManageSite m : allManageSites) {
            String siteName = m.getSite();
            if (!TextUtils.isEmpty(siteName) && siteName.equals(selection)) {
                manageSite = m;
                break;
            }
        }
        return manageSite;
    }

    /**
     * Shared by the popup list and the search spinner. The new name and id are written to Setting
     * first, because getStatistics builds its URL from Setting.getSiteId().
     */
    private void resetSite(ManageSite manageSite) {
        String site = manageSite.getSite();
        String site_id = manageSite.getSite_id();
        txt_toolbar_center.setText(site);
        Setting.setSite(site);
        Setting.setSiteId(site_id);

        // Percent 100 becomes progress 0 in updateDistance, so the bar empties and both distances
        // read 0 km until new progress arrives.
        updateDistance(0, 0, 100);

        // Stopping first and then starting restarts the GPS service after the new site has been
        // stored.
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
        mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
        getStatistics();
    }

    /**
     * Builds the dropdown once, with a background drawable, focus, outside touch and full screen
     * width; the selector stays disabled and unlabelled until setPopData has sites to show.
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
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(CoreUtils.getScreenW(mActivity));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateArrow(true, img_select_site);
                darkView.startAnimation(animOut);
                darkView.setVisibility(View.GONE);
            }
        });

        // Label cleared, arrow hidden and selector disabled, so the popup cannot open before
        // setPopData enables it with a filled list.
        txt_select_site.setText("");
        img_select_site.setVisibility(View.GONE);
        layout_select_sites.setEnabled(false);

        // A site already saved in Setting is shown in the toolbar at once; setPopData later
        // replaces it with the first managed site.
        if (Setting.getSite() != null) {
            txt_toolbar_center.setText(Setting.getSite());
        }
    }

    /**
     * With shouldRotateUp false the image turns from 0 to 180 degrees, with true from 180 back to
     * 0, each over 300 ms; the start angle is fixed rather than read from the view.
     */
    private void animateArrow(boolean shouldRotateUp, ImageView img) {
        final float k = 180.00f;
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                img,
                "rotation",
                shouldRotateUp ? k : 0f, shouldRotateUp ? 0f : k);
        anim.setDuration(300).start();
    }

    /**
     * With no network the user is sent back to login through ReLoginEvent instead of retrying;
     * otherwise the site list is requested, and every failure, unreadable reply or empty list ends
     * in a dialog whose only button posts the same event.
     */
    private void getManageUserId() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            EventBus.getDefault().post(new ReLoginEvent());
        } else {
            String manageId = "";
            // The id in the URL depends on the user type: the user's own id for types 2, 12, 4 and
            // 5, the literal admin for type 3, and an empty string for any other type, which
            // leaves an empty path segment in the URL.
            if (Setting.getUserType() == 2 || Setting.getUserType() == 12 ||
                    Setting.getUserType() == 4 || Setting.getUserType() == 5) {
                manageId = Setting.getUserId();
            } else if (Setting.getUserType() == 3) {
                manageId = "admin";
            }
            // The waiting dialog is closed on the UI thread in both onFailure and onResponse.
            showWaitingDialog();
            String url = Setting.getNewApi() + "getSite/" + manageId + "/" + Setting.getDomain();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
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
                    // The body is read here on the OkHttp thread; only the finished string is
                    // handed to the UI thread.
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            GetSiteResult result = null;
                            try {
                                // A malformed reply is logged and leaves result null, which leads
                                // to the same error dialog as a failed request.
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
                                // Both arrays are stored before the check, so allManageSites is
                                // kept even when manageSites turns out empty.
                                manageSites = result.getData();
                                allManageSites = result.getAllData();
                                if (manageSites != null && manageSites.length > 0) {
                                    // setPopData selects the first site and starts the services;
                                    // setSearchData fills the spinner from allManageSites, which
                                    // may be null and then gives an empty list.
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
     * Called only with a non-empty manageSites from the getSite reply; the guard repeats that
     * check.
     */
    private void setPopData() {
        if (manageSites != null && manageSites.length > 0) {
            // 默认选择第一个
            String site = manageSites[0].getSite();
            String siteId = manageSites[0].getSite_id();
            txt_toolbar_center.setText(site);
            Setting.setSite(site);
            Setting.setSiteId(siteId);
            // Both services start with the first site already stored in Setting; onDestroy stops
            // them.
            mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
            mActivity.startService(new Intent(mActivity, StatisticService.class));

            PopSiteAdapter popAdapter = new PopSiteAdapter(mActivity, manageSites);
            popListView.setAdapter(popAdapter);
            popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes manageSites directly, which lines up because the
                    // adapter was built from the same array.
                    ManageSite manageSite = manageSites[position];
                    resetSite(manageSite);
                    popupWindow.dismiss();
                }
            });

            // Label, arrow and click handling are enabled only now, after the list has items.
            txt_select_site.setText("工地");
            img_select_site.setVisibility(View.VISIBLE);
            layout_select_sites.setEnabled(true);
            layout_select_sites.setOnClickListener(this);
        }
    }

    /**
     * Reads only from Setting, so it shows whatever updateDistance and refreshNotification last
     * saved; a count of 0 or less hides both badges.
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
        progressBar.setProgress(Setting.getDistancePer());
    }

    /**
     * percent is inverted before it reaches the bar: percent 30 gives progress 70, and the 100
     * passed by resetSite gives 0. The texts and the progress are shown and also saved to Setting
     * so setStaticData can restore them on resume.
     */
    public void updateDistance(int total, int left_d, int percent) {
        int per = 100 - percent;
        // total is shown as the begin distance and left_d as the remaining distance, both in km.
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
     * Loads the statistics for the site id in Setting and shows them as pages with dot indicators,
     * as an arc chart when there is no data, or as an error view with a retry button. With no site
     * id stored, nothing is requested and the views stay as they are.
     */
    public void getStatistics() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            // Without a network the loader is hidden and only a toast is shown; no retry view is
            // added.
            loading.stop();
            loading.setVisibility(View.GONE);
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else if (Setting.getSiteId() != null) {
            loading.start();
            loading.setVisibility(View.VISIBLE);
            // Old error views, pages and dots are removed before the request, so a reload never
            // stacks on top of the previous one.
            layout_no_data.removeAllViews();
            viewPager.removeAllViews(); // 清除viewPager
            layout_point_container.removeAllViews(); // 清除指示点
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
                            // The retry button calls getStatistics again, which removes this error
                            // view before the next request.
                            View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                            Button btn_error = (Button) view_error.findViewById(R.id.btn_error);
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
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loader stops on every reply, whether it parses or not.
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
                                Button btn_error = (Button) view_error.findViewById(R.id.btn_error);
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
                                if (sums == null || sums.length < 1) { // 没有统计数据
                                    String currentTime = DateUtils.getHourMinute(System.currentTimeMillis());
                                    Date nowTime = new Date(System.currentTimeMillis());
                                    // Minutes since midnight plus one, so 00:00 counts as 1 and
                                    // 23:59 as 1440.
                                    int nowNum = nowTime.getHours() * 60 + nowTime.getMinutes() + 1;
                                    // The division is done in integers before the value becomes a
                                    // double: at 12:00 nowNum is 721, and 72100 / 1440 gives 50,
                                    // so the chart gets 50.0.
                                    double per_time = nowNum * 100 / (24 * 60);
                                    // The arc chart gets the current time text, the day fraction,
                                    // 0.0 and null, and is placed in the no-data frame instead of
                                    // the pager.
                                    ArcLineChartView arcChart = new ArcLineChartView(mActivity, currentTime, per_time, 0.0, null);
                                    layout_no_data.addView(arcChart);
                                    layout_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    layout_no_data.setVisibility(View.GONE);
                                    // The shared adapter gets the new array and is set on the
                                    // pager again after removeAllViews cleared its pages.
                                    sumDataPagerAdapter.setData(sums);
                                    sumDataPagerAdapter.notifyDataSetChanged();
                                    viewPager.setAdapter(sumDataPagerAdapter);

                                    // One 12 by 12 pixel dot per page, with a 12 pixel left margin
                                    // on all but the first; the first dot starts focused to match
                                    // page 0.
                                    for (int i = 0; i < sums.length; i++) {
                                        View point = new View(mActivity);
                                        point.setBackgroundResource(R.mipmap.page_indicator_unfocused);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);

                                        if (i != 0) {
                                            params.leftMargin = 12;
                                        } else {
                                            point.setBackgroundResource(R.mipmap.page_indicator_focused);
                                        }
                                        // 将指示点添加到容器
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

                                            // The dots are read back from the container, so the
                                            // count follows the dots added by the latest load.
                                            int count = layout_point_container.getChildCount();

                                            for (int i = 0; i < count; i++) {
                                                View point = layout_point_container.getChildAt(i);
                                                // Only the dot at the selected position gets the
                                                // focused image; all others get the unfocused one.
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
     * Places the begin marker at the company coordinates and the end marker at the site
     * coordinates from Setting. A zero latitude or longitude counts as unset and skips that
     * marker, leaving any earlier one of that kind in place; otherwise the earlier marker is
     * removed first, so at most one of each exists.
     */
    public void addOverlayBeginEnd() {
        // 地图未初始化时不处理
        if (mBaiduMap == null) {
            return;
        }

        double lat_begin = Setting.getCompanyLat();
        double lng_begin = Setting.getCompanyLng();
        if (lat_begin != 0 && lng_begin != 0) {
            MarkerOptions option_begin = new MarkerOptions()
                    .position(new LatLng(lat_begin, lng_begin))
                    .zIndex(8)
                    .draggable(false);

            option_begin.icon(marker_begin);
            option_begin.animateType(MarkerOptions.MarkerAnimateType.grow);
            if (overlay_begin != null) {
                overlay_begin.remove();
            }
            overlay_begin = mBaiduMap.addOverlay(option_begin);
        }

        double lat_end = Setting.getSiteLat();
        double lng_end = Setting.getSiteLng();
        if (lat_end != 0 && lng_end != 0) {
            MarkerOptions option_end = new MarkerOptions()
                    .position(new LatLng(lat_end, lng_end))
                    .zIndex(8)
                    .draggable(false);

            option_end.icon(marker_end);
            option_end.animateType(MarkerOptions.MarkerAnimateType.grow);
            if (overlay_end != null) {
                overlay_end.remove();
            }
            overlay_end = mBaiduMap.addOverlay(option_end);
        }
    }

    /**
     * Shows one marker at the given position, with an icon chosen by state, and pans the map to
     * it; each call replaces the marker of the call before.
     */
    public void addOverlay(double lat, double lng, int state) {
        // 地图未初始化时不处理
        if (mBaiduMap == null) {
            return;
        }

        LatLng point = new LatLng(lat, lng);
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .zIndex(8)
                .draggable(false);

        // States 0 to 4 use the offline icon, 5, 6 and 13 the no-location icon, and any other
        // value, such as 7 or 12, the online icon.
        if (state == 0 ||
                state == 1 ||
                state == 2 ||
                state == 3 ||
                state == 4) {
            option.icon(marker_offline);
        } else if (state == 5 ||
                state == 6 ||
                state == 13) {
            option.icon(marker_noLocation);
        } else {
            option.icon(marker_online);
        }

        option.animateType(MarkerOptions.MarkerAnimateType.grow);
        if (overlay != null) {
            overlay.remove();
        }
        overlay = mBaiduMap.addOverlay(option);
        // 设置地图中心点
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
        if (mBaiduMap != null) {
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * Requests the notification total for the current user and shows it on both badges. A network
     * failure is ignored and the badges keep their old state; a reply is used only when it parses,
     * has flag 1 and has non-null data.
     */
    public void refreshNotification() {
        final String url = Setting.getNewApi() + "getManageNews/" + "1" + "/" + "1" + "/" + Setting.getUserId();
        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on the OkHttp thread before switching to the UI thread, as in the other
                // requests.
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

                        if (result != null && result.getFlag() == 1 && result.getData() != null) {
                            // The badge count comes from getTotal, not from the length of getData.
                            int totalCount = result.getTotal();
                            if (totalCount > 0) {
                                img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                                tab_message.showTextBadge(String.valueOf(totalCount));
                            } else {
                                img_toolbar_right.hiddenBadge();
                                tab_message.hiddenBadge();
                            }
                            // Saved so setStaticData shows the same count after the next onResume.
                            Setting.setNotificationNumber(totalCount);
                        }
                    }
                });
            }
        });
    }

}
