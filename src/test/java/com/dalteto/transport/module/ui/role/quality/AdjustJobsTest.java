/*
 * Robolectric tests that log in as the quality inspector or the auditor and walk the adjustment
 * screens. They cover the home lists, the list awaiting adjustment, the active-site list,
 * AdjustActivity with its steppers, ratio table and commit buttons, and SpecialAdjustActivity.
 * Most tests open AdjustActivity through openAdjust(), which waits first for the home rows and
 * then for the invoice header. They then assert on view text, toasts and the latest dialog, and
 * some read the backend through AppDriver.backendText to confirm what was stored. pickSite()
 * carries the result from TaskListActivity back to AdjustActivity by hand through receiveResult.
 */
package com.dalteto.transport.module.ui.role.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.module.ui.common.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs Q1-Q7 of the quality inspector and auditor, from the login through the real screens. */
@Config(qualifiers = "w360dp-h1600dp")
public class AdjustJobsTest extends AppTest {

    /** Both quality homes greet by role and name and show three invoices and three active sites. */
    @Test
    public void homesGreetAndShowThreeInvoicesAndThreeSites() {
        // Each pair holds a login name and the greeting that role's home must show; the rest of
        // the checks are the same for both roles.
        String[][] roles = {{"quality", "质检员：quality你好"}, {"auditor", "审核员：auditor你好"}};
        for (String[] role : roles) {
            MainActivity main = AppDriver.login(role[0], "123456");
            TextView lastSite = main.findViewById(R.id.txt8_6_2);
            TextView lastInvoice = main.findViewById(R.id.txt8_3_2);
            // The last invoice cell and the last site cell are the final ones to fill, so the wait
            // covers both home lists.
            AppDriver.waitFor("the home lists", () -> "FH5016".contentEquals(lastInvoice.getText())
                    && "滨江科技园".contentEquals(lastSite.getText()));
            String home = AppDriver.visibleTexts(main.getWindow().getDecorView());
            assertTrue(home, home.contains(role[1]));
            // (?s) lets . cross the newlines between views, so the pattern checks the three
            // invoices and then the three sites in this order.
            assertTrue(home, home.matches("(?s).*FH5012.*FH5011.*FH5016.*RW1004.*RW1009.*RW1006.*"));
            assertFalse(home, home.contains("RW1005"));
            AppDriver.assertWhole(main, R.id.txt8_1_1, R.id.txt8_1_2, R.id.txt8_2_1, R.id.txt8_2_2, R.id.txt8_3_1, R.id.txt8_3_2,
                    R.id.txt8_4_1, R.id.txt8_5_1, R.id.txt8_6_1);
        }
    }

    /** The list awaiting adjustment is searched from home, searched again, ends, and a row opens it. */
    @Test
    public void awaitingListSearchesAndOpensAdjust() {
        MainActivity main = AppDriver.login("quality", "123456");
        // A car number typed into home's search opens the awaiting list already filtered to that
        // car's single invoice.
        search(main.findViewById(R.id.search_1), "浙A67890");
        AdjustmentListActivity list = AppDriver.nextActivity(AdjustmentListActivity.class);
        ListView rows = list.findViewById(R.id.list);
        // count() leaves the footer out, so 1 means exactly one data row.
        AppDriver.waitFor("the search", () -> count(rows) == 1);
        assertTrue(AppDriver.visibleTexts(rows).contains("FH5011"));

        // An empty search brings back the whole list of three rows.
        search(list.findViewById(R.id.search), "");
        AppDriver.waitFor("the whole list", () -> count(rows) == 3);
        AppDriver.idleFor(100);
        String shown = AppDriver.visibleTexts(list.getWindow().getDecorView());
        // The end text is read from the load-more library's own string resource, so finding it on
        // screen means the list reports no further page.
        String end = list.getString(in.srain.cube.R.string.cube_views_load_more_loaded_no_more);
        assertTrue(shown, shown.contains("FH5016") && shown.contains(end));

        // Row 1 is FH5011, so the opened screen receives invoice id 5011 and shows that invoice's
        // task.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AdjustActivity adjust = AppDriver.nextActivity(AdjustActivity.class);
        assertEquals("5011", adjust.getIntent().getStringExtra("quality_invoice_id"));
        AppDriver.waitFor("the invoice", () -> text(adjust, R.id.txt_5).equals("任务单号：RW1005"));
    }

