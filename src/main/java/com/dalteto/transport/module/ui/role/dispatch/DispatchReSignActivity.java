/*
 * Shows one invoice that still needs signing, collects whatever extra input the chosen sign action
 * requires, and posts a sign request to the server. The list screen passes the invoice in the
 * launching Intent. handleIntent fills the labelled text views from it and decides whether a car
 * number must be asked for. Each of the three buttons runs a chain of input dialogs and then calls
 * signInvoice with its own type code. On a successful reply the activity sets Code_Result and
 * finishes, which tells the caller to drop that row.
 */
package com.dalteto.transport.module.ui.role.dispatch;

import android.content.DialogInterface;
import android.os.Handler;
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
import com.dalteto.transport.widgets.dialog.EditDialog;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.dalteto.transport.widgets.dialog.TipDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DispatchReSignActivity extends BaseToolbarActivity {
    private static final String TAG = DispatchReSignActivity.class.getSimpleName();
    /**
     * Result code set just before finishing after a successful sign; ReSignListActivity only
     * removes the opened row when it receives exactly this value.
     */
    public static final int Code_Result = 2;

    /**
     * Each view is named by row and column of the layout grid; getDataFromDvsModel writes the
     * invoice values into the ones it uses.
     */
    private TextView txt_1_1;
    private TextView txt_1_2;
    private TextView txt_2_1;
    private TextView txt_2_2;
    private TextView txt_3_1;
    private TextView txt_3_2;
    private TextView txt_4_1;
    private TextView txt_4_2;
    private TextView txt_5_1;
    private TextView txt_5_2;
    private TextView txt_6_1;
    private TextView txt_6_2;
    private TextView txt_7_1;
    private TextView txt_7_2;
    private TextView txt_8_1;
    private TextView txt_8_2;
    private TextView txt_9_1;
    private TextView txt_9_2;

    /**
     * Both ids are copied from the incoming invoice and sent with every sign request, so they stay
     * null if no invoice arrived.
     */
    private String invoiceId;
    private String siteId;
    /**
     * Set from the invoice's pump type; when true, every button first asks for a car number, which
     * is then sent as the request's content.
     */
    private boolean needCarNum = false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_dispatch_resign;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.resign);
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

        // All three buttons route to onClick below, where the view id picks the sign type.
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);

        // Must run after the text views are bound, because it writes straight into them.
        handleIntent();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The buttons map to sign types 1, 2 and 3, which become the "type" form field.
        switch (v.getId()) {
            case R.id.btn_1: {
                // An empty entry in the dialog ends the flow without a request and without any
                // message.
                if(needCarNum) {
                    final EditDialog dialog = new EditDialog(this, 1, "请输入泵车号");
                    dialog.setOnClickListener(new EditDialog.OnDialogBtnClickListener() {
                        @Override
                        public void onBtnClick(String et) {
                            if(!TextUtils.isEmpty(et))
                                signInvoice(1, et, "0");
                        }
                    });
                    dialog.show();
                }else
                    signInvoice(1, "", "0");
            }
            break;
            // This action always needs a square value. With a car number the prompts are chained:
            // the outer entry is kept in the final et and sent as content, and the inner entry
            // becomes the square.
            case R.id.btn_2: {
                if(needCarNum){
                    final EditDialog dialog = new EditDialog(this, 1, "请输入泵车号");
                    dialog.setOnClickListener(new EditDialog.OnDialogBtnClickListener() {
                        @Override
                        public void onBtnClick(final String et) {
                            if(!TextUtils.isEmpty(et)){
                                // The inner dialog shadows the outer dialog variable; each
                                // listener only sees the dialog it was created with.
                                final EditDialog dialog = new EditDialog(DispatchReSignActivity.this, 1, "请输入拒签方量");
                                dialog.setOnClickListener(new EditDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick(String rejectSquare) {
                                        if(!TextUtils.isEmpty(rejectSquare))
                                            signInvoice(2, et, rejectSquare);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                    dialog.show();
                }else{
                    // Without a car number only the square prompt appears, and content is sent as
                    // an empty string.
                    final EditDialog dialog = new EditDialog(this, 1, "请输入拒签方量");
                    dialog.setOnClickListener(new EditDialog.OnDialogBtnClickListener() {
                        @Override
                        public void onBtnClick(String et) {
                            if(!TextUtils.isEmpty(et))
                                signInvoice(2, "", et);
                        }
                    });
                    dialog.show();
                }
            }
            break;
            // Same flow as the first button, with sign type 3 and a fixed square of "0".
            case R.id.btn_3: {
                if(needCarNum){
                    final EditDialog dialog = new EditDialog(this, 1, "请输入泵车号");
                    dialog.setOnClickListener(new EditDialog.OnDialogBtnClickListener() {
                        @Override
                        public void onBtnClick(String et) {
                            if(!TextUtils.isEmpty(et))
                                signInvoice(3, et, "0");
                        }
                    });
                    dialog.show();
                }else
                    signInvoice(3, "", "0");
            }
            break;
        }
    }

    private void handleIntent() {
        // Key shared with ReSignListActivity, which puts the selected Invoice under it before
        // starting this screen.
        Invoice invoice = (Invoice)getIntent().getSerializableExtra("invoice_to_sign");
        if(invoice == null){
            // The fields stay blank and the ids stay null; the screen is not closed here.
            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "发货签收", "获取订单数据失败！", null, "返回重试");
            dialog.show();
        }else
            getDataFromDvsModel(invoice);
    }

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
        // The stored start time is multiplied by 1000 before formatting, so a value of 60 is
        // passed to DateUtils as 60000.
        txt_2_2.setText(DateUtils.getYearMonthDayHourMinute(startTime * 1000));
        txt_3_1.setText(parts);
        txt_3_2.setText(company);
        txt_4_1.setText(grade);
        txt_5_1.setText(pumpType);
        txt_5_2.setText(requirement);
        txt_6_1.setText(slump);
        txt_7_1.setText(carnumId);
        txt_7_2.setText(driver);
        // The float goes through String.valueOf, so 12.5f shows as "12.5" and 8f as "8.0".
        txt_8_1.setText(String.valueOf(square));
        txt_9_1.setText(des);

        invoiceId = invoice.getInvoiceid();
        siteId = invoice.getSite_id();

        // Only an exact match with this pump-type literal skips the car number; a null or empty
        // pump type, or any other value, requires it.
        if(!TextUtils.isEmpty(pumpType) && pumpType.equals("非泵"))
            needCarNum = false;
        else
            needCarNum = true;
    }

    /**
     * type is the button's code, content is the car number or "", and m3 is the square text ("0"
     * for types 1 and 3).
     */
    private void signInvoice(final int type, final String content, String m3) {
        // The check happens before the waiting dialog is shown, so going offline leaves no dialog
        // open.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }
        showWaitingDialog();
        // Location and user id come from Setting at call time, not from the invoice.
        RequestBody formBody = new FormBody.Builder()
                .add("invoiceid", invoiceId)
                .add("site_id", siteId)
                .add("lon",  String.valueOf(Setting.getLon()))
                .add("lat", String.valueOf(Setting.getLat()))
                .add("type", String.valueOf(type))
                .add("userid", Setting.getUserId())
                .add("content", content)
                .add("square", m3)
                .build();

        // OkHttp calls back off the main thread, so both branches move to the UI thread before
        // touching dialogs or toasts.
        OkHttpUtil.enqueue(Setting.getNewApi() + "mendSignAllInvoice", formBody, new Callback() {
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
                // The body is read on the background thread; only the resulting string is passed
                // to the UI thread.
                final String rsp = response.body().string();
                LogUtils.i(TAG, "调度补签： " + rsp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        Result result = null;
                        try {
                            // A malformed body leaves result null and falls into the generic error
                            // toast below.
                            result = new Gson().fromJson(rsp, Result.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (result == null) {
                            ShowToast.show("数据异常！");
                        } else if (result.getFlag() == 0) {
                            new TipDialog(DispatchReSignActivity.this, result.getMsg()).show();
                        } else {
                            TipDialog dialog = new TipDialog(DispatchReSignActivity.this, result.getMsg());
                            // On success the activity closes only after the message dialog is
                            // dismissed, plus a 500 ms delay. setResult comes before finish so the
                            // caller receives Code_Result.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setResult(Code_Result);
                                            finish();
                                        }
                                    }, 500);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        });
    }
}
