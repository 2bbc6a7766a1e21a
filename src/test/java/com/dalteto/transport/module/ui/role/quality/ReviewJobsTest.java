/*
 * Drives the quality and auditor screens through Robolectric against the app's backend. Each test
 * logs in through AppDriver, opens a screen from MainActivity, acts on rows, menus and dialogs,
 * and asserts on what the lists and tips then show. Lists fill asynchronously, so the helpers act
 * first and then wait through AppDriver.waitFor, or through a DataSetObserver in reload, until the
 * view or adapter reflects the server's answer. A row's status is read by drawing its badge
 * drawable onto a recording Canvas. Dialog steps always act on Robolectric's latest dialog, so
 * each click lands on whichever dialog opened last.
 */
package com.dalteto.transport.module.ui.role.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** History, relate, ship directly, records, process and audit review. */
@Config(qualifiers = "w360dp-h1200dp")
public class ReviewJobsTest extends AppTest {

    @Test
    public void historyListsAdjustmentsSearchesAndSwipeShowsTheMenu() {
        HistoryAdjustActivity history = open("quality", R.id.layout_history_change, HistoryAdjustActivity.class);
        ListView list = history.findViewById(R.id.list);
        assertEquals("[调整, 待审, 完成, 待审]", badges(list).toString());
        assertTrue(AppDriver.visibleTexts(list).contains("浙A24680"));
        // Row index 2 is the third child on screen; apart fails if either paired text wraps or if
        // the left text reaches into the right one.
        apart(list.getChildAt(2), R.id.txt_1_1, R.id.txt_1_2);
        apart(list.getChildAt(2), R.id.txt_2_1, R.id.txt_2_2);

        // search runs inside reload, so the badges below are read only after the adapter has taken
        // the search answer.
        search(history, "浙A24680");
        assertEquals("[待审]", badges(list).toString());
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        View menu = row.findViewById(R.id.btn_menu_1);
        assertEquals(0, row.getScrollX());
        swipeLeft(list, row);
        // Guards the next equality, which with a zero-width menu would pass as 0 == 0 even if the
        // swipe did nothing.
        assertTrue(menu.getWidth() > 0);
        // A fully opened row scrolls by the width of its two menu buttons (btn_menu_1 and
        // btn_menu_2), which this expects to be equal, e.g. 2 × 180 px = 360 px.
        assertEquals(menu.getWidth() * 2, row.getScrollX());
    }

    @Test
    public void relateSendsTheLoadToAnotherInvoiceAndTheHistoryShowsIt() {
        HistoryAdjustActivity history = open("quality", R.id.layout_history_change, HistoryAdjustActivity.class);
        ListView list = history.findViewById(R.id.list);
        // The first row's first menu button opens RelationActivity for that row.
        list.getChildAt(0).findViewById(R.id.btn_menu_1).performClick();
        RelationActivity relation = AppDriver.nextActivity(RelationActivity.class);
        ListView invoices = relation.findViewById(R.id.list);
        AppDriver.waitFor("the invoices", () -> AppDriver.visibleTexts(invoices).contains("浙A67890"));
        int at = rowWith(invoices, "浙A67890");
        apart(invoices.getChildAt(at), R.id.txt_1_1, R.id.txt_1_2);
        apart(invoices.getChildAt(at), R.id.txt_1_3, R.id.txt_1_4);
        // rowWith gives a child index, and performItemClick takes an adapter position; the two
        // agree only while the list is scrolled to its top with no header rows.
        invoices.performItemClick(invoices.getChildAt(at), at, at);
        assertEquals("是否确认将浙A12345车关联到FH5002发货单？", dialogText(R.id.txt_dialog_txt_1));
        click(R.id.btn_dialog_1);
        waitTip(relation, "关联成功");
        assertTrue(relation.isFinishing());
        assertEquals(1, shadowOf(relation).getResultCode());

        // Robolectric does not hand a finished activity's result back to its caller, so the test
        // passes code 1 to the history itself; relation.getIntent() is the intent the history
        // started it with, which receiveResult uses to find the request.
        shadowOf(history).receiveResult(relation.getIntent(), 1, null);
        // The reloaded first row's txt_2_1 must now show the truck of the invoice picked above.
        AppDriver.waitFor("the reloaded history", () -> ((TextView) list.getChildAt(0).findViewById(R.id.txt_2_1))
                .getText().toString().equals("浙A67890"));
    }