    /** Active sites list and search from home (a tap stays); from AdjustActivity a tap returns the site. */
    @Test
    public void activeSitesListSearchAndReturnTheSiteToAdjust() {
        MainActivity main = AppDriver.login("quality", "123456");
        main.findViewById(R.id.txt8_more_2).performClick();
        TaskListActivity sites = AppDriver.nextActivity(TaskListActivity.class);
        ListView rows = sites.findViewById(R.id.list);
        AppDriver.waitFor("the sites", () -> count(rows) == 5);
        // When the site list was opened from home, a tap does not close it.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertFalse(sites.isFinishing());
        search(sites.findViewById(R.id.search), "城北");
        AppDriver.waitFor("the search", () -> count(rows) == 1);
        assertTrue(AppDriver.visibleTexts(rows).contains("RW1009"));

        AdjustActivity adjust = openAdjust(main, R.id.btn_next_8_1);
        // The search text typed here is what the site list is opened with; the tapped site's order
        // id 1006 returns in the result, and its name replaces the search text.
        search(adjust.findViewById(R.id.search), "科技园");
        TaskListActivity pick = pickSite(adjust, "滨江科技园");
        assertEquals("1006", shadowOf(pick).getResultIntent().getStringExtra("orderid"));
        assertEquals("滨江科技园", searchText(adjust));
    }

    /** Volumes, a target site and an edited ratio row are committed; the count and history go up. */
    @Test
    public void adjustmentIsCommittedAndCountGoesUp() {
        AdjustActivity adjust = openAdjust(AppDriver.login("quality", "123456"), R.id.btn_next_8_1);
        // The status line shows the current adjustment number, and the button shows the next one.
        assertEquals("状态：第1次调整", text(adjust, R.id.txt_10));
        assertEquals("确认调整(2)", text(adjust, R.id.btn_1));
        ListView table = adjust.findViewById(R.id.static_lv);
        assertEquals(4, table.getAdapter().getCount());
        // Four rows come from the header plus the initial value and two earlier adjustments, in
        // that order.
        assertTrue(AppDriver.visibleTexts(table).matches("(?s)材料\n水泥.*初始值\n320.*第1次\n330.*第2次\n"));

        // Each stepper is raised once; the values read back after the commit prove that they
        // survive it.
        plus(adjust, R.id.stepper_1, 1);
        plus(adjust, R.id.stepper_2, 1);
        plus(adjust, R.id.stepper_3, 1);
        adjust.findViewById(R.id.txt_more).performClick();
        pickSite(adjust, "城北地铁站");

        // While the current row is unfinished, adding a row is refused with a toast.
        adjust.findViewById(R.id.img_add).performClick();
        assertEquals("本次调整还未完成，请先完成本次调整！", ShadowToast.getTextOfLatestToast());
        // Row 3 is the newest adjustment row; its last column must be on screen, which checks that
        // the table's width fits the screen.
        ViewGroup cells = ((ViewGroup) table.getChildAt(3)).findViewById(R.id.layout_form_contain);
        assertTrue("the last column on screen", AppDriver.onScreen(cells.getChildAt(cells.getChildCount() - 1)));
        // Cell 1 is the cement column, and tapping it opens an edit dialog titled for that
        // material.
        cells.getChildAt(1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(texts(edit).contains("水泥调整"));
        ((EditText) edit.findViewById(R.id.et_title)).setText("345");
        edit.findViewById(R.id.btn_ok).performClick();

        adjust.findViewById(R.id.btn_1).performClick();
        AppDriver.waitFor("the count", () -> text(adjust, R.id.txt_10).equals("状态：第2次调整"));
        AppDriver.idleFor(100);
        assertEquals("确认调整(3)", text(adjust, R.id.btn_1));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("调整完成！"));
        // After the commit the table gains a row, the edited row shows 345 with the other columns
        // as in the row before it, and an empty third row follows.
        assertEquals(5, table.getAdapter().getCount());
        assertTrue(AppDriver.visibleTexts(table).contains("第1次\n330\n750\n1050\n172\n6.8\n第2次\n345\n750\n1050\n172\n6.8\n第3次"));
        assertEquals("城北地铁站", searchText(adjust));
        assertEquals("3.0", text(adjust, R.id.stepper_1, R.id.tv_stepper_value));
        assertEquals("1.0", text(adjust, R.id.stepper_2, R.id.tv_stepper_value));
        assertEquals("2.5", text(adjust, R.id.stepper_3, R.id.tv_stepper_value));
    }

