/*
 * Drives the manager, manager12 and admin roles through Robolectric and AppDriver. It covers
 * today's and tomorrow's order lists with pull-to-refresh and load-more, their recovery after
 * offline and server-down loads, the location screen storing points, and the project grid's
 * filters, screening page and retry footer. The backend is seeded with saveTask posts and read
 * back through getSiteInfo, so saved coordinates are checked on the server side. rows() waits for
 * an exact number of data rows and joins their visible texts with newlines, which is the form the
 * assertions match. menu() and popup() open the toolbar popup entries, and pick() taps popup rows
 * by text.
 */
package com.dalteto.transport.module.ui.role.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.module.ui.common.LocationActivity;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.dalteto.transport.module.ui.role.manager.grid.GridLookActivity;
import com.dalteto.transport.module.ui.role.manager.grid.GridUtils;
import com.dalteto.transport.module.ui.role.manager.grid.ScreeningActivity;
import com.dalteto.transport.module.ui.role.manager.order.ManagerOrderListTodayActivity;
import com.dalteto.transport.module.ui.role.manager.order.ManagerOrderListTomorrowActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The default screen is tall; tests that must scroll to the end to load more switch to a 640 dp
 * height.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ManagerJobsTest extends AppTest {

    /** Today's tasks of the manager's sites with status, plan and real volume; refresh and load more. */
    @Test
    @Config(qualifiers = "w360dp-h640dp") // 一页十行比屏幕长，滚到底才加载下一页
    public void todaysOrdersRefreshAndLoadMore() throws Exception {
        MainActivity main = AppDriver.login("manager", "123456");
        ManagerOrderListTodayActivity today = menu(main, R.id.layout_manager_order_list_today,
                ManagerOrderListTodayActivity.class);
        ListView list = (ListView) today.findViewById(R.id.listView_all_task);
        // Waits for exactly four task rows and joins their texts.
        String rows = rows(list, 4);
        for (String s : new String[]{"RW1001", "60.0方", "120.0方", "已通过", "RW1006", "RW1003", "作废", "RW1008", "审核中"}) {
            assertTrue(s + " in\n" + rows, rows.contains(s));
        }
        // RW1002 must not be among today's rows for this manager.
        assertFalse(rows.contains("RW1002"));

        // 客户又下了 7 张今天的任务单：下拉刷新得到第一页 10 张，滚到底再加载 1 张
        for (int i = 0; i < 7; i++) {
            // Posts tasks dated now in epoch seconds, with volumes 10 to 16 and parts P0 to P6.
            AppDriver.backendPost("saveTask", "userid=1&contractnum=HT-001&ordertime=" + (System.currentTimeMillis() / 1000)
                    + "&square=" + (10 + i) + "&parts=P" + i);
        }
        ((PtrFrameLayout) today.findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh(true);
        // The 4 existing tasks plus 7 new ones make 11. The refresh must show a first page of
        // exactly 10.
        rows(list, 10);
        // Swipes at most five times, stopping as soon as the last position (the footer) is
        // visible.
        for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            AppDriver.swipeUp(today.findViewById(R.id.load_more_list_view_ptr_frame));
        }
        // The eleventh row arrives as the next page.
        assertTrue(rows(list, 11).contains("RW1013"));
    }

    /** Tomorrow's tasks only. */
    @Test
    public void tomorrowsOrders() {
        MainActivity main = AppDriver.login("manager12", "123456");
        ManagerOrderListTomorrowActivity tomorrow = menu(main, R.id.layout_manager_order_list_tomorrow,
                ManagerOrderListTomorrowActivity.class);
        String rows = rows((ListView) tomorrow.findViewById(R.id.listView_all_task), 2);
        // (?s) lets . match newlines, so the regex checks RW1007 comes before RW1010 and each is
        // directly followed by its status line.
        assertTrue(rows, rows.matches("(?s).*RW1007\n审核中\n.*RW1010\n作废\n.*"));
        assertFalse(rows.contains("RW1009"));
    }

    /** M1 after failed loads (offline, server down): the pull's header closes and the next reach of the end loads the page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void todaysOrdersRecoverFromFailedLoads() {
        // A shift of 0 seconds dates the new tasks today.
        ordersRecoverFromFailedLoads(R.id.layout_manager_order_list_today, ManagerOrderListTodayActivity.class, 0);
    }

    /** M2 after failed loads, as M1. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tomorrowsOrdersRecoverFromFailedLoads() {
        // Shifting by 86400 seconds, one day, dates the new tasks tomorrow, so they show in the
        // tomorrow list.
        ordersRecoverFromFailedLoads(R.id.layout_manager_order_list_tomorrow, ManagerOrderListTomorrowActivity.class, 86400);
    }

    /** The site's stored point is shown; a drag and confirm stores the new point with saveGPS. */
    @Test
    public void dragTheSiteMarkerAndSaveIt() throws Exception {
        MainActivity main = AppDriver.login("manager", "123456");
        // The site id is read from Setting only after login has set it.
        AppDriver.waitFor("the site", () -> Setting.getSiteId() != null);
        String site = Setting.getSiteId();
        JsonObject before = AppDriver.backendGet("getSiteInfo/" + site + "/hz").getAsJsonObject("data");
        LocationActivity location = menu(main, R.id.layout_location, LocationActivity.class);
        AppDriver.waitFor("the stored point", () -> AppDriver.dialogText().contains(Setting.getSite() + "已有坐标"));
        ShadowDialog.getLatestDialog().dismiss();

        // Dragging 60 px right and 40 px down should move the point east and south, so longitude
        // rises and latitude falls.
        drag(location.findViewById(R.id.mapView), 60, 40);
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("是否将您目前所在位置设置为" + Setting.getSite() + "的位置"));
        click(ShadowDialog.getLatestDialog(), "确定");
        AppDriver.waitFor("the upload", () -> AppDriver.dialogText().contains("上传成功！"));

        JsonObject after = AppDriver.backendGet("getSiteInfo/" + site + "/hz").getAsJsonObject("data");
        assertTrue(after.get("lon").getAsDouble() > before.get("lon").getAsDouble());
        assertTrue(after.get("lat").getAsDouble() < before.get("lat").getAsDouble());
    }

    /** M3 for the admin: the company's point, saved with saveAdminGPS. */
    @Test
    public void adminPinsTheCompany() throws Exception {
        MainActivity main = AppDriver.login("admin", "123456");
        LocationActivity location = menu(main, R.id.layout_location, LocationActivity.class);
        AppDriver.waitFor("the stored point", () -> AppDriver.dialogText().contains("公司（车辆始发地）已有坐标"));
        ShadowDialog.getLatestDialog().dismiss();
        // Dragging 50 px left and 30 px up moves the company point west and north of its stored
        // 30.3012, 120.0568.
        drag(location.findViewById(R.id.mapView), -50, -30);
        click(ShadowDialog.getLatestDialog(), "确定");
        AppDriver.waitFor("the upload", () -> AppDriver.dialogText().contains("上传成功！"));
        JsonObject after = AppDriver.backendGet("getSiteInfo/admin/hz").getAsJsonObject("data");
        assertTrue(after.get("lon").getAsDouble() < 120.0568);
        assertTrue(after.get("lat").getAsDouble() > 30.3012);
    }

    /** M3 with no stored point to be had (the lookup fails): the device's fix is placed and, confirmed, stored. */
    @Test
    public void withoutAStoredPointTheDeviceFixIsUsed() throws Exception {
        // The device fix is set before login, so the location screen can fall back to it.
        AppDriver.deviceFix(30.3301, 120.1702);
        MainActivity main = AppDriver.login("manager12", "123456");
        AppDriver.waitFor("the site", () -> Setting.getSiteId() != null);
        String site = Setting.getSiteId();
        // The server is stopped after the site id is known, so only the stored-point lookup fails.
        AppDriver.stopBackend();
        menu(main, R.id.layout_location, LocationActivity.class);
        AppDriver.waitFor("the device fix", () -> AppDriver.dialogText().contains("是否将您目前所在位置设置为" + Setting.getSite()));
        // Restarted before confirming, so the upload of the device fix succeeds.
        AppDriver.startBackend();
        click(ShadowDialog.getLatestDialog(), "确定");
        AppDriver.waitFor("the upload", () -> AppDriver.dialogText().contains("上传成功！"));
        JsonObject after = AppDriver.backendGet("getSiteInfo/" + site + "/hz").getAsJsonObject("data");
        // The stored point must equal the device fix exactly.
        assertEquals(30.3301, after.get("lat").getAsDouble(), 1e-9);
        assertEquals(120.1702, after.get("lon").getAsDouble(), 1e-9);
    }

    /** The project grid, its sort, category and grid drop-downs and the screening page. */
    @Test
    public void projectGridFiltersAndNames() {
        MainActivity main = AppDriver.login("manager", "123456");
        // Waits for all four GridUtils lookups to be non-empty before opening the grid tab.
        AppDriver.waitFor("the lookups", () -> !GridUtils.getGrid().isEmpty() && !GridUtils.getSiteCategory().isEmpty()
                && !GridUtils.getServiceManager().isEmpty() && !GridUtils.getProgress().isEmpty());
        main.findViewById(R.id.tab_grid).performClick();
        GridLookActivity grid = AppDriver.nextActivity(GridLookActivity.class);
        ListView list = (ListView) grid.findViewById(R.id.listView_project);
        String rows = rows(list, 3);
        assertEquals("项目：3个", text(grid, R.id.tv_all_count));
        // Totals cover all three projects before any filter.
        assertEquals("方量：75000方", text(grid, R.id.tv_square));
        assertEquals("占有率：46.7%", text(grid, R.id.tv_market_share));
        // 第一行：网格、类别、服务经理、方量、名称、进度、施工单位、性质、项目经理
        assertTrue(rows, rows.startsWith("西湖网格\n住宅\n刘经理\n20000方\n西溪花园三期\n主体\n中建八局\n收款\n周建国\n"));
        assertTrue(rows, rows.contains("滨江网格\n商业\n刘经理\n15000方\n滨江科技园\n基础\n浙江建工\n划账\n吴海峰"));

        // 排序：方量从高到低
        View box = grid.findViewById(R.id.drop_screening_box);
        box.findViewById(R.id.layout_1).performClick();
        // In the sort popup, layout_2 is the volume high-to-low choice named by the comment above.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_2).performClick();
        AppDriver.idleFor(1000);
        // Polls until the 40000 m³ project leads the list.
        AppDriver.waitFor("the biggest first", () -> rows(list, 3).startsWith("西湖网格\n市政\n赵经理\n40000方\n城北地铁站"));

        // 网格：西湖网格；再加类别：住宅
        box.findViewById(R.id.layout_3).performClick();
        // Picks the grid first, then the category, so the second filter narrows the first (2
        // projects, then 1).
        pick((AbsListView) popup().findViewById(R.id.pop_grid_view), "西湖网格");
        assertEquals("项目：2个", reloadCount(grid, list, 2));
        box.findViewById(R.id.layout_2).performClick();
        pick((AbsListView) popup().findViewById(R.id.pop_grid_view), "住宅");
        assertEquals("项目：1个", reloadCount(grid, list, 1));
        assertTrue(rows(list, 1).contains("西溪花园三期"));

        // 筛选页：西湖网格、去掉类别 1、方量 30000 以上，返回结果码 11
        box.findViewById(R.id.layout_4).performClick();
        ScreeningActivity screening = AppDriver.nextActivity(ScreeningActivity.class);
        screening.findViewById(R.id.cb_1).performClick();
        screening.findViewById(R.id.layout_grid).performClick();
        pick((AbsListView) popup().findViewById(R.id.pop_listView), "西湖网格");
        assertEquals("西湖网格", text(screening, R.id.tv_grid));
        ((EditText) screening.findViewById(R.id.et_square_min)).setText("30000");
        ((EditText) screening.findViewById(R.id.et_square_max)).setText("50000");
        screening.findViewById(R.id.btn_ok).performClick();
        assertTrue(screening.isFinishing());
        // Robolectric does not deliver a finished activity's result on its own, so the screening
        // result code and intent are handed to the grid by hand.
        shadowOf(grid).receiveResult(screening.getIntent(), shadowOf(screening).getResultCode(),
                shadowOf(screening).getResultIntent());
        assertEquals("项目：1个", reloadCount(grid, list, 1));
        assertTrue(rows(list, 1).contains("城北地铁站"));
    }

    /** M4 opened while the server is down: the empty list's footer asks again once the server is back. */
    @Test
    public void projectGridRecoversFromAFailedLoad() {
        MainActivity main = AppDriver.login("manager", "123456");
        AppDriver.waitFor("the lookups", () -> !GridUtils.getGrid().isEmpty() && !GridUtils.getSiteCategory().isEmpty());
        AppDriver.stopBackend();
        main.findViewById(R.id.tab_grid).performClick();
        GridLookActivity grid = AppDriver.nextActivity(GridLookActivity.class);
        ListView list = (ListView) grid.findViewById(R.id.listView_project);
        AppDriver.idleFor(2000);
        // For a footer position, HeaderViewListAdapter returns the footer view itself, so clicks
        // and visibility on it act on the live footer.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // Waits for the load started with the server down to fail before restarting the server.
        failed(list);
        AppDriver.startBackend();
        // The same footer is clicked with the server back and must load the three projects.
        footer.performClick();
        assertTrue(rows(list, 3).contains("西溪花园三期"));
    }

    // ---- helpers ----

    /**
     * Pulls offline and with the server down (the header closes each time), then, on a first page of 10, reaches
     * the end offline and with the server down, and once more with the server back: the next page comes.
     */
    private static void ordersRecoverFromFailedLoads(int entry, Class<? extends Activity> type, long later) {
        MainActivity main = AppDriver.login("manager", "123456");
        Activity orders = menu(main, entry, type);
        ListView list = (ListView) orders.findViewById(R.id.listView_all_task);
        PtrFrameLayout ptr = (PtrFrameLayout) orders.findViewById(R.id.load_more_list_view_ptr_frame);
        // Lets the first load finish before going offline.
        AppDriver.idleFor(2500);
        AppDriver.offline(true);
        ptr.autoRefresh(true);
        AppDriver.idleFor(2500);
        // An offline pull must close its header rather than stay refreshing.
        assertFalse(ptr.isRefreshing());
        AppDriver.offline(false);
        AppDriver.stopBackend();
        ptr.autoRefresh(true);
        AppDriver.waitFor("the failed pull to close", () -> {
            AppDriver.idleFor(100); // the header keeps its loading min time on the clock
            return !ptr.isRefreshing();
        });
        AppDriver.startBackend();

        // Eleven new tasks guarantee more than one page of 10.
        addTasks(later);
        AppDriver.idleFor(1500);
        ptr.autoRefresh(true);
        // The first page must hold exactly 10 rows before the end is reached.
        rows(list, 10);
        AppDriver.offline(true);
        // Reaching the end offline must fail without loading.
        for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            AppDriver.swipeUp(ptr);
        }
        AppDriver.offline(false);
        AppDriver.stopBackend();
        // One more reach of the end with the server down, which must also fail.
        AppDriver.swipeUp(ptr);
        failed(list);
        AppDriver.startBackend();
        // Eleven more tasks, so a next page exists when the server is back.
        addTasks(later);
        AppDriver.swipeUp(ptr);
        // More than 10 data rows, with headers and footers excluded, means the next page arrived.
        AppDriver.waitFor("the next page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() > 10);
    }

    /** Waits until the list's load-more footer no longer shows a load going on, as after a failed one. */
    private static void failed(ListView list) {
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // A footer that is no longer VISIBLE means the load has stopped, as it does after a
        // failure.
        AppDriver.waitFor("the failed load", () -> footer.getVisibility() != View.VISIBLE);
    }

    /** Eleven new tasks of the customer's site, ordered for now plus later seconds. */
    private static void addTasks(long later) {
        for (int i = 0; i < 11; i++) {
            // Dates each task at now plus later seconds, with volumes 10 to 20 and parts P0 to
            // P10.
            AppDriver.backendPost("saveTask", "userid=1&contractnum=HT-001&ordertime=" + (System.currentTimeMillis() / 1000 + later)
                    + "&square=" + (10 + i) + "&parts=P" + i);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T menu(MainActivity main, int entry, Class<T> type) {
        // The toolbar's right icon opens the popup menu, and the entry is clicked in the latest
        // popup window.
        main.findViewById(R.id.img_toolbar_right).performClick();
        popup().findViewById(entry).performClick();
        return AppDriver.nextActivity(type);
    }

    private static View popup() {
        return shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
    }

    /** Waits (letting the pull-to-refresh run) until the list holds n rows and returns their texts. */
    private static String rows(ListView list, int n) {
        // The first idle lets a pending pull start; the wait then counts only data rows, excluding
        // headers and footers.
        AppDriver.idleFor(1000);
        AppDriver.waitFor(n + " rows", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == n);
        AppDriver.idleFor(1500); // 下拉头收起后，下一次自动刷新才会生效
        StringBuilder out = new StringBuilder();
        // Rows are built fresh with getView and a null convertView, starting after the headers, so
        // rows off screen are read as well.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + n; i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    private static String reloadCount(Activity a, ListView list, int n) {
        AppDriver.idleFor(1000);
        AppDriver.waitFor(n + " projects", () -> text(a, R.id.tv_all_count).equals("项目：" + n + "个"));
        AppDriver.idleFor(1500);
        return text(a, R.id.tv_all_count);
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty text ends with a newline. For example, a row showing RW1007 and 审核中 gives
        // "RW1007\n审核中\n", which is what startsWith and the regexes rely on.
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the row of a popup list whose texts contain the given text. */
    private static void pick(AbsListView list, String label) {
        // Taps the first row whose joined texts contain the label, passing the adapter's item id
        // along with the position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder out = new StringBuilder();
            collect(list.getAdapter().getView(i, null, list), out);
            if (out.toString().contains(label)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(label + " not in the list");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, String label) {
        AppDriver.clickText(dialog.getWindow().getDecorView(), label);
    }

    /** A finger on the marker (centred after the map moved to it), dragged by dx, dy pixels. */
    private static void drag(View map, float dx, float dy) {
        // The touch starts 5 px above the map's centre.
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f - 5;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down, a halfway move, then up, 50 ms apart. For example, dx 60 and dy 40 give a move at
        // x+30, y+20 and an up at x+60, y+40.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

}
