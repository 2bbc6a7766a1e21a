/*
 * Shows one role screen, chosen from Setting.getUserType(), and passes app-wide EventBus events on
 * to it. onCreate sets the layout, then initView creates the single fragment for the current user
 * type and places it in R.id.fragment_change, assigning only that type's field. Each @Subscribe
 * handler switches on the same user type again and forwards the event to that same field, so the
 * handlers depend on the type staying as it was when initView ran. Types 2 and 12 share
 * ManagerFragment, and a type with no case gets an empty container and ignores every event. The
 * back key needs two presses within two seconds to end the process.
 */
package com.dalteto.transport.module.ui.common;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.event.DistanceUpdateEvent;
import com.dalteto.transport.event.GpsUpdateEvent;
import com.dalteto.transport.event.NotificationRefreshEvent;
import com.dalteto.transport.event.SiteUpdateEvent;
import com.dalteto.transport.event.StatisticUpdateEvent;
import com.dalteto.transport.module.base.BaseActivity;
import com.dalteto.transport.module.ui.role.admin.AdminFragment;
import com.dalteto.transport.module.ui.role.customer.CustomerFragment;
import com.dalteto.transport.module.ui.role.dispatch.DispatchFragment;
import com.dalteto.transport.module.ui.role.driver.DriverFragment;
import com.dalteto.transport.module.ui.role.leader.LeaderFragment;
import com.dalteto.transport.module.ui.role.manager.ManagerFragment;
import com.dalteto.transport.module.ui.role.pump.PumpFragment;
import com.dalteto.transport.module.ui.role.quality.QualityFragment;
import com.dalteto.transport.module.ui.role.quality.QualityManagerFragment;
import com.dalteto.transport.push.PushUtils;
import com.dalteto.transport.utils.ActivityManager;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.statusBar.StatusBarUtil;
import com.jude.swipbackhelper.SwipeBackHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * At most one of these fields is assigned, the one matching the user type in initView; the
     * others stay null, and each handler calls only the field whose type matches.
     */
    private CustomerFragment mCustomerFragment;
    private ManagerFragment mManagerFragment;
    private AdminFragment mAdminFragment;
    private LeaderFragment mLeaderFragment;
    private DispatchFragment mDispatchFragment;
    private DriverFragment mDriverFragment;
    private PumpFragment mPumpFragment;
    private QualityFragment mQualityFragment;
    private QualityManagerFragment mQualityManagerFragment;

    /**
     * Starting at zero makes the first back press always show the hint, because the current time
     * minus zero is far above 2000 ms.
     */
    private long exitTime = 0; //记录用户最后一次按键时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swipe-back gesture is turned off for this page, so leaving it goes only through the
        // back-key handling in onKeyDown.
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(false)
                .setDisallowInterceptTouchEvent(true);
        // The layout has to be set before initView, because its transaction places the fragment
        // into the R.id.fragment_change container defined there.
        setContentView(R.layout.activity_main);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initView();

        //设置极光推送别名
        PushUtils.setJPushAlias(Setting.getUserId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is handled here; every other key or action falls
        // through to the default handling in the else branch.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //两次按返回键间隔不超过2秒则退出程序
            if (System.currentTimeMillis() - exitTime > 2000) {
                ShowToast.show("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // The ActivityManager singleton is cleared before System.exit(0) ends the process.
                ActivityManager.getInstance().clear();
                System.exit(0);
            }
            // Returning true consumes the press, so the default back behaviour that would finish
            // the activity does not run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 实时定位监听事件：更新位置距离信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceUpdateEvent(DistanceUpdateEvent event) {
        // Delivered on the main thread, so the fragment can update its views directly; the three
        // values are passed through unchanged.
        int distance_total = event.getDistance_total();//总里程
        int distance_left = event.getDistance_left();//剩余里程
        int per_int = event.getPer_int();//百分比、进度
        // Types 8 and 9 have no case here, so distance updates are dropped for them, along with
        // any type not listed.
        switch (Setting.getUserType()) {
            case 1:
                mCustomerFragment.updateDistance(distance_total, distance_left, per_int);
                break;
            case 2:
                mManagerFragment.updateDistance(distance_total, distance_left, per_int);
                break;
            case 3:
                mAdminFragment.updateDistance(distance_total, distance_left, per_int);
                break;
            case 4:
                mLeaderFragment.updateDistance(distance_total, distance_left, per_int);
                break;
            case 5:
                mDispatchFragment.updateDistance(distance_total, distance_left, per_int);
                break;
            case 6:
                mDriverFragment.updateDistance(distance_total, distance_left, per_int);
                break;
            case 7:
                mPumpFragment.updateDistance(distance_total, distance_left, per_int);
                break;
            // Type 12 is served by ManagerFragment exactly as type 2 is.
            case 12:
                mManagerFragment.updateDistance(distance_total, distance_left, per_int);
                break;
        }
    }

    /**
     * 实时定位监听事件：更新marker
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsUpdateEvent(GpsUpdateEvent event) {
        // Marker updates reach only types 1 to 5 and 12; types 6 and 7, which do receive distance
        // updates, get no overlay, and neither do 8 and 9.
        double lat = event.getLat();//坐标
        double lng = event.getLng();//坐标
        int state = event.getState();//状态
        switch (Setting.getUserType()) {
            case 1:
                mCustomerFragment.addOverlay(lat, lng, state);
                break;
            case 2:
                mManagerFragment.addOverlay(lat, lng, state);
                break;
            case 3:
                mAdminFragment.addOverlay(lat, lng, state);
                break;
            case 4:
                mLeaderFragment.addOverlay(lat, lng, state);
                break;
            case 5:
                mDispatchFragment.addOverlay(lat, lng, state);
                break;
            case 12:
                mManagerFragment.addOverlay(lat, lng, state);
                break;
        }
    }

    /**
     * 实时定位监听事件：重新获取起止站点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSiteUpdateEvent(SiteUpdateEvent event) {
        // The start and end markers are redrawn for the same six types that receive GPS updates.
        switch (Setting.getUserType()) {
            case 1:
                mCustomerFragment.addOverlayBeginEnd();
                break;
            case 2:
                mManagerFragment.addOverlayBeginEnd();
                break;
            case 3:
                mAdminFragment.addOverlayBeginEnd();
                break;
            case 4:
                mLeaderFragment.addOverlayBeginEnd();
                break;
            case 5:
                mDispatchFragment.addOverlayBeginEnd();
                break;
            case 12:
                mManagerFragment.addOverlayBeginEnd();
                break;
        }
    }

    /**
     * 刷新消息通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationRefreshEvent(NotificationRefreshEvent event) {
        // This is the only event with a case for every type initView handles, 1 to 9 and 12, so
        // every created fragment gets it.
        switch (Setting.getUserType()) {
            case 1:
                mCustomerFragment.refreshNotification();
                break;
            case 2:
                mManagerFragment.refreshNotification();
                break;
            case 3:
                mAdminFragment.refreshNotification();
                break;
            case 4:
                mLeaderFragment.refreshNotification();
                break;
            case 5:
                mDispatchFragment.refreshNotification();
                break;
            case 6:
                mDriverFragment.refreshNotification();
                break;
            case 7:
                mPumpFragment.refreshNotification();
                break;
            case 8:
                mQualityFragment.refreshNotification();
                break;
            case 9:
                mQualityManagerFragment.refreshNotification();
                break;
            case 12:
                mManagerFragment.refreshNotification();
                break;
        }
    }

    /**
     * 更新统计数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatisticUpdateEvent(StatisticUpdateEvent event) {
        // Statistics are fetched again only for types 1 to 5 and 12, matching the marker events.
        switch (Setting.getUserType()) {
            case 1:
                mCustomerFragment.getStatistics();
                break;
            case 2:
                mManagerFragment.getStatistics();
                break;
            case 3:
                mAdminFragment.getStatistics();
                break;
            case 4:
                mLeaderFragment.getStatistics();
                break;
            case 5:
                mDispatchFragment.getStatistics();
                break;
            case 12:
                mManagerFragment.getStatistics();
                break;
        }
    }

    private void initView() {
        // All placement happens in this one transaction, committed once at the end; for a type
        // with no case it commits with no change and the container stays empty.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (Setting.getUserType()) {
            case 1:
                // replace removes whatever fragment the container already holds before adding the
                // new one.
                mCustomerFragment = new CustomerFragment();
                if (mCustomerFragment.isAdded()) {
                    ft.show(mCustomerFragment);
                } else {
                    ft.replace(R.id.fragment_change, mCustomerFragment);
                }
                break;
            case 2:
                mManagerFragment = new ManagerFragment();
                if (mManagerFragment.isAdded()) {
                    ft.show(mManagerFragment);
                } else {
                    ft.replace(R.id.fragment_change, mManagerFragment);
                }
                break;
            case 3:
                mAdminFragment = new AdminFragment();
                if (mAdminFragment.isAdded()) {
                    ft.show(mAdminFragment);
                } else {
                    ft.replace(R.id.fragment_change, mAdminFragment);
                }
                break;
            case 4:
                mLeaderFragment = new LeaderFragment();
                if (mLeaderFragment.isAdded()) {
                    ft.show(mLeaderFragment);
                } else {
                    ft.replace(R.id.fragment_change, mLeaderFragment);
                }
                break;
            case 5:
                mDispatchFragment = new DispatchFragment();
                if (mDispatchFragment.isAdded()) {
                    ft.show(mDispatchFragment);
                } else {
                    ft.replace(R.id.fragment_change, mDispatchFragment);
                }
                break;
            case 6:
                mDriverFragment = new DriverFragment();
                if (mDriverFragment.isAdded()) {
                    ft.show(mDriverFragment);
                } else {
                    ft.replace(R.id.fragment_change, mDriverFragment);
                }
                break;
            case 7:
                mPumpFragment = new PumpFragment();
                if (mPumpFragment.isAdded()) {
                    ft.show(mPumpFragment);
                } else {
                    ft.replace(R.id.fragment_change, mPumpFragment);
                }
                break;
            case 8:
                mQualityFragment = new QualityFragment();
                if (mQualityFragment.isAdded()) {
                    ft.show(mQualityFragment);
                } else {
                    ft.replace(R.id.fragment_change, mQualityFragment);
                }
                break;
            case 9:
                mQualityManagerFragment = new QualityManagerFragment();
                if (mQualityManagerFragment.isAdded()) {
                    ft.show(mQualityManagerFragment);
                } else {
                    ft.replace(R.id.fragment_change, mQualityManagerFragment);
                }
                break;
            case 12:
                mManagerFragment = new ManagerFragment();
                if (mManagerFragment.isAdded()) {
                    ft.show(mManagerFragment);
                } else {
                    ft.replace(R.id.fragment_change, mManagerFragment);
                }
                break;
        }
        ft.commit();
    }
}
