/*
 * Walks the login screen against the backend that AppTest starts: each role's account reaching its
 * home fragment, picking a site from the server's list, the saved-accounts dropdown, refusal
 * messages and both outcomes of the update prompt. Tests open screens, log in, wait for conditions
 * and click texts through AppDriver. They read dialogs, popups, toasts and started intents from
 * Robolectric shadows. endFinished(true) is called between logins before the next screen opens.
 * publish and updatePrompt set up and await the update flow.
 */
package com.dalteto.transport.module.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.db.User;
import com.dalteto.transport.lib.niceSpinner.NiceSpinner;
import com.dalteto.transport.module.ui.role.admin.AdminFragment;
import com.dalteto.transport.module.ui.role.customer.CustomerFragment;
import com.dalteto.transport.module.ui.role.dispatch.DispatchFragment;
import com.dalteto.transport.module.ui.role.driver.DriverFragment;
import com.dalteto.transport.module.ui.role.leader.LeaderFragment;
import com.dalteto.transport.module.ui.role.manager.ManagerFragment;
import com.dalteto.transport.module.ui.role.pump.PumpFragment;
import com.dalteto.transport.module.ui.role.quality.QualityFragment;
import com.dalteto.transport.module.ui.role.quality.QualityManagerFragment;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.flyco.dialog.widget.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

public class LoginJobsTest extends AppTest {

    @Test
    public void everyOtherRoleReachesItsHome() {
        // Pairs each account alias with the fragment class its home must show. manager12 is also
        // expected on ManagerFragment.
        Object[][] roles = {{"manager", ManagerFragment.class}, {"admin", AdminFragment.class},
                {"leader", LeaderFragment.class}, {"dispatch", DispatchFragment.class}, {"driver", DriverFragment.class},
                {"pump", PumpFragment.class}, {"quality", QualityFragment.class},
                {"auditor", QualityManagerFragment.class}, {"manager12", ManagerFragment.class}};
        for (Object[] role : roles) {
            MainActivity main = AppDriver.login((String) role[0], "123456");
            // The alias labels a failure, so a wrong fragment names its role.
            assertEquals(role[0].toString(), role[1], main.getFragmentManager().findFragmentById(R.id.fragment_change).getClass());
            AppDriver.endFinished(true);
        }
    }

