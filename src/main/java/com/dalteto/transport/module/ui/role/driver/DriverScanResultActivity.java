/*
 * Shows one delivery invoice looked up from a scanned site string and lets the driver sign it.
 * handleIntent reads the site extra, and 500 ms later getDriverInvoice posts it to the
 * getDriverInvoice endpoint. The first invoice returned fills the text views through
 * setInvoiceData, which also stores invoiceid and site_id. Each of the three buttons then calls
 * signInvoice with a type code, sending those two ids plus the scanned content, so signing can
 * only go through after a lookup has succeeded. Lookup failures show a dialog whose button closes
 * the screen, while a successful signing closes it once its tip dialog is dismissed.
 */
package com.dalteto.transport.module.ui.role.driver;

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
import com.dalteto.transport.http.bean.result.GetDriverInvoiceResult;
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

public class DriverScanResultActivity extends BaseToolbarActivity {
    /**
     * The label fields pair up as txt_N_1 and txt_N_2, matching the layout ids. setInvoiceData
     * writes only some of them, and the rest keep whatever the layout gives them.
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
     * The raw string from the site extra. It is sent to the lookup and sent again as content when
     * signing.
     */
    private String content;

    /**
     * Set only by setInvoiceData. signInvoice will not send a request while either of these is
     * empty.
     */
    private String invoiceid;
    private String site_id;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_driver_scan_result;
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

