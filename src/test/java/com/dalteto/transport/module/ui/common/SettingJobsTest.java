/*
 * Covers the settings screen and the toolbar's pop menu: password change and its checks,
 * notification switches, feedback, logout, exit by a double back, the account page and every
 * role's menu entries. Tests log in through AppDriver, open SettingActivity from the home's tab
 * with settings(), and check dialog texts, toasts, started intents and the backend's stored data.
 * db() reads the backend's private db field by reflection, so user() and last() see what the app
 * wrote even where no route returns it. The class runs on a screen 360 dp wide and 1600 dp tall.
 */
package com.dalteto.transport.module.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.backend.BackendServer;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.module.ui.common.task.NewStuffActivity;
import com.dalteto.transport.module.ui.common.task.ScanActivity;
import com.dalteto.transport.module.ui.role.dispatch.ReSignListActivity;
import com.dalteto.transport.module.ui.role.manager.order.ManagerOrderListTodayActivity;
import com.dalteto.transport.module.ui.role.manager.order.ManagerOrderListTomorrowActivity;
import com.dalteto.transport.module.ui.role.pump.PumpCompleteActivity;
import com.dalteto.transport.module.ui.role.quality.ExamineListActivity;
import com.dalteto.transport.module.ui.role.quality.TaskListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDate;

import cn.jpush.android.api.JPushInterface;

@Config(qualifiers = "w360dp-h1600dp")
public class SettingJobsTest extends AppTest {

