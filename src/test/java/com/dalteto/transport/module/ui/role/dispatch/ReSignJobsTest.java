/*
 * Robolectric tests that drive the dispatcher's and the admin's re-sign screens end to end. Each
 * test logs in and opens the re-sign list from the home toolbar's popup. It then picks a row, taps
 * a sign button and answers the input dialogs that follow. It checks the list and the invoice
 * records that AppDriver.backendGet returns. The device fix set in setUp is what the first test
 * expects to find as the signed invoice's lat and lon. The helpers keep list positions straight:
 * count leaves out header and footer views, and open adds the header count to a data row index.
 */
package com.dalteto.transport.module.ui.role.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w360dp-h1600dp")
public class ReSignJobsTest extends AppTest {

    @Before
    public void setUp() {
        // 设备定位：登录时 LocationService 记下这个位置，补签时发给服务器
        AppDriver.deviceFix(30.2745, 120.0811);
    }

    /** A refused-volume re-sign with the pump car number; the invoice leaves the list and the server holds it. */
    @Test
    public void reSignWithRefusedVolume() throws Exception {
        // openList waits until at least one data row has loaded, so the count below reads the
        // loaded list, not an empty adapter.
        ReSignListActivity list = openList("dispatch");
        ListView lv = (ListView) list.findViewById(R.id.listView_all_task);
        // Three data rows, with the list's header and footer views left out by count.
        assertEquals(3, count(lv));
        DispatchReSignActivity sign = open(list, lv, 0);
        assertEquals("FH5002", ((android.widget.TextView) sign.findViewById(R.id.txt_1_2)).getText().toString());

        // btn_2 leads to two prompts in turn. type asserts that the latest dialog shows the given
        // title, so the car-number answer must come before the refused-volume one.
        sign.findViewById(R.id.btn_2).performClick();
        type("请输入泵车号", "浙A-B01");
        type("请输入拒签方量", "2");
        AppDriver.waitFor("the answer", () -> AppDriver.dialogText().contains("补签成功"));
        ShadowDialog.getLatestDialog().dismiss();
        // The 600 ms idle lets the success dialog's dismissal run through before the activity is
        // expected to be finishing.
        AppDriver.idleFor(600);
        assertTrue(sign.isFinishing());
        // The result is not passed back here by itself. receiveResult hands the sign screen's
        // result code and intent to the list, and that is what makes it drop to two rows.
        shadowOf(list).receiveResult(sign.getIntent(), shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        AppDriver.idleFor(100);
        assertEquals(2, count(lv));
        assertFalse(AppDriver.visibleTexts(lv).contains("FH5002"));

        // The record is found by comparing invoiceid as a string. Status 2 and the lat and lon
        // from setUp show that the re-sign reached the server with the device fix.
        JsonObject v = invoice("getAllInvoice/1/20/101", "5002");
        assertEquals(2, v.get("status").getAsInt());
        assertEquals(2.0, v.get("refusesquare").getAsDouble(), 1e-6);
        assertEquals("浙A-B01", v.get("pump").getAsString());
        assertEquals(30.2745, v.get("lat").getAsDouble(), 1e-6);
        assertEquals(120.0811, v.get("lon").getAsDouble(), 1e-6);
        // A plain substring check on the unsigned list's JSON text, so the invoice must be absent
        // in exactly that serialised form.
        assertFalse(AppDriver.backendGet("getUnsignInvoice/1/15/hz").toString().contains("\"invoiceid\":5002"));
    }

    /** D1 for the admin, sign type 1; a blank car number sends nothing, a refused too-large volume keeps the row. */
    @Test
    public void adminSignsAndTheServerRefusals() throws Exception {
        ReSignListActivity list = openList("admin");
        ListView lv = (ListView) list.findViewById(R.id.listView_all_task);
        DispatchReSignActivity sign = open(list, lv, 1);

        sign.findViewById(R.id.btn_2).performClick();
        type("请输入泵车号", "浙A-B01");
        // 99 is more than the shipped volume, so the server's refusal dialog appears and the sign
        // screen stays open afterwards.
        type("请输入拒签方量", "99");
        AppDriver.waitFor("the refusal", () -> AppDriver.dialogText().contains("拒签方量超出发货方量"));
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.idleFor(600);
        assertFalse(sign.isFinishing());

        sign.findViewById(R.id.btn_1).performClick();
        // A single space counts as blank. No request is made, so the test only idles and then
        // finds invoice 5006 still at status 0.
        type("请输入泵车号", " ");
        AppDriver.idleFor(600);
        assertEquals(0, invoice("getAllInvoice/1/20/102", "5006").get("status").getAsInt());

        sign.findViewById(R.id.btn_1).performClick();
        type("请输入泵车号", "浙A-B01");
        // btn_1 asks only for the car number. The successful sign therefore stores a refused
        // volume of 0.
        AppDriver.waitFor("the answer", () -> AppDriver.dialogText().contains("补签成功"));
        JsonObject v = invoice("getAllInvoice/1/20/102", "5006");
        assertEquals(2, v.get("status").getAsInt());
        assertEquals(0.0, v.get("refusesquare").getAsDouble(), 1e-6);
    }

    /** D1 opened while the server is down: the empty list's footer asks again, offline and once the server is back. */
    @Test
    public void listRecoversFromFailedLoads() {
        MainActivity main = AppDriver.login("dispatch", "123456");
        // The backend is stopped only after login, so login succeeds but the list's first load
        // fails.
        AppDriver.stopBackend();
        ListView lv = (ListView) open(main).findViewById(R.id.listView_all_task);
        // The footer is the adapter's last item. Its view is taken once and reused for every tap
        // below.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        footer.performClick();
        // A failed load hides the footer. The test waits for that before starting the server
        // again.
        AppDriver.waitFor("the failed load", () -> footer.getVisibility() != View.VISIBLE);
        AppDriver.startBackend();
        AppDriver.offline(true);
        // This tap happens offline, so it must not load anything. The next tap, online with the
        // server back, brings the three rows.
        footer.performClick();
        AppDriver.offline(false);
        footer.performClick();
        AppDriver.waitFor("the unsigned invoices", () -> count(lv) == 3);
    }

    /** The re-sign list from the home's toolbar menu, a second after it opens. */
    private static ReSignListActivity open(MainActivity main) {
        main.findViewById(R.id.img_toolbar_right).performClick();
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_dispatch_resign)
                .performClick();
        ReSignListActivity list = AppDriver.nextActivity(ReSignListActivity.class);
        // The one-second idle lets the new list start its first load before the caller looks at
        // it.
        AppDriver.idleFor(1000);
        return list;
    }

