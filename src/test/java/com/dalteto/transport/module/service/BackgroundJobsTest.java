/*
 * Drives the app's background work under Robolectric through AppDriver: the scheduled licence
 * check, the ReLoginEvent return to login, LocationService's fix updates and the shutdown of
 * destroyed services' threads. Services run their loops on named HandlerThreads, which the tests
 * find by name. The tests read next scheduled times from the Looper shadows and check that the
 * threads have ended. Threads from earlier tests may still be alive, so newestLooper picks the
 * latest one by thread id.
 */
package com.dalteto.transport.module.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.event.ReLoginEvent;
import com.dalteto.transport.module.ui.common.LoginActivity;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.dalteto.transport.module.ui.common.SettingActivity;
import com.dalteto.transport.module.ui.common.SplashActivity;
import com.dalteto.transport.utils.ActivityManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class BackgroundJobsTest extends AppTest {

    /** The licence check runs 10 s after the start, then every Setting.getOut() s; its refusal keeps the user in. */
    @Test
    public void licenceCheckRunsOnItsScheduleAndTheRefusalChangesNothing() {
        // The splash screen is started and idled for 1.5 s before the services start. start is
        // taken right after, so the first check is due at start + 10000.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppDriver.idleFor(1500);
        AppDriver.startServices();
        long start = SystemClock.uptimeMillis();
        Looper checks = newestLooper("handler1");
        // getNextScheduledTaskTime counts uptime milliseconds, so it compares directly with start.
        // For example, start 2000 gives 12000.
        assertEquals(start + 10000, nextCheck(checks));
        for (int i = 1; i <= 2; i++) {
            // The first round idles 10 s and later rounds idle 30 s. After check i the next check
            // is due at start + 10000 + i*30000, so 40000 and then 70000 past start.
            AppDriver.idleFor(i == 1 ? 10000 : 30000);
            long due = start + 10000 + i * 30000L;
            AppDriver.waitFor("check " + i, () -> nextCheck(checks) == due);
        }
        AppDriver.idleFor(100);
        // The 30 s interval is left as it was after the refused checks.
        assertEquals(30, Setting.getOut());
        LoginActivity login = AppDriver.nextActivity(LoginActivity.class);
        assertFalse(login.isFinishing());
        // The checks started nothing beyond the login screen taken just above.
        assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    /** A ReLoginEvent posted from any thread closes every screen and opens login once. */
    @Test
    public void reLoginEventFromAnyThreadReturnsToLogin() throws InterruptedException {
        ActivityManager.getInstance().clear(); // screens other test classes left behind
        MainActivity main = AppDriver.login("customer", "123456");
        main.findViewById(R.id.tab_setting).performClick();
        SettingActivity setting = AppDriver.nextActivity(SettingActivity.class);
        // join makes the post from another thread finish before idle runs whatever it queued.
        Thread poster = new Thread(() -> EventBus.getDefault().post(new ReLoginEvent()));
        poster.start();
        poster.join();
        AppDriver.idle();
        // Both screens must be finishing, and exactly one LoginActivity start must be queued:
        // nextActivity takes it and none follows.
        assertTrue(main.isFinishing() && setting.isFinishing());
        AppDriver.nextActivity(LoginActivity.class);
        assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    /** LocationService keeps the device's fix in Setting and takes the new one on its next round. */
    @Test
    public void locationServiceStoresTheDeviceFix() {
        AppDriver.openLogin();
        // The first fix reaches Setting without any wake.
        AppDriver.deviceFix(30.2745, 120.0811);
        AppDriver.waitFor("the first fix", () -> Setting.getLat() == 30.2745 && Setting.getLon() == 120.0811);
        AppDriver.deviceFix(30.3001, 120.1502);
        // Idling alone does not take the second fix, so latitude stays at the first one.
        AppDriver.idle();
        assertEquals(30.2745, Setting.getLat(), 0);
        // After wake on that thread, Setting must switch to the second fix.
        AppDriver.wake("updateLocationRunnable");
        AppDriver.waitFor("the next fix", () -> Setting.getLat() == 30.3001 && Setting.getLon() == 120.1502);
    }

    /** A destroyed service leaves none of its threads alive. */
    @Test
    public void destroyedServicesLeaveNoThreadBehind() {
        // The newest thread of each name is taken right after create, which picks this test's own
        // threads. GpsUpdateService has two of them.
        ServiceController<LocationService> location = Robolectric.buildService(LocationService.class).create();
        Thread locationLoop = newestLooper("updateLocationRunnable").getThread();
        ServiceController<StatisticService> statistic = Robolectric.buildService(StatisticService.class).create();
        Thread statisticLoop = newestLooper("statisticRunnable").getThread();
        ServiceController<GpsUpdateService> gps = Robolectric.buildService(GpsUpdateService.class).create();
        Thread siteLoop = newestLooper("updateSiteRunnable").getThread();
        Thread gpsLoop = newestLooper("updateGpsRunnable").getThread();
        location.destroy();
        statistic.destroy();
        gps.destroy();
        // Each poll wakes all four loops before checking whether they are alive. The wait ends
        // only once none of them is alive.
        AppDriver.waitFor("the threads to end", () -> {
            for (String loop : new String[]{"statisticRunnable", "updateGpsRunnable", "updateSiteRunnable", "updateLocationRunnable"}) {
                AppDriver.wake(loop);
            }
            return !locationLoop.isAlive() && !statisticLoop.isAlive() && !siteLoop.isAlive() && !gpsLoop.isAlive();
        });
    }

    /** The looper of the newest live thread of that name (services of earlier tests may still run theirs). */
    private static Looper newestLooper(String name) {
        // Picks the highest id among live HandlerThreads with that name. Thread ids grow as
        // threads are created, so this is the latest one.
        HandlerThread newest = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.getName().equals(name) && (newest == null || t.getId() > newest.getId())) {
                newest = (HandlerThread) t;
            }
        }
        return newest.getLooper();
    }

    private static long nextCheck(Looper looper) {
        // The time of the earliest task queued on the looper, converted from a Duration to
        // milliseconds.
        return shadowOf(looper).getNextScheduledTaskTime().toMillis();
    }
}
