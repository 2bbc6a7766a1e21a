/*
 * Exercises the message centre end to end through AppDriver: the backend's push route adds news, a
 * role logs in, the home's message tab opens PushActivity, and the assertions read badges, list
 * rows and backend totals. openMessages taps the tab and waits until the adapter holds exactly the
 * expected number of rows. row idles before reading a holder, because
 * findViewHolderForAdapterPosition only finds laid-out rows. badge returns null while the tab
 * shows no badge, so waitFor can poll for a specific count. The expected counts and texts follow
 * from the backend's starting data plus what each test pushes.
 */
package com.dalteto.transport.module.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalteto.transport.AppDriver;
import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.lib.badgeview.BGABadgeImageView;
import com.dalteto.transport.lib.badgeview.BGABadgeTextView;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

public class MessageJobsTest extends AppTest {

    @Test
    public void messageCentreListsTheSitesNewsInPagesWithTheUnreadCount() throws Exception {
        // The customer already has two messages (readingAMessageShowsItAndMarksItRead opens with 2
        // rows), so these 21 pushes make the 23 the badges wait for, which is more than the 20
        // rows of the first page.
        for (int i = 1; i <= 21; i++) {
            push("101", "第" + i + "条通知");
        }
        MainActivity main = AppDriver.login("customer", "123456");
        // While the badge is hidden, badge returns null and "23".equals(null) is false, so the
        // wait keeps polling instead of failing.
        AppDriver.waitFor("the home badges", () -> "23".equals(badge(main)));
        assertEquals("23", ((BGABadgeImageView) main.findViewById(R.id.img_toolbar_right)).getBadgeText());

        // Only 20 of the 23 messages come in the first page; the newest is first, so row 0 holds
        // the last of the 21 pushes.
        PushActivity push = openMessages(main, 20);
        assertEquals("23", ((BGABadgeImageView) push.findViewById(R.id.img_toolbar_right)).getBadgeText());
        assertEquals("第21条通知", row(push, 0, R.id.txt_push_detail));
        assertEquals("西溪花园三期", row(push, 0, R.id.txt_push_site));
        RecyclerView list = push.findViewById(R.id.recyclerView);
        // The first scroll to the end runs offline so the next-page load fails; back online,
        // scrolling up and down again must start the load again, and only then do all 23 rows
        // arrive.
        AppDriver.idleFor(100);
        AppDriver.offline(true);
        list.scrollBy(0, 100000);
        AppDriver.idle();
        AppDriver.offline(false);
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        AppDriver.waitFor("the second page", () -> list.getAdapter().getItemCount() == 23);
        // Scrolling to position 22, the oldest row and one of the customer's two earlier messages,
        // lets its holder exist before row reads it.
        list.scrollToPosition(22);
        AppDriver.idle();
        assertEquals("任务单RW1001已审核通过", row(push, 22, R.id.txt_push_detail));
        assertEquals("审核信息", row(push, 22, R.id.txt_push_type));
    }

    @Test
    public void eachRoleReadsItsOwnNews() {
        // Each pair is a login alias and the text of that role's newest message; the alias also
        // serves as the assertion message, so a failure names the role.
        String[][] roles = {{"pump", "RW1001泵送任务已分配"}, {"auditor", "FH5013调整待审核"},
                {"manager12", "城北地铁站新增任务单RW1009"}};
        for (String[] role : roles) {
            PushActivity push = openMessages(AppDriver.login(role[0], "123456"), 1);
            assertEquals(role[0], role[1], row(push, 0, R.id.txt_push_detail));
            AppDriver.endFinished(true);
        }
    }

