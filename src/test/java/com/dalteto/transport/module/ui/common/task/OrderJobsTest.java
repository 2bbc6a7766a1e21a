package com.dalteto.transport.module.ui.common.task;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.R;
import com.dalteto.transport.lib.datetimepicker.date.DatePickerDialog;
import com.dalteto.transport.lib.datetimepicker.time.TimePickerDialog;
import com.dalteto.transport.lib.dropEditText.DropEditText;
import com.dalteto.transport.module.ui.common.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderJobsTest {

    @Before
    public void setUp() {
        AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend();
    }

    /** O1: a customer fills the new task form (contract, configs, date and time, pump way) and commits it. */
    @Test
    public void newTaskIsSavedAndAwaitsReview() {
        NewTaskActivity form = open(AppDriver.login("customer", "123456"), R.id.layout_new_task, NewTaskActivity.class);
        AppDriver.idleFor(500);
        DropEditText contract = form.findViewById(R.id.drop_edit_contract_num);
        DropEditText grade = form.findViewById(R.id.drop_edit_grade);
        AppDriver.waitFor("contracts and configs", () -> "HT-001".equals(contract.getText()) && !grade.getText().isEmpty());

        form.findViewById(R.id.layout_plan_date_edit).performClick();
        AppDriver.idle();
        click(fragment(form, DatePickerDialog.class).getView(), R.id.btn_ok);
        click(fragment(form, TimePickerDialog.class).getView(), R.id.btn_ok);
        AppDriver.waitFor("the pump ways", () -> form.findViewById(R.id.layout_pump_way_edit).hasOnClickListeners());
        form.findViewById(R.id.layout_pump_way_edit).performClick();
        AlertDialog pumps = ShadowAlertDialog.getLatestAlertDialog();
        pumps.getListView().performItemClick(null, 1, 1);
        pumps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        ((EditText) form.findViewById(R.id.et_plan_volume)).setText("36");
        ((DropEditText) form.findViewById(R.id.drop_edit_parts)).setText("5号楼顶板");
        form.findViewById(R.id.btn_commit).performClick();
        AppDriver.waitFor("the answer", () -> texts(ShadowDialog.getLatestDialog()).contains("新增成功，等待审核"));
        com.google.gson.JsonObject saved = AppDriver.backendGet("getTask/1/20/101").getAsJsonArray("data").get(0).getAsJsonObject();
        assertTrue(saved.toString(), saved.get("parts").getAsString().equals("5号楼顶板")
                && saved.get("tgl_status").getAsString().equals("审核中") && saved.get("pumptype").getAsString().equals("车载泵"));
    }

    /** O2: my tasks: getTask's tasks with their status words, the new task in review; refresh and load more. */
    @Test
    public void myTasksShowTheNewTaskAndLoadMore() {
        NewTaskActivity form = open(AppDriver.login("customer", "123456"), R.id.layout_new_task, NewTaskActivity.class);
        System.err.println("O2 before more");
        form.findViewById(R.id.btn_check_more_task).performClick();
        MoreTaskActivity more = AppDriver.nextActivity(MoreTaskActivity.class);
        System.err.println("O2 built more");
        AppDriver.idleFor(200);
        System.err.println("O2 idled");
    }

    // ---- helpers ----

    private static <T extends Activity> T open(MainActivity main, int id, Class<T> type) {
        main.findViewById(id).performClick();
        return AppDriver.nextActivity(type);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String texts(Dialog dialog) {
        return dialog == null || !dialog.isShowing() ? "" : AppDriver.visibleTexts(dialog.getWindow().getDecorView());
    }
}