    @Test
    public void shipDirectlyAfterConfirmingFinishesTheAdjustment() {
        HistoryAdjustActivity history = open("quality", R.id.layout_history_change, HistoryAdjustActivity.class);
        ListView list = history.findViewById(R.id.list);
        // btn_menu_2 is the first row's ship-directly action; its confirm dialog names that row's
        // truck.
        list.getChildAt(0).findViewById(R.id.btn_menu_2).performClick();
        assertEquals("是否确认将浙A12345车直接发货？", dialogText(R.id.txt_dialog_txt_1));
        click(R.id.btn_dialog_1);
        waitTip(history, "已发货");
        // The badge changes only after the history reloads, so this waits instead of reading once.
        AppDriver.waitFor("the reloaded history", () -> badges(list).get(0).equals("完成"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_menu_2).getVisibility());
    }

    @Test
    public void recordsShowTheirKindAndTheFiltersAndSearchNarrowThem() {
        RecordActivity records = open("quality", R.id.layout_record, RecordActivity.class);
        ListView list = records.findViewById(R.id.list);
        assertEquals("[废, 余, 转, 废, 转, 余]", badges(list).toString());
        // Each pick waits for the adapter to change, and the picks add up: the week filter leaves
        // four rows and the type pick narrows those to two.
        pick(records, "时间", "周记录");
        assertEquals("[转, 废, 转, 余]", badges(list).toString());
        pick(records, "类型", "转料");
        assertEquals("[转, 转]", badges(list).toString());
        assertEquals("RW1006", text(list, 0, R.id.txt_1_1));
        // Sorting by date keeps the same two rows but puts RW1009 ahead of RW1006.
        pick(records, "排序", "按日期");
        assertEquals("RW1009", text(list, 0, R.id.txt_1_1));
        // Choosing all executors keeps the count at two, so the earlier time and type picks still
        // apply.
        pick(records, "执行人", "所有人");
        assertEquals(2, badges(list).size());
        search(records, "RW1006");
        assertEquals(1, badges(list).size());
        assertEquals("RW1006", text(list, 0, R.id.txt_1_1));
    }

    @Test
    public void processExpandsARecordIntoItsStepsOldestFirst() {
        ProcessActivity process = open("quality", R.id.layout_process_check, ProcessActivity.class);
        ListView list = process.findViewById(R.id.list);
        // rowWith looks only at rows on screen, so RW1009 must be among the visible children.
        int at = rowWith(list, "RW1009");
        list.getChildAt(at).findViewById(R.id.layout_item).performClick();
        AppDriver.waitFor("the steps", () -> AppDriver.visibleTexts(list).contains("审核通过"));
        // The steps are shown inside the tapped row, so only its text is searched; the indexOf
        // positions must rise from the first step to 审核通过, i.e. oldest first.
        String shown = AppDriver.visibleTexts(list.getChildAt(at));
        assertTrue(shown, shown.indexOf("余料退回搅拌站") < shown.indexOf("关联发货：浙A12345")
                && shown.indexOf("关联发货：浙A12345") < shown.indexOf("审核通过"));
    }

    @Test
    public void auditorPassesAPendingAdjustmentAndTheListReloadsWithoutIt() {
        ExamineListActivity pending = openPending();
        ListView list = pending.findViewById(R.id.list);
        assertEquals("[待审, 待审]", badges(list).toString());
        apart(list.getChildAt(0), R.id.txt_1_1, R.id.txt_1_2);
        ExamineActivity examine = examine(list, "浙A24680");
        AppDriver.idle();
        // With the class's w360dp qualifier the screen is narrow; the last cell of the form's
        // first row must still be reported on screen by AppDriver.onScreen.
        ViewGroup cells = ((ViewGroup) ((ListView) examine.findViewById(R.id.static_lv)).getChildAt(0)).findViewById(R.id.layout_form_contain);
        assertTrue("the last column on screen", AppDriver.onScreen(cells.getChildAt(cells.getChildCount() - 1)));
        String shown = AppDriver.visibleTexts(examine.getWindow().getDecorView());
        assertTrue(shown, shown.contains("车号：浙A24680") && shown.contains("任务单号：RW1009")
                && shown.contains("调整方量：2.0方") && shown.contains("第1次"));

        // btn_1 passes the adjustment; the screen then shows the tip and sets result code 1.
        examine.findViewById(R.id.btn_1).performClick();
        waitTip(examine, "审核已通过");
        assertEquals(1, shadowOf(examine).getResultCode());
        shadowOf(pending).receiveResult(examine.getIntent(), 1, null);
        // After the reload one of the two pending rows is gone, and 浙A12345 is the one left.
        AppDriver.waitFor("the reloaded list", () -> badges(list).size() == 1);
        assertTrue(AppDriver.visibleTexts(list).contains("浙A12345"));
    }