    private static ReSignListActivity openList(String alias) {
        ReSignListActivity list = open(AppDriver.login(alias, "123456"));
        ListView lv = (ListView) list.findViewById(R.id.listView_all_task);
        AppDriver.waitFor("the unsigned invoices", () -> count(lv) > 0);
        return list;
    }

    private static DispatchReSignActivity open(ReSignListActivity list, ListView lv, int row) {
        // Header views come before the data rows in the adapter, so data row 0 sits at the header
        // count.
        int position = row + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
        return AppDriver.nextActivity(DispatchReSignActivity.class);
    }

    private static int count(ListView lv) {
        // Data rows only, for example 5 adapter items less 1 header and 1 footer gives 3.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Types into the showing input dialog with that title and taps its button. */
    private static void type(String title, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The failure message is the dialog's whole text, so a wrong prompt shows what was on
        // screen.
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains(title));
        ((EditText) d.findViewById(R.id.et_content)).setText(text);
        d.findViewById(R.id.btn_ok).performClick();
    }

    private static JsonObject invoice(String path, String id) throws Exception {
        for (JsonElement e : AppDriver.backendGet(path).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("invoiceid").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        // A missing invoice fails the test with the route named, instead of returning null.
        throw new AssertionError(id + " not in " + path);
    }

}
