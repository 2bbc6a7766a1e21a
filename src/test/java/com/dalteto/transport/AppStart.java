package com.dalteto.transport;

import android.app.Activity;

import com.dalteto.transport.backend.BackendServer;
import com.dalteto.transport.module.ui.common.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the backend replacement on its default port and the app from its launcher under Robolectric
 * as host. Run as the README says: mvn test -Dtest=AppStart -Dalias=ACCOUNT -Dpassword=PASSWORD
 * Prints each screen's visible texts and saves its PNG under target/screens/; a refused login ends it with
 * the refusal's text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("port", 8686));
        try {
            walk(System.getProperty("alias", "customer"), System.getProperty("password", "123456"));
        } finally {
            server.stop();
        }
    }

    /** From the launcher to the account's home screen, or to the login's refusal, showing each screen. */
    public static void walk(String alias, String password) throws Exception {
        LoginActivity login = AppDriver.openLogin();
        show("login", login);
        Activity main = AppDriver.tryLogin(login, alias, password);
        if (main == null) {
            System.out.println("=== refused:\n" + AppDriver.dialogText());
            return;
        }
        for (int i = 0; i < 100; i++) { // 让首页的数据到达
            AppDriver.idleFor(30);
            Thread.sleep(30);
        }
        AppDriver.startServices();
        show("home", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        File png = new File("target/screens/" + name + ".png");
        AppDriver.savePng(activity.getWindow().getDecorView(), png);
        System.out.println("=== " + name + ": " + activity.getClass().getSimpleName() + " (" + png + ")");
        System.out.println(AppDriver.visibleTexts(activity.getWindow().getDecorView()));
    }
}