    @Test
    public void aFinishedAdjustmentOffersNoMenuAndAnEmptySearchBringsAllBack() {
        HistoryAdjustActivity history = open("quality", R.id.layout_history_change, HistoryAdjustActivity.class);
        ListView list = history.findViewById(R.id.list);
        search(history, "浙A67890");
        assertEquals("[完成]", badges(list).toString());
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        swipeLeft(list, row);
        // The same swipe that opens a pending row's menu leaves this finished row's scroll at 0.
        assertEquals(0, row.getScrollX());
        // An empty search is sent like any other and restores all four rows.
        search(history, "");
        assertEquals(4, badges(list).size());
    }

    @Test
    public void aCancelledShipSendsNothingAndARefusedShipLeavesTheList() {
        HistoryAdjustActivity history = open("quality", R.id.layout_history_change, HistoryAdjustActivity.class);
        ListView list = history.findViewById(R.id.list);
        View ship = list.getChildAt(0).findViewById(R.id.btn_menu_2);
        ship.performClick();
        // btn_dialog_2 cancels the confirm dialog.
        click(R.id.btn_dialog_2);
        // The pause gives any request from the cancel time to reach the backend before the backend
        // is asked directly.
        AppDriver.idleFor(500);
        // 取消后没有发货，另一个人此时还能发这辆车
        assertTrue(AppDriver.backendText("startShip?invoiceid=5012", null).contains("已发货"));

        // The same button view is tapped again, which needs the first row not to have been rebuilt
        // since; now the backend refuses because the truck was shipped just above.
        ship.performClick();
        click(R.id.btn_dialog_1);
        waitTip(history, "该车已发货");
        AppDriver.idleFor(500);
        // The refusal leaves every badge as it was when the screen opened.
        assertEquals("[调整, 待审, 完成, 待审]", badges(list).toString());
    }

    @Test
    public void processShowsOneRecordsStepsAtATimeAndASecondTapFoldsIt() {
        ProcessActivity process = open("quality", R.id.layout_process_check, ProcessActivity.class);
        ListView list = process.findViewById(R.id.list);
        list.getChildAt(rowWith(list, "RW1009")).findViewById(R.id.layout_item).performClick();
        AppDriver.waitFor("the steps", () -> AppDriver.visibleTexts(list).contains("审核通过"));
        View other = list.getChildAt(rowWith(list, "RW1006")).findViewById(R.id.layout_item);
        // Tapping a second record folds the first: 审核通过 must disappear while RW1006's 提交审核
        // appears.
        other.performClick();
        AppDriver.waitFor("the other steps", () -> AppDriver.visibleTexts(list).contains("提交审核")
                && !AppDriver.visibleTexts(list).contains("审核通过"));
        other.performClick();
        AppDriver.idle();
        assertFalse(AppDriver.visibleTexts(list).contains("提交审核"));
    }

    @Test
    public void aTurnedBackAdjustmentReturnsToAdjustingAndALateVerdictIsRefused() {
        ExamineListActivity pending = openPending();
        ListView list = pending.findViewById(R.id.list);
        ExamineActivity examine = examine(list, "浙A12345");
        // btn_2 turns the adjustment back.
        examine.findViewById(R.id.btn_2).performClick();
        waitTip(examine, "已驳回");
        // The examine screen's own result code is forwarded as it is, so the pending list reacts
        // as it would to a real return.
        shadowOf(pending).receiveResult(examine.getIntent(), shadowOf(examine).getResultCode(), null);
        AppDriver.waitFor("the reloaded list", () -> badges(list).size() == 1);
        // Queried directly, the backend's first page of quality invoices contains invoice 5015.
        assertTrue(AppDriver.backendText("getQualityInvoice?page=1&limit=20&domain=hz", null).contains("\"invoiceid\":5015"));

        ExamineActivity late = examine(list, "浙A24680");
        // Invoice 5013 is turned back on the backend while its screen is still open, so what the
        // screen shows is stale.
        assertTrue(AppDriver.backendText("AgainstAdjust?invoiceid=5013", null).contains("已驳回"));
        late.findViewById(R.id.btn_1).performClick();
        // Passing the stale adjustment is refused with this tip, and the screen stays open instead
        // of finishing.
        waitTip(late, "该单不在待审状态");
        assertFalse(late.isFinishing());
    }

