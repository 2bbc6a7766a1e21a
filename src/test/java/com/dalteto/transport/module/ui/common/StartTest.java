/*
 * Checks the app's start: openLogin then a login reaches MainActivity with the fragment for the
 * user's type and finishes the login screen, and AppStart.walk with a wrong password prints the
 * login screen and the refusal to System.out and saves a screenshot.
 */
package com.dalteto.transport.module.ui.common;

import static org.junit.Assert.assertTrue;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppStart;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.module.ui.role.customer.CustomerFragment;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

public class StartTest extends AppTest {

    @Test
    public void splashThenLoginThenTheHomeOfTheUsersType() {
        LoginActivity login = AppDriver.openLogin();
        MainActivity main = AppDriver.login(login, "customer", "123456");
        assertTrue(login.isFinishing());
        // A customer's home holds CustomerFragment in the fragment_change container.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_change) instanceof CustomerFragment);
    }

    /** The start with a wrong password shows the login screen and the refusal, then ends. */
    @Test
    public void theStartEndsWithTheRefusalOfAWrongPassword() throws Exception {
        File png = new File("target/screens/login.png");
        // The old screenshot is deleted first, so exists() proves this run wrote it.
        png.delete();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured in UTF-8 to match the decoding below; finally restores System.out
        // even if walk throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            AppStart.walk("quality", "654321");
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        // The printed text is the assertion message, so a failure shows everything walk printed.
        assertTrue(text, text.contains("=== login: LoginActivity") && text.contains("登录失败！\n用户名、密码或站点错误"));
        assertTrue(png.exists());
    }
}
