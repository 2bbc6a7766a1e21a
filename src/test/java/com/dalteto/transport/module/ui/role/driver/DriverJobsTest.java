/*
 * Robolectric tests for the driver role, run against AppDriver's backend. They cover the home
 * summary, the dialer intent and the read-only invoice list. They also cover history paging
 * through failed loads, signing by scanning a site's QR code, the server's refusal and the scan
 * prompt for other roles. Each test logs in with an alias and the shared password, taps real views
 * and reads the shown texts. Some tests also compare records fetched with backendGet. The helpers
 * keep polling harmless: home returns only once the summary has text, and texts gives "" while no
 * dialog is showing, so waitFor conditions can be checked before a dialog exists.
 */
package com.dalteto.transport.module.ui.role.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.module.ui.common.LoginActivity;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.dalteto.transport.module.ui.common.task.ScanActivity;
import com.dalteto.transport.module.ui.common.task.SignActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h1600dp")
public class DriverJobsTest extends AppTest {

    /** DR1: the car number as title, the driver's name, the current task and today's three latest invoices. */
    @Test
    public void homeShowsTheTaskTotalsAndLatestInvoices() {
        MainActivity main = home("driver");
        assertEquals("浙A12345", text(main, R.id.txt_toolbar_center));
        assertEquals("王师傅", text(main, R.id.txt_select_site));
        // All visible texts of the pager are joined into one string. Each expected line is then
        // matched as a substring, and a failure message prints the whole page.
        String page = AppDriver.visibleTexts(main.findViewById(R.id.viewPager));
        for (String s : new String[]{"状态： 运输中", "单号： FH5001", "工地： 西溪花园三期", "部位： 3号楼底板", "标号： C30",
                "方量： 12.0", "泵送： 汽车泵", "签收： 未签收", "累计方量 48.0方", "累计车次 4次", "未签单数 1单", "上班时间"}) {
            assertTrue(s + " in\n" + page, page.contains(s));
        }
        // The three invoice number fields show FH5001, FH5003 and FH5012 in that order.
        assertEquals("FH5001", text(main, R.id.txt_driver_invoice_13));
        assertEquals("FH5003", text(main, R.id.txt_driver_invoice_23));
        assertEquals("FH5012", text(main, R.id.txt_driver_invoice_33));
        // 已签收的单子显示整车方量为签收方量（服务器记的是扣除拒签后的 9.5）
        assertEquals("12.0", text(main, R.id.txt_driver_invoice_37));
        assertEquals("0.0", text(main, R.id.txt_driver_invoice_17));
        AppDriver.assertWhole(main, R.id.txt_driver_invoice_12, R.id.txt_driver_invoice_13, R.id.txt_driver_invoice_22,
                R.id.txt_driver_invoice_23, R.id.txt_driver_invoice_32, R.id.txt_driver_invoice_33);
    }

    /** The phone icon on the pager opens the dialer with the site's dispatch number. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneIconDialsTheDispatcher() {
        MainActivity main = home("driver");
        AppDriver.waitFor("the dial control whole on the 360×640 screen", () -> {
            AppDriver.idleFor(16); // 一帧：让页面完成布局
            // Each poll first idles one frame, then checks whether the control lies wholly inside
            // the screen.
            return AppDriver.onScreen(main.findViewById(R.id.viewPager).findViewById(R.id.txt_data_6_5));
        });
        AppDriver.waitFor("the dispatch number", () -> {
            // The tap is repeated on every poll because the number may load after the first tap.
            // getNextStartedActivity takes each started intent off the queue, so every poll looks
            // at a new one.
            main.findViewById(R.id.viewPager).findViewById(R.id.txt_data_6_5).performClick();
            Intent dial = shadowOf(AppDriver.app()).getNextStartedActivity();
            return dial != null && Intent.ACTION_DIAL.equals(dial.getAction())
                    && "tel:0571-88001234".equals(dial.getDataString());
        });
    }

    /** DR2: the map button lists the loaded invoices; a row tells the driver to contact dispatch. */
    @Test
    public void mapButtonListsTheInvoicesReadOnly() {
        MainActivity main = home("driver");
        main.findViewById(R.id.img_open_map).performClick();
        DriverInvoiceActivity invoices = AppDriver.nextActivity(DriverInvoiceActivity.class);
        AppDriver.idleFor(100);
        ListView list = invoices.findViewById(R.id.list);
        // Exactly four items, which come from the driver's loaded invoices.
        assertEquals(4, list.getAdapter().getCount());
        String all = AppDriver.visibleTexts(list);
        assertTrue(all, all.contains("FH5001") && all.contains("FH5008"));
        // Tapping a row opens no screen. It only shows the dialog telling the driver to contact
        // dispatch.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("请联系调度处理！"));
    }

