/*
 * Robolectric tests that drive the pump operator's screens from the login onward, since every test
 * starts at home(). Each test taps real views and then checks the texts, colours, started intents,
 * toasts and dialogs that result. Some tests call the backend directly through
 * AppDriver.backendGet to change or confirm its state. scan() and pumpComplete() chain the
 * navigation steps, while status(), background(), text() and texts() turn view state into plain
 * values for the assertions. Many checks wait on a condition instead of asserting at once, because
 * the screens fill in only after the server answers.
 */
package com.dalteto.transport.module.ui.role.pump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.dalteto.transport.module.ui.common.task.ScanActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall 360×1600 dp screen gives the home page room to lay out its lower views;
 * phoneIconDialsTheDispatcher overrides it with a 640 dp height.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class PumpJobsTest extends AppTest {

    /** The site as title, the pump car, the task's statistics and its three latest invoices. */
    @Test
    public void homeShowsSitePumpCarStatisticsAndLatestInvoices() {
        MainActivity main = home();
        // The toolbar title turning into the site name is the sign that the pump info answer has
        // been applied to the screen.
        AppDriver.waitFor("the pump info", () -> "西溪花园三期".equals(text(main, R.id.txt_toolbar_center)));
        assertEquals("浙A-B01", text(main, R.id.txt_pump_num));
        // The pager's visible texts are joined, and each statistic is then checked as a substring,
        // so its order and neighbours don't matter.
        String page = AppDriver.visibleTexts(main.findViewById(R.id.viewPager));
        for (String s : new String[]{"施工部位 3号楼底板", "累计方量 72.0方", "泵送方量 44.5方", "总计划数120.0方"}) {
            assertTrue(s + " in\n" + page, page.contains(s));
        }
        assertEquals("浙A67890", text(main, R.id.txt_pump_invoice_12));
        assertEquals("浙A12345", text(main, R.id.txt_pump_invoice_22));
        assertEquals("12.0", text(main, R.id.txt_pump_invoice_33));
    }

    /** P1 again after the pump took on a task of two invoices: the third row no longer shows the old task's invoice. */
    @Test
    public void fewerInvoicesLeaveNoOldRow() {
        MainActivity main = home();
        assertEquals("12.0", text(main, R.id.txt_pump_invoice_33));
        // The backend is switched to a task with two invoices before home reloads, so the third
        // invoice row has nothing new to show.
        AppDriver.backendGet("submitPumpTask/7/1005");
        // onResume is called by hand on the home fragment so that it fetches again, because the
        // activity itself is never resumed a second time here.
        main.getFragmentManager().findFragmentById(R.id.fragment_change).onResume();
        // A cell of the new task's list changing to "10.0" marks that the new list has been drawn.
        AppDriver.waitFor("the new task's invoices", () -> "10.0".equals(text(main, R.id.txt_pump_invoice_13)));
        assertEquals("浙A67890", text(main, R.id.txt_pump_invoice_22));
        // The third row's cells are concatenated, so one comparison with "" proves all of them
        // empty; any text left over from the old task shows in the failure message.
        assertEquals("", text(main, R.id.txt_pump_invoice_31) + text(main, R.id.txt_pump_invoice_32)
                + text(main, R.id.txt_pump_invoice_33) + text(main, R.id.txt_pump_invoice_35));
    }

    /** The phone icon on the pump's pager opens the dialer with the dispatch number. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneIconDialsTheDispatcher() {
        MainActivity main = home();
        // On the short screen the dial control may start out of view; each time the condition is
        // evaluated it first idles one frame, then checks that the control lies wholly on screen.
        AppDriver.waitFor("the dial control whole on the 360×640 screen", () -> {
            AppDriver.idleFor(16); // 一帧：让页面完成布局
            return AppDriver.onScreen(main.findViewById(R.id.viewPager).findViewById(R.id.txt_data_7_6));
        });
        AppDriver.waitFor("the dispatch number", () -> {
            // The click is inside the condition, so it is repeated until the dial intent appears;
            // getNextStartedActivity takes the intent off the queue, so each try sees a fresh one.
            main.findViewById(R.id.viewPager).findViewById(R.id.txt_data_7_6).performClick();
            Intent dial = shadowOf(AppDriver.app()).getNextStartedActivity();
            return dial != null && Intent.ACTION_DIAL.equals(dial.getAction())
                    && "tel:0571-88001234".equals(dial.getDataString());
        });
    }

    /** The map button lists all the task's invoices. */
    @Test
    public void mapButtonListsThePumpsInvoices() {
        MainActivity main = home();
        main.findViewById(R.id.img_open_map).performClick();
        PumpInvoiceActivity invoices = AppDriver.nextActivity(PumpInvoiceActivity.class);
        AppDriver.idleFor(100);
        ListView list = invoices.findViewById(R.id.list);
        // Six rows are expected here, while home shows only the three latest invoices.
        assertEquals(6, list.getAdapter().getCount());
        String all = AppDriver.visibleTexts(list);
        assertTrue(all, all.contains("FH5002") && all.contains("FH5015") && all.contains("3号楼底板"));
    }

    /** A scanned site lists its tasks with their states; the selected task is taken and becomes the pump's task. */
    @Test
    public void scannedSiteTasksAreTakenOn() {
        PumpScanResultActivity tasks = scan(home(), "西溪花园三期");
        ListView list = tasks.findViewById(R.id.listView_all_task);
        // Waiting for five rows makes sure the task list has arrived; the 100 ms idle then lets
        // the rows lay out before getChildAt is used.
        AppDriver.waitFor("the tasks", () -> list.getAdapter().getCount() == 5);
        AppDriver.idleFor(100);
        assertEquals("RW1004", ((TextView) list.getChildAt(0).findViewById(R.id.txt_1_1)).getText().toString());
        // The three rows carry different states, which status() maps back to the green, blue and
        // grey colour resources.
        assertEquals(R.color.order_status_green, status(list, 0));
        assertEquals(R.color.order_status_blue, status(list, 1));
        assertEquals(R.color.order_status_grey, status(list, 2));

        // Submitting with nothing selected is refused with a toast and does not leave the screen.
        tasks.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先点击来选择一条任务单！", ShadowToast.getTextOfLatestToast());
        // The first tap selects row 0, so its background differs from row 1, which is unselected.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.idle();
        assertTrue(background(list, 0) != background(list, 1));
        // A second tap on the same row clears the selection, so both rows again show the same
        // colour; a third tap selects it again before the submit.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.idle();
        assertEquals(background(list, 1), background(list, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        tasks.findViewById(R.id.btn_submit).performClick();
        AppDriver.waitFor("the answer", () -> texts(ShadowDialog.getLatestDialog()).contains("接单成功"));
        // The dialog's button closes the screen only after a successful take-on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        assertTrue(tasks.isFinishing());

        // The backend confirms that pump 7's current task is now RW1004, the task of row 0.
        assertEquals("RW1004", AppDriver.backendGet("getPumpInfo/7").getAsJsonObject("data").get("ordernum").getAsString());
    }

    /** A task not yet approved is refused with the server's reason and the screen stays. */
    @Test
    public void unapprovedTaskIsRefused() {
        PumpScanResultActivity tasks = scan(home(), "西溪花园三期");
        ListView list = tasks.findViewById(R.id.listView_all_task);
        AppDriver.waitFor("the tasks", () -> list.getAdapter().getCount() == 5);
        AppDriver.idleFor(100);
        // Row 1 holds the task the server refuses; the refusal must leave the scan result screen
        // open.
        list.performItemClick(list.getChildAt(1), 1, 1);
        tasks.findViewById(R.id.btn_submit).performClick();
        AppDriver.waitFor("the answer", () -> texts(ShadowDialog.getLatestDialog()).contains("任务单1002未通过审核"));
        assertTrue(!tasks.isFinishing());
    }

    /** 支泵 in the toolbar menu reports the pumping complete, shows the server's message and closes; again, none is left. */
    @Test
    public void pumpCompleteReportsAndCloses() {
        MainActivity main = home();
        PumpCompleteActivity complete = pumpComplete(main);
        AppDriver.waitFor("the answer", () -> texts(ShadowDialog.getLatestDialog()).contains("RW1001泵送完成"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        assertTrue(complete.isFinishing());

        // The second report finds no task left, because the first one completed it, and the server
        // says so.
        pumpComplete(main);
        AppDriver.waitFor("the answer", () -> texts(ShadowDialog.getLatestDialog()).contains("当前没有泵送任务"));
    }

    /** P4 left with back before the answer came: the answer (here a failure) opens no dialog on the closed screen. */
    @Test
    public void pumpCompleteLeftBeforeTheAnswer() throws Exception {
        MainActivity main = home();
        try (ServerSocket silent = new ServerSocket(0)) { // 收下请求却不作答的服务器
            // The "new_api" setting is pointed at the silent socket, so the next request waits
            // there; commit() writes it before the screen is opened.
            AppDriver.app().getSharedPreferences("setting", 0).edit()
                    .putString("new_api", "http://127.0.0.1:" + silent.getLocalPort() + "/").commit();
            PumpCompleteActivity complete = pumpComplete(main);
            // Back is pressed while the request is still pending, so the answer can only arrive
            // after the screen has finished.
            complete.onBackPressed();
            assertTrue(complete.isFinishing());
        } // 关掉它，请求才失败
        // The real sleep gives the failed request time on its own thread, and idleFor then runs
        // the main looper so any posted callback would get to show a dialog.
        Thread.sleep(1000);
        AppDriver.idleFor(500);
        // texts() yields "" both when there is no dialog and when it is hidden, so the check
        // passes only if no dialog is showing.
        assertEquals("", texts(ShadowDialog.getLatestDialog()));
    }

    // ---- helpers ----

    private static MainActivity home() {
        MainActivity main = AppDriver.login("pump", "123456");
        // The first statistics cell becoming non-empty shows that the pump info has loaded; the
        // idle lets the rest of the home page settle.
        AppDriver.waitFor("the pump statistics", () -> text(main, R.id.txt_pump_invoice_12).length() > 0);
        AppDriver.idleFor(100);
        return main;
    }

    private static PumpScanResultActivity scan(MainActivity main, String qr) {
        main.findViewById(R.id.layout_scan).performClick();
        ScanActivity scan = AppDriver.nextActivity(ScanActivity.class);
        AppDriver.showQrCode(scan.findViewById(R.id.zxingview), qr);
        // peekNextStartedActivity leaves the intent queued, so nextActivity can still take up the
        // screen the scan opens.
        AppDriver.waitFor("the scan", () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        return AppDriver.nextActivity(PumpScanResultActivity.class);
    }

    private static PumpCompleteActivity pumpComplete(MainActivity main) {
        main.findViewById(R.id.img_toolbar_right).performClick();
        // The toolbar's right icon opens a popup menu, and the report entry is picked from that
        // popup's content.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_branch_pump_success).performClick();
        return AppDriver.nextActivity(PumpCompleteActivity.class);
    }

    /** The colour resource of a task row's status badge. */
    private static int status(ListView list, int row) {
        // The badge is a ShapeDrawable whose paint holds the colour; the loop turns that colour
        // back into one of three resource ids.
        int color = ((ShapeDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.img_task_status)).getDrawable())
                .getPaint().getColor();
        for (int id : new int[]{R.color.order_status_green, R.color.order_status_blue, R.color.order_status_grey}) {
            if (AppDriver.app().getResources().getColor(id) == color) {
                return id;
            }
        }
        // 0 is returned for any other colour, so a wrong badge shows up as 0 in the assertion.
        return 0;
    }

    /** The colour a task row shows in its current state. */
    private static int background(ListView list, int row) {
        // getCurrent() gives the drawable for the row's present state, so selection changes show
        // up in the colour.
        return ((ColorDrawable) list.getChildAt(row).findViewById(R.id.layout_task_summary).getBackground().getCurrent()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(Dialog dialog) {
        // A dialog that is null or no longer showing counts as "", so an earlier dismissed dialog
        // cannot satisfy a wait.
        return dialog == null || !dialog.isShowing() ? "" : AppDriver.visibleTexts(dialog.getWindow().getDecorView());
    }
}