    /** Records offline and process with the server down: a failed next page is asked again at the list's end. */
    @Test
    public void aFailedNextPageIsAskedAgainAtTheListsEnd() throws Exception {
        // One login serves both entries; each pass opens its screen from the same MainActivity.
        MainActivity main = AppDriver.login("quality", "123456");
        // Twenty more records give the list a second page to ask for.
        twentyMoreRecords();
        int[] entries = {R.id.layout_record, R.id.layout_process_check};
        for (int entry : entries) {
            boolean offline = entry == R.id.layout_record;
            main.findViewById(entry).performClick();
            ListView list = AppDriver.nextActivity().findViewById(R.id.list);
            // A ListView with footers wraps its adapter so getCount includes them; subtracting the
            // footers counts data rows, 20 for a full first page.
            AppDriver.waitFor("the first page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
            if (offline) {
                AppDriver.offline(true);
            } else {
                AppDriver.stopBackend();
            }
            // Snapshot of the toast count; the loop swipes up at most five times, stopping once a
            // new toast shows that the page request failed.
            int toasts = ShadowToast.shownToastCount();
            for (int i = 0; i < 5 && ShadowToast.shownToastCount() == toasts; i++) {
                AppDriver.swipeUp(list);
            }
            AppDriver.waitFor("the failed page", () -> ShadowToast.shownToastCount() > toasts);
            if (offline) {
                AppDriver.offline(false);
            } else {
                AppDriver.startBackend();
                // Posted again after the restart so that a next page exists on the restarted
                // backend.
                twentyMoreRecords();
            }
            // One more swipe must ask for the failed page again and now get it, taking the data
            // rows past 20.
            AppDriver.swipeUp(list);
            AppDriver.waitFor("the next page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() > 20);
        }
    }

    // ---- helpers ----

    /** A special adjustment of FH5012 to twenty trucks: twenty more transfer records, two pages of them. */
    private static void twentyMoreRecords() throws Exception {
        // Twenty identical car entries joined into one JSON array of 20 objects; it is URL-encoded
        // because it travels as the cars form field.
        String cars = "[" + String.join(",", Collections.nCopies(20, "{\"carnum\":\"浙A67890\",\"square\":0.1}")) + "]";
        AppDriver.backendPost("submitUniqueAdgust", "userid=8&domain=hz&invoiceid=5012&weigh_square=10&invalid_square=0&cars="
                + URLEncoder.encode(cars, "UTF-8"));
    }

    /**
     * The auditor reaches the pending list through the toolbar's right button, whose popup holds
     * the wait-approval entry; the popup is found as Robolectric's latest popup window.
     */
    private static ExamineListActivity openPending() {
        MainActivity main = AppDriver.login("auditor", "123456");
        main.findViewById(R.id.img_toolbar_right).performClick();
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_wait_approval).performClick();
        ExamineListActivity pending = AppDriver.nextActivity(ExamineListActivity.class);
        // Waits for badges, so at least one pending row must have loaded.
        waitRows(pending.findViewById(R.id.list));
        return pending;
    }

    /** Taps the pending row of the truck and waits for the adjustment it opens. */
    private static ExamineActivity examine(ListView list, String carnum) {
        int at = rowWith(list, carnum);
        list.performItemClick(list.getChildAt(at), at, at);
        ExamineActivity examine = AppDriver.nextActivity(ExamineActivity.class);
        // txt_13 turning non-empty is taken as the sign that the adjustment's details have
        // arrived.
        AppDriver.waitFor("the adjustment", () -> ((TextView) examine.findViewById(R.id.txt_13)).length() > 0);
        return examine;
    }

    /**
     * Logs in with the alias and the shared password, taps the entry view on MainActivity and
     * waits for rows on the screen of the given type.
     */
    private static <T extends Activity> T open(String alias, int entry, Class<T> type) {
        MainActivity main = AppDriver.login(alias, "123456");
        main.findViewById(entry).performClick();
        T screen = AppDriver.nextActivity(type);
        waitRows(screen.findViewById(R.id.list));
        return screen;
    }

    private static void waitRows(ListView list) {
        // Rows count only when they carry an img_status badge, so a screen whose rows have no
        // badge never satisfies this wait.
        AppDriver.waitFor("the rows", () -> !badges(list).isEmpty());
    }

    /** The letters drawn on each shown row's status badge. */
    private static List<String> badges(ListView list) {
        AppDriver.idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final StringBuilder drawn = new StringBuilder();
            // A throwaway 48×48 canvas whose drawText(String, float, float, Paint) records the
            // text instead of painting; text drawn through other drawText overloads is not caught.
            Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.append(text);
                }
            };
            ImageView badge = list.getChildAt(i).findViewById(R.id.img_status);
            // Rows without img_status add nothing, so the result lines up with badged rows only.
            if (badge != null) {
                badge.getDrawable().draw(canvas);
                out.add(drawn.toString());
            }
        }
        return out;
    }

    /** Both texts of the row show whole on one line, and the views keep a gap between them. */
    private static void apart(View row, int left, int right) {
        for (int id : new int[]{left, right}) {
            TextView view = row.findViewById(id);
            // getLineCount is 1 only when the laid-out text did not wrap.
            assertEquals(view.getText() + " on one line", 1, view.getLineCount());
        }
        // getRight and getLeft are parent-relative, so the gap test holds only for two views with
        // the same parent; touching edges, right == left, fail.
        assertTrue("a gap after " + ((TextView) row.findViewById(left)).getText(),
                row.findViewById(left).getRight() < row.findViewById(right).getLeft());
    }

    /**
     * row is a child index on screen, not an adapter position.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Returns the first on-screen child whose shown text contains the text; rows off screen are
     * never found, and a miss fails with all shown text in its message.
     */
    private static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.visibleTexts(list));
    }

    private static void search(Activity screen, String text) {
        View search = screen.findViewById(R.id.search);
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        // The text is set first, then the search button's click runs inside reload, so the call
        // returns only after the adapter reports new data.
        reload(screen.findViewById(R.id.list), () -> search.findViewById(R.id.btn_search).performClick());
    }

    /** Does the action and waits until the list's adapter has taken the server's answer. */
    private static void reload(ListView list, Runnable action) {
        // A one-element array lets the observer and the wait share a flag that the lambda can
        // still change.
        final boolean[] changed = new boolean[1];
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        };
        // Registered before the action so a change notified during run() is caught too; only
        // onChanged counts, so a screen that only invalidates, swaps the adapter or never notifies
        // leaves the wait unmet.
        list.getAdapter().registerDataSetObserver(observer);
        action.run();
        AppDriver.waitFor("the reloaded list", () -> changed[0]);
        // Unregistered so later changes don't set this call's flag and observers don't pile up on
        // the adapter.
        list.getAdapter().unregisterDataSetObserver(observer);
    }

    /** Opens the DropDownMenu tab and taps the item in the popup list it shows. */
    private static void pick(Activity screen, String tab, String item) {
        ViewGroup drop = screen.findViewById(R.id.drop);
        // Taps each shown TextView whose text is the tab title.
        for (View v : shown(drop)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(tab)) {
                v.performClick();
            }
        }
        // The tree is walked again because the popup list is only shown after that tap; it is any
        // shown ListView other than the screen's list.
        for (View v : shown(drop)) {
            if (v instanceof ListView && v.getId() != R.id.list) {
                ListView popup = (ListView) v;
                for (int i = 0; i < popup.getAdapter().getCount(); i++) {
                    final int at = i;
                    // Items are matched with equals against getItem, so the popup adapter must
                    // hold its labels as strings.
                    if (item.equals(popup.getAdapter().getItem(i))) {
                        reload(screen.findViewById(R.id.list), () -> popup.performItemClick(null, at, at));
                        return;
                    }
                }
            }
        }
        throw new AssertionError(item + " not offered under " + tab);
    }

    private static List<View> shown(View root) {
        List<View> out = new ArrayList<>();
        // isShown is false for a hidden view and for every child of one, so a hidden subtree is
        // skipped whole in this pre-order walk.
        if (root.isShown()) {
            out.add(root);
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** A finger drawn right to left across the row, as the list receives it. */
    private static void swipeLeft(ListView list, View row) {
        // Starts at the row's vertical middle, 10 px inside the list's right edge, and moves 600
        // px left in list coordinates; e.g. a 1080 px list drags from x 1070 to 470.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        AppDriver.drag(list, x, y, x - 600, y, 10);
        // Lets the swipe settle before callers read getScrollX.
        AppDriver.idleFor(500);
    }

    private static String dialogText(int id) {
        // Reads from whichever dialog opened last; with no dialog or no such view it throws rather
        // than returning null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(int id) {
        // Acts on the latest dialog, then idles so any work the click posts has run.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppDriver.idle();
    }

    /** Waits for the TipDialog with the given message and taps its OK button. */
    private static void waitTip(Activity screen, String message) {
        AppDriver.waitFor("the tip " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Matching txt_dialog_txt tells the tip from confirm dialogs, which use
            // txt_dialog_txt_1, and isShowing skips a latest dialog that was already dismissed.
            return d != null && d.isShowing() && d.findViewById(R.id.txt_dialog_txt) != null
                    && message.equals(((TextView) d.findViewById(R.id.txt_dialog_txt)).getText().toString());
        });
        click(R.id.btn_dialog);
    }
}