    /** DR3: the history lists the driver's invoices with their sign states; an unsigned row opens its detail. */
    @Test
    public void historyShowsSignStatesAndUnsignedRowOpensDetail() {
        MainActivity main = home("driver2");
        main.findViewById(R.id.tab_history).performClick();
        DriverHistoryActivity history = AppDriver.nextActivity(DriverHistoryActivity.class);
        AppDriver.idleFor(500);
        ListView list = history.findViewById(R.id.content_listView);
        // The adapter can still be null before the first load, so the check guards against that.
        AppDriver.waitFor("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        AppDriver.idleFor(100);
        String all = AppDriver.visibleTexts(list);
        assertTrue(all, all.contains("待签收") && all.contains("已签收") && all.contains("补签") && all.contains("FH5002"));
        // 最新的 FH5002 未签收
        list.getChildAt(0).findViewById(R.id.layout_right).performClick();
        // Only the unsigned first row opens SignActivity. The second row's tap target is disabled
        // instead.
        Intent detail = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), detail.getComponent().getClassName());
        // 已签收、补签的行点不了
        assertTrue(!list.getChildAt(1).findViewById(R.id.layout_right).isEnabled());
    }

    /** DR3: the history comes 15 at a time; the list's footer loads the next page, also after failed tries (offline, server down). */
    @Test
    public void historyLoadsTheNextPage() {
        LoginActivity login = AppDriver.openLogin();
        login.findViewById(R.id.spinner_company).performClick();
        // The company at popup position 1 is selected before driver3 logs in with it.
        shadowOf(AppDriver.app()).getLatestListPopupWindow().performItemClick(1);
        MainActivity main = AppDriver.login(login, "driver3", "123456");
        main.findViewById(R.id.tab_history).performClick();
        DriverHistoryActivity history = AppDriver.nextActivity(DriverHistoryActivity.class);
        AppDriver.idleFor(500);
        ListView list = history.findViewById(R.id.content_listView);
        // The wrapped adapter counts data rows only, so 15 means a full first page without the
        // footer.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AppDriver.waitFor("the first page", () -> rows.getCount() == 15);
        AppDriver.idleFor(100);
        // Position 15 comes right after the fifteen rows, which makes it the footer.
        View footer = list.getAdapter().getView(15, null, list);
        AppDriver.offline(true);
        // The first tap is made offline. The second runs online against a stopped server and
        // fails, which hides the footer. The third runs after the restart and adds one row.
        footer.performClick();
        AppDriver.offline(false);
        AppDriver.stopBackend();
        footer.performClick();
        AppDriver.waitFor("the failed load", () -> footer.getVisibility() != View.VISIBLE);
        AppDriver.startBackend();
        footer.performClick();
        AppDriver.waitFor("the second page", () -> rows.getCount() == 16);
        // The second page holds a single invoice, FH5116 at index 15.
        assertEquals("FH5116", ((Invoice) rows.getItem(15)).getInvoicenum());
    }

    /** DR4: the site's QR code opens the driver's in-transit invoice; a partial refusal signs it with the device's fix. */
    @Test
    public void scanningTheSiteSignsTheInvoiceWithTheDeviceLocation() {
        LoginActivity login = AppDriver.openLogin();
        // The fix is set on the login screen, and the test waits until Setting reports it before
        // logging in, so the signing below can send these coordinates.
        AppDriver.deviceFix(30.2745, 120.0811);
        AppDriver.waitFor("the device location", () -> Setting.getLat() == 30.2745);
        MainActivity main = AppDriver.login(login, "driver", "123456");
        main.findViewById(R.id.layout_scan).performClick();
        ScanActivity scan = AppDriver.nextActivity(ScanActivity.class);
        AppDriver.showQrCode(scan.findViewById(R.id.zxingview), "西溪花园三期");
        // peekNextStartedActivity leaves the intent queued, so nextActivity can still pick up the
        // result screen afterwards.
        AppDriver.waitFor("the scan", () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        assertTrue(scan.isFinishing());
        DriverScanResultActivity sign = AppDriver.nextActivity(DriverScanResultActivity.class);
        AppDriver.idleFor(500);
        AppDriver.waitFor("the invoice", () -> "FH5001".equals(text(sign, R.id.txt_1_2)));
        assertEquals("浙A12345", text(sign, R.id.txt_7_1));

        sign.findViewById(R.id.btn_2).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask).contains("请输入拒签方量"));
        ((EditText) ask.findViewById(R.id.et_content)).setText("2.5");
        ask.findViewById(R.id.btn_ok).performClick();
        AppDriver.waitFor("the answer", () -> texts(ShadowDialog.getLatestDialog()).contains("签收成功"));
        // Lat and lon are compared to 1e-9, so they must match the device fix exactly up to
        // rounding.
        JsonObject signed = invoice("getAllInvoice/1/15/0/6", 5001);
        assertEquals(1, signed.get("status").getAsInt());
        assertEquals(2.5, signed.get("refusesquare").getAsDouble(), 1e-6);
        assertEquals(30.2745, signed.get("lat").getAsDouble(), 1e-9);
        assertEquals(120.0811, signed.get("lon").getAsDouble(), 1e-9);
        Dialog tip = ShadowDialog.getLatestDialog();
        // Tapping the tip dialog's button, then idling 600 ms, is what finishes the sign screen.
        tip.findViewById(R.id.btn_dialog).performClick();
        AppDriver.idleFor(600);
        assertTrue(sign.isFinishing());
    }

    /** DR4: scanning a site where the driver has nothing in transit says so and closes the screen. */
    @Test
    public void scanningAnotherSiteShowsTheServersRefusal() {
        MainActivity main = AppDriver.login("driver", "123456");
        main.findViewById(R.id.layout_scan).performClick();
        ScanActivity scan = AppDriver.nextActivity(ScanActivity.class);
        AppDriver.showQrCode(scan.findViewById(R.id.zxingview), "滨江科技园");
        AppDriver.waitFor("the scan", () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        DriverScanResultActivity sign = AppDriver.nextActivity(DriverScanResultActivity.class);
        AppDriver.idleFor(500);
        AppDriver.waitFor("the answer", () -> texts(ShadowDialog.getLatestDialog()).contains("没有该工地的在途发货单"));
        // With no invoice loaded, btn_1 only shows a toast about the missing invoice id.
        sign.findViewById(R.id.btn_1).performClick();
        assertEquals("没有找到发货单ID", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        AppDriver.idleFor(500);
        assertTrue(sign.isFinishing());
    }

    /** Other roles: a scan says the function is not enabled and the scanner stays open for the next code. */
    @Test
    public void otherRolesCannotScan() {
        MainActivity main = AppDriver.login("customer", "123456");
        main.findViewById(R.id.img_toolbar_right).performClick();
        // Other roles reach the scanner through the toolbar popup, not the layout_scan on the home
        // page.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_scan).performClick();
        ScanActivity scan = AppDriver.nextActivity(ScanActivity.class);
        AppDriver.showQrCode(scan.findViewById(R.id.zxingview), "西溪花园三期");
        AppDriver.waitFor("the scan", () -> "您尚未开通扫码功能！".equals(ShadowToast.getTextOfLatestToast()));
        // The scanner stays open and no next activity is queued, so it can take another code.
        assertTrue(!scan.isFinishing() && shadowOf(AppDriver.app()).peekNextStartedActivity() == null);
    }

    // ---- helpers ----

    /** The invoice of that id in a list the backend replacement serves. */
    private static JsonObject invoice(String route, int id) {
        for (JsonElement e : AppDriver.backendGet(route).getAsJsonArray("data")) {
            // Ids are compared as ints here, where ReSignJobsTest compares them as strings.
            if (e.getAsJsonObject().get("invoiceid").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no invoice " + id);
    }

    private static MainActivity home(String alias) {
        MainActivity main = AppDriver.login(alias, "123456");
        AppDriver.waitFor("the driver summary", () -> text(main, R.id.txt_driver_invoice_13).length() > 0);
        AppDriver.idleFor(100);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(Dialog dialog) {
        // A null or dismissed dialog gives "", so a polling condition simply stays false until the
        // dialog shows.
        return dialog == null || !dialog.isShowing() ? "" : AppDriver.visibleTexts(dialog.getWindow().getDecorView());
    }
}
