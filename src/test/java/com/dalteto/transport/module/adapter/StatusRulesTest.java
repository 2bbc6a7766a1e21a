/*
 * Renders rows of the list adapters and the custom views off-screen, and compares what they draw
 * with fixed strings. The strings cover each status badge, shown as its drawn word plus the colour
 * of its centre pixel, and status text colours. They also cover texts left on recycled rows, tab
 * badge counts and chart arcs. Rows come from getView with a fresh ListView parent, inside a bare
 * Activity. A Recorder canvas keeps drawText strings instead of painting them and labels each
 * drawArc sweep. Colours are turned back into resource names through name, so expected strings
 * read as words such as blue or grey.
 */
package com.dalteto.transport.module.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.ExamineInvoice;
import com.dalteto.transport.http.bean.HistoryAdjustment;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.QualitySite;
import com.dalteto.transport.http.bean.Record;
import com.dalteto.transport.http.bean.RelationInvoice;
import com.dalteto.transport.http.bean.SiteTodayTask;
import com.dalteto.transport.http.bean.Task;
import com.dalteto.transport.module.view.ArcLineChartView;
import com.dalteto.transport.module.view.TopTabView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The status rules the given adapters and views hold: the word and colour of each status, a badge count, a percentage. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusRulesTest extends AppTest {

    /**
     * Context for every adapter and view, and for resolving colours in name. It is rebuilt before
     * each test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Tasks of statuses 0, 1 and -1 on the customer's, the manager's, the cast and the quality task lists. */
    @Test
    public void taskBadges() {
        // Each status gets the same JSON, so only status differs between rows. Gson parses the
        // unquoted keys and single-quoted values.
        List<Task> tasks = new ArrayList<>();
        List<QualitySite> sites = new ArrayList<>();
        for (int status : new int[]{0, 1, -1}) {
            String json = "{status:" + status + ",ordernum:'RW1',ordertime:'1700000000',createtime:'1700000000'}";
            tasks.add(new Gson().fromJson(json, Task.class));
            sites.add(new Gson().fromJson(json, QualitySite.class));
        }
        // QualityTaskAdapter takes QualitySite items, so it is filled on its own and appended to
        // the three Task adapters.
        QualityTaskAdapter quality = new QualityTaskAdapter(activity);
        quality.setData(sites);
        List<BaseAdapter> adapters = taskAdapters(tasks);
        adapters.add(quality);
        for (BaseAdapter adapter : adapters) {
            // Statuses 0, 1 and -1 must give, in row order, the words 审核中, 已通过 and 作废 on blue,
            // green and grey. Passing 0 as the text id skips the text colour, and the adapter's
            // name labels a failure.
            assertEquals(adapter.getClass().getSimpleName(), "[审核中 blue, 已通过 green, 作废 grey]",
                    badges(adapter, R.id.img_task_status, 0).toString());
        }
    }

    /** A recycled row rebound to a task of another status (2) or a record without a badge drops the old badge. */
    @Test
    public void recycledRowsShowTheirOwnBadge() {
        // list fills %d, giving a status-0 task in row 0 and a status-2 task in row 1.
        String task = "{status:%d,ordernum:'RW1',ordertime:'1700000000',createtime:'1700000000'}";
        for (BaseAdapter adapter : taskAdapters(list(Task.class, task, 0, 2))) {
            // Row 1 must show its own status-2 badge, 退回 on yellow, not row 0's badge.
            assertEquals(adapter.getClass().getSimpleName(), "退回 yellow", rebound(adapter, R.id.img_task_status));
        }
        SiteTaskAdapter site = new SiteTaskAdapter(activity);
        // A status-2 SiteTodayTask has no badge, so the rebound row must have its drawable
        // cleared.
        site.setData(list(SiteTodayTask.class, "{status:%d,ordernum:'RW1',ordertime:1700000000}", 0, 2));
        assertEquals("none", rebound(site, R.id.img_task_status));
        ProcessAdapter process = new ProcessAdapter(activity);
        // Row 0 has status 1 and row 1 has status 0. For these adapters the status-0 row carries
        // no badge, so the rebound row must show none.
        process.setData(list(Record.class, "{status:%d,ordernum:'RW1'}", 1, 0));
        RecordAdapter record = new RecordAdapter(activity);
        record.setData(list(Record.class, "{status:%d,ordernum:'RW1'}", 1, 0));
        for (BaseAdapter adapter : new BaseAdapter[]{process, record}) {
            assertEquals(adapter.getClass().getSimpleName(), "none", rebound(adapter, R.id.img_status));
        }
    }

    /** A recycled row rebound to an item without (adjusted) start time shows no time, not the old row's. */
    @Test
    public void recycledRowsShowTheirOwnTimes() {
        // times fills both the start time and the adjusted start time.
        String times = "{starttime:'1700000000',adjustStarttime:'1700000000',status:1,adjust_mode:1}";
        // none has an empty starttime and no adjustStarttime. It is row 1, the row rebound onto
        // row 0's view.
        String none = "{starttime:'',status:1,adjust_mode:1}";
        HistoryAdjustmentAdapter history = new HistoryAdjustmentAdapter(activity);
        history.setData(Arrays.asList(new Gson().fromJson(times, HistoryAdjustment.class), new Gson().fromJson(none, HistoryAdjustment.class)));
        ExamineAdapter examine = new ExamineAdapter(activity);
        examine.setData(Arrays.asList(new Gson().fromJson(times, ExamineInvoice.class), new Gson().fromJson(none, ExamineInvoice.class)));
        List<Record> records = Arrays.asList(new Gson().fromJson(times, Record.class), new Gson().fromJson(none, Record.class));
        RecordAdapter record = new RecordAdapter(activity);
        record.setData(records);
        RelationAdapter relation = new RelationAdapter(activity);
        relation.setData(Arrays.asList(new Gson().fromJson(times, RelationInvoice.class), new Gson().fromJson(none, RelationInvoice.class)));
        // The checked views of the rebound row must be empty. One empty text prints as "[]" and
        // two print as "[, ]".
        assertEquals("[, ]", texts(history, R.id.txt_1_3, R.id.txt_2_3));
        assertEquals("[]", texts(examine, R.id.txt_2_3));
        assertEquals("[, ]", texts(record, R.id.txt_1_2, R.id.txt_2_2));
        assertEquals("[]", texts(relation, R.id.txt_2_2));
    }

    /** Invoices in transit, signed, re-signed and of an unknown status, on the trace and the driver's history. */
    @Test
    public void invoiceBadgesAndStatusColours() {
        // Status 7 is the unknown status, which must fall back to a red ！ badge.
        List<Invoice> invoices = new ArrayList<>();
        for (int status : new int[]{0, 1, 2, 7}) {
            invoices.add(new Gson().fromJson("{status:" + status + ",invoicenum:'FH1',carnum:'浙A1'}", Invoice.class));
        }
        TraceAdapter trace = new TraceAdapter(activity);
        trace.setData(invoices);
        DriverHistoryAdapter history = new DriverHistoryAdapter(activity);
        history.setData(invoices);
        for (BaseAdapter adapter : new BaseAdapter[]{trace, history}) {
            // Each entry reads word, badge colour, then status text colour. Status 0 is blue with
            // primary text, 1 and 2 are green with grey text, and 7 is red with primary text.
            assertEquals(adapter.getClass().getSimpleName(),
                    "[在途 blue colorPrimary, 送达 green selector_gray, 补签 green selector_gray, ！ red colorPrimary]",
                    badges(adapter, R.id.img_status, R.id.txt_1_3).toString());
        }
    }

    /** TopTabView: a count above zero is drawn as the tab's badge, zero hides it. */
    @Test
    public void topTabBadgeCount() {
        TopTabView tabs = new TopTabView(activity);
        // Tab 2 gets 3 and then 0, so the last call must hide its badge again. The expected result
        // shows index 1 drawn on tv_2.
        tabs.setTabBadge(1, 120);
        tabs.setTabBadge(2, 3);
        tabs.setTabBadge(2, 0);
        // Exact measuring and layout at 720 by 96 gives the child tabs their sizes before they are
        // drawn.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 720, 96);
        List<String> drawn = new ArrayList<>();
        for (int id : new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3}) {
            Recorder canvas = new Recorder();
            // Each tab draws on its own Recorder. Per the expected result, only the badge counts
            // reach drawText(String), not the tab labels.
            tabs.findViewById(id).draw(canvas);
            drawn.add(canvas.texts.toString());
        }
        assertEquals("[[], [120], []]", drawn.toString());
    }

    /** ArcLineChartView: the production percentage is written as given; its arc stops at a full circle. */
    @Test
    public void arcChartPercentage() {
        // At 3.6 degrees per percent, time 40 sweeps 144 and progress 45 sweeps 162. Progress 150
        // is written as 150.0%, but its arc stops at 360.
        assertEquals("[10:30, 单号：RW1001, 45.0%] time 144 progress 162", chart(45, 40));
        assertEquals("[10:30, 单号：RW1001, 150.0%] time 144 progress 360", chart(150, 40));
    }

    private String chart(double progress, double time) {
        ArcLineChartView chart = new ArcLineChartView(activity, "10:30", time, progress, "RW1001");
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 600);
        Recorder canvas = new Recorder();
        chart.draw(canvas);
        // The texts list prints as [a, b], followed by the arc sweeps as " time N progress M".
        return canvas.texts + canvas.arcs.toString();
    }

    /** Each row's badge as "word colour", and the colour of the status text when a text id is given. */
    private List<String> badges(BaseAdapter adapter, int badgeId, int textId) {
        // getView gets no convertView here, so each row is freshly inflated.
        ListView parent = new ListView(activity);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            Recorder canvas = new Recorder();
            ImageView badge = row.findViewById(badgeId);
            // The drawable needs bounds before it draws. 96 by 96 puts its centre at pixel 48,48,
            // whose colour is read as the badge colour.
            badge.getDrawable().setBounds(0, 0, 96, 96);
            badge.getDrawable().draw(canvas);
            // Texts drawn on the badge are joined with no separator, then the name of the centre
            // colour is added.
            String shown = String.join("", canvas.texts) + " " + name(canvas.bitmap.getPixel(48, 48));
            if (textId != 0) {
                shown += " " + name(((TextView) row.findViewById(textId)).getCurrentTextColor());
            }
            out.add(shown);
        }
        return out;
    }

    /** The customer's, the manager's and the cast task lists, holding the tasks. */
    private List<BaseAdapter> taskAdapters(List<Task> tasks) {
        TaskAdapter mine = new TaskAdapter(activity);
        mine.setData(tasks);
        ManagerOrderAdapter managers = new ManagerOrderAdapter(activity);
        managers.setData(tasks);
        CastAdapter cast = new CastAdapter(activity);
        cast.setData(tasks);
        return new ArrayList<>(Arrays.asList(mine, managers, cast));
    }

    /** Items of the given JSON template, one per status. */
    private static <T> List<T> list(Class<T> type, String template, int... statuses) {
        List<T> items = new ArrayList<>();
        for (int status : statuses) {
            items.add(new Gson().fromJson(String.format(template, status), type));
        }
        return items;
    }

    /** Row 1 bound on the recycled view of row 0. */
    private View rebind(BaseAdapter adapter) {
        ListView parent = new ListView(activity);
        // Row 0's view is passed as convertView for row 1, so an adapter that reuses views must
        // overwrite everything row 0 set.
        return adapter.getView(1, adapter.getView(0, null, parent), parent);
    }

    /** The badge of the rebound row as "word colour", or "none". */
    private String rebound(BaseAdapter adapter, int badgeId) {
        Drawable badge = ((ImageView) rebind(adapter).findViewById(badgeId)).getDrawable();
        // A null drawable means the adapter cleared the badge for this row.
        if (badge == null) {
            return "none";
        }
        Recorder canvas = new Recorder();
        badge.setBounds(0, 0, 96, 96);
        badge.draw(canvas);
        return String.join("", canvas.texts) + " " + name(canvas.bitmap.getPixel(48, 48));
    }

    /** The texts of the given views of the rebound row. */
    private String texts(BaseAdapter adapter, int... ids) {
        View row = rebind(adapter);
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out.toString();
    }

    /**
     * Returns the first listed resource whose colour has the same exact ARGB value. Any other
     * colour prints as hex, e.g. opaque white as #FFFFFFFF.
     */
    private String name(int color) {
        String[] names = {"blue", "green", "yellow", "grey", "red", "colorPrimary", "selector_gray"};
        int[] ids = {R.color.order_status_blue, R.color.order_status_green, R.color.order_status_yellow,
                R.color.order_status_grey, R.color.order_status_red, R.color.colorPrimary, R.color.selector_gray};
        for (int i = 0; i < ids.length; i++) {
            if (activity.getColor(ids[i]) == color) {
                return names[i];
            }
        }
        return String.format("#%08X", color);
    }

    /** A canvas on a bitmap that keeps the texts (undrawn) and the arcs drawn on it. */
    private static class Recorder extends Canvas {
        /**
         * texts holds strings in call order, arcs holds a running string of labelled sweeps, and
         * bitmap is kept to read pixels back.
         */
        final List<String> texts = new ArrayList<>();
        final StringBuilder arcs = new StringBuilder();
        final Bitmap bitmap;

        /**
         * The 600 by 600 ARGB bitmap gives badges a pixel to read back and gives the chart room
         * for its 600 by 600 layout.
         */
        Recorder() {
            this(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        }

        private Recorder(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        /**
         * Skipping super keeps glyphs off the bitmap. Only this String overload is caught, so text
         * sent through other drawText overloads is neither recorded nor held back.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        /**
         * Also skips super. Each sweep is rounded and tagged " time " when painted in 0xFFF8CB16,
         * otherwise " progress ", so a 161.6 degree sweep appends " progress 162".
         */
        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcs.append(paint.getColor() == 0xFFF8CB16 ? " time " : " progress ").append(Math.round(sweepAngle));
        }
    }
}
