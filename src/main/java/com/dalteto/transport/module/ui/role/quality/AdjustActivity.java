/*
 * Loads one delivery invoice from the server, lets the user adjust its volumes, destination site
 * and mix-ratio table, and submits the adjustment, then offers production or audit requests.
 * onCreate reads the invoice id and starts the detail fetch. The response fills the header texts,
 * the three steppers, the site box and the ratio table, whose last row holds the values being
 * edited. confirmAdjust posts the steppers, orderid and that last row; on success it refetches the
 * detail and offers confirmRun or waitRun. Every network callback reads the body on the OkHttp
 * thread and touches views only inside runOnUiThread.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Invoices;
import com.dalteto.transport.http.bean.Item;
import com.dalteto.transport.http.bean.Peibiform;
import com.dalteto.transport.http.bean.QualityInvoiceDetail;
import com.dalteto.transport.http.bean.Ratio;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.Squares;
import com.dalteto.transport.http.bean.result.QualityInvoiceDetailResult;
import com.dalteto.transport.lib.snappingStepper.SnappingStepper;
import com.dalteto.transport.lib.snappingStepper.listener.SnappingStepperValueChangeListener;
import com.dalteto.transport.module.adapter.RatioAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.AdjustDialog;
import com.dalteto.transport.widgets.dialog.TipDialog;
import com.dalteto.transport.widgets.dialog.TwoButtonDialog;
import com.dalteto.transport.widgets.search.SearchView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjustActivity extends BaseToolbarActivity {

    private static final String TAG = "AdjustActivity";
    /**
     * Header labels, each filled in setInitInfo as a fixed label plus the invoice value; txt_10
     * carries the adjustment count.
     */
    private TextView txt_1, txt_2, txt_3, txt_4, txt_5, txt_6, txt_7, txt_8, txt_9, txt_10, txt_11, txt_12, txt_13;
    /**
     * Shown only when the response has no peibi rows, in place of the add icon.
     */
    private TextView txt_tip;
    /**
     * Visible only when peibi rows exist; clicking it may append an editable row for the next
     * adjustment.
     */
    private ImageView img_add;
    private Button btn_1;
    /**
     * Weighed, voided and adjusted volume, set from the squares data and read back as floats in
     * confirmAdjust; stepper_1 is also snapped to half units by its listener.
     */
    private SnappingStepper stepper_1, stepper_2, stepper_3;

    /**
     * Shows the chosen site's name; searching from it opens TaskListActivity to pick another site.
     */
    private SearchView search;

    // 配比表
    private ListView listView;
    /**
     * Rows are a material-name header, the history rows, then the row being edited; confirmAdjust
     * always reads the adapter's last row.
     */
    private RatioAdapter ratioAdapter;

    /**
     * Required for every request; without it the screen closes in initData.
     */
    private String invoiceId;
    /**
     * Order of the target site, taken from the squares data and replaced by a picked site;
     * confirmAdjust refuses to submit while it is empty.
     */
    private String orderid;
    /**
     * Starts at 1 but setInitInfo replaces it with the invoice's adjust_status; the next
     * adjustment is always labelled times + 1.
     */
    private int times = 1;              // 调整次数
    /**
     * Material columns of the ratio table; each id is both the key read from every peibi JSON
     * object and the key posted back in confirmAdjust.
     */
    private Peibiform[] peibiform;
    /**
     * Raw "peibi" array of the detail response: element 0 holds the initial values and each later
     * element one earlier adjustment.
     */
    private JSONArray peibiArray;
    private Invoices invoices;
    private Squares squares;

    /**
     * Request code for the site picker; onActivityResult reacts only to this code.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detail request is asynchronous, so the views are filled later, when its callback
        // runs on the UI thread.
        initData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_adjust;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "调整";
    }

    @Override
    protected void initView() {
        super.initView();

        txt_1 = (TextView) findViewById(R.id.txt_1);
        txt_2 = (TextView) findViewById(R.id.txt_2);
        txt_3 = (TextView) findViewById(R.id.txt_3);
        txt_4 = (TextView) findViewById(R.id.txt_4);
        txt_5 = (TextView) findViewById(R.id.txt_5);
        txt_6 = (TextView) findViewById(R.id.txt_6);
        txt_7 = (TextView) findViewById(R.id.txt_7);
        txt_8 = (TextView) findViewById(R.id.txt_8);
        txt_9 = (TextView) findViewById(R.id.txt_9);
        txt_10 = (TextView) findViewById(R.id.txt_10);
        txt_11 = (TextView) findViewById(R.id.txt_11);
        txt_12 = (TextView) findViewById(R.id.txt_12);
        txt_13 = (TextView) findViewById(R.id.txt_13);
        txt_tip = (TextView) findViewById(R.id.txt_tip);
        img_add = (ImageView) findViewById(R.id.img_add);
        // The add icon, the "more" text and all three buttons share this activity's onClick.
        img_add.setOnClickListener(this);

        findViewById(R.id.txt_more).setOnClickListener(this);

        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_1.setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);

        stepper_1 = (SnappingStepper) findViewById(R.id.stepper_1);
        stepper_2 = (SnappingStepper) findViewById(R.id.stepper_2);
        stepper_3 = (SnappingStepper) findViewById(R.id.stepper_3);

        // Snaps the weighed volume to whole or half units using only the first decimal digit of
        // its text form. Tracing: 12.3 gives split ["12","3"], digit 3 lies in 1..4, so the value
        // becomes 12.0; 12.7 gives digit 7, so it becomes 13.0; 12.49 looks only at 4 and becomes
        // 12.0. Values already ending in .0 or .5 skip setValue and are left as they are.
        stepper_1.setOnValueChangeListener(new SnappingStepperValueChangeListener() {
            @Override
            public void onValueChange(View view, float value) {
                try {
                    String[] split = String.valueOf(stepper_1.getValue()).split("\\.");
                    if(split.length > 1) {

                        int value_before = Integer.parseInt(split[0]);

                        // subSequence(0, 1) keeps just the first fractional digit, so further
                        // digits never affect the rounding.
                        int value_after = Integer.parseInt((String) split[1].subSequence(0, 1));
                        if (value_after != 0 && value_after != 5) {
                            if (value_after > 0 && value_after < 5) {
                                value_after = 0;
                            } else if (value_after > 5) {
                                value_after = 0;
                                value_before += 1;
                            }

                            // The snapped value is rebuilt as text, e.g. 13 and 0 give "13.0",
                            // then parsed back to a float.
                            float value_new = Float.parseFloat(String.valueOf(value_before + "." + value_after));

                            stepper_1.setValue(value_new);
                        }
                    }
                } catch (NumberFormatException e) {
                    // A text form that does not parse as digits leaves the stepper value
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });

        listView = (ListView) findViewById(R.id.static_lv);
        ratioAdapter = new RatioAdapter(this);
        listView.setAdapter(ratioAdapter);
        // Opens an input dialog for the clicked row; the title looks up peibiform at position - 1,
        // and any failure in that lookup only leaves the title text empty.
        ratioAdapter.setOnClickListener(new RatioAdapter.OnAdapterItemClickListener() {
            @Override
            public void onEditClick(final int position) {

                String msg = "";
                try {
                    msg = peibiform[position - 1].getName() + "调整";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdjustDialog dialog = new AdjustDialog(AdjustActivity.this, 1, "调整", msg);
                dialog.setOnClickListener(new AdjustDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onBtnClick(String content) {
                        // The entered text is handed to the adapter with the clicked position; the
                        // list is redrawn and its height recomputed because the ListView is sized
                        // to its content.
                        ratioAdapter.updateLastData(position, content);
                        ratioAdapter.notifyDataSetChanged();

                        setListViewHeightBasedOnChildren(listView);
                    }
                });
                dialog.show();
            }
        });

        search = (SearchView) findViewById(R.id.search);
        // Both paths open TaskListActivity as the adjust-site picker; a non-empty search also
        // passes its text as search_content. The picked site arrives in onActivityResult.
        search.startSearch(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearchClick(String s) {
                Intent intent = new Intent(AdjustActivity.this, TaskListActivity.class);
                intent.putExtra("more_site_request", TaskListActivity.REQUEST_FROM_ADJUST);
                intent.putExtra("search_content", s);
                startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void onSearchEmpty() {
                Intent intent = new Intent(AdjustActivity.this, TaskListActivity.class);
                intent.putExtra("more_site_request", TaskListActivity.REQUEST_FROM_ADJUST);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    private void initData() {

        // With no invoice id the screen closes at once and no request is sent.
        invoiceId = getIntent().getStringExtra("quality_invoice_id");
        if (TextUtils.isEmpty(invoiceId)) {
            ShowToast.show("信息不全，请重试！");
            finish();
            return;
        }
        getAdjustmentDetail();
    }

    private void getAdjustmentDetail() {
        // Without a network connection the fetch is dropped after the toast; nothing retries it.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        // Each callback below dismisses this dialog, on failure and on response alike.
        showWaitingDialog();

        RequestBody formBody = new FormBody.Builder()
                .add("invoiceid", String.valueOf(invoiceId))
                .build();
        OkHttpUtil.enqueue(Setting.getNewApi() + "getInvoice",
                formBody, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disWaitingDialog();
                                ShowToast.show("服务器响应错误！");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read to a string on the callback thread; only that string is
                        // passed to the UI thread.
                        final String rsp = response.body().string();
                        LogUtils.i(TAG, "获取调整单的详情: " + rsp);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                disWaitingDialog();

                                QualityInvoiceDetailResult result = null;
                                try {
                                    // A body that Gson cannot parse leaves result null, which is
                                    // treated like missing data and closes the screen.
                                    result = new Gson().fromJson(rsp, QualityInvoiceDetailResult.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                                if (result != null) {
                                    // Flag 0 means the server refused; its message is shown and
                                    // the views keep whatever they held before.
                                    if (result.getFlag() == 0) {
                                        ShowToast.show(result.getMsg());
                                    } else {
                                        QualityInvoiceDetail data = result.getData();
                                        if (data == null) {
                                            ShowToast.show("发货单数据缺失！");
                                            finish();
                                        } else {
                                            // The three fields are stored before the setters run,
                                            // and setInitInfo must run before setRatioList because
                                            // it sets times, which labels the new editable row.
                                            invoices = data.getInvoices();
                                            squares = data.getSquares();
                                            peibiform = data.getPeibiform();

                                            setInitInfo();
                                            setSquareInfo();
                                            // The raw body is passed along because the peibi rows
                                            // are read with org.json by material id rather than
                                            // through the Gson beans.
                                            setRatioList(rsp);
                                        }
                                    }
                                } else {
                                    ShowToast.show("发货单数据缺失！");
                                    finish();
                                }
                            }
                        });
                    }
                });
    }


    // 设置界面的基本信息
    private void setInitInfo() {
        // Without invoice data the labels show no values and times keeps its current value.
        if (invoices == null) {
            txt_1.setText(String.valueOf("车号：" ));
            txt_2.setText(String.valueOf("驾驶员：" ));
            txt_3.setText(String.valueOf("发车时间：" ));
            txt_4.setText(String.valueOf("返厂时间：" ));
            txt_5.setText(String.valueOf("任务单号：" ));
            txt_6.setText(String.valueOf("标号：" ));
            txt_7.setText(String.valueOf("工地：" ));
            txt_8.setText(String.valueOf("施工部位：" ));
            txt_9.setText(String.valueOf("配比编号：" ));
            txt_11.setText(String.valueOf("过磅方量：" ));
            txt_12.setText(String.valueOf("作废方量：0方"));
            txt_13.setText(String.valueOf("调整方量：0方"));
            txt_10.setText(String.valueOf("状态：第" + times + "次调整"));
            btn_1.setText(String.valueOf("确认调整(" + (times+1) + ")"));
        } else {
            String carnum   = invoices.getCarnum();
            String driver   = invoices.getDriver();
            // Both times are multiplied by 1000 in long arithmetic, so a value such as
            // 1,700,000,000 becomes 1,700,000,000,000 without overflowing an int.
            String starttime = DateUtils.getHourMinute(invoices.getStarttime() * 1000L );
            String return_time = DateUtils.getHourMinute(invoices.getReturn_time() * 1000L);
            String ordernum  = invoices.getOrdernum();
            String grade     = invoices.getGrade();
            String site      = invoices.getSite();
            String parts     = invoices.getParts();
            String phbh      = invoices.getPhbh();
            float weigh_square = invoices.getWeigh_square();

            txt_1.setText(String.valueOf("车号：" + carnum));
            txt_2.setText(String.valueOf("驾驶员：" + driver));
            txt_3.setText(String.valueOf("发车时间：" + starttime));
            txt_4.setText(String.valueOf("返厂时间：" + return_time));
            txt_5.setText(String.valueOf("任务单号：" + ordernum));
            txt_6.setText(String.valueOf("标号：" + grade));
            txt_7.setText(String.valueOf("工地：" + site));
            txt_8.setText(String.valueOf("施工部位：" + parts));
            txt_9.setText(String.valueOf("配比编号：" + phbh));
            txt_11.setText(String.valueOf("过磅方量：" + weigh_square + "方"));
            txt_12.setText(String.valueOf("作废方量：0方"));
            txt_13.setText(String.valueOf("调整方量：0方"));
            // For example adjust_status 2 shows "第2次调整" and the button "确认调整(3)", and setRatioList
            // then labels the editable row "第3次".
            times = invoices.getAdjust_status();
            txt_10.setText(String.valueOf("状态：第" + times + "次调整"));
            btn_1.setText(String.valueOf("确认调整(" + (times+1) + ")"));
        }
    }

    private void setSquareInfo() {

        // Without squares data the steppers reset to zero and the site box is cleared, but orderid
        // keeps any earlier value.
        if (squares == null) {
            stepper_1.setValue(0f);
            stepper_2.setValue(0f);
            stepper_3.setValue(0f);
            search.setText("");
        } else {
            float weigh_square   = squares.getWeigh_square();
            float invalid_square = squares.getInvalid_square();
            float adjust_square  = squares.getAdjust_square();
            // This order id is what confirmAdjust posts unless the user picks a different site
            // afterwards.
            orderid = squares.getOrderid();
            String site = squares.getSite();

            stepper_1.setValue(weigh_square);
            stepper_2.setValue(invalid_square);
            stepper_3.setValue(adjust_square);
            search.setText(site);
        }
    }

    private void setRatioList(String rsp) {

        // peibiArray is assigned only when parsing succeeds, so a JSONException keeps the previous
        // array; a missing "peibi" key sets it to null.
        try {
            JSONObject root = new JSONObject(rsp);
            JSONObject data = root.optJSONObject("data");
            peibiArray = data.optJSONArray("peibi");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No initial ratio means nothing to adjust: the add icon hides, the tip shows and the
        // table is emptied.
        if (peibiArray == null || peibiArray.length() < 1) {
            img_add.setVisibility(View.GONE);
            txt_tip.setVisibility(View.VISIBLE);
            ratioAdapter.clear();
        } else {    // 有值，则显示

            img_add.setVisibility(View.VISIBLE);
            txt_tip.setVisibility(View.GONE);

            // The history rows come first and the new editable row is appended last, where
            // confirmAdjust and the add-row check expect it.
            List<Ratio> list = ratioHistory(peibiform, peibiArray);

            // The editable row has the title "第(times+1)次" and "0" for each material id; with
            // times 2 and three materials it reads 第3次, 0, 0, 0.
            Ratio ratio_new = new Ratio();
            List<Item> items_new = new ArrayList<>();

            Item item_new_title = new Item();
            item_new_title.setId("id");
            item_new_title.setValue("第" + (times + 1) + "次");
            items_new.add(item_new_title);

            for (int i = 0; peibiform != null && i < peibiform.length; i++) {
                Item item_new = new Item();
                item_new.setId(peibiform[i].getId());
                item_new.setValue("0");
                items_new.add(item_new);
            }
            ratio_new.setItemList(items_new);
            list.add(ratio_new);

            // This runs on every detail fetch, including the refetch after a successful submit.
            ratioAdapter.clear();
            ratioAdapter.setData(list);
        }

        ratioAdapter.notifyDataSetChanged();

        // The height is recomputed whenever the row count or contents change.
        setListViewHeightBasedOnChildren(listView);
    }

    /**
     * The header row of material names, then one row per peibi entry: entry 0 is 初始值 and entry i
     * is 第i次. ExamineActivity shows the same table.
     */
    static List<Ratio> ratioHistory(Peibiform[] peibiform, JSONArray peibiArray) {
        // Row 0 uses each material name as both id and value; the history rows use material ids,
        // matching the keys confirmAdjust posts.
        List<Ratio> list = new ArrayList<>();

        Ratio ratio_0 = new Ratio();
        List<Item> items_0 = new ArrayList<>();
        Item item_0_title = new Item();
        item_0_title.setId("id");
        item_0_title.setValue("材料");
        items_0.add(item_0_title);
        // A null peibiform gives rows that hold only their title cell.
        for (int i = 0; peibiform != null && i < peibiform.length; i++) {
            Item item_0 = new Item();
            item_0.setId(peibiform[i].getName());
            item_0.setValue(peibiform[i].getName());
            items_0.add(item_0);
        }
        ratio_0.setItemList(items_0);
        list.add(ratio_0);

        for (int i = 0; peibiArray != null && i < peibiArray.length(); i++) {
            try {
                JSONObject o = peibiArray.getJSONObject(i);
                Ratio ratio = new Ratio();
                List<Item> items = new ArrayList<>();
                Item item_title = new Item();
                item_title.setId("id");
                // Labels follow the array index, so element 0 is the initial row and element i is
                // adjustment i.
                if (i == 0) {
                    item_title.setValue("初始值");
                } else {
                    item_title.setValue("第" + i + "次");
                }
                items.add(item_title);

                for (int j = 0; peibiform != null && j < peibiform.length; j++) {
                    Item item = new Item();
                    item.setId(peibiform[j].getId());
                    // getString throws when an object lacks a material id; the catch below then
                    // drops that whole row, and later rows keep their index-based labels.
                    item.setValue(o.getString(peibiform[j].getId()));
                    items.add(item);
                }
                ratio.setItemList(items);
                list.add(ratio);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Measures every row with unspecified size and sets the list's height to their sum plus the
     * dividers, so all rows show at full height without the list scrolling.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                // A new row view is built for each measurement, since no convertView is passed in.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // n rows have n - 1 dividers; four 60 px rows with 2 px dividers give 240 + 3 × 2 =
            // 246 px, and an empty adapter gives 0.
            params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }


    /**
     * 确认调整
     */
    private void confirmAdjust() {
        // The three volumes are read once here and posted as their float text, e.g. "12.5".
        final float weigh_square = stepper_1.getValue();
        final float invalid_square = stepper_2.getValue();
        final float adjust_square = stepper_3.getValue();
        JSONObject obj;
        // With no peibi history the posted peibi is an empty JSON object, "{}".
        if (peibiArray == null || peibiArray.length() < 1) {
            obj = new JSONObject();
        } else {
            obj = new JSONObject();
            // Only the last adapter row, the one being edited, is sent; index 0 is skipped because
            // it holds the row title.
            Ratio ratio = ratioAdapter.getItem(ratioAdapter.getCount() - 1);
            List<Item> items = ratio.getItemList();

            for (int i = 1; items != null && i < items.size(); i++) {
                try {
                    // Keys are material ids and values stay strings: items [title, c1="3", c2="0"]
                    // give {"c1":"3","c2":"0"}.
                    obj.put(items.get(i).getId(), items.get(i).getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Invoice id is checked before orderid; either failure shows a dialog and no request is
        // sent.
        if (TextUtils.isEmpty(invoiceId)) {
            new TipDialog(this, "发货单ID缺失").show();
        } else if(TextUtils.isEmpty(orderid)) {
            new TipDialog(this, "请选择调整工地").show();
        } else {
            LoggerUtils.e("userid: " + Setting.getUserId()
                    + "domain: " + Setting.getDomain()
                    + "invoiceid: " + invoiceId
                    + "orderid: " + orderid
                    + "weigh_square: "  + String.valueOf(weigh_square)
                    + "invalid_square: " + String.valueOf(invalid_square)
                    + "adjust_square: " + String.valueOf(adjust_square)
                    + "peibi: " + obj.toString());

            showWaitingDialog();

            // The peibi map travels as one JSON string field inside the form body.
            RequestBody formBody = new FormBody.Builder()
                    .add("userid", Setting.getUserId())
                    .add("domain", Setting.getDomain())
                    .add("invoiceid", invoiceId)
                    .add("orderid", orderid)
                    .add("weigh_square", String.valueOf(weigh_square))
                    .add("invalid_square", String.valueOf(invalid_square))
                    .add("adjust_square", String.valueOf(adjust_square))
                    .add("peibi", obj.toString())
                    .build();
            OkHttpUtil.enqueue(Setting.getNewApi() + "submitAdgust",
                    formBody, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disWaitingDialog();
                                    ShowToast.show("服务器响应错误！");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String rsp = response.body().string();
                            LoggerUtils.json(rsp);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    disWaitingDialog();

                                    Result result = null;
                                    try {
                                        result = new Gson().fromJson(rsp, Result.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }

                                    if (result != null) {
                                        if (result.getFlag() == 0) {
                                            ShowToast.show(result.getMsg());
                                        } else {
                                            // On success the detail is fetched again, refreshing
                                            // times and the ratio table, while the completion
                                            // dialog is shown.
                                            getAdjustmentDetail();

                                            // Button 1 requests production now (confirmRun) and
                                            // button 2 marks it waiting (waitRun); cancelling the
                                            // dialog sends neither.
                                            TwoButtonDialog dialog = new TwoButtonDialog(AdjustActivity.this,
                                                    1, "调整", "调整完成！",
                                                    null, "确认生产", "等待生产");
                                            dialog.setCancelable(true);
                                            dialog.setCanceledOnTouchOutside(true);
                                            dialog.setOnClickListener(new TwoButtonDialog.OnDialogBtnClickListener() {
                                                @Override
                                                public void onBtn1Click() {
                                                    confirmRun();
                                                }

                                                @Override
                                                public void onBtn2Click() {
                                                    waitRun();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    } else {
                                        ShowToast.show("服务器响应错误！");
                                    }
                                }
                            });
                        }
                    });
        }
    }

    private void confirmRun() {
        // Posts the invoice id to the produce-now endpoint; unlike the other requests it shows no
        // waiting dialog first.
        RequestBody formBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("invoiceid", invoiceId)
                .build();
        OkHttpUtil.enqueue(Setting.getNewApi() + "queryProduce",
                formBody, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disWaitingDialog();
                                ShowToast.show("服务器响应错误！");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String rsp = response.body().string();
                        LoggerUtils.json(rsp);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Result result = null;
                                try {
                                    result = new Gson().fromJson(rsp, Result.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                                if (result != null) {
                                    // The server message is shown whatever its flag; a body that
                                    // cannot be parsed shows nothing.
                                    new TipDialog(AdjustActivity.this, result.getMsg()).show();
                                }
                            }
                        });
                    }
                });
    }

    private void waitRun() {
        // Same request shape as confirmRun, sent to the waiting-for-production endpoint.
        RequestBody formBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("invoiceid", invoiceId)
                .build();
        OkHttpUtil.enqueue(Setting.getNewApi() + "waitProduce",
                formBody, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disWaitingDialog();
                                ShowToast.show("服务器响应错误！");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String rsp = response.body().string();
                        LoggerUtils.json(rsp);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Result result = null;
                                try {
                                    result = new Gson().fromJson(rsp, Result.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                                if (result != null) {
                                    // As in confirmRun, the message is shown regardless of flag,
                                    // and an unparsable body is silent.
                                    new TipDialog(AdjustActivity.this, result.getMsg()).show();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 提交审核
     */
    private void submitAudit() {
        // Posts the invoice id for audit; the outcome decides whether the screen stays open.
        showWaitingDialog();

        RequestBody formBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("invoiceid", invoiceId)
                .build();
        OkHttpUtil.enqueue(Setting.getNewApi() + "submitAudit",
                formBody, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disWaitingDialog();
                                ShowToast.show("服务器响应错误！");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        final String rsp = response.body().string();
                        LoggerUtils.json(rsp);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disWaitingDialog();

                                Result result = null;
                                try {
                                    result = new Gson().fromJson(rsp, Result.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                                // Only a nonzero flag closes the screen, and only once the user
                                // dismisses the message; flag 0 keeps the screen open for further
                                // edits.
                                if (result == null) {
                                    ShowToast.show("数据异常！");
                                } else {
                                    if (result.getFlag() == 0) {
                                        new TipDialog(AdjustActivity.this,result.getMsg()).show();
                                    } else {
                                        TipDialog dialog = new TipDialog(AdjustActivity.this,result.getMsg());
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // 关闭当前页面
                                                finish();
                                            }
                                        });
                                        dialog.show();
                                    }

                                }
                            }
                        });
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the site picker replaces orderid and the site text; any
        // other result keeps the current site.
        if (requestCode == REQUEST_CODE && resultCode == TaskListActivity.RESULT_OK) {

            // The next confirmAdjust posts this picked order id.
            orderid = data.getStringExtra("orderid");
            String site_new = data.getStringExtra("site");
            search.setText(site_new);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_1:
                // 确认调整
                confirmAdjust();
                break;
            case R.id.btn_2:
                // 特殊调整
                if (invoices != null) {
                    Intent intent = new Intent(AdjustActivity.this, SpecialAdjustActivity.class);
                    intent.putExtra("quality_invoice_detail", invoices);
                    startActivity(intent);
                } else {
                    ShowToast.show("发货单数据异常！");
                }
                break;
            case R.id.btn_3:
                // 提交审核
                submitAudit();
                break;

            case R.id.txt_more:
                // Opens the same site picker as an empty search, without search text.
                Intent intent = new Intent(AdjustActivity.this, TaskListActivity.class);
                intent.putExtra("more_site_request", TaskListActivity.REQUEST_FROM_ADJUST);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            case R.id.img_add:
                // A new row needs the material columns and at least the initial ratio row.
                if (peibiform == null) {
                    ShowToast.show("发货单数据缺失！");
                } else if (peibiArray == null || peibiArray.length() < 1) {
                    ShowToast.show("没有找到初始配比！");
                } else {
                    // 本次调整未完成时不再新增一行
                    if(ratioAdapter.getCount() - 2 <= times) {
                        Ratio ratio = new Ratio();
                        List<Item> items = new ArrayList<>();
                        Item item_title = new Item();
                        item_title.setId("id");
                        item_title.setValue("第" + (times+1) + "次");
                        items.add(item_title);

                        // The appended row matches the one built in setRatioList: title
                        // "第(times+1)次" and "0" for every material id; it becomes the last row
                        // that confirmAdjust reads.
                        for (int j = 0; j < peibiform.length; j++) {
                            Item item = new Item();
                            item.setId(peibiform[j].getId());
                            item.setValue("0");
                            items.add(item);
                        }
                        ratio.setItemList(items);
                        ratioAdapter.addData(ratio);
                        ratioAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(listView);
                    } else {
                        ShowToast.show("本次调整还未完成，请先完成本次调整！");
                    }
                }
                break;
        }
    }
}
