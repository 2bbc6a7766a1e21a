package com.dalteto.transport.module.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.AppTest;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.QualitySite;
import com.dalteto.transport.http.bean.Task;
import com.dalteto.transport.module.view.ArcLineChartView;
import com.dalteto.transport.module.view.TopTabView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The status rules the given adapters and views hold: the word and colour of each status, a badge count, a percentage. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusRulesTest extends AppTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Tasks of statuses 0, 1 and -1 on the customer's, the manager's, the cast and the quality task lists. */
    @Test
    public void taskBadges() {
        List<Task> tasks = new ArrayList<>();
        List<QualitySite> sites = new ArrayList<>();
        for (int status : new int[]{0, 1, -1}) {
            String json = "{status:" + status + ",ordernum:'RW1',ordertime:'1700000000',createtime:'1700000000'}";
            tasks.add(new Gson().fromJson(json, Task.class));
            sites.add(new Gson().fromJson(json, QualitySite.class));
        }
        TaskAdapter mine = new TaskAdapter(activity);
        mine.setData(tasks);
        ManagerOrderAdapter managers = new ManagerOrderAdapter(activity);
        managers.setData(tasks);
        CastAdapter cast = new CastAdapter(activity);
        cast.setData(tasks);
        QualityTaskAdapter quality = new QualityTaskAdapter(activity);
        quality.setData(sites);
        for (BaseAdapter adapter : new BaseAdapter[]{mine, managers, cast, quality}) {
            assertEquals(adapter.getClass().getSimpleName(), "[审核中 blue, 已通过 green, 作废 grey]",
                    badges(adapter, R.id.img_task_status, 0).toString());
        }
    }

    /** Invoices in transit, signed, re-signed and of an unknown status, on the trace and the driver's history. */
    @Test
    public void invoiceBadgesAndStatusColours() {
        List<Invoice> invoices = new ArrayList<>();
        for (int status : new int[]{0, 1, 2, 7}) {
            invoices.add(new Gson().fromJson("{status:" + status + ",invoicenum:'FH1',carnum:'浙A1'}", Invoice.class));
        }
        TraceAdapter trace = new TraceAdapter(activity);
        trace.setData(invoices);
        DriverHistoryAdapter history = new DriverHistoryAdapter(activity);
        history.setData(invoices);
        for (BaseAdapter adapter : new BaseAdapter[]{trace, history}) {
            assertEquals(adapter.getClass().getSimpleName(),
                    "[在途 blue colorPrimary, 送达 green selector_gray, 补签 green selector_gray, ！ red colorPrimary]",
                    badges(adapter, R.id.img_status, R.id.txt_1_3).toString());
        }
    }

    /** TopTabView: a count above zero is drawn as the tab's badge, zero hides it. */
    @Test
    public void topTabBadgeCount() {
        TopTabView tabs = new TopTabView(activity);
        tabs.setTabBadge(1, 120);
        tabs.setTabBadge(2, 3);
        tabs.setTabBadge(2, 0);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 720, 96);
        List<String> drawn = new ArrayList<>();
        for (int id : new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3}) {
            Recorder canvas = new Recorder();
            tabs.findViewById(id).draw(canvas);
            drawn.add(canvas.texts.toString());
        }
        assertEquals("[[], [120], []]", drawn.toString());
    }

    /** ArcLineChartView: the production percentage is written as given; its arc stops at a full circle. */
    @Test
    public void arcChartPercentage() {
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
        return canvas.texts + canvas.arcs.toString();
    }

    /** Each row's badge as "word colour", and the colour of the status text when a text id is given. */
    private List<String> badges(BaseAdapter adapter, int badgeId, int textId) {
        ListView parent = new ListView(activity);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            Recorder canvas = new Recorder();
            ImageView badge = row.findViewById(badgeId);
            badge.getDrawable().setBounds(0, 0, 96, 96);
            badge.getDrawable().draw(canvas);
            String shown = String.join("", canvas.texts) + " " + name(canvas.bitmap.getPixel(48, 48));
            if (textId != 0) {
                shown += " " + name(((TextView) row.findViewById(textId)).getCurrentTextColor());
            }
            out.add(shown);
        }
        return out;
    }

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
        final List<String> texts = new ArrayList<>();
        final StringBuilder arcs = new StringBuilder();
        final Bitmap bitmap;

        Recorder() {
            this(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        }

        private Recorder(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcs.append(paint.getColor() == 0xFFF8CB16 ? " time " : " progress ").append(Math.round(sweepAngle));
        }
    }
}
