/*
 * Drives the manager home screen: it loads the sites this user manages, lets the user switch site
 * through a drop-down popup or a searchable spinner, and shows per-site statistics pages, a
 * distance bar, map markers and a notification badge. onViewCreated wires views, map, search box
 * and popup, then requests the sites; success makes the first site current in Setting and starts
 * the GPS and statistics services. Every site switch goes through resetSite, which rewrites
 * Setting, resets the distance bar, restarts the GPS service and reloads statistics. Distance and
 * badge values are saved in Setting so onResume can redraw them.
 */
package com.dalteto.transport.module.ui.role.manager;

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
import com.dalteto.transport.module.ui.common.task.ScanActivity;
import com.dalteto.transport.module.ui.common.task.TraceActivity;
import com.dalteto.transport.module.ui.role.manager.grid.GridLookActivity;
import com.dalteto.transport.module.ui.role.manager.grid.GridUtils;
import com.dalteto.transport.module.ui.role.manager.user.ManagerUserActivity;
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

/**
 * 管理员主页
 */
public class ManagerFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Log tag used by refreshNotification.
     */
    private static final String TAG = "ManagerFragment";

    /**
     * Holds whichever fallback view getStatistics shows, either the retry error layout or the
     * empty-day arc chart; it is emptied at the start of each statistics load so these views do
     * not stack up.
     */
    private FrameLayout layout_no_data;
    /**
     * Site selector header; initSiteList disables it and setPopData enables it only once there is
     * a non-empty site list, so the popup cannot open before its list has an adapter.
     */
    private LinearLayout layout_select_sites;
    private TextView txt_select_site;
    private ImageView img_select_site;
    private TextView txt_toolbar_center;
    /**
     * Shows the unread-notification count as a badge, kept in step with tab_message by both
     * setStaticData and refreshNotification.
     */
    private BGABadgeImageView img_toolbar_right;
    private ToolbarPop toolbarPop;
    /**
     * Distance progress bar; its value is 100 minus the percent passed to updateDistance.
     */
    private ImageProgressBar npb;
    private TextView txt_begin;
    private TextView txt_end;
    private TextView txt_center;
    private ViewPager viewPager;
    private LinearLayout layout_point_container;
    /**
     * Started in initView and again for each statistics request, and stopped when a request
     * finishes or when there is no network.
     */
    private MetroLoadingView loading;
    private BGABadgeTextView tv_task_data;
    private BGABadgeTextView tv_accounts_detail;
    private BGABadgeTextView tv_task_review;
    private BGABadgeTextView tab_message;

    /**
     * List inside popupWindow; it gets its adapter and item listener in setPopData.
     */
    private ListView popListView;
    private PopupWindow popupWindow;
    /**
     * Dimming view faded in while the site popup is open and faded out by the popup's dismiss
     * listener.
     */
    private View darkView;

    /**
     * Sites offered in the drop-down popup; the popup's item listener indexes this array by list
     * position.
     */
    private ManageSite[] manageSites;
    /**
     * Full site list from the same response, used only for the search spinner's names and for the
     * name lookup in filter; may be null if the response has no such list.
     */
    private ManageSite[] allManageSites;

    /**
     * Fade animations for darkView, loaded once in initSiteList.
     */
    private Animation animIn;
    private Animation animOut;

    /**
     * One adapter instance reused across statistics loads; its data is replaced on each successful
     * load.
     */
    private SumDataPagerAdapter sumDataPagerAdapter;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * The single current position marker; addOverlay removes it before adding its replacement, so
     * at most one exists on the map.
     */
    private Overlay overlay;
    /**
     * Start and end markers, each replaced the same way by addOverlayBeginEnd.
     */
    private Overlay overlay_begin;
    private Overlay overlay_end;
    /**
     * Marker icons built once in initMap and reused for every marker placed afterwards.
     */
    private BitmapDescriptor marker_online;
    private BitmapDescriptor marker_offline;
    private BitmapDescriptor marker_noLocation;
    private BitmapDescriptor marker_begin;
    private BitmapDescriptor marker_end;

    /**
     * Searchable picker over the names in allManageSites; a selection goes through filter and then
     * resetSite.
     */
    private SearchableSpinner search_spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_main_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first: initSiteList, initSearchView and the network callbacks all use
        // the views it looks up.
        initView(view);

        initMap(view);

        initSearchView(view);

        // Leaves the site selector disabled with placeholder text until the site request succeeds.
        initSiteList(view);

        // Fetches the managed sites; on success this makes the first site current and starts the
        // GPS and statistics services.
        getManageUserId();

        // Fetches the unread count independently of the site request, so the two callbacks can
        // finish in either order.
        refreshNotification();

        GridUtils.refreshManagerGridInfo();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws the badge and distance bar from the values updateDistance and
        // refreshNotification saved to Setting, so they reappear when the fragment is shown again.
        setStaticData();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The finally block nulls mMapView even if the map's own teardown throws, so later null
        // checks on it skip the destroyed map.
        if (mMapView != null)
        {
            try
            {
                mMapView.onDestroy();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                mMapView = null;
            }
        }

        // Stops the services started by setPopData and resetSite; stopping a service that is not
        // running has no effect, so this is done whether or not sites were ever loaded.
        mActivity.stopService(new Intent(mActivity, StatisticService.class));
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
    }

    @Override
    public void onClick(View v)
    {
        // Three of the shortcut entries only show a toast; the others open another screen or a
        // popup.
        switch (v.getId())
        {
            case R.id.img_open_map:
                startActivity(new Intent(mActivity, TraceActivity.class));
                break;

            case R.id.tab_my:
                startActivity(new Intent(mActivity, ManagerUserActivity.class));
                break;

            case R.id.tab_message:
                startActivity(new Intent(mActivity, PushActivity.class));
                break;

            case R.id.tab_setting:
                startActivity(new Intent(mActivity, SettingActivity.class));
                break;

            case R.id.layout_accounts_detail:
                ShowToast.show("暂未开放");
                break;

            case R.id.layout_scan:
                startActivity(new Intent(mActivity, ScanActivity.class));
                break;

            case R.id.tab_grid:
                startActivity(new Intent(mActivity, GridLookActivity.class));
                break;

            case R.id.layout_task_review:
                ShowToast.show("暂未开放");
                break;

            case R.id.layout_task_data:
                ShowToast.show("暂未开放");
                break;

            case R.id.img_toolbar_right:
                toolbarPop.show(img_toolbar_right);
                break;

            case R.id.layout_select_site:
                // Tapping the selector toggles the popup; closing goes through the dismiss
                // listener set in initSiteList, which restores the arrow and hides darkView.
                if (popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                else
                {
                    // Passing false rotates the arrow from 0 to 180 degrees while the list is
                    // open.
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
     * Looks up the views kept in fields and registers this fragment as the click handler for the
     * tabs, shortcuts and toolbar buttons; the loading animation starts here, before any request
     * is made.
     */
    private void initView(View v)
    {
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

        // Created once here and reused by every getStatistics call.
        sumDataPagerAdapter = new SumDataPagerAdapter(mActivity, mActivity.getLayoutInflater());

        v.findViewById(R.id.layout_task_data).setOnClickListener(this);
        v.findViewById(R.id.layout_scan).setOnClickListener(this);
        v.findViewById(R.id.layout_accounts_detail).setOnClickListener(this);
        v.findViewById(R.id.layout_task_review).setOnClickListener(this);

        tv_task_data = (BGABadgeTextView) v.findViewById(R.id.tv_task_data);
        tv_accounts_detail = (BGABadgeTextView) v.findViewById(R.id.tv_accounts_detail);
        tv_task_review = (BGABadgeTextView) v.findViewById(R.id.tv_task_review);

        v.findViewById(R.id.tab_my).setOnClickListener(this);
        tab_message = (BGABadgeTextView) v.findViewById(R.id.tab_message);
        tab_message.setOnClickListener(this);
        v.findViewById(R.id.tab_setting).setOnClickListener(this);
        v.findViewById(R.id.tab_grid).setOnClickListener(this);
    }

    /**
     * Binds the map view, builds the marker icons and fixes the map's gestures: zoom and scroll
     * stay on, rotation, tilt and compass are off, and no scale or zoom buttons are shown. The
     * camera starts on fixed coordinates at zoom 11.5 until addOverlay moves it.
     */
    private void initMap(View v)
    {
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

        // 初始化定位地图中心点
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(31.305753, 121.376419)).zoom(11.5f).build()));

        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
    }

    //初始化搜索框
    private void initSearchView(View v)
    {
        // The whole search row opens the spinner dialog, and its arrow is made visible here.
        RelativeLayout layout_search = (RelativeLayout) v.findViewById(R.id.layout_search);
        ImageView img_search_arrow = (ImageView) v.findViewById(R.id.img_search_arrow);
        img_search_arrow.setVisibility(View.VISIBLE);

        search_spinner = new SearchableSpinner(mActivity);

        layout_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                search_spinner.show();
            }
        });

        // A typed or picked name counts only if it exactly matches a site name in allManageSites;
        // otherwise a toast asks for a valid site and the current site stays as it is.
        search_spinner.setOnSelectionChangeListener(new SearchableSpinner.OnSelectionChangeListener()
        {
            @Override
            public void onSelectionChanged(String selection)
            {
                ManageSite manageSite = filter(selection);
                if (manageSite != null)
                {
                    // On a match the site is switched and the soft keyboard is closed.
                    resetSite(manageSite);
                    CommonUtils.hideSoftInput(mActivity);
                }
                else
                {
                    ShowToast.show("请选择正确的工地！");
                }
            }
        });
    }

    //设置用户或者老板所有的工地
    private void setSearchData()
    {
        // The array length follows allManageSites, or is 0 when that list is null, which gives the
        // spinner an empty list; the loop condition repeats the null check so the null case skips
        // the loop.
        String[] list = new String[allManageSites != null ? allManageSites.length : 0];
        for (int i = 0; allManageSites != null && i < allManageSites.length; i++)
        {
            list[i] = allManageSites[i].getSite();
        }
        search_spinner.setList(list);
    }

    //根据工地名称筛选数据
    private ManageSite filter(String select)
    {
        ManageSite manageSite = null;
        // No full site list yet: nothing matches.
        if (allManageSites == null)
        {
            return null;
        }
        // Returns the first site whose name equals select exactly, case included; sites with a
        // null or empty name never match, so an empty selection returns null, and duplicate names
        // resolve to the earliest entry.
        for (ManageSite m : allManageSites)
        {
            String site = m.getSite();
            if (!TextUtils.isEmpty(site) && site.equals(select))
            {
                manageSite = m;
                break;
            }
        }
        return manageSite;
    }

    //设置工地信息，刷新工地
    private void resetSite(ManageSite manageSite)
    {
        // The chosen name and id are stored in Setting before anything else, because getStatistics
        // below reads the site id from there.
        String site = manageSite.getSite();
        String site_id = manageSite.getSite_id();

        txt_toolbar_center.setText(site);
        Setting.setSite(site);
        Setting.setSiteId(site_id);

        // updateDistance(0, 0, 100) resets the bar: per = 100 - 100 = 0, with 0km shown for start
        // and remaining, and these values are also saved for onResume.
        updateDistance(0, 0, 100);
        // Stopping and then starting restarts the GPS service after the new site id is stored; a
        // start alone on a running service would only deliver a new start request to the existing
        // instance.
        mActivity.stopService(new Intent(mActivity, GpsUpdateService.class));
        mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
        getStatistics();
    }

    /**
     * Builds the site drop-down once; its list stays empty until setPopData fills it.
     */
    private void initSiteList(View v)
    {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_site, null);
        popListView = (ListView) view.findViewById(R.id.pop_listView);

        darkView = v.findViewById(R.id.darkView);
        animIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
        animOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);

        // The popup spans the screen width, takes focus and dismisses on outside touches; a
        // background drawable is set because PopupWindow relies on it for outside-touch dismissal.
        popupWindow = new PopupWindow(mActivity);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(CoreUtils.getScreenW(mActivity));
        // Runs on every dismissal, whether from an item click or an outside touch, undoing what
        // the open branch of onClick did to the arrow and darkView.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                animateArrow(true, img_select_site);
                darkView.startAnimation(animOut);
                darkView.setVisibility(View.GONE);
            }
        });

        // Placeholder state: no arrow and a disabled selector until sites arrive.
        txt_select_site.setText("当前工地");
        img_select_site.setVisibility(View.GONE);
        layout_select_sites.setEnabled(false);

        // Shows the site already stored in Setting, if any, before the network answer comes;
        // setPopData later replaces it with the first loaded site.
        if (Setting.getSite() != null)
        {
            txt_toolbar_center.setText(Setting.getSite());
        }
    }

    /**
     * Rotates the arrow half a turn over 300 ms: true animates from 180 to 0, false from 0 to 180,
     * since end is always 180 - start.
     */
    private void animateArrow(boolean shouldRotateUp, ImageView imageView)
    {
        float start = 0;
        if (shouldRotateUp)
        {
            start = 180;
        }
        float end = 180 - start;

        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", start, end);
        animator.setDuration(300);
        animator.start();
    }

    //获得用户下面所有的工地
    private void getManageUserId()
    {
        // Without a network the request is not attempted and ReLoginEvent is posted straight away.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext()))
        {
            EventBus.getDefault().post(new ReLoginEvent());
            return;
        }

        // The id in the URL depends on the user type: types 2, 12, 4 and 5 use the user's own id,
        // type 3 uses the literal admin, and any other type leaves it empty, giving a path such as
        // getSite//<domain>.
        String manageId = "";
        if (Setting.getUserType() == 2 || Setting.getUserType() == 12 || Setting.getUserType() == 4 || Setting.getUserType() == 5)
        {
            manageId = Setting.getUserId();
        }
        else if (Setting.getUserType() == 3)
        {
            manageId = "admin";
        }

        // Both callbacks close this waiting dialog before showing anything else.
        showWaitingDialog();

        final String url = Setting.getNewApi() + "getSite/" + manageId + "/" + Setting.getDomain();
        // OkHttp calls back on a background thread, so every branch moves to the UI thread before
        // touching views or dialogs.
        OkHttpUtil.enqueue(url, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        disWaitingDialog();
                        // Every failure path in this request ends in the same kind of
                        // non-cancellable dialog whose only button posts ReLoginEvent, so that
                        // event is the only way out of the dialog.
                        OneButtonDialog dialog = new OneButtonDialog(mActivity, 2, "用户管理", "服务器响应错误，请重试！", null, "确认");
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener()
                        {
                            @Override
                            public void onBtnClick()
                            {
                                EventBus.getDefault().post(new ReLoginEvent());
                            }
                        });
                        dialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The body is read here on the callback thread, since reading it blocks; only the
                // resulting string is passed to the UI thread.
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        disWaitingDialog();

                        GetSiteResult result = null;
                        try
                        {
                            // Malformed JSON leaves result null and falls into the same error
                            // dialog as a null parse result.
                            result = new Gson().fromJson(rsp, GetSiteResult.class);
                        }
                        catch (JsonSyntaxException e)
                        {
                            e.printStackTrace();
                        }

                        if (result == null)
                        {
                            OneButtonDialog dialog = new OneButtonDialog(mActivity, 2, "用户管理", "服务器响应错误，请重试！", null, "确认");
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener()
                            {
                                @Override
                                public void onBtnClick()
                                {
                                    EventBus.getDefault().post(new ReLoginEvent());
                                }
                            });
                            dialog.show();
                        }
                        else
                        {
                            int flag = result.getFlag();
                            // A flag of 0 shows the server's msg as the dialog's detail text.
                            if (flag == 0)
                            {
                                String msg = result.getMsg();
                                OneButtonDialog dialog = new OneButtonDialog(mActivity, 2, "用户管理", "没有找到您所管辖的工地！", msg, "确认");
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener()
                                {
                                    @Override
                                    public void onBtnClick()
                                    {
                                        EventBus.getDefault().post(new ReLoginEvent());
                                    }
                                });
                                dialog.show();
                            }
                            else
                            {
                                // data feeds the popup and picks the default site, while allData
                                // only feeds the search spinner; a non-empty data array is
                                // required even though the search uses the other list.
                                manageSites = result.getData();
                                allManageSites = result.getAllData();
                                if (manageSites != null && manageSites.length > 0)
                                {
                                    setPopData();
                                    setSearchData();
                                }
                                else
                                {
                                    // An empty or missing data array gets the same dialog with a
                                    // fixed detail text.
                                    OneButtonDialog dialog = new OneButtonDialog(mActivity, 2, "用户管理", "没有找到您所管辖的工地！", "工地数量为0", "确认");
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener()
                                    {
                                        @Override
                                        public void onBtnClick()
                                        {
                                            EventBus.getDefault().post(new ReLoginEvent());
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Called once sites arrive: makes the first site current, starts the GPS and statistics
     * services, fills the popup list and enables the selector. The guard repeats the caller's
     * non-empty check.
     */
    private void setPopData()
    {

        if (manageSites == null || manageSites.length <= 0)
        {
            return;
        }

        String site = manageSites[0].getSite();
        String site_id = manageSites[0].getSite_id();

        txt_toolbar_center.setText(site);
        Setting.setSite(site);
        Setting.setSiteId(site_id);

        // Started here once per site load; later site switches restart only the GPS service in
        // resetSite, while the statistics service keeps running until onDestroy.
        mActivity.startService(new Intent(mActivity, GpsUpdateService.class));
        mActivity.startService(new Intent(mActivity, StatisticService.class));

        PopSiteAdapter popAdapter = new PopSiteAdapter(mActivity, manageSites);
        popListView.setAdapter(popAdapter);
        // position indexes manageSites, the same array handed to the adapter, so the clicked row
        // and the chosen site line up.
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ManageSite manageSite = manageSites[position];
                resetSite(manageSite);
                popupWindow.dismiss();
            }
        });

        // The selector is enabled only now that the list has an adapter; its click goes to the
        // layout_select_site branch of onClick.
        txt_select_site.setText("工地");
        img_select_site.setVisibility(View.VISIBLE);
        layout_select_sites.setEnabled(true);
        layout_select_sites.setOnClickListener(this);
    }

    /**
     * Redraws from Setting alone, with no request: the badges show when the stored count is above
     * 0 and are hidden otherwise, and the distance texts and progress are whatever updateDistance
     * last saved.
     */
    private void setStaticData()
    {
        if (Setting.getNotificationNumber() > 0)
        {
            img_toolbar_right.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
            tab_message.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
        }
        else
        {
            img_toolbar_right.hiddenBadge();
            tab_message.hiddenBadge();
        }

        txt_begin.setText(Setting.getDistanceBegin());
        txt_end.setText(Setting.getDistanceEnd());
        txt_center.setText(Setting.getDistanceLeft());
        npb.setProgress(Setting.getDistancePer());
    }

    /**
     * Shows and saves a distance reading, with progress set to 100 - percent; for example total
     * 30, left_d 12 and percent 40 show 30km as the start distance, 12km as remaining and progress
     * 60. Values go to Setting so setStaticData can restore them.
     */
    public void updateDistance(int total, int left_d, int percent)
    {
        int per = 100 - percent;

        String begin = "始发地：" + total + "km";
        String end = "送达工地";
        String left = "剩余:" + left_d + "km";

        txt_begin.setText(begin);
        txt_end.setText(end);
        txt_center.setText(left);
        npb.setProgress(per);

        Setting.setDistanceBegin(begin);
        Setting.setDistanceEnd(end);
        Setting.setDistanceLeft(left);
        Setting.setDistancePer(per);
    }

    /**
     * Loads statistics for the site id in Setting and rebuilds the pager, its dot indicator and
     * the fallback area. Without a network it stops the loading view and shows a toast; with no
     * site id it returns before any request. Failed and unparseable responses show an error layout
     * whose button calls this method again.
     */
    public void getStatistics()
    {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext()))
        {
            loading.stop();
            loading.setVisibility(View.GONE);
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        if (Setting.getSiteId() == null)
        {
            return;
        }

        loading.start();
        loading.setVisibility(View.VISIBLE);
        // Clearing the fallback area, the pager and the dots first means a retry or a site switch
        // starts from empty instead of adding to the previous result.
        layout_no_data.removeAllViews();

        viewPager.removeAllViews();
        layout_point_container.removeAllViews();

        String url = Setting.getNewApi() + "getSum/" + Setting.getSiteId();
        OkHttpUtil.enqueue(url, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                LoggerUtils.e("获取统计环形图失败！");

                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loading.stop();
                        loading.setVisibility(View.GONE);

                        View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                        Button btn_error = (Button) view_error.findViewById(R.id.btn_error);
                        btn_error.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                getStatistics();
                            }
                        });
                        layout_no_data.addView(view_error);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);

                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loading.stop();
                        loading.setVisibility(View.GONE);

                        GetSumResult result = null;

                        try
                        {
                            result = new Gson().fromJson(rsp, GetSumResult.class);
                        }
                        catch (JsonSyntaxException e)
                        {
                            e.printStackTrace();
                        }

                        if (result == null)
                        {
                            View view_error = LayoutInflater.from(mActivity).inflate(R.layout.layout_error, null);
                            Button btn_error = (Button) view_error.findViewById(R.id.btn_error);
                            btn_error.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    getStatistics();
                                }
                            });
                            layout_no_data.addView(view_error);
                            layout_no_data.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Sum[] sums = result.getData();

                            // With no data for the site, an arc chart for the current time of day
                            // is shown in place of the pager.
                            if (sums == null || sums.length < 1)
                            {
                                String currentTime = DateUtils.getHourMinute(System.currentTimeMillis());
                                Date nowTime = new Date(System.currentTimeMillis());
                                // Minutes since midnight plus one, as a share of the 1440 minutes
                                // in a day, computed in int before widening to double; for example
                                // at 12:00 nowNum is 721 and 72100 / 1440 gives 50.
                                int nowNum = nowTime.getHours() * 60 + nowTime.getMinutes() + 1;
                                double per_time = nowNum * 100 / 1440;
                                ArcLineChartView arcChart = new ArcLineChartView(mActivity, currentTime, per_time, 0.0, null);
                                layout_no_data.addView(arcChart);
                                layout_no_data.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // With data present the fallback area is hidden and the shared
                                // adapter gets the new array before being set on the pager.
                                layout_no_data.setVisibility(View.GONE);

                                sumDataPagerAdapter.setData(sums);
                                sumDataPagerAdapter.notifyDataSetChanged();
                                viewPager.setAdapter(sumDataPagerAdapter);

                                // One 12 by 12 pixel dot per page, 12 pixels apart; the first
                                // starts focused because the pager shows page 0 after setAdapter.
                                for (int i = 0; i < sums.length; i++)
                                {
                                    View point = new View(mActivity);
                                    point.setBackgroundResource(R.mipmap.page_indicator_unfocused);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);

                                    if (i != 0)
                                    {
                                        params.leftMargin = 12;
                                    }
                                    else
                                    {
                                        point.setBackgroundResource(R.mipmap.page_indicator_focused);
                                    }

                                    layout_point_container.addView(point, params);
                                }

                                // Each load replaces the listener of the load before, so they do not pile up.
                                viewPager.clearOnPageChangeListeners();
                                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                                {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                                    {

                                    }

                                    @Override
                                    public void onPageSelected(int position)
                                    {
                                        // Highlights only the dot whose index equals the selected
                                        // page; the dot count matches sums.length because the
                                        // container was emptied before this load.
                                        int count = layout_point_container.getChildCount();
                                        for (int i = 0; i < count; i++)
                                        {
                                            View point = layout_point_container.getChildAt(i);
                                            point.setBackgroundResource(position == i ? R.mipmap.page_indicator_focused : R.mipmap.page_indicator_unfocused);
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state)
                                    {

                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Places the start marker at the company coordinates and the end marker at the site
     * coordinates from Setting. A pair with either value at 0 counts as unset and leaves that
     * marker as it is. Each new marker replaces the previous one, so there is at most one of each,
     * and nothing happens while the map is null.
     */
    public void addOverlayBeginEnd()
    {
        if (mBaiduMap != null)
        {
            double lat_begin = Setting.getCompanyLat();
            double lng_begin = Setting.getCompanyLng();

            if (lat_begin != 0 && lng_begin != 0)
            {
                MarkerOptions option_begin = new MarkerOptions().position(new LatLng(lat_begin, lng_begin)).zIndex(8).draggable(false);
                option_begin.icon(marker_begin);
                option_begin.animateType(MarkerOptions.MarkerAnimateType.grow);

                if (overlay_begin != null)
                {
                    overlay_begin.remove();
                }
                overlay_begin = mBaiduMap.addOverlay(option_begin);
            }

            double lat_end = Setting.getSiteLat();
            double lng_end = Setting.getSiteLng();

            if (lat_end != 0 && lng_end != 0)
            {
                MarkerOptions option_end = new MarkerOptions().position(new LatLng(lat_end, lng_end)).zIndex(8).draggable(false);
                option_end.icon(marker_end);
                option_end.animateType(MarkerOptions.MarkerAnimateType.grow);

                if (overlay_end != null)
                {
                    overlay_end.remove();
                }
                overlay_end = mBaiduMap.addOverlay(option_end);
            }
        }
    }

    /**
     * Draws the single position marker at lat and lng, then animates the map centre to it. The
     * icon follows state: 0 to 4 use marker_offline, 5, 6 and 13 use marker_noLocation, and any
     * other value, such as 7 or -1, uses marker_online. The previous marker is removed first, so
     * only the latest position shows.
     */
    public void addOverlay(double lat, double lng, int state)
    {
        if (mBaiduMap != null)
        {
            LatLng point = new LatLng(lat, lng);
            MarkerOptions option = new MarkerOptions().position(point).zIndex(8).draggable(false);

            if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4)
            {
                option.icon(marker_offline);
            }
            else if (state == 5 || state == 6 || state == 13)
            {
                option.icon(marker_noLocation);
            }
            else
            {
                option.icon(marker_online);
            }

            option.animateType(MarkerOptions.MarkerAnimateType.grow);

            if (overlay != null)
            {
                overlay.remove();
            }

            overlay = mBaiduMap.addOverlay(option);

            // 以动画方式更新地图状态
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
            if (mBaiduMap != null)
            {
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    /**
     * Fetches the notification count for the current user; network errors are ignored and the
     * badges stay as they were. Badges change and the count is saved to Setting only when the
     * response parses, has flag 1 and non-null data; a total above 0 shows on both the toolbar
     * icon and the message tab, otherwise both badges are hidden.
     */
    public void refreshNotification()
    {
        final String url = Setting.getNewApi() + "getManageNews/1/1/" + Setting.getUserId();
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
                        }
                        catch (JsonSyntaxException e)
                        {
                            e.printStackTrace();
                        }

                        if (result != null && result.getFlag() == 1 && result.getData() != null)
                        {
                            int totalCount = result.getTotal();

                            if (totalCount > 0)
                            {
                                img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                                tab_message.showTextBadge(String.valueOf(totalCount));
                            }
                            else
                            {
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
