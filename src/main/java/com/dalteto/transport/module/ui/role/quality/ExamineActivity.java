/*
 * Shows one shipping invoice under audit: its details before and after adjustment, its volumes,
 * and a ratio table with one row per adjustment, then lets the user approve or reject it. initData
 * reads the invoice id from the intent and finishes at once if it is missing; otherwise
 * getExamineDetail fetches the details. The parsed result fills the labels, while the raw response
 * text is parsed a second time with org.json to build the ratio rows from the peibiform header
 * stored on the way. Each button sends the same invoice id to its own endpoint through examine();
 * on success the page sets result 1 and finishes once the message dialog is closed.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.ApiManager;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.ExamineInvoiceDetail;
import com.dalteto.transport.http.bean.Invoices;
import com.dalteto.transport.http.bean.NewInvoices;
import com.dalteto.transport.http.bean.Peibiform;
import com.dalteto.transport.http.bean.Ratio;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.Squares;
import com.dalteto.transport.http.bean.result.ExamineInvoiceDetailResult;
import com.dalteto.transport.module.adapter.RatioAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.TipDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核调整：显示发货单调整前后的信息、方量和配比，审核通过或驳回。成功后 setResult(1)，
 * ExamineListActivity 据此刷新列表。
 */
public class ExamineActivity extends BaseToolbarActivity {

    /**
     * Tag for the log line that records the detail response.
     */
    private static final String TAG = "ExamineActivity";
    // 调整前
    private TextView txt_1, txt_2, txt_3, txt_4, txt_5, txt_6, txt_7, txt_8, txt_9, txt_10;
    // 调整后
    private TextView txt_new_1, txt_new_2, txt_new_3, txt_new_4, txt_new_5, txt_new_6, txt_new_7, txt_new_8, txt_new_9;
    // 方量
    private TextView txt_11, txt_12, txt_13;
    /**
     * Shown in place of the table when the response has no "peibi" rows.
     */
    private TextView txt_tip;

    // 配比表
    private ListView listView;
    private RatioAdapter ratioAdapter;

    /**
     * Comes from the "quality_invoice_id" extra; it is sent with the detail request and with both
     * audit requests.
     */
    private String invoiceId;
    /**
     * Stored from the detail response before setRatioList runs, which passes it to
     * AdjustActivity.ratioHistory; it stays null until the detail loads.
     */
    private Peibiform[] peibiform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the invoice id and starts the detail request; a missing id finishes the page
        // without sending any request.
        initData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_examine;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "审核";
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

        txt_new_1 = (TextView) findViewById(R.id.txt_new_1);
        txt_new_2 = (TextView) findViewById(R.id.txt_new_2);
        txt_new_3 = (TextView) findViewById(R.id.txt_new_3);
        txt_new_4 = (TextView) findViewById(R.id.txt_new_4);
        txt_new_5 = (TextView) findViewById(R.id.txt_new_5);
        txt_new_6 = (TextView) findViewById(R.id.txt_new_6);
        txt_new_7 = (TextView) findViewById(R.id.txt_new_7);
        txt_new_8 = (TextView) findViewById(R.id.txt_new_8);
        txt_new_9 = (TextView) findViewById(R.id.txt_new_9);

        txt_11 = (TextView) findViewById(R.id.txt_11);
        txt_12 = (TextView) findViewById(R.id.txt_12);
        txt_13 = (TextView) findViewById(R.id.txt_13);
        txt_tip = (TextView) findViewById(R.id.txt_tip);

        listView = (ListView) findViewById(R.id.static_lv);
        // The adapter starts empty and is filled only by setRatioList.
        ratioAdapter = new RatioAdapter(this);
        listView.setAdapter(ratioAdapter);