    @Test
    public void markingAllReadEmptiesTheListAndClearsTheBadge() {
        PushActivity push = openMessages(AppDriver.login("manager", "123456"), 1);
        // Marking all read must reload the list to zero rows, show a OneButtonDialog and hide the
        // toolbar badge.
        push.findViewById(R.id.btn_complete).performClick();
        RecyclerView list = push.findViewById(R.id.recyclerView);
        AppDriver.waitFor("the reload", () -> list.getAdapter().getItemCount() == 0);
        // Other dialogs may be in the shown list, so it is filtered by type; get() throws if no
        // OneButtonDialog was shown, which fails the test.
        Dialog done = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof OneButtonDialog).findFirst().get();
        assertTrue(done.isShowing());
        assertTrue(AppDriver.visibleTexts(done.getWindow().getDecorView()).contains("全部标记为已读！！"));
        assertFalse(((BGABadgeImageView) push.findViewById(R.id.img_toolbar_right)).isShowBadge());
        // A total of 0 from the backend shows the read marks reached the server, not only the
        // screen.
        assertEquals(0, AppDriver.backendGet("getManageNews/1/20/2").get("total").getAsInt());
    }

    @Test
    public void readingAMessageShowsItAndMarksItRead() {
        // The customer starts with two messages; position 1 is the older one, the review message
        // that the detail screen must show.
        PushActivity push = openMessages(AppDriver.login("customer", "123456"), 2);
        AppDriver.idleFor(100);
        ((RecyclerView) push.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        PushDetailActivity detail = AppDriver.nextActivity(PushDetailActivity.class);
        assertEquals("审核信息", ((TextView) detail.findViewById(R.id.txt_push_tag)).getText().toString());
        assertEquals("任务单RW1001已审核通过", ((TextView) detail.findViewById(R.id.txt_push_detail)).getText().toString());
        // The read mark is sent in the background, so the site's total is polled until it falls
        // from 2 to 1; the message left is the other one.
        AppDriver.waitFor("the read mark", () -> AppDriver.backendGet("getNews/1/20/101").get("total").getAsInt() == 1);
        assertEquals("明日气温骤降，请注意养护", AppDriver.backendGet("getNews/1/20/101").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aPushRefreshesTheBadgesAndOpeningItShowsTheMessages() throws Exception {
        MainActivity main = AppDriver.login("driver", "123456");
        // The driver starts with one message, so the badge must read "1" before the push.
        AppDriver.waitFor("the home badge", () -> "1".equals(badge(main)));
        push("6", "请前往滨江科技园送货");
        // A received-notification broadcast reaches the app as the push service would send it; the
        // badge must then rise to the backend's new count of 2.
        AppDriver.app().sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        AppDriver.waitFor("the refreshed badge", () -> "2".equals(badge(main)));
        assertEquals("2", ((BGABadgeImageView) main.findViewById(R.id.img_toolbar_right)).getBadgeText());

        // The opened-notification broadcast must start PushActivity by itself, without a tap on
        // the message tab.
        AppDriver.app().sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED));
        AppDriver.idle();
        PushActivity push = AppDriver.nextActivity(PushActivity.class);
        RecyclerView list = push.findViewById(R.id.recyclerView);
        // The list holds the driver's earlier message and the new push, newest first.
        AppDriver.waitFor("the messages", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("请前往滨江科技园送货", row(push, 0, R.id.txt_push_detail));
    }

    /** The backend sends a message to a site or user. */
    private static void push(String to, String content) throws Exception {
        // URL-encoding the content in UTF-8 keeps the Chinese text intact in the query string.
        AppDriver.backendGet("pushNews?to=" + to + "&type=2&content=" + URLEncoder.encode(content, "UTF-8"));
    }

    /** A JPush broadcast as the push service delivers it to the app. */
    private static Intent jpush(String action) {
        Intent intent = new Intent(action);
        // The app's package as category and as the intent's package limits delivery to this app's
        // receivers; the id and title extras are what a delivered notification carries.
        intent.addCategory(AppDriver.app().getPackageName());
        intent.setPackage(AppDriver.app().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        intent.putExtra(JPushInterface.EXTRA_TITLE, "砼运");
        return intent;
    }

    private static String badge(Activity main) {
        BGABadgeTextView tab = main.findViewById(R.id.tab_message);
        // Returns null rather than stale text when the badge is hidden.
        return tab.isShowBadge() ? tab.getBadgeText() : null;
    }

    /** Taps the home's message tab and waits for the first page of the list. */
    private static PushActivity openMessages(MainActivity main, int rows) {
        main.findViewById(R.id.tab_message).performClick();
        PushActivity push = AppDriver.nextActivity(PushActivity.class);
        RecyclerView list = push.findViewById(R.id.recyclerView);
        // The count must match exactly; more or fewer rows end in waitFor's timeout.
        AppDriver.waitFor("the messages", () -> list.getAdapter().getItemCount() == rows);
        return push;
    }

    private static String row(PushActivity push, int position, int id) {
        RecyclerView list = push.findViewById(R.id.recyclerView);
        // After idling the list is laid out; for a position that is not laid out,
        // findViewHolderForAdapterPosition returns null and the next call throws.
        AppDriver.idleFor(100);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