    /** After a commit the dialog's 确认生产 sends queryProduce, and after another 等待生产 sends waitProduce. */
    @Test
    public void productionIsConfirmedOrHeldAfterAnAdjustment() throws Exception {
        // The second home invoice is used, so this test's commits don't change the counts other
        // tests read from the first.
        AdjustActivity adjust = openAdjust(AppDriver.login("quality", "123456"), R.id.btn_next_8_2);
        String[][] choices = {{"确认生产", "已通知生产"}, {"等待生产", "已设为等待生产"}};
        for (String[] choice : choices) {
            // Each pass commits once and then answers the production dialog, so the first commit
            // is confirmed and the second is held.
            adjust.findViewById(R.id.btn_1).performClick();
            AppDriver.waitFor("the production choice", () -> texts(ShadowDialog.getLatestDialog()).contains(choice[0]));
            Dialog produce = ShadowDialog.getLatestDialog();
            // btn_dialog_1 confirms production and btn_dialog_2 holds it.
            produce.findViewById(choice[0].equals("确认生产") ? R.id.btn_dialog_1 : R.id.btn_dialog_2).performClick();
            AppDriver.waitFor("the tip", () -> texts(ShadowDialog.getLatestDialog()).contains(choice[1]));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        }
        String steps = AppDriver.backendText("getInvoiceAdjustInfo?invoiceid=5011", null);
        // The backend history must list both commits, each followed by the choice made for it, in
        // that order.
        assertTrue(steps, steps.matches("(?s).*第1次调整.*确认生产.*第2次调整.*等待生产.*"));
    }

