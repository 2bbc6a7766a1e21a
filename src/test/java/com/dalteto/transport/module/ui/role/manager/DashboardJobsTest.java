/*
 * Drives the app under Robolectric through AppDriver as the customer, manager and dispatch roles,
 * and checks the site dashboard. It covers the home map, the statistics pager and its retry view,
 * the site drop-down and search picks, the Trace list and its map, and the services stopping with
 * the home screen. Map contents are read by reflection rather than from pixels: markers() copies
 * the map's overlay list, field() finds a named field up the class chain, and cars() collects each
 * marker's carNum extra. The layout checks on the Trace panel depend on top(), drag() and frames()
 * drawing real frames so the sliding panel can move.
 */
package com.dalteto.transport.module.ui.role.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.event.GpsUpdateEvent;
import com.dalteto.transport.event.SiteUpdateEvent;
import com.dalteto.transport.event.StatisticUpdateEvent;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.module.service.GpsUpdateService;
import com.dalteto.transport.module.service.StatisticService;
import com.dalteto.transport.module.ui.common.LoginActivity;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.dalteto.transport.module.ui.common.SettingActivity;
import com.dalteto.transport.module.ui.common.task.SignActivity;
import com.dalteto.transport.module.ui.common.task.TraceActivity;
import com.dalteto.transport.module.ui.role.dispatch.DispatchReSignActivity;
import com.dalteto.transport.module.view.ArcLineChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Site dashboard jobs S1-S5 and the services' lifetime (B3, B4), from the start. */
public class DashboardJobsTest extends AppTest {

    // Company, site and truck markers, then the distance bar, which the next screen shows again
    @Test
    public void homeMapShowsMarkersAndDistanceKeptForTrace() {
        // The customer login needs no site wait; manager and dispatch logins wait for
        // img_select_site first, as openTrace does.
        MainActivity main = AppDriver.login("customer", "123456");
        MapView map = main.findViewById(R.id.mapView);
        // Exactly three overlays are expected: the start, the end and one truck.
        AppDriver.waitFor("start, end and truck markers", () -> markers(map).size() == 3);
        Set<String> points = new HashSet<>();
        Object truck = null;
        for (Object m : markers(map)) {
            LatLng p = (LatLng) field(m, "mPosition");
            // The key joins Double.toString of latitude and longitude with a comma, so the
            // expected strings must be spelled the same way, e.g. "30.3012,120.0568".
            points.add(p.latitude + "," + p.longitude);
            // The truck is the marker at latitude 30.2812; other markers leave the previous choice
            // unchanged, so truck stays null if none matches.
            truck = p.latitude == 30.2812 ? m : truck;
        }
        // 杭州站, 西溪花园三期 and 浙A67890 (the site's latest load in transit, state 7: online)
        assertEquals(new HashSet<>(java.util.Arrays.asList("30.3012,120.0568", "30.2741,120.0807", "30.2812,120.0755")),
                points);
        // Reads the icon's resource id two fields deep to prove the truck is drawn with the online
        // marker.
        assertEquals(R.mipmap.ic_marker_online, field(field(truck, "mIcon"), "mResId"));

        TextView begin = main.findViewById(R.id.txt_begin);
        AppDriver.waitFor("the distance", () -> {
            // Each poll wakes the GPS loop by name and then checks whether the distance text has
            // been filled.
            AppDriver.wake("updateGpsRunnable");
            return begin.getText().length() > 0;
        });
        assertEquals("始发地：3km", begin.getText().toString());
        assertEquals("剩余:0km", ((TextView) main.findViewById(R.id.txt_center)).getText().toString());

        // The Trace screen must show the same distance string the home bar computed.
        main.findViewById(R.id.img_open_map).performClick();
        TraceActivity trace = AppDriver.nextActivity(TraceActivity.class);
        assertTrue(AppDriver.visibleTexts(trace.getWindow().getDecorView()).contains("始发地：3km"));
    }