        // Both buttons use this activity as their listener, and onClick below tells them apart by
        // view id.
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
    }

    private void initData() {
        invoiceId = getIntent().getStringExtra("quality_invoice_id");
        if (TextUtils.isEmpty(invoiceId)) {
            ShowToast.show("信息不全，请重试！");
            // The page closes without sending a request, so the caller's list sees no result.
            finish();
        } else {
            getExamineDetail();
        }
    }

    /**
     * 获取调整单的详情
     */
    private void getExamineDetail() {
        // When offline, the page stays blank with no waiting dialog and makes no further attempt.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        // Both callbacks dismiss this dialog, whether the request fails or succeeds.
        showWaitingDialog();

        // Only the invoice id is posted here, while the audit requests also send userid and
        // domain.
        RequestBody formBody = new FormBody.Builder()
                .add("invoiceid", invoiceId)
                .build();
        OkHttpUtil.enqueue(Setting.getNewApi() + ApiManager.GET_AUDIT_INVOICE,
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
                        // rsp is read on the background thread and used twice later, for Gson
                        // parsing and for the raw peibi array.
                        final String rsp = response.body().string();
                        LogUtils.i(TAG, "获取审核单的详情: " + rsp);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed before parsing, so it closes in every
                                // outcome below.
                                disWaitingDialog();

                                ExamineInvoiceDetailResult result = null;
                                try {
                                    result = new Gson().fromJson(rsp, ExamineInvoiceDetailResult.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                                if (result != null) {
                                    // A flag of 0 only shows the server message and keeps the page
                                    // open; missing data or unparsable text closes it.
                                    if (result.getFlag() == 0) {
                                        ShowToast.show(result.getMsg());
                                    } else {
                                        ExamineInvoiceDetail data = result.getData();
                                        if (data == null) {
                                            ShowToast.show("发货单数据缺失！");
                                            finish();
                                        } else {
                                            // Must be set before setRatioList, which reads it
                                            // through ratioHistory.
                                            peibiform = data.getPeibiform();
                                            // Each setter returns early on a null section, leaving
                                            // those labels as they were laid out.
                                            setInvoiceInfo(data.getInvoices());
                                            setNewInvoiceInfo(data.getNewinvoices());
                                            setSquareInfo(data.getSquares());
                                            // 配比按 peibiform 的 id 从原始数据中读取
                                            setRatioList(rsp);
                                        }
                                    }
                                } else {
                                    // A parse failure closes the page with the same message as
                                    // missing data.
                                    ShowToast.show("发货单数据缺失！");
                                    finish();
                                }
                            }
                        });
                    }
                });
    }

    // 调整前的发货单
    private void setInvoiceInfo(Invoices invoices) {
        if (invoices == null) {
            return;
        }
        // String.valueOf of an already concatenated String returns that String, so the label text
        // is just the concatenation.
        txt_1.setText(String.valueOf("车号：" + invoices.getCarnum()));
        txt_2.setText(String.valueOf("驾驶员：" + invoices.getDriver()));
        // Times arrive in seconds and are turned into milliseconds. The 1000L makes the product a
        // long even if the getter returns int: 2,000,000,000 × 1000 would overflow int.
        txt_3.setText(String.valueOf("发车时间：" + DateUtils.getHourMinute(invoices.getStarttime() * 1000L)));
        txt_4.setText(String.valueOf("返厂时间：" + DateUtils.getHourMinute(invoices.getReturn_time() * 1000L)));
        txt_5.setText(String.valueOf("任务单号：" + invoices.getOrdernum()));
        txt_6.setText(String.valueOf("标号：" + invoices.getGrade()));
        txt_7.setText(String.valueOf("工地：" + invoices.getSite()));
        txt_8.setText(String.valueOf("施工部位：" + invoices.getParts()));
        txt_9.setText(String.valueOf("配比编号：" + invoices.getPhbh()));
        // adjust_status is shown as the number of the current adjustment.
        txt_10.setText(String.valueOf("状态：第" + invoices.getAdjust_status() + "次调整"));
    }

    // 调整后的发货单
    private void setNewInvoiceInfo(NewInvoices newInvoices) {
        // A null section returns early, leaving the "after" labels unchanged.
        if (newInvoices == null) {
            return;
        }
        txt_new_1.setText(String.valueOf("车号：" + newInvoices.getCarnum()));
        txt_new_2.setText(String.valueOf("驾驶员：" + newInvoices.getDriver()));
        txt_new_3.setText(String.valueOf("发车时间：" + DateUtils.getHourMinute(newInvoices.getStarttime() * 1000L)));
        txt_new_4.setText(String.valueOf("返厂时间：" + DateUtils.getHourMinute(newInvoices.getReturn_time() * 1000L)));
        txt_new_5.setText(String.valueOf("任务单号：" + newInvoices.getOrdernum()));
        txt_new_6.setText(String.valueOf("标号：" + newInvoices.getGrade()));
        txt_new_7.setText(String.valueOf("工地：" + newInvoices.getSite()));
        txt_new_8.setText(String.valueOf("施工部位：" + newInvoices.getParts()));
        txt_new_9.setText(String.valueOf("配比编号：" + newInvoices.getPhbh()));
    }

    /**
     * A null section returns early, leaving the three volume labels unchanged.
     */
    private void setSquareInfo(Squares squares) {
        if (squares == null) {
            return;
        }
        // Weighed, voided and adjusted volumes, each followed by its unit.
        txt_11.setText(String.valueOf("过磅方量：" + squares.getWeigh_square() + "方"));
        txt_12.setText(String.valueOf("作废方量：" + squares.getInvalid_square() + "方"));
        txt_13.setText(String.valueOf("调整方量：" + squares.getAdjust_square() + "方"));
    }

    private void setRatioList(String rsp) {
        JSONArray peibiArray = null;
        try {
            // Malformed text throws JSONException, which leaves peibiArray null so the tip is
            // shown.
            JSONObject root = new JSONObject(rsp);
            JSONObject data = root.optJSONObject("data");
            peibiArray = data.optJSONArray("peibi");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is cleared before either branch, so a reload never keeps rows from an
        // earlier response.
        ratioAdapter.clear();
        // A missing or empty array shows the tip instead of the table.
        if (peibiArray == null || peibiArray.length() < 1) {
            txt_tip.setVisibility(View.VISIBLE);
        } else {
            txt_tip.setVisibility(View.GONE);

            // 表头是材料名，之后每条配比一行：第0条为初始值，第i条为第i次调整
            List<Ratio> list = AdjustActivity.ratioHistory(peibiform, peibiArray);
            ratioAdapter.setData(list);
        }

        ratioAdapter.notifyDataSetChanged();
        // Called after notifyDataSetChanged, so it works from the updated rows.
        AdjustActivity.setListViewHeightBasedOnChildren(listView);
    }

    /**
     * 审核通过（AUDIT_SUBMIT）或驳回（AGAINST_ADJUST），成功后关闭页面并通知列表刷新
     */
    private void examine(String api) {
        // When offline, nothing is sent and the page stays open for another try.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        showWaitingDialog();

        // The audit request carries the user, the domain and the invoice being approved or
        // rejected.
        RequestBody formBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("invoiceid", invoiceId)
                .build();
        OkHttpUtil.enqueue(Setting.getNewApi() + api,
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
                        // Logs the raw response before it is parsed.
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

                                // If the response cannot be parsed, the page stays open and no
                                // result is set.
                                if (result == null) {
                                    ShowToast.show("数据异常！");
                                } else {
                                    if (result.getFlag() == 0) {
                                        // A failure message is shown in a dialog; the page stays
                                        // and the list is not told to refresh.
                                        new TipDialog(ExamineActivity.this, result.getMsg()).show();
                                    } else {
                                        // On success, setResult and finish wait for the dialog to
                                        // be dismissed, so the user reads the server message
                                        // first.
                                        TipDialog dialog = new TipDialog(ExamineActivity.this, result.getMsg());
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // 通知列表刷新，关闭当前页面
                                                setResult(1);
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
    public void onClick(View v) {
        // The base class handles its own views first; ids outside this switch do nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_1:
                // 审核通过
                examine(ApiManager.AUDIT_SUBMIT);
                break;
            case R.id.btn_2:
                // 驳回
                examine(ApiManager.AGAINST_ADJUST);
                break;
        }
    }
}