    /** Submitting for audit shows the tip and closes, and the invoice leaves the list; before any adjustment it is refused. */
    @Test
    public void submitForAuditTipsAndCloses() throws Exception {
        MainActivity main = AppDriver.login("quality", "123456");
        AdjustActivity adjust = openAdjust(main, R.id.btn_next_8_1);
        // Submitting for audit shows a tip, and the screen stays until the tip's button is
        // pressed.
        adjust.findViewById(R.id.btn_3).performClick();
        AppDriver.waitFor("the tip", () -> texts(ShadowDialog.getLatestDialog()).contains("已提交审核"));
        assertFalse(adjust.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        AppDriver.idle();
        assertTrue(adjust.isFinishing());
        // FH5012 is the first home invoice; once submitted, the backend no longer lists it among
        // user 8's invoices.
        assertFalse(AppDriver.backendText("getQualityInvoice?page=1&limit=20&userid=8&domain=hz", null).contains("FH5012"));

        AdjustActivity again = openAdjust(main, R.id.btn_next_8_2);
        // The second invoice has not been adjusted yet, so the submit is refused and the screen
        // stays open.
        again.findViewById(R.id.btn_3).performClick();
        AppDriver.waitFor("the refusal", () -> texts(ShadowDialog.getLatestDialog()).contains("请先提交调整"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        AppDriver.idle();
        assertFalse(again.isFinishing());

        // 回到首页：余下两单，第三行不再显示已提交的单
        main.getFragmentManager().findFragmentById(R.id.fragment_change).onResume();
        // The list moves up, so FH5016 is now in the second row and the third row is hidden.
        AppDriver.waitFor("the shorter home list", () -> text(main, R.id.txt8_2_2).equals("FH5016"));
        assertFalse(main.findViewById(R.id.txt8_3_2).isShown());
    }

    /** A special adjustment sends the volumes and the filled (car, volume) rows; too much volume is refused. */
    @Test
    public void specialAdjustmentSendsVolumesAndCarRows() throws Exception {
        AdjustActivity adjust = openAdjust(AppDriver.login("quality", "123456"), R.id.btn_next_8_1);
        adjust.findViewById(R.id.btn_2).performClick();
        SpecialAdjustActivity special = AppDriver.nextActivity(SpecialAdjustActivity.class);
        String header = AppDriver.visibleTexts(special.getWindow().getDecorView());
        assertTrue(header, header.contains("任务单号：RW1001") && header.contains("转出车号：浙A12345"));
        ViewGroup rows = special.findViewById(R.id.layout_add);
        // Two taps on the add icon give three rows, so the form starts with one row.
        special.findViewById(R.id.img_add).performClick();
        special.findViewById(R.id.img_add).performClick();
        assertEquals(3, rows.getChildCount());
        plus(special, R.id.stepper_1, 6);
        plus(special, R.id.stepper_2, 1);
        fillCar(rows.getChildAt(0), "浙A67890", 2);
        fillCar(rows.getChildAt(1), "浙A24680", 4);
        // The third row is given a car but no volume steps.
        fillCar(rows.getChildAt(2), "浙A99999", 0);

        // With both filled rows counted, the allocated volume exceeds what is available, so the
        // server refuses it.
        special.findViewById(R.id.btn_ok).performClick();
        AppDriver.waitFor("the refusal", () -> texts(ShadowDialog.getLatestDialog()).contains("分配方量超出可用方量"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        ((EditText) rows.getChildAt(1).findViewById(R.id.et)).setText("");
        special.findViewById(R.id.btn_ok).performClick();
        AppDriver.waitFor("the tip", () -> texts(ShadowDialog.getLatestDialog()).contains("特殊调整已提交"));

        String steps = AppDriver.backendText("getInvoiceAdjustInfo?invoiceid=5012", null);
        assertTrue(steps, steps.contains("特殊调整：转至 浙A67890\""));
        String records = AppDriver.backendText("getOtherAdjust?page=1&limit=20&userid=8&domain=hz", null);
        // The records show the car row and the volumes sent as separate entries for invoice 5012.
        assertTrue(records, records.contains("\"invoiceid\":\"5012\",\"status\":2,\"square\":1.0,\"adjustCarnum\":\"浙A67890\""));
        assertTrue(records, records.contains("\"invoiceid\":\"5012\",\"status\":3,\"square\":0.5"));

        // 没有发货单数据时提示并关闭，不留可提交的空表
        special.startActivity(new Intent(special, SpecialAdjustActivity.class));
        SpecialAdjustActivity empty = AppDriver.nextActivity(SpecialAdjustActivity.class);
        assertEquals("发货单数据缺失！", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    /** An invoice without ratio history hides the add button, shows the tip and still adjusts; a dead server is told. */
    @Test
    public void invoiceWithoutRatioHistoryAdjustsAndServerErrorsAreTold() {
        AdjustActivity adjust = openAdjust(AppDriver.login("quality", "123456"), R.id.btn_next_8_3);
        assertEquals("车号：浙A24680", text(adjust, R.id.txt_1));
        // With no ratio history the add icon is gone and the tip shows, yet a commit still moves
        // the count to 1, and the tip stays.
        assertEquals(View.GONE, adjust.findViewById(R.id.img_add).getVisibility());
        assertTrue(adjust.findViewById(R.id.txt_tip).isShown());
        adjust.findViewById(R.id.btn_1).performClick();
        AppDriver.waitFor("the count", () -> text(adjust, R.id.txt_10).equals("状态：第1次调整"));
        assertTrue(adjust.findViewById(R.id.txt_tip).isShown());

        // Once the backend is stopped the submit fails with a toast, and the screen does not
        // close.
        AppDriver.stopBackend();
        adjust.findViewById(R.id.btn_3).performClick();
        AppDriver.waitFor("the error", () -> "服务器响应错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(adjust.isFinishing());
    }

    private static AdjustActivity openAdjust(MainActivity main, int row) {
        TextView car = main.findViewById(R.id.txt8_3_1);
        // The third home row's car cell filling shows that all three row buttons are bound; the
        // header's car prefix then shows that the invoice has loaded.
        AppDriver.waitFor("the home rows", () -> car.length() > 0);
        main.findViewById(row).performClick();
        AdjustActivity adjust = AppDriver.nextActivity(AdjustActivity.class);
        AppDriver.waitFor("the invoice", () -> text(adjust, R.id.txt_1).startsWith("车号：浙"));
        AppDriver.idleFor(100);
        return adjust;
    }

    /** Builds the site list AdjustActivity asked for, taps the named site and hands the result back. */
    private static TaskListActivity pickSite(AdjustActivity adjust, String site) {
        // The intent is peeked at, not removed, so it can be paired with the result in
        // receiveResult.
        Intent request = shadowOf(adjust).peekNextStartedActivityForResult().intent;
        TaskListActivity sites = AppDriver.nextActivity(TaskListActivity.class);
        ListView rows = sites.findViewById(R.id.list);
        AppDriver.waitFor("the sites", () -> AppDriver.visibleTexts(rows).contains(site));
        // Rows are scanned for the first one whose text contains the site; if none matches,
        // nothing is tapped and the finish check below fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.visibleTexts(rows.getChildAt(i)).contains(site)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                break;
            }
        }
        // A tap finishes the list only when AdjustActivity opened it for a result, unlike the list
        // opened from home.
        assertTrue(sites.isFinishing());
        shadowOf(adjust).receiveResult(request, shadowOf(sites).getResultCode(), shadowOf(sites).getResultIntent());
        return sites;
    }

    private static int count(ListView list) {
        // The adapter's count includes footer views such as the load-more row, so they are
        // subtracted to leave the data rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void search(View searchView, String txt) {
        ((EditText) searchView.findViewById(R.id.et_search)).setText(txt);
        searchView.findViewById(R.id.btn_search).performClick();
    }

    private static String searchText(Activity activity) {
        return text(activity, R.id.search, R.id.et_search);
    }

    private static void plus(Activity activity, int stepper, int times) {
        for (int i = 0; i < times; i++) {
            // Each click raises the stepper by one step; a count of 0 leaves it unchanged.
            activity.findViewById(stepper).findViewById(R.id.tv_stepper_plus).performClick();
        }
    }

    private static void fillCar(View row, String car, int steps) {
        ((EditText) row.findViewById(R.id.et)).setText(car);
        for (int i = 0; i < steps; i++) {
            row.findViewById(R.id.stepper).findViewById(R.id.tv_stepper_plus).performClick();
        }
    }

    /**
     * Each id after the first is looked up inside the view found before it, which reaches a view
     * nested in a reused layout such as a stepper.
     */
    private static String text(Activity activity, int... ids) {
        View view = activity.findViewById(ids[0]);
        for (int i = 1; i < ids.length; i++) {
            view = view.findViewById(ids[i]);
        }
        return ((TextView) view).getText().toString();
    }

    private static String texts(Dialog dialog) {
        // Only a null dialog gives ""; a dialog that has been dismissed still returns its text.
        return dialog == null ? "" : AppDriver.visibleTexts(dialog.getWindow().getDecorView());
    }

}
