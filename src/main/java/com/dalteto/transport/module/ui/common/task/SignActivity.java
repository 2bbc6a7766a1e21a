/*
 * Shows a delivery invoice passed in the intent and holds the requests that sign it in full or in
 * part. initView binds the text grid and buttons, then handleIntent reads the Invoice, and
 * getDataFromDvsModel fills the grid and keeps the ids and volumes the requests need. signInvoice,
 * signPartInvoice and submitRefuseSquare each check the network, show a waiting dialog, enqueue a
 * request and parse the reply into Result on the UI thread. An accepted partial sign opens a
 * SignDialog whose input leads to submitRefuseSquare. A confirmed final success returns
 * Code_Result to the caller.
 */
package com.dalteto.transport.module.ui.common.task;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.dalteto.transport.widgets.dialog.SignDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 发货单签收页面
 */

public class SignActivity extends BaseToolbarActivity {
    /**
     * Passed to setResult after a confirmed sign, so the calling screen can tell a completed sign
     * from a plain back press, which leaves the default cancelled result.
     */
    public static final int Code_Result = 1;//返回码

    /**
     * Grid cells named by row and column; getDataFromDvsModel fills those it has invoice data for.
     */
    private TextView txt_1_1, txt_1_2, txt_2_1, txt_2_2, txt_3_1, txt_3_2, txt_4_1, txt_4_2, txt_5_1, txt_5_2;
    private TextView txt_6_1, txt_6_2, txt_7_1, txt_7_2, txt_8_1, txt_8_2, txt_9_1, txt_9_2;
    /**
     * siteId and invoiceId are set from the invoice and stay null if handleIntent finds none. They
     * go into every request URL or form.
     */
    private String siteId;//工地id
    private String invoiceId;//发货单id
    /**
     * square_this is the invoice's total volume. Together with refuse_square_already it sets the
     * upper limit on what the partial-sign dialog accepts.
     */
    private float square_this;//本方量
    private float refuse_square_already;//已拒绝的方量
    private static final String TAG = "SignActivity";

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sign;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.sign_title);
    }

    @Override
    protected void initView() {
        super.initView();
        txt_1_1 = (TextView) findViewById(R.id.txt_1_1);
        txt_1_2 = (TextView) findViewById(R.id.txt_1_2);
        txt_2_1 = (TextView) findViewById(R.id.txt_2_1);
        txt_2_2 = (TextView) findViewById(R.id.txt_2_2);
        txt_3_1 = (TextView) findViewById(R.id.txt_3_1);
        txt_3_2 = (TextView) findViewById(R.id.txt_3_2);
        txt_4_1 = (TextView) findViewById(R.id.txt_4_1);
        txt_4_2 = (TextView) findViewById(R.id.txt_4_2);
        txt_5_1 = (TextView) findViewById(R.id.txt_5_1);
        txt_5_2 = (TextView) findViewById(R.id.txt_5_2);
        txt_6_1 = (TextView) findViewById(R.id.txt_6_1);
        txt_6_2 = (TextView) findViewById(R.id.txt_6_2);
        txt_7_1 = (TextView) findViewById(R.id.txt_7_1);
        txt_7_2 = (TextView) findViewById(R.id.txt_7_2);
        txt_8_1 = (TextView) findViewById(R.id.txt_8_1);
        txt_8_2 = (TextView) findViewById(R.id.txt_8_2);
        txt_9_1 = (TextView) findViewById(R.id.txt_9_1);
        txt_9_2 = (TextView) findViewById(R.id.txt_9_2);

        findViewById(R.id.btn_sign).setOnClickListener(this);
        findViewById(R.id.btn_denied).setOnClickListener(this);

        // handleIntent runs last because it writes into the views bound above.
        handleIntent();
    }

    private void handleIntent() {
        // The invoice arrives as a Serializable extra under "invoice_to_sign"; a missing extra
        // gives null.
        Invoice invoice = (Invoice) getIntent().getSerializableExtra("invoice_to_sign");
        if (null == invoice) {
            // With no invoice, only an error dialog shows and the method returns, so the grid
            // stays empty and the ids stay null. Type 2 is the value every failure dialog in this
            // class uses, while success dialogs use 1.
            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "发货签收", "获取订单数据失败！", null, "返回重试");
            dialog.show();
            return;
        }

        getDataFromDvsModel(invoice);
    }

    /**
     * 实体类赋值
     *
     * @param invoice 发货单
     */
    private void getDataFromDvsModel(Invoice invoice) {
        String orderNum = invoice.getOrdernum();
        String invoicenum = invoice.getInvoicenum();
        long startTime = invoice.getStarttime();
        String parts = invoice.getParts();
        String company = invoice.getCompany();
        String grade = invoice.getGrade();
        String pumpType = invoice.getPumptype();
        String requirement = invoice.getOrderrequirement();
        String des = invoice.getStuffdes();
        String slump = invoice.getSlump();
        String carnumId = invoice.getCarnum();
        float square = invoice.getSquare();
        String driver = invoice.getDriver();

        txt_1_1.setText(orderNum);
        txt_1_2.setText(invoicenum);
        // The start time is multiplied by 1000 before formatting, so it is read as seconds; a
        // value of 60 becomes 60000 milliseconds.
        txt_2_2.setText(DateUtils.getYearMonthDayHourMinute(startTime * 1000));
        txt_3_1.setText(parts);
        txt_3_2.setText(company);
        txt_4_1.setText(grade);
        txt_5_1.setText(pumpType);
        txt_5_2.setText(requirement);
        txt_6_1.setText(slump);
        txt_7_1.setText(carnumId);
        txt_7_2.setText(driver);
        // The volume uses Float's default text, so 12 shows as 12.0.
        txt_8_1.setText(String.valueOf(square));
        txt_9_1.setText(des);

        invoiceId = invoice.getInvoiceid();
        siteId = invoice.getSite_id();

        // square_this repeats the volume shown above, and the already-refused volume is kept only
        // to validate a partial sign.
        square_this = invoice.getSquare();
        refuse_square_already = invoice.getRefusesquare();
    }


    private void signInvoice() {

        // Without a network only a toast shows and no waiting dialog opens, so nothing needs
        // dismissing.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        showWaitingDialog();

        // All parameters travel in the URL path in the order invoice id, site id, longitude,
        // latitude, joined without encoding. With invoice 12 and site 5 the tail reads
        // signInvoice/12/5/ followed by the longitude and latitude.
        String url = Setting.getNewApi() + "signInvoice/" + invoiceId + "/" + siteId + "/" + Setting.getLon() + "/" + Setting.getLat();
        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back off the main thread, so every dialog change is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "发货签收", "服务器响应错误！", null, "返回重试");
                        dialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, before the switch to the UI
                // thread. It is kept final so the Runnable can capture it.
                final String rsp = response.body().string();
                LogUtils.i(TAG, "发货单签收：" + rsp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        Result result = null;
                        try {
                            // Malformed JSON is caught and leaves result null, as does an empty
                            // body, which Gson maps to null. Both end in the generic server-error
                            // dialog.
                            result = new Gson().fromJson(rsp, Result.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (null == result) {
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "签收处理", "服务器响应错误！", null, "返回重试");
                            dialog.show();
                        } else {
                            // Flag 0 is failure and shows the server's message; any other flag
                            // counts as success.
                            if (result.getFlag() == 0) {
                                String msg = result.getMsg();
                                OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "签收处理", msg, null, "返回重试");
                                dialog.show();
                            } else {
                                String msg = result.getMsg();
                                OneButtonDialog dialog = new OneButtonDialog(mContext, 1, "签收处理", msg, null, "确认");
                                // The success dialog ignores back presses and outside taps, so the
                                // only way out is the button that sets the result and finishes.
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        //点击确定按钮：签收成功后将当前页面关闭
                                        setResult(Code_Result);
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

    private void signPartInvoice() {

        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        showWaitingDialog();

        // Uses the same path layout as signInvoice under signPartInvoice. Success here does not
        // finish the page; it opens the refusal dialog instead.
        String url = Setting.getNewApi() + "signPartInvoice/" + invoiceId + "/" + siteId + "/" + Setting.getLon() + "/" + Setting.getLat();
        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "签收处理", "服务器响应错误！", null, "返回重试");
                        dialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String rsp = response.body().string();
                LogUtils.i(TAG, "发货单部分签收：" + rsp);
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
                        if (null == result) {
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "签收处理", "服务器响应错误！", null, "返回重试");
                            dialog.show();
                        } else {
                            if (result.getFlag() == 0) {
                                String msg = result.getMsg();
                                OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "签收处理", msg, null, "返回重试");
                                dialog.show();
                            } else {
                                // The SignDialog gets no dismiss call in this code. Each button
                                // press re-reads and re-checks its fields.
                                final SignDialog dialog = new SignDialog(mContext, 1);
                                dialog.setOnClickListener(new SignDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        // getRefuseReason holds the reason and getRefuseSquare holds the refused
                                        // volume. Both are trimmed, so whitespace-only input
                                        // counts as empty.
                                        String reason = dialog.getRefuseReason().trim();
                                        String refuse_square = dialog.getRefuseSquare().trim();
                                        if (TextUtils.isEmpty(reason)) {
                                            // A blank reason is replaced with a placeholder text
                                            // instead of blocking the submit.
                                            reason = "用户未填写";
                                        }
                                        // The volume is required; a lone decimal point (the one text
                                        // the decimal field takes that is no number) counts as empty.
                                        // Validation failures only show a toast and leave the dialog
                                        // open for another try.
                                        if (TextUtils.isEmpty(refuse_square) || refuse_square.equals(".")) {
                                            ShowToast.show("拒签方量不能为空！");
                                        } else if (Float.parseFloat(refuse_square) > (square_this - refuse_square_already)) {
                                            ShowToast.show("拒签方量不能大于所能签收的方量！");
                                        } else {
                                            // The text is passed as typed, not as the parsed
                                            // float, and submitRefuseSquare handles the reply with
                                            // its own dialogs.
                                            submitRefuseSquare(refuse_square, reason);
                                        }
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

    /**
     * 提交拒签的方量
     */
    private void submitRefuseSquare(String refuse_square, String reason) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }
        showWaitingDialog();

        // The invoice id, refused volume and reason go as form fields rather than in the path,
        // unlike the two sign requests.
        RequestBody formBody = new FormBody.Builder()
                .add("invoiceid", invoiceId)
                .add("square", refuse_square)
                .add("reason", reason)
                .build();
        String url = Setting.getNewApi() + "submitRefuseSquare";
        // This overload takes the form body, while the sign calls pass only a URL.
        OkHttpUtil.enqueue(url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "签收处理", "服务器响应错误！", null, "返回重试");
                        dialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String rsp = response.body().string();
                LogUtils.i(TAG, "提交拒签方量：" + rsp);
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
                        if (null == result) {
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "签收处理", "服务器响应错误！", null, "返回重试");
                            dialog.show();
                        } else {
                            // Uses the same flag rule as the sign calls. Only after the user
                            // confirms a success does the page set Code_Result and close.
                            if (result.getFlag() == 0) {
                                String msg = result.getMsg();
                                OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "签收处理", msg, null, "返回重试");
                                dialog.show();
                            } else {
                                String msg = result.getMsg();
                                OneButtonDialog dialog = new OneButtonDialog(mContext, 1, "签收处理", msg, null, "确认");
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        //点击确定按钮：签收成功后将当前页面关闭
                                        setResult(Code_Result);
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
        // super.onClick runs first so the clicks the base class handles still reach it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sign:
                // The sign and refuse buttons both show the same no-permission dialog and start no
                // request.
                OneButtonDialog dialog1 = new OneButtonDialog(mContext, 2, "用户管理", "您没有操作权限！", null, "返回重试");
                dialog1.show();
                break;
            case R.id.btn_denied:
                OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "用户管理", "您没有操作权限！", null, "返回重试");
                dialog.show();
                break;
            default:
                break;
        }
    }
}