    /** A new password sends the user back to login, where the old one is refused and the new one logs in. */
    @Test
    public void newPasswordSendsTheUserToLoginAndLogsIn() {
        MainActivity main = AppDriver.login("customer", "123456");
        SettingActivity setting = settings(main);
        setting.findViewById(R.id.layout_change_password).performClick();
        // The new password is typed twice and differs from the old one, so it passes every check
        // passwordChecksShowTheirDialogs exercises and goes to the server.
        passwords(setting, "123456", "654321", "654321");
        AppDriver.waitFor("the answer", () -> AppDriver.dialogText().contains("修改成功！"));
        // Dismissing the success dialog is what finishes both home and settings and starts the
        // login screen, as the next assertion requires.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        AppDriver.idle();
        assertTrue(main.isFinishing() && setting.isFinishing());
        LoginActivity login = AppDriver.nextActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_key_account)).setText("customer");
        ((EditText) login.findViewById(R.id.et_key_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The old password is refused, which shows the change was stored by the server.
        AppDriver.waitFor("the refusal", () -> AppDriver.dialogText().contains("用户名、密码或站点错误"));
        // The refusal dialog is dismissed before the second login attempt on the same screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        // This overload reuses the login screen already shown instead of opening a new one.
        AppDriver.login(login, "customer", "654321");
    }

    /**
     * Empty fields, differing new ones, a new one equal to the old and a wrong old one show their dialogs and send
     * nothing.
     */
    @Test
    public void passwordChecksShowTheirDialogs() {
        SettingActivity setting = settings(AppDriver.login("customer", "123456"));
        // Each call rewrites all three fields and hits a different check; no waits are needed, so
        // each dialog is already shown when the click returns.
        passwords(setting, "123456", "", "");
        assertTrue(AppDriver.dialogText().contains("密码不能为空！"));
        passwords(setting, "123456", "654321", "654322");
        assertTrue(AppDriver.dialogText().contains("两次密码不一致！"));
        passwords(setting, "123456", "123456", "123456");
        assertTrue(AppDriver.dialogText().contains("新密码不能与旧密码重复！"));
        passwords(setting, "111111", "654321", "654321");
        assertTrue(AppDriver.dialogText().contains("旧密码错误！"));
        // The clear button must also empty the new password fields, as the next assertion checks.
        setting.findViewById(R.id.btn_clear_old_password).performClick();
        assertEquals("", ((EditText) setting.findViewById(R.id.et_new_password_1)).getText().toString());
        AppDriver.idleFor(100);
        // The stored password is unchanged, so none of the four attempts reached the server.
        assertEquals("123456", user("customer").get("password").getAsString());
    }

    /** Receive-message stops and resumes the push; ring and vibrate are kept for the next visit. */
    @Test
    public void notificationSwitchesStopPushAndAreKept() {
        MainActivity main = AppDriver.login("customer", "123456");
        SettingActivity setting = settings(main);
        // Tapping the row opens the part holding the three switches.
        setting.findViewById(R.id.layout_message_notification).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_message_notification_add).getVisibility());
        // Each switch must start on; each click turns it off.
        for (int id : new int[]{R.id.sb_receive_message, R.id.sb_ring_alarm, R.id.sb_shock_alarm}) {
            assertTrue(((CompoundButton) setting.findViewById(id)).isChecked());
            setting.findViewById(id).performClick();
        }
        // Turning receive-message off must stop JPush.
        assertTrue(JPushInterface.isPushStopped(setting));
        // Leaving through the toolbar's back finishes this screen, so the next SettingActivity has
        // to read the stored switch states.
        setting.findViewById(R.id.layout_toolbar_left).performClick();
        assertTrue(setting.isFinishing());
        SettingActivity again = settings(main);
        for (int id : new int[]{R.id.sb_receive_message, R.id.sb_ring_alarm, R.id.sb_shock_alarm}) {
            assertFalse(((CompoundButton) again.findViewById(id)).isChecked());
        }
        // Turning receive-message on again must resume the push.
        again.findViewById(R.id.sb_receive_message).performClick();
        assertFalse(JPushInterface.isPushStopped(again));
    }

    /** ToolbarPop's feedback opens settings with the feedback part open; empty text is refused; text is stored. */
    @Test
    public void feedbackFromTheToolbarIsRefusedEmptyAndStored() throws Exception {
        MainActivity main = AppDriver.login("customer", "123456");
        main.findViewById(R.id.img_toolbar_right).performClick();
        // The toolbar image opens the menu as a PopupWindow; the shadow returns the latest one.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_feedback_tab).performClick();
        SettingActivity setting = AppDriver.nextActivity(SettingActivity.class);
        // The menu's feedback entry sets open_feedback (see the toolbar test), which opens the
        // feedback part and leaves the password part closed.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_feedback_add).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.layout_change_password_add).getVisibility());
        setting.findViewById(R.id.btn_confirm_send).performClick();
        // Empty content is refused with a dialog before anything is sent.
        assertTrue(AppDriver.dialogText().contains("内容不能为空！"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        EditText feedback = setting.findViewById(R.id.et_feedback);
        // The spaces around the text must be trimmed: the stored message has none.
        feedback.setText("  泵车来得太晚了  ");
        setting.findViewById(R.id.btn_confirm_send).performClick();
        AppDriver.waitFor("the answer", () -> AppDriver.dialogText().contains("发送成功！"));
        assertTrue(AppDriver.dialogText().contains("已收到您的意见"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        AppDriver.idle();
        // The field is cleared only after the success dialog is dismissed and the loop idles.
        assertEquals("", feedback.getText().toString());
        // The app's row is the last one in the backend's messages; userid and domain must be the
        // customer's.
        JsonObject stored = last(db().getAsJsonArray("messages"));
        assertEquals("泵车来得太晚了", stored.get("message").getAsString());
        assertEquals("1", stored.get("userid").getAsString());
        assertEquals("hz", stored.get("domain").getAsString());
    }

    /** After the confirm dialog the user is at login and the other screens are gone; cancel keeps them. */
    @Test
    public void logoutAfterConfirmGoesToLoginAndClosesTheRest() {
        MainActivity main = AppDriver.login("customer", "123456");
        SettingActivity setting = settings(main);
        setting.findViewById(R.id.btn_logout).performClick();
        assertTrue(AppDriver.dialogText().contains("确认退出吗？"));
        // Cancel must leave both screens open.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertFalse(setting.isFinishing() || main.isFinishing());
        setting.findViewById(R.id.btn_logout).performClick();
        // Confirm finishes home and settings together and starts login.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(main.isFinishing() && setting.isFinishing());
        AppDriver.nextActivity(LoginActivity.class);
        // Once login's intent is taken, no further activity start may remain.
        assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    /**
     * On login and on home the first back shows the hint, one within 2 s closes every screen and exits; on login,
     * one after 2 s (the app reads the wall clock: a real wait) only shows the hint again.
     */
    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        LoginActivity login = AppDriver.openLogin();
        // On the login screen the case with a late second back is also tested; on home only the
        // quick double back is.
        assertBackTwiceExits(login, true);
        MainActivity main = AppDriver.login("customer", "123456");
        SettingActivity setting = settings(main);
        assertBackTwiceExits(main, false);
        // The exit must also finish SettingActivity, which was opened above home.
        assertTrue(setting.isFinishing());
    }

    /** My account shows the site, registration date, the first contract and the count of signed orders. */
    @Test
    public void myAccountShowsContractAndOrderCount() {
        MainActivity main = AppDriver.login("customer", "123456");
        main.findViewById(R.id.tab_my).performClick();
        UserActivity user = AppDriver.nextActivity(UserActivity.class);
        // The expected count is read from the backend's own route rather than written as a number,
        // so it follows the backend's data.
        String count = AppDriver.backendGet("getOrderNum/101").get("data").getAsString();
        // Account data loads in the background, so both texts are awaited together.
        AppDriver.waitFor("the account", () -> text(user, R.id.txt_sign_number).equals(count + "单")
                && text(user, R.id.txt_sign_volume).equals("8000.0方"));
        assertEquals("西溪花园三期", text(user, R.id.txt_company_name));
        // Dates are relative to today: registered 300 days ago, contract from 120 days ago to 245
        // days ahead, each shown at midnight.
        assertEquals("注册日期：" + LocalDate.now().minusDays(300) + " 00:00", text(user, R.id.txt_register_date));
        assertEquals(LocalDate.now().minusDays(120) + " 00:00", text(user, R.id.txt_contract_date));
        assertEquals(LocalDate.now().plusDays(245) + " 00:00", text(user, R.id.txt_contract_period));
        assertTrue(Integer.parseInt(count) > 0);
    }

    /**
     * Parallel to TARGETS: entry i must start TARGETS[i], and index i is also character i of a
     * role's visibility mask; both arrays have 12 elements.
     */
    private static final int[] ENTRIES = {R.id.layout_location, R.id.layout_home, R.id.layout_scan, R.id.layout_message,
            R.id.layout_rebellion_tab, R.id.layout_manager_order_list_today, R.id.layout_manager_order_list_tomorrow,
            R.id.layout_dispatch_resign, R.id.layout_wait_product, R.id.layout_wait_approval, R.id.layout_feedback_tab,
            R.id.layout_branch_pump_success};
    private static final Class<?>[] TARGETS = {LocationActivity.class, MainActivity.class, ScanActivity.class,
            PushActivity.class, NewStuffActivity.class, ManagerOrderListTodayActivity.class,
            ManagerOrderListTomorrowActivity.class, ReSignListActivity.class, TaskListActivity.class,
            ExamineListActivity.class, SettingActivity.class, PumpCompleteActivity.class};

    /** ToolbarPop: each role's entries open their screens; home is hidden on the home screen, feedback on settings. */
    @Test
    public void toolbarEntriesOfEveryRoleOpenTheirScreens() {
        // One character per ENTRIES index, '1' for shown. For the customer, "011110000010" shows
        // home, scan, message, the call-off tab and feedback.
        String[][] roles = {{"customer", "011110000010"}, {"manager", "111111100010"}, {"manager12", "111111100010"},
                {"admin", "111110010010"}, {"leader", "111111100010"}, {"dispatch", "111111110010"},
                {"driver", "011100000010"}, {"pump", "011100000011"}, {"quality", "011100001010"},
                {"auditor", "011100001110"}};
        for (String[] role : roles) {
            MainActivity main = AppDriver.login(role[0], "123456");
            String shown = "";
            for (int i = 0; i < ENTRIES.length; i++) {
                // The menu is opened again before each entry, so each entry is read from a freshly
                // shown popup.
                main.findViewById(R.id.img_toolbar_right).performClick();
                View entry = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(ENTRIES[i]);
                boolean visible = entry.getVisibility() == View.VISIBLE;
                shown += visible ? "1" : "0";
                if (visible) {
                    entry.performClick();
                    // getNextStartedActivity takes the intent the click queued, so each entry is
                    // checked against its own start.
                    Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
                    assertEquals(role[0], TARGETS[i].getName(), started.getComponent().getClassName());
                    if (TARGETS[i] == TaskListActivity.class) {
                        // The quality task list is started with more_site_request 11.
                        assertEquals(11, started.getIntExtra("more_site_request", 0));
                    }
                    if (TARGETS[i] == SettingActivity.class) {
                        assertTrue(started.getBooleanExtra("open_feedback", false));
                    }
                }
            }
            // Home is hidden in a menu opened on the home screen, so the mask's second character
            // is forced to '0': "111111100010" becomes "101111100010".
            assertEquals(role[0], role[1].substring(0, 1) + "0" + role[1].substring(2), shown);
            AppDriver.endFinished(true);
        }
        // On settings the menu swaps: feedback is hidden and home is shown.
        SettingActivity setting = settings(AppDriver.login("customer", "123456"));
        setting.findViewById(R.id.img_toolbar_right).performClick();
        View menu = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.layout_feedback_tab).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_home).getVisibility());
    }

    /** ToolbarPop's location: left before its site lookup fails, the screen starts no device location and shows nothing. */
    @Test
    public void leavingLocationBeforeTheLookupFailsShowsNothing() throws Exception {
        // A fixed device position is set before login so the location screen has a fix to use.
        AppDriver.deviceFix(30.3301, 120.1702);
        MainActivity main = AppDriver.login("manager12", "123456");
        AppDriver.waitFor("the site", () -> Setting.getSiteId() != null);
        // The loopback socket with a backlog of 1 accepts the app's connection but sends nothing,
        // so the site lookup stays pending until accept().close() ends it with no reply, after the
        // screen has been left.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // commit() writes the new API base synchronously, so the lookup started next goes to
            // the silent socket.
            AppDriver.app().getSharedPreferences("setting", 0).edit()
                    .putString("new_api", "http://127.0.0.1:" + slow.getLocalPort() + "/").commit();
            main.findViewById(R.id.img_toolbar_right).performClick();
            shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_location).performClick();
            LocationActivity location = AppDriver.nextActivity(LocationActivity.class);
            location.findViewById(R.id.layout_toolbar_left).performClick();
            AppDriver.endFinished(false);
            slow.accept().close();
        }
        // Fifty rounds of 20 ms looper time and 20 ms real sleep give the failed lookup time to
        // come back; any dialog it opened would make dialogText non-empty.
        for (int i = 0; i < 50; i++) {
            AppDriver.idleFor(20);
            Thread.sleep(20);
        }
        assertEquals("", AppDriver.dialogText());
    }

    // ---- helpers ----

    private static void assertBackTwiceExits(Activity screen, boolean late) throws InterruptedException {
        // Toast counts are compared against this start value, since earlier steps may have shown
        // toasts.
        int toasts = ShadowToast.shownToastCount();
        // exitStatusOf returns null when the back key did not exit; the first back only shows the
        // hint toast.
        assertNull(AppDriver.exitStatusOf(() -> back(screen)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        if (late) {
            // The app reads the wall clock, so a real 2.1 s sleep passes the 2 s window; that back
            // shows the hint again, making two toasts, and the screen stays.
            Thread.sleep(2100);
            assertNull(AppDriver.exitStatusOf(() -> back(screen)));
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
            assertFalse(screen.isFinishing());
        }
        // A status of 0 means the app exited; this back shows no extra toast, which the last
        // assertion checks.
        assertEquals("the second back within 2 s exits", Integer.valueOf(0), AppDriver.exitStatusOf(() -> back(screen)));
        assertTrue(screen.isFinishing());
        assertEquals(toasts + (late ? 2 : 1), ShadowToast.shownToastCount());
    }

    private static void back(Activity screen) {
        // Only the key-down event is dispatched.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.tab_setting).performClick();
        return AppDriver.nextActivity(SettingActivity.class);
    }

    private static void passwords(SettingActivity setting, String old, String new1, String new2) {
        ((EditText) setting.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) setting.findViewById(R.id.et_new_password_1)).setText(new1);
        ((EditText) setting.findViewById(R.id.et_new_password_2)).setText(new2);
        setting.findViewById(R.id.btn_confirm_change).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The backend replacement's data as it now stands (it has no route that reads messages back). */
    private static JsonObject db() throws ReflectiveOperationException {
        // db is a private field of BackendServer, so it is read by reflection from the running
        // backend.
        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("db");
        field.setAccessible(true);
        return (JsonObject) field.get(AppDriver.backend);
    }

    private static JsonObject user(String alias) {
        try {
            for (JsonElement e : db().getAsJsonArray("users")) {
                // Users are matched by alias; a reflection failure or a missing alias becomes an
                // AssertionError.
                if (alias.equals(e.getAsJsonObject().get("alias").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no user " + alias);
    }

    private static JsonObject last(com.google.gson.JsonArray rows) {
        // An empty array makes rows.get(-1) throw.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }
}
