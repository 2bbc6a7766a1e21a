/*
 * Exercises the task and call-off screens for several roles: the customer's new task form, My
 * tasks with refresh, paging and failed loads, call-offs with their volume checks, permissions,
 * urging, cancelling and history. Every wait goes through await, which advances the looper clock
 * while really sleeping so answers from OkHttp's threads arrive, then idles 2.5 s more. rows
 * builds adapter views directly, while row searches only the list's attached children. Backend
 * state is changed with saveTask posts and read back through getTask and getStuff.
 */
package com.dalteto.transport.module.ui.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.lib.datetimepicker.date.DatePickerDialog;
import com.dalteto.transport.lib.datetimepicker.time.TimePickerDialog;
import com.dalteto.transport.lib.dropEditText.DropEditText;
import com.dalteto.transport.module.ui.common.MainActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Config(qualifiers = "w360dp-h1600dp")
public class OrderJobsTest extends AppTest {

    /** A customer fills the new task form (contract, configs, date and time, pump way) and commits it. */
    @Test
    public void newTaskIsSavedAndAwaitsReview() {
        NewTaskActivity form = open(AppDriver.login("customer", "123456"), R.id.layout_new_task, NewTaskActivity.class);
        // The form loads its contracts and configs after opening; the wait ends when the default
        // contract HT-001 and a grade are shown.
        AppDriver.idleFor(500);
        DropEditText contract = form.findViewById(R.id.drop_edit_contract_num);
        DropEditText grade = form.findViewById(R.id.drop_edit_grade);
        await("contracts and configs", () -> "HT-001".equals(contract.getText()) && !grade.getText().isEmpty());
        contract.findViewById(R.id.iv_drop_arrow).performClick();
        ((ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
        assertEquals("HT-005 之江建工", contract.getText() + " "
                + ((TextView) form.findViewById(R.id.txt_construction_company_edit)).getText());

        form.findViewById(R.id.layout_plan_date_edit).performClick();
        AppDriver.idleFor(100);
        // The date picker's OK opens the time picker; both are found as added fragments of the
        // form.
        click(fragment(form, DatePickerDialog.class).getView(), R.id.btn_ok);
        click(fragment(form, TimePickerDialog.class).getView(), R.id.btn_ok);
        // The pump way row gets its click listener only once the pump ways have loaded, so having
        // a listener is the ready signal.
        await("the pump ways", () -> form.findViewById(R.id.layout_pump_way_edit).hasOnClickListeners());
        form.findViewById(R.id.layout_pump_way_edit).performClick();
        AlertDialog pumps = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the pump way that must be stored as pumptype.
        pumps.getListView().performItemClick(null, 1, 1);
        pumps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(100);
        ((EditText) form.findViewById(R.id.et_plan_volume)).setText("36");
        ((DropEditText) form.findViewById(R.id.drop_edit_parts)).setText("5号楼顶板");
        form.findViewById(R.id.btn_commit).performClick();
        await("the answer", () -> texts(ShadowDialog.getLatestDialog()).contains("新增成功，等待审核"));
        // Newest tasks come first, so element 0 is the one just committed.
        JsonObject saved = AppDriver.backendGet("getTask/1/20/101").getAsJsonArray("data").get(0).getAsJsonObject();
        assertTrue(saved.toString(), saved.get("parts").getAsString().equals("5号楼顶板")
                && saved.get("company").getAsString().equals("之江建工")
                && saved.get("tgl_status").getAsString().equals("审核中") && saved.get("pumptype").getAsString().equals("车载泵"));

        // 查看更多任务 shows it first, in review
        form.findViewById(R.id.btn_check_more_task).performClick();
        ListView list = AppDriver.nextActivity(MoreTaskActivity.class).findViewById(R.id.listView_all_task);
        // The text before RW1002, formerly the first row, is the new task's row.
        String first = rows(list, 6).split("RW1002")[0];
        assertTrue(first, first.contains("审核中") && first.contains("5号楼顶板") && first.contains("36.0方"));
    }

    /** My tasks with their status words; a pull refresh shows new tasks (a first page of 20) and a scroll loads more. */
    @Test
    public void myTasksRefreshAndLoadMore() throws Exception {
        MoreTaskActivity more = myTasks();
        ListView list = more.findViewById(R.id.listView_all_task);
        String rows = rows(list, 5);
        // (?s) lets .* cross line breaks; each row adds five lines, so this checks the five tasks'
        // numbers and status words in list order.
        assertTrue(rows, rows.matches("(?s).*RW1002\n审核中\n.*RW1004\n已通过\n.*RW1001\n已通过\n.*RW1003\n作废\n.*RW1005\n已通过\n.*"));

        // Sixteen new tasks plus the five existing make 21; the refresh shows a first page of 20
        // with P15 among them, and scrolling loads the 21st, the oldest RW1005.
        for (int i = 0; i < 16; i++) {
            AppDriver.backendPost("saveTask", "userid=1&contractnum=HT-001&ordertime=" + (System.currentTimeMillis() / 1000)
                    + "&square=" + (10 + i) + "&parts=P" + i);
        }
        ((PtrFrameLayout) more.findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh(true);
        assertTrue(rows(list, 20).contains("P15"));
        list.smoothScrollToPosition(list.getCount() - 1);
        assertTrue(rows(list, 21).endsWith("RW1003\n作废\n30.0方\n围墙\n40.0方\nRW1005\n已通过\n40.0方\n2号楼楼梯\n"));
    }

    /** A refresh or next page that failed (offline, server down, refused) stops spinning, and the next try loads. */
    @Test
    public void myTasksLoadAgainAfterFailedLoads() {
        MoreTaskActivity more = myTasks();
        PtrFrameLayout ptr = more.findViewById(R.id.load_more_list_view_ptr_frame);
        refreshEndsWhenItFails(ptr);
        saveTasks(16);
        ptr.autoRefresh(true);
        ListView list = more.findViewById(R.id.listView_all_task);
        rows(list, 20);
        // The view built after the 20 rows is the footer whose click loads the next page.
        View footer = list.getAdapter().getView(21, null, list);
        // Each of the following failed loads (offline, refused, server down) must leave the footer
        // working for the next click.
        AppDriver.offline(true);
        footer.performClick();
        AppDriver.offline(false);
        String site = Setting.getSiteId();
        // Site "0" gets the request refused; the failure toast is awaited before the real site is
        // restored.
        Setting.setSiteId("0");
        toastAfter(footer::performClick);
        Setting.setSiteId(site);
        AppDriver.stopBackend();
        toastAfter(footer::performClick);
        AppDriver.startBackend();
        // Sixteen more tasks are saved before the successful load, yet the list must reach exactly
        // 21 rows ending at RW1005.
        saveTasks(16);
        footer.performClick();
        assertTrue(rows(list, 21).endsWith("RW1005\n已通过\n40.0方\n2号楼楼梯\n"));
    }

    /** The call-off list's refresh stops spinning offline and with the server down; its answer never holds up the screen. */
    @Test
    public void callOffRefreshEndsAfterFailedLoads() throws InterruptedException {
        MainActivity main = AppDriver.login("customer", "123456");
        await("the site", () -> Setting.getSiteId() != null);
        main.findViewById(R.id.tab_rebellion).performClick();
        NewStuffActivity stuff = AppDriver.nextActivity(NewStuffActivity.class);
        PtrFrameLayout ptr = stuff.findViewById(R.id.load_more_list_view_ptr_frame);
        refreshEndsWhenItFails(ptr);
        ptr.autoRefresh(true);
        ListView list = stuff.findViewById(R.id.listView_task_can_stuff);
        // The longest real time a single idle() took while waiting for the tasks.
        long longest = 0;
        long end = System.currentTimeMillis() + 15000;
        // The adapter counts header and footer views, so equality means no task rows yet.
        while (list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()) {
            assertTrue("timed out waiting for the tasks", System.currentTimeMillis() < end);
            long start = System.currentTimeMillis();
            AppDriver.idle();
            longest = Math.max(longest, System.currentTimeMillis() - start);
            Thread.sleep(10);
        }
        // Handling the answer must never block the main looper for a second or more.
        assertTrue("the screen was held " + longest + " ms", longest < 1000);
    }

    /** Leaving the new task form before its contracts come shows nothing on the closed form. */
    @Test
    public void leavingTheNewTaskFormBeforeItsContractsShowsNothing() throws InterruptedException {
        NewTaskActivity form = open(AppDriver.login("customer", "123456"), R.id.layout_new_task, NewTaskActivity.class);
        // With the backend stopped, the contracts never come and their load can only fail.
        AppDriver.stopBackend();
        form.findViewById(R.id.layout_toolbar_left).performClick();
        assertTrue(form.isFinishing());
        AppDriver.endFinished(false);
        // Fifty rounds of 20 ms looper time and real sleep give the failing load time to answer; a
        // dialog shown on the closed form would make dialogText non-empty.
        for (int i = 0; i < 50; i++) {
            AppDriver.idleFor(20);
            Thread.sleep(20);
        }
        assertEquals("", dialogText());
    }

    /** O3 from My tasks: a task in review is refused; an approved one opens the single call-off, whose save refreshes My tasks. */
    @Test
    public void callOffFromMyTasksRefreshesThem() throws Exception {
        MoreTaskActivity more = myTasks();
        ListView list = more.findViewById(R.id.listView_all_task);
        // Waiting for the five rows lets row find them among the attached children.
        rows(list, 5);
        // RW1002 is in review (see myTasksRefreshAndLoadMore), so the call-off is refused with a
        // dialog.
        rebellion(list, "RW1002");
        assertTrue(dialogText(), dialogText().contains("任务单未审核通过或已作废！"));
        rebellion(list, "RW1004");
        NewStuffSingleActivity single = AppDriver.nextActivity(NewStuffSingleActivity.class);
        assertTrue(AppDriver.visibleTexts(single.getWindow().getDecorView()).contains("任务单：RW1004"));
        ((EditText) single.findViewById(R.id.et_need_volume_edit)).setText(".");
        single.findViewById(R.id.btn_commit_rebellion).performClick();
        assertTrue(dialogText(), dialogText().contains("需求方量必须大于零"));

        // A task saved now must appear when My tasks reloads after the single call-off closes.
        AppDriver.backendPost("saveTask", "userid=1&contractnum=HT-001&ordertime=" + (System.currentTimeMillis() / 1000) + "&square=9&parts=电梯井");
        ((EditText) single.findViewById(R.id.et_need_volume_edit)).setText("20");
        ((EditText) single.findViewById(R.id.et_remark_edit)).setText("上午到");
        single.findViewById(R.id.btn_commit_rebellion).performClick();
        await("the answer", () -> dialogText().contains("报料成功！"));
        // Call-offs come newest first, so element 0 is the one just saved.
        JsonObject stuff = AppDriver.backendGet("getStuff/1/49/1004/hz").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("20.0 上午到", stuff.get("square").getAsFloat() + " " + stuff.get("remark").getAsString());

        single.finish();
        // onResume of My tasks is run directly after finishing the single screen; it must reload
        // the list to six rows including the new task.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(more);
        assertTrue(rows(list, 6).contains("电梯井"));
    }

    /** O3 on the call-off screen: a total over the plan warns first; on 确定 saveStuff stores volume and remark. */
    @Test
    public void callOffOverThePlanWarnsFirst() {
        // RW1001's existing call-offs plus 70 exceed its plan, so the commit asks to confirm
        // first.
        ListView list = callOffs("customer");
        View row = expand(list, "RW1001");
        ((EditText) row.findViewById(R.id.et_need_volume_edit)).setText("70");
        ((EditText) row.findViewById(R.id.et_remark_edit)).setText("加一车");
        row.findViewById(R.id.btn_commit_rebellion).performClick();
        assertTrue(dialogText(), dialogText().contains("您报料的总方量将大于任务单计划方量，是否继续？"));
        // The count before confirming proves that exactly one call-off is added.
        int before = AppDriver.backendGet("getStuff/1/49/1001/hz").getAsJsonArray("data").size();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        await("the answer", () -> dialogText().contains("报料成功，等待审核！"));
        JsonArray after = AppDriver.backendGet("getStuff/1/49/1001/hz").getAsJsonArray("data");
        assertEquals(before + 1, after.size());
        assertEquals("70.0 加一车", after.get(0).getAsJsonObject().get("square").getAsFloat() + " "
                + after.get(0).getAsJsonObject().get("remark").getAsString());
    }

    /** The keyboard stays while the list rebinds under the expanded row and goes when it collapses; a bad volume gets the input error dialog. */
    @Test
    public void callOffInputKeepsTheKeyboardAndRejectsABadVolume() {
        ListView list = callOffs("customer");
        EditText volume = expand(list, "RW1001").findViewById(R.id.et_need_volume_edit);
        volume.requestFocus();
        InputMethodManager keyboard = list.getContext().getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(volume, 0);
        // Binding every data row, skipping header and footer, stands in for the rebinds a scroll
        // causes; the focused volume field must keep the keyboard.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            list.getAdapter().getView(i, null, list); // the rows a scroll binds
        }
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Collapsing the expanded row must hide the keyboard.
        click(row(list, "RW1001"), R.id.layout_task_summary);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        callOff(list, "RW1001", ".");
        assertTrue(dialogText(), dialogText().contains("需求方量必须大于零"));
    }

    /** The leader (type 4) gets the no-permission messages and nothing is sent. */
    @Test
    public void leaderMayNotCallOff() {
        ListView list = callOffs("leader");
        callOff(list, "RW1001", "10");
        assertEquals("您没有报料的权限！", ShadowToast.getTextOfLatestToast());
        history(list, "RW1001");
        View first = ((ViewGroup) row(list, "RW1001").findViewById(R.id.layout_history_rebellion)).getChildAt(0);
        first.findViewById(R.id.txt_urge).performClick();
        assertEquals("您没有催单的权限！", ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.txt_cancel).performClick();
        assertEquals("您没有取消报料单的权限！", ShadowToast.getTextOfLatestToast());
        // RW1001 still has its five call-offs and the first keeps status 0, so neither the
        // call-off, the urge nor the cancel reached the server.
        JsonArray stuffs = AppDriver.backendGet("getStuff/1/49/1001/hz").getAsJsonArray("data");
        assertEquals(5, stuffs.size());
        assertEquals(0, stuffs.get(0).getAsJsonObject().get("status").getAsInt());
    }

    /** The admin (type 3) may call off too. */
    @Test
    public void adminCallsOff() {
        ListView list = callOffs("admin");
        // RW1004 had no call-offs, so exactly one must exist after the admin's commit.
        callOff(list, "RW1004", "10");
        await("the answer", () -> dialogText().contains("报料成功，等待审核！"));
        assertEquals(1, AppDriver.backendGet("getStuff/1/49/1004/hz").getAsJsonArray("data").size());
    }

    /** The history lists getStuff's call-offs, newest first, with their five states. */
    @Test
    public void callOffHistoryShowsEveryState() {
        // The five call-offs of RW1001 in display order, each with a different state.
        assertEquals("[RW1001-1 未响应, RW1001-3 有催单, RW1001-2 已响应, RW1001-4 已取消, RW1001-5 已完成]",
                states(history(callOffs("customer"), "RW1001")));
    }

    /** Urging a pending call-off; reopened, the history shows it as urged. */
    @Test
    public void urgeAPendingCallOff() {
        ListView list = callOffs("customer");
        history(list, "RW1001");
        ((ViewGroup) row(list, "RW1001").findViewById(R.id.layout_history_rebellion)).getChildAt(0)
                .findViewById(R.id.txt_urge).performClick();
        await("the answer", () -> dialogText().contains("催料成功！"));
        ShadowDialog.getLatestDialog().dismiss();
        // Tapping the row closes the open history, so history() opens it again and reloads it.
        row(list, "RW1001").findViewById(R.id.layout_check_history_rebellion).performClick();
        AppDriver.idleFor(100);
        assertTrue(states(history(list, "RW1001")).startsWith("[RW1001-1 有催单, RW1001-3 有催单, "));
    }

    /** Cancelling a pending call-off from the single call-off screen; reopened, the history shows it cancelled. */
    @Test
    public void cancelAPendingCallOff() {
        MoreTaskActivity more = myTasks();
        ListView list = more.findViewById(R.id.listView_all_task);
        rows(list, 5);
        rebellion(list, "RW1001");
        NewStuffSingleActivity single = AppDriver.nextActivity(NewStuffSingleActivity.class);
        ViewGroup history = single.findViewById(R.id.layout_history_rebellion);
        single.findViewById(R.id.layout_check_history_rebellion).performClick();
        // The history is filled after its load, so the wait is for all five entries.
        await("the history", () -> history.getChildCount() == 5);
        history.getChildAt(0).findViewById(R.id.txt_cancel).performClick();
        await("the answer", () -> dialogText().contains("取消成功！"));
        // A successful cancel closes the history; reopening it shows the new state.
        assertEquals(View.GONE, history.getVisibility());
        single.findViewById(R.id.layout_check_history_rebellion).performClick();
        await("the history", () -> history.isShown());
        assertTrue(states(AppDriver.visibleTexts(history)).startsWith("[RW1001-1 已取消, RW1001-3 有催单, "));
    }

    // ---- helpers ----

    private static MoreTaskActivity myTasks() {
        // My tasks is reached through the new task form's button.
        open(AppDriver.login("customer", "123456"), R.id.layout_new_task, NewTaskActivity.class)
                .findViewById(R.id.btn_check_more_task).performClick();
        return AppDriver.nextActivity(MoreTaskActivity.class);
    }

    /** The customer's new tasks P0, P1, ... on HT-001, made in the backend. */
    private static void saveTasks(int n) {
        for (int i = 0; i < n; i++) {
            AppDriver.backendPost("saveTask", "userid=1&contractnum=HT-001&ordertime=" + (System.currentTimeMillis() / 1000)
                    + "&square=" + (10 + i) + "&parts=P" + i);
        }
    }

    /** The screen's first refresh, offline, and a pull with the server down both close the header; the server is back after. */
    private static void refreshEndsWhenItFails(PtrFrameLayout ptr) {
        // The first load of the just opened screen runs offline; after 2 s of looper time the
        // header must have stopped.
        AppDriver.offline(true);
        AppDriver.idleFor(2000);
        assertFalse("offline", ptr.isRefreshing());
        AppDriver.offline(false);
        AppDriver.stopBackend();
        // With the server down, a pull must end in a failure toast and then close the header.
        toastAfter(() -> ptr.autoRefresh(true));
        AppDriver.idleFor(1500);
        assertFalse("server down", ptr.isRefreshing());
        AppDriver.startBackend();
    }

    /** Runs the action and waits for the toast that reports its failure. */
    private static void toastAfter(Runnable action) {
        // Counting toasts before the action means an earlier toast cannot satisfy the wait.
        int before = ShadowToast.shownToastCount();
        action.run();
        await("the failure's toast", () -> ShadowToast.shownToastCount() > before);
    }

    /** The call-off screen from the home screen's tab, with its approved tasks loaded. */
    private static ListView callOffs(String alias) {
        MainActivity main = AppDriver.login(alias, "123456");
        await("the site", () -> Setting.getSiteId() != null);
        main.findViewById(R.id.tab_rebellion).performClick();
        ListView list = AppDriver.nextActivity(NewStuffActivity.class).findViewById(R.id.listView_task_can_stuff);
        // Header and footer views are excluded, so the wait ends only when a task row exists.
        await("the tasks", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /** The shown row of the task. */
    private static View row(ListView list, String orderNum) {
        // Only attached children are searched; a task scrolled out of view throws "no row".
        // txt_1_2 holds the task number.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView num = list.getChildAt(i).findViewById(R.id.txt_1_2);
            if (num != null && num.getText().toString().equals(orderNum)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + orderNum);
    }

    private static View expand(ListView list, String orderNum) {
        // Clicking the summary toggles the detail, so it is clicked only while closed; the row is
        // looked up again after each step rather than kept.
        if (!row(list, orderNum).findViewById(R.id.layout_task_detail).isShown()) {
            row(list, orderNum).findViewById(R.id.layout_task_summary).performClick();
            AppDriver.idleFor(100);
        }
        return row(list, orderNum);
    }

    /** Expands the task's row, types the volume and commits the call-off. */
    private static void callOff(ListView list, String orderNum, String volume) {
        View row = expand(list, orderNum);
        ((EditText) row.findViewById(R.id.et_need_volume_edit)).setText(volume);
        row.findViewById(R.id.btn_commit_rebellion).performClick();
    }

    private static void rebellion(ListView list, String orderNum) {
        expand(list, orderNum).findViewById(R.id.btn_rebellion).performClick();
        AppDriver.idleFor(100);
    }

    /** Opens the call-off history of the task (if closed) and returns its texts. */
    private static String history(ListView list, String orderNum) {
        // The history is opened only while closed, since the click toggles it; the wait needs it
        // shown with at least one entry.
        if (!expand(list, orderNum).findViewById(R.id.layout_history_rebellion).isShown()) {
            row(list, orderNum).findViewById(R.id.layout_check_history_rebellion).performClick();
            await("the history", () -> {
                ViewGroup h = row(list, orderNum).findViewById(R.id.layout_history_rebellion);
                return h.isShown() && h.getChildCount() > 0;
            });
        }
        return AppDriver.visibleTexts(row(list, orderNum).findViewById(R.id.layout_history_rebellion));
    }

    /** Each call-off of the history with its state, e.g. "[RW1001-1 未响应, ...]". */
    private static String states(String history) {
        // Group 1 is a call-off number such as RW1001-1; [^R]*? skips lazily to the state label
        // without running into the next call-off's number, and group 2 is the word on the line
        // after the label.
        Matcher m = Pattern.compile("(RW\\d+-\\d+)\n[^R]*?状态\n(\\S+)").matcher(history);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            // A separator goes before every pair except the first.
            out.append(out.length() == 0 ? "" : ", ").append(m.group(1)).append(' ').append(m.group(2));
        }
        return "[" + out + "]";
    }

    /** Waits for n task rows and returns their texts. */
    private static String rows(ListView list, int n) {
        // The count must match exactly; getView then builds each row's view fresh, so the rows
        // need not be attached.
        await(n + " rows", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
        StringBuilder out = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + n; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row adds these five texts, each followed by a line break.
            for (int id : new int[]{R.id.txt_1_1, R.id.txt_1_2, R.id.txt_1_3, R.id.txt_2_2, R.id.txt_3_1}) {
                out.append(((TextView) row.findViewById(id)).getText()).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Moves the clock on while waiting for done (answers arrive on OkHttp's threads; the lists load after a delay),
     * for at most 15 s; then lets the pull header settle, as building the next activity idles without bounds.
     */
    private static void await(String what, BooleanSupplier done) {
        // The limit is 15 s of real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // 32 ms of looper time, then a real 10 ms sleep, so work on other threads moves on
            // between checks.
            AppDriver.idleFor(32);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After every successful wait, 2.5 s of looper time lets the pull header settle before the
        // next step.
        AppDriver.idleFor(2500);
    }

    private static String dialogText() {
        return texts(ShadowDialog.getLatestDialog());
    }

    private static <T extends Activity> T open(MainActivity main, int id, Class<T> type) {
        main.findViewById(id).performClick();
        return AppDriver.nextActivity(type);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppDriver.idleFor(100);
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // isAdded skips pickers still held by the fragment manager but no longer added.
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String texts(Dialog dialog) {
        // A missing or dismissed dialog gives "", so callers can use contains without a null
        // check.
        return dialog == null || !dialog.isShowing() ? "" : AppDriver.visibleTexts(dialog.getWindow().getDecorView());
    }
}