    // The home pager shows getSum; a failed tick shows the retry view, and retry reloads
    @Test
    public void statisticsPagerRetryViewAndRetry() {
        MainActivity main = AppDriver.login("customer", "123456");
        ViewPager pager = main.findViewById(R.id.viewPager);
        // A count of 1 means the pager holds a single statistics page.
        AppDriver.waitFor("the statistics", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // Lets layout finish, so the on-screen check measures final positions.
        AppDriver.idle();
        assertTrue(AppDriver.visibleTexts(pager).contains("累计方量"));
        assertWholePageOnScreen(pager);

        // With the backend down, the next statistics tick fails and should replace the page with
        // the retry view.
        AppDriver.stopBackend();
        ViewGroup noData = main.findViewById(R.id.layout_no_data);
        AppDriver.waitFor("the retry view", () -> {
            AppDriver.wake("statisticRunnable");
            // The retry view is recognised by btn_error appearing inside layout_no_data.
            return noData.findViewById(R.id.btn_error) != null;
        });
        assertEquals(View.VISIBLE, noData.getVisibility());

        AppDriver.startBackend();
        AppDriver.waitFor("the reloaded statistics", () -> {
            View retry = noData.findViewById(R.id.btn_error); // 停服期间的下一次统计可能又换了一个重试视图
            // btn_error can be missing between swaps, so the click is skipped until a retry view
            // exists; polling ends once layout_no_data is gone.
            if (retry != null) {
                retry.performClick();
            }
            return noData.getVisibility() == View.GONE;
        });
        assertEquals(1, pager.getAdapter().getCount());
    }

    // The drop-down lists getSite's sites; a pick sets the title, zeroes the distance, restarts the
    // GPS feed and reloads the statistics
    @Test
    public void dropDownPickSwitchesSite() {
        MainActivity main = AppDriver.login("manager", "123456");
        TextView title = main.findViewById(R.id.txt_toolbar_center);
        // A visible selector icon means getSite has returned. Services start only after that, so
        // they run for a known site.
        AppDriver.waitFor("the sites", () -> main.findViewById(R.id.img_select_site).getVisibility() == View.VISIBLE);
        AppDriver.startServices();
        assertEquals("西溪花园三期", title.getText().toString());
        ViewPager pager = main.findViewById(R.id.viewPager);
        AppDriver.waitFor("the statistics", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        AppDriver.idle();
        assertWholePageOnScreen(pager); // 项目经理首页的统计区

        main.findViewById(R.id.layout_select_site).performClick();
        // The site list is the drop-down fragment's private popListView, read by reflection.
        ListView sites = (ListView) field(main.getFragmentManager().findFragmentById(R.id.fragment_change), "popListView");
        assertTrue(sites.isShown());
        assertEquals(2, sites.getAdapter().getCount());
        // Position 1 picks the second of the two sites.
        sites.performItemClick(null, 1, 1);

        assertEquals("滨江科技园", title.getText().toString());
        assertEquals("始发地：0km", ((TextView) main.findViewById(R.id.txt_begin)).getText().toString());
        // peekNextStartedService shows the pick queued a fresh GpsUpdateService start.
        assertEquals(GpsUpdateService.class.getName(),
                shadowOf(AppDriver.app()).peekNextStartedService().getComponent().getClassName());
        // Ends the finished components, then starts the services again so the statistics for the
        // new site can load.
        AppDriver.endFinished(false);
        AppDriver.startServices();
        AppDriver.waitFor("the new site's statistics", () -> AppDriver.visibleTexts(pager).contains("累计方量"));
    }

    // S3 with S2's empty answer: the search spinner lists every site; one without today's tasks shows the empty chart
    @Test
    public void searchPickOfSiteWithoutTasksShowsEmptyChart() {
        MainActivity main = AppDriver.login("manager", "123456");
        AppDriver.waitFor("the sites", () -> main.findViewById(R.id.img_select_site).getVisibility() == View.VISIBLE);
        AppDriver.startServices();
        main.findViewById(R.id.layout_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ListView list = search.findViewById(R.id.list_search);
        // Four entries: the search spinner lists every site, not just the two in the drop-down.
        assertEquals(4, list.getAdapter().getCount());
        int i = 0;
        // Searches by each item's toString; the loop has no bound of its own, so the site must be
        // present.
        while (!"城西新仓".equals(list.getAdapter().getItem(i).toString())) {
            i++;
        }
        list.performItemClick(null, i, i);

        assertEquals("城西新仓", ((TextView) main.findViewById(R.id.txt_toolbar_center)).getText().toString());
        ViewGroup noData = main.findViewById(R.id.layout_no_data);
        // The empty chart is an ArcLineChartView placed as the first child of layout_no_data.
        AppDriver.waitFor("the empty chart", () -> noData.getChildCount() > 0 && noData.getChildAt(0) instanceof ArcLineChartView);
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    // A failed site list shows the dialog whose button returns to LoginActivity
    @Test
    public void failedSiteListReturnsToLogin() {
        // The login is typed by hand, so the backend can be stopped between the login answer and
        // the home screen's site request.
        LoginActivity login = AppDriver.openLogin();
        ((TextView) login.findViewById(R.id.et_key_account)).setText("dispatch");
        ((TextView) login.findViewById(R.id.et_key_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Waits until login has queued the next activity. Only then is the backend stopped, so
        // login succeeds and only the site list fails.
        AppDriver.waitFor("the home screen", () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        AppDriver.stopBackend();
        MainActivity main = AppDriver.nextActivity(MainActivity.class);
        AppDriver.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null
                && AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("服务器响应错误"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        AppDriver.idle();
        // The dialog button finishes MainActivity and starts LoginActivity.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    // Trace lists the site's invoices with their status words, shows the trucks in transit, and a
    // row's map icon centres its truck
    @Test
    public void traceListsInvoicesAndCentresTruck() {
        TraceActivity trace = openTrace("customer");
        ListView list = trace.findViewById(R.id.content_listView);
        String texts = AppDriver.visibleTexts(list);
        // The shown texts serve as the failure message.
        assertTrue(texts, texts.contains("待签收") && texts.contains("已签收") && texts.contains("补签"));

        MapView map = trace.findViewById(R.id.mapView);
        // Only markers carrying a carNum extra count as trucks, so the company and site markers
        // are excluded.
        AppDriver.waitFor("the trucks in transit", () -> cars(map).size() == 2);
        assertEquals(new HashSet<>(java.util.Arrays.asList("浙A12345", "浙A67890")), cars(map));

        // 打开时地图露在列表上方，列表可以拖上去盖住地图，再拖回来
        View panel = trace.findViewById(R.id.scroll_down_layout);
        // The panel starts scrolled to a negative y, so travel is how far the list sits below its
        // top. For example, scrollY -600 gives travel 600, and the first drag runs from 640 to 0.
        int travel = -panel.getScrollY();
        assertTrue("the map shows above the list", top(list) > top(map) + map.getHeight() / 2);
        // Dragging 40 px more than the offset pulls the list fully over the map.
        drag(panel, travel + 40, 0);
        assertTrue("the list covers the map", top(list) <= top(map));
        // Dragging back down by travel plus 80 from 40 reopens the map.
        drag(panel, 40, travel + 80);
        assertTrue("the map shows again", top(list) > top(map) + map.getHeight() / 2);
        // Covers the map again, so the later check proves that centring a truck itself brings the
        // map back into view.
        drag(panel, travel + 40, 0);

        View row = rowOf(list, "浙A12345", "待签收");
        row.findViewById(R.id.img_map).performClick();
        // The wait ends once no marker carries a carNum extra, i.e. the truck markers have been
        // replaced by the centred one.
        AppDriver.waitFor("the truck centred", () -> cars(map).isEmpty());
        // Draws frames so the panel can finish sliding before positions are compared.
        frames(list);
        assertTrue("the centred truck is in sight", top(list) > top(map) + map.getHeight() / 2);
        // Reads the map's current status through its private mMap and mStatus fields.
        MapStatus status = (MapStatus) field(field(map, "mMap"), "mStatus");
        assertEquals(30.2901, status.target.latitude, 1e-9);
        assertEquals(120.0702, status.target.longitude, 1e-9);
    }

    // After a row's truck was centred, the reload that a sign result brings shows each truck in transit once
    @Test
    public void traceReloadShowsACentredTruckOnce() {
        TraceActivity trace = openTrace("customer");
        MapView map = trace.findViewById(R.id.mapView);
        AppDriver.waitFor("the trucks in transit", () -> cars(map).size() == 2);
        // The marker count before any centring is the baseline the reload must match.
        int shown = markers(map).size();
        ListView list = trace.findViewById(R.id.content_listView);
        rowOf(list, "浙A12345", "待签收").findViewById(R.id.img_map).performClick();
        AppDriver.waitFor("the truck centred", () -> cars(map).isEmpty());
        rowOf(list, "浙A12345", "待签收").findViewById(R.id.layout_right).performClick();
        // Hands Trace the SignActivity result code by hand, which triggers the reload.
        shadowOf(trace).receiveResult(shadowOf(AppDriver.app()).getNextStartedActivity(), SignActivity.Code_Result, null);
        AppDriver.waitFor("the trucks in transit again", () -> cars(map).size() == 2);
        // An equal count shows the reload did not add a second marker for the truck that had been
        // centred.
        assertEquals(shown, markers(map).size());
    }

    // A Trace row opens SignActivity with the invoice's details
    @Test
    public void traceRowOpensSignDetail() {
        TraceActivity trace = openTrace("customer");
        View row = rowOf(trace.findViewById(R.id.content_listView), "浙A67890", "待签收");
        row.findViewById(R.id.layout_right).performClick();
        // peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent queued.
        Intent next = shadowOf(AppDriver.app()).peekNextStartedActivity();
        Invoice invoice = (Invoice) next.getSerializableExtra("invoice_to_sign");
        SignActivity sign = AppDriver.nextActivity(SignActivity.class);
        // The sign screen's first detail line must be the invoice number passed in the
        // invoice_to_sign extra.
        assertEquals(invoice.getInvoicenum(), ((TextView) sign.findViewById(R.id.txt_1_2)).getText().toString());
        assertEquals("浙A67890", ((TextView) sign.findViewById(R.id.txt_7_1)).getText().toString());
    }

    // S5 for type 5: the row opens DispatchReSignActivity
    @Test
    public void dispatchTraceRowOpensReSign() {
        // Dispatch is type 5, so the same row opens DispatchReSignActivity instead of
        // SignActivity.
        TraceActivity trace = openTrace("dispatch");
        View row = rowOf(trace.findViewById(R.id.content_listView), "浙A67890", "待签收");
        row.findViewById(R.id.layout_right).performClick();
        DispatchReSignActivity resign = AppDriver.nextActivity(DispatchReSignActivity.class);
        assertEquals("浙A67890", ((TextView) resign.findViewById(R.id.txt_7_1)).getText().toString());
    }

    // The GPS feed and the statistics tick run while the home screen lives and stop with it
    @Test
    public void servicesStopWithTheHomeScreen() {
        MainActivity main = AppDriver.login("customer", "123456");
        ViewPager pager = main.findViewById(R.id.viewPager);
        AppDriver.waitFor("the statistics", () -> pager.getAdapter() != null);
        main.findViewById(R.id.tab_setting).performClick();
        SettingActivity setting = AppDriver.nextActivity(SettingActivity.class);
        setting.findViewById(R.id.btn_logout).performClick();
        // Confirms the logout dialog, which must finish the home screen.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(main.isFinishing());
        AppDriver.endFinished(false); // Android destroys the finished home screen and the services it stops

        // woken, each loop ends; a pass already under way may still post its tick before that
        AppDriver.waitFor("the loops to end", () -> {
            // All three loops are woken on every poll, so any loop waiting on its delay runs and
            // can see it should end.
            for (String loop : new String[]{"statisticRunnable", "updateGpsRunnable", "updateSiteRunnable"}) {
                AppDriver.wake(loop);
            }
            // Only the statistics and GPS services are checked on the thread stacks; the site loop
            // is observed only through the events below.
            return !inLoop(StatisticService.class) && !inLoop(GpsUpdateService.class);
        });
        // woken after that, neither loop posts again
        Ticks ticks = new Ticks();
        EventBus.getDefault().register(ticks);
        try {
            // Twenty rounds of 25 ms idle plus 25 ms real sleep give the loops about a second to
            // post anything.
            for (int i = 0; i < 20; i++) {
                AppDriver.wake("statisticRunnable");
                AppDriver.wake("updateGpsRunnable");
                AppDriver.wake("updateSiteRunnable");
                AppDriver.idleFor(25);
                sleep(25);
            }
            assertEquals(0, ticks.count);
        } finally {
            // Unregistering in finally keeps ticks off the default bus even when the assertion
            // fails.
            EventBus.getDefault().unregister(ticks);
        }
    }

    /** Whether a thread still runs one of the service's loops. */
    private static boolean inLoop(Class<?> service) {
        // Scans every live thread's stack for a run frame in a nested or anonymous class of the
        // service. For example, StatisticService$1.run matches, but a frame in StatisticService
        // itself does not, because of the "$".
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(service.getName() + "$") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * EventBus subscriber that counts every statistics, GPS and site event posted while
     * registered.
     */
    public static class Ticks {
        int count;

        @Subscribe
        public void onStatistic(StatisticUpdateEvent e) {
            count++;
        }

        @Subscribe
        public void onGps(GpsUpdateEvent e) {
            count++;
        }

        @Subscribe
        public void onSite(SiteUpdateEvent e) {
            count++;
        }
    }

    /**
     * Turns an interrupt into a test failure instead of a checked exception.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Markers without an extra Bundle are skipped. Being a set, a truck shown by two markers is
     * counted once.
     */
    private static Set<String> cars(MapView map) {
        Set<String> cars = new HashSet<>();
        for (Object m : markers(map)) {
            Bundle extra = (Bundle) field(m, "mExtraInfo");
            if (extra != null) {
                cars.add(extra.getString("carNum"));
            }
        }
        return cars;
    }

    /** The chart and every text row of the shown statistics page lie whole on the 360×640 screen. */
    private static void assertWholePageOnScreen(ViewPager pager) {
        // The resource entry name becomes the failure message, naming the view that falls off
        // screen.
        for (int id : new int[]{R.id.frame_chart, R.id.txt_data_1, R.id.txt_data_2, R.id.txt_data_3, R.id.txt_data_4,
                R.id.txt_data_5, R.id.txt_data_6}) {
            assertTrue(pager.getResources().getResourceEntryName(id), AppDriver.onScreen(pager.findViewById(id)));
        }
    }

    /**
     * Returns the view's y on screen, taken from getLocationOnScreen.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    /** A finger drag on the view from one height to another, then the panel's settling. */
    private static void drag(View view, float fromY, float toY) {
        // Drags at x 100 in 10 steps, then draws frames so the panel settles.
        AppDriver.drag(view, 100, fromY, 100, toY, 10);
        frames(view);
    }

    /** The frames a phone draws for half a second: each draw lets a sliding panel move on. */
    private static void frames(View view) {
        // The root must already be laid out, because createBitmap rejects a zero width or height.
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty draws with 16 ms idles in between make about 480 ms of frames.
        for (int i = 0; i < 30; i++) {
            root.draw(canvas);
            AppDriver.idleFor(16);
        }
    }

    private static TraceActivity openTrace(String alias) {
        MainActivity main = AppDriver.login(alias, "123456");
        // Only non-customer roles wait for the site list and start the services before opening the
        // map.
        if (!"customer".equals(alias)) {
            AppDriver.waitFor("the sites", () -> main.findViewById(R.id.img_select_site).getVisibility() == View.VISIBLE);
        AppDriver.startServices();
        }
        main.findViewById(R.id.img_open_map).performClick();
        TraceActivity trace = AppDriver.nextActivity(TraceActivity.class);
        AppDriver.idleFor(500);
        ListView list = trace.findViewById(R.id.content_listView);
        AppDriver.waitFor("the invoices", () -> {
            // Lays the list out at 1080×4000 on every poll, so enough rows become child views for
            // visibleTexts and rowOf to read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return AppDriver.visibleTexts(list).contains("待签收");
        });
        return trace;
    }

    /** The list row showing all the given texts. */
    private static View rowOf(ListView list, String... texts) {
        // Searches only the rows that exist as children, returning the first whose texts contain
        // every given string.
        for (int i = 0; i < list.getChildCount(); i++) {
            String shown = AppDriver.visibleTexts(list.getChildAt(i));
            boolean all = true;
            for (String t : texts) {
                all &= shown.contains(t);
            }
            if (all) {
                return list.getChildAt(i);
            }
        }
        // The failure message shows what the list displayed and whether it was shown at all.
        throw new AssertionError("no row with " + java.util.Arrays.toString(texts) + " in\n" + AppDriver.visibleTexts(list) + " shown " + list.isShown());
    }

    /** The markers the map stand-in holds (it draws these; the test reads them instead of pixels). */
    @SuppressWarnings("unchecked")
    private static List<Object> markers(MapView map) {
        // Copies the overlay list, so later changes to the map do not affect loops over the
        // result.
        return new ArrayList<>((List<Object>) field(map.getMap(), "mOverlays"));
    }

    /**
     * Walks from the object's class up its superclasses and returns the first declared field with
     * the name, so a subclass field hides one of the same name above it.
     */
    private static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new AssertionError("no field " + name);
    }
}