    @Test
    public void siteSpinnerIsFilledFromTheServerAndTheChoiceIsKept() {
        LoginActivity login = AppDriver.openLogin();
        NiceSpinner spinner = login.findViewById(R.id.spinner_company);
        // The spinner starts on hz. Choosing item 1 of its popup switches it to sx and stores sx
        // as the domain.
        assertEquals("hz", spinner.getText().toString());
        spinner.performClick();
        shadowOf(AppDriver.app()).getLatestListPopupWindow().performItemClick(1);
        assertEquals("sx", spinner.getText().toString());
        assertEquals("sx", Setting.getDomain());
        AppDriver.endFinished(true);

        LoginActivity again = AppDriver.openLogin();
        NiceSpinner kept = again.findViewById(R.id.spinner_company);
        // The reopened login must show sx again once the site list has arrived. A customer2 login
        // then lands on that site.
        AppDriver.waitFor("the site list", () -> kept.getText().toString().equals("sx"));
        MainActivity main = AppDriver.login(again, "customer2", "123456");
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_change) instanceof CustomerFragment);
        assertEquals("柯桥商业中心", Setting.getSite());
    }

    @Test
    public void savedAccountsFillPickAndDelete() {
        AppDriver.login("customer", "123456");
        AppDriver.endFinished(true);
        AppDriver.login("driver", "123456");
        AppDriver.endFinished(true);

        LoginActivity login = AppDriver.openLogin();
        EditText account = login.findViewById(R.id.et_key_account);
        EditText password = login.findViewById(R.id.et_key_password);
        // The latest login, driver, is filled in.
        assertEquals("driver", account.getText().toString());
        assertEquals("", password.getText().toString()); // the password is not kept, so it is typed again

        login.findViewById(R.id.img_select_history).performClick();
        ListView list = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        // The list is newest first, one alias per line.
        assertEquals("driver\ncustomer\n", aliases(list.getAdapter()));
        // A typed password is cleared when another account is picked.
        password.setText("123456");
        list.performItemClick(null, 1, 0);
        assertEquals("customer", account.getText().toString());
        assertEquals("", password.getText().toString());

        login.findViewById(R.id.img_select_history).performClick();
        // Deleting row 0, driver, closes the popup. The reopened login then lists only customer.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_del).performClick();
        assertFalse(shadowOf(AppDriver.app()).getLatestPopupWindow().isShowing());
        AppDriver.endFinished(true);

        LoginActivity again = AppDriver.openLogin();
        again.findViewById(R.id.img_select_history).performClick();
        ListView left = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        assertEquals("customer\n", aliases(left.getAdapter()));
    }

    @Test
    public void refusedLoginsSayWhy() {
        LoginActivity login = AppDriver.openLogin();
        EditText account = login.findViewById(R.id.et_key_account);
        EditText password = login.findViewById(R.id.et_key_password);
        // An empty account with a password set gives the empty-username toast.
        password.setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        account.setText("customer");
        // A single space counts as an empty password.
        password.setText(" ");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // Wrong password: dialogTexts taps login and waits for the failure dialog. 返回重试 closes
        // that dialog before the next try.
        password.setText("654321");
        assertTrue(dialogTexts(login).contains("登录失败！\n用户名、密码或站点错误"));
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "返回重试");

        // A disabled account is refused with a dialog, starts no screen and leaves login open.
        account.setText("disabled");
        password.setText("123456");
        assertTrue(dialogTexts(login).contains("该用户已禁用"));
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aNewerVersionDownloadsAndOpensTheInstaller() throws Exception {
        // With version 3 published, opening login finds it and shows a prompt naming 3.0 and the
        // description.
        String apk = publish(3);
        LoginActivity login = AppDriver.openLogin();
        Dialog prompt = updatePrompt();
        assertTrue(AppDriver.visibleTexts(prompt.getWindow().getDecorView()).contains("新版本：3.0\n更新内容：\n修复若干问题"));
        AppDriver.clickText(prompt.getWindow().getDecorView(), "立即更新");
        // Tapping update brings up a progress dialog, held here so it can be checked after the
        // download.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The install intent is the sign that the download has finished.
        AppDriver.waitFor("the installer", () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);

        Intent install = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over by content URI as sk_3.apk and saved in the external files
        // dir SK, holding exactly the published text.
        assertEquals("content://com.dalteto.transport.SKFileProvider/sk/sk_3.apk", install.getData().toString());
        File file = new File(login.getExternalFilesDir("SK"), "sk_3.apk");
        assertEquals(apk, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // Starting the installer is followed by the app killing its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void decliningTheUpdateExits() throws Exception {
        publish(2);
        LoginActivity login = AppDriver.openLogin();
        Dialog prompt = updatePrompt();
        // exitStatusOf captures the status of the exit the click makes. Declining exits with 0 and
        // finishes login.
        Integer status = AppDriver.exitStatusOf(() -> AppDriver.clickText(prompt.getWindow().getDecorView(), "取消并退出"));
        assertEquals(Integer.valueOf(0), status);
        assertTrue(login.isFinishing());
    }

    /** Publishes a newer app version on the backend; returns the package's content. */
    private static String publish(int version) throws Exception {
        // 2000 numbered lines, each tagged with the version, so the saved file can be compared
        // with the returned text.
        StringBuilder apk = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            apk.append("sk apk ").append(version).append(' ').append(i).append('\n');
        }
        // The description and the package text go in the query of a GET to publishApk, so they are
        // URL-encoded.
        AppDriver.backendGet("publishApk?version=" + version + "&version_name=" + version + ".0&description="
                + URLEncoder.encode("修复若干问题", "UTF-8") + "&file=" + URLEncoder.encode(apk.toString(), "UTF-8"));
        return apk.toString();
    }

    private static Dialog updatePrompt() {
        // The update prompt is the first MaterialDialog to appear.
        AppDriver.waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps login and returns the texts of the dialog that answers. */
    private static String dialogTexts(Activity login) {
        login.findViewById(R.id.btn_login).performClick();
        // Requiring isShowing skips a OneButtonDialog already dismissed by an earlier try.
        AppDriver.waitFor("the login answer", () -> ShadowDialog.getLatestDialog() instanceof OneButtonDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * The adapter's items must be User objects. Each alias is followed by a newline.
     */
    private static String aliases(ListAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(((User) adapter.getItem(i)).getAlias()).append('\n');
        }
        return out.toString();
    }
}