        // setOnClickListener(this) compiles because the base activity is a View.OnClickListener,
        // so these clicks arrive in onClick below.
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);

        // Runs after every label has been found, because a successful lookup writes into them.
        handleIntent();

    }

    private void handleIntent() {
        content = getIntent().getStringExtra("site");
        // An empty or missing extra ends the flow. The dialog can't be closed with back or an
        // outside touch, so its button is the only way out, and that button finishes the activity
        // 500 ms later.
        if (TextUtils.isEmpty(content)) {
            OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                    "发货签收",
                    "获取订单数据失败！",
                    null, "返回重试");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                @Override
                public void onBtnClick() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DriverScanResultActivity.this.finish();
                        }
                    }, 500);
                }
            });
            dialog.show();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDriverInvoice(content);
                }
            }, 500);
        }
    }

    /**
     * Posts userid, domain and the site string as a form. Without a network connection it only
     * shows a toast and returns, leaving the labels unfilled with no dialog shown.
     */
    private void getDriverInvoice(String content) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        showWaitingDialog();

        RequestBody formBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("site", content)
                .build();

        // The callbacks may run off the main thread, so each one moves to runOnUiThread before
        // touching dialogs or views.
        OkHttpUtil.enqueue(Setting.getNewApi() + "getDriverInvoice", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DriverScanResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                                "发货签收",
                                "服务器响应错误！",
                                null, "返回重试");
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                            @Override
                            public void onBtnClick() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DriverScanResultActivity.this.finish();
                                    }
                                }, 500);
                            }
                        });
                        dialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the whole body here keeps the network read off the UI thread.
                final String rsp = response.body().string();
                DriverScanResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        GetDriverInvoiceResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetDriverInvoiceResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // There are four outcomes: an unparseable body, flag 0, a nonzero flag
                        // with no invoices, and at least one invoice. All but the last show the
                        // same closing dialog, and the middle two use the server's msg as its
                        // text.
                        if (result == null) {
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                                    "发货签收",
                                    "服务器响应错误！",
                                    null, "返回重试");
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                @Override
                                public void onBtnClick() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DriverScanResultActivity.this.finish();
                                        }
                                    }, 500);
                                }
                            });
                            dialog.show();
                        } else {
                            if (result.getFlag() == 0) {
                                OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                                        "发货签收",
                                        result.getMsg(),
                                        null, "返回重试");
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DriverScanResultActivity.this.finish();
                                            }
                                        }, 500);
                                    }
                                });
                                dialog.show();
                            } else {
                                Invoice[] data = result.getData();
                                if (data != null && data.length > 0) {
                                    // Only the first invoice is shown; any others in the array are
                                    // ignored.
                                    setInvoiceData(data[0]);
                                } else {
                                    OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                                            "发货签收",
                                            result.getMsg(),
                                            null, "返回重试");
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                        @Override
                                        public void onBtnClick() {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DriverScanResultActivity.this.finish();
                                                }
                                            }, 500);
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies fields from one invoice into the label views and keeps the two ids that the signing
     * request needs.
     */
    private void setInvoiceData(Invoice data) {

        String ordernum = data.getOrdernum();
        // Numbers are turned into strings first, because passing an int to setText makes it a
        // string resource id rather than text to display.
        String invoicenum = String.valueOf(data.getInvoicenum());
        // The stored start time is multiplied by 1000 before formatting. The L suffix makes the
        // product long, so a value of 1,700,000,000 becomes 1,700,000,000,000 instead of
        // overflowing as int arithmetic would.
        String starttime = DateUtils.getYearMonthDayHourMinute(data.getStarttime() * 1000L);
        String parts = data.getParts();
        String company = data.getCompany();
        String grade = data.getGrade();
        String pumptype = data.getPumptype();
        String orderrequirement = data.getOrderrequirement();
        String slump = data.getSlump();
        String carnum = data.getCarnum();
        String driver = data.getDriver();
        String square = String.valueOf(data.getSquare());
        String countsquare = String.valueOf(data.getCountsquare());

        txt_1_1.setText(ordernum);
        txt_1_2.setText(invoicenum);

        txt_2_2.setText(starttime);

        txt_3_1.setText(parts);
        txt_3_2.setText(company);

        txt_4_1.setText(grade);

        txt_5_1.setText(pumptype);
        txt_5_2.setText(orderrequirement);

        txt_6_1.setText(slump);

        txt_7_1.setText(carnum);
        txt_7_2.setText(driver);

        txt_8_1.setText(square);
        txt_8_2.setText(countsquare);

        // These two ids are what later allow signInvoice to pass its checks.
        invoiceid = data.getInvoiceid();
        site_id = data.getSite_id();
    }

    /**
     * Sends a signing request for the stored invoice. type is 1, 2 or 3 depending on the button,
     * and square is "0" except for type 2, where it carries the amount the user typed. The checks
     * run in order (network, then invoiceid, then site_id), and each failure only shows a toast
     * and keeps the screen open.
     */
    private void signInvoice(int type, String square) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        if (TextUtils.isEmpty(invoiceid)) {
            ShowToast.show("没有找到发货单ID");
            return;
        }

        if (TextUtils.isEmpty(site_id)) {
            ShowToast.show("工地ID");
            return;
        }

        showWaitingDialog();
        // Longitude and latitude are whatever Setting holds at this moment; content repeats the
        // scanned site string that was used for the lookup.
        RequestBody formBody = new FormBody.Builder()
                .add("invoiceid", invoiceid)
                .add("site_id", site_id)
                .add("lon", String.valueOf(Setting.getLon()))
                .add("lat", String.valueOf(Setting.getLat()))
                .add("type", String.valueOf(type))
                .add("userid", Setting.getUserId())
                .add("content", content)
                .add("square", square)
                .build();
        OkHttpUtil.enqueue(Setting.getNewApi() + "signAllInvoice", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DriverScanResultActivity.this.runOnUiThread(new Runnable() {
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
                LogUtils.i("司机签收发货单：" + rsp);
                DriverScanResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        Result result = null;
                        try {
                            result = new Gson().fromJson(rsp, Result.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // A null result means the body did not parse as Result (Gson also returns
                        // null for an empty body). Only a toast is shown and the screen stays
                        // open.
                        if (result == null) {
                            ShowToast.show("数据异常！");
                        } else {
                            // Flag 0 shows the server's message and keeps the screen open. Any
                            // other flag closes the screen 500 ms after its tip dialog is
                            // dismissed, however that dismissal happens.
                            if (result.getFlag() == 0) {
                                new TipDialog(DriverScanResultActivity.this, result.getMsg()).show();
                            } else {
                                TipDialog tipDialog = new TipDialog(DriverScanResultActivity.this, result.getMsg());
                                tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DriverScanResultActivity.this.finish();
                                            }
                                        }, 500);
                                    }
                                });
                                tipDialog.show();

                            }
                        }
                    }
                });
            }

        });
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and then the three sign buttons are matched by
        // id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_1:
                // btn_1 and btn_3 sign at once, sending types 1 and 3 with square "0".
                signInvoice(1, "0");
                break;
            case R.id.btn_2:
                // btn_2 asks for an amount first. Blank input does nothing; any other text is sent
                // unchanged as square, with type 2.
                EditDialog dialog = new EditDialog(this, 1, "请输入拒签方量");
                dialog.setOnClickListener(new EditDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onBtnClick(String et) {
                        if (!TextUtils.isEmpty(et)) {
                            signInvoice(2, et);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.btn_3:
                signInvoice(3, "0");
                break;
        }
    }
}
