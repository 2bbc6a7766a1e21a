/*
 * Shows one pump task, looked up by the order number passed in the intent, and lets the user
 * submit it. handleIntent stores the number in order_id and calls viewTask. viewTask requests the
 * task, parses it into ViewTaskResult and passes the data to setPumpTaskData, which fills the text
 * views. The submit button calls submitPumpTask, which sends the same order_id with the user id.
 * Both requests handle their responses on the UI thread, and both skip that work once the activity
 * is finishing.
 */
package com.dalteto.transport.module.ui.role.pump;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.PumpTask;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.result.ViewTaskResult;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @Title: PumpScanResultDetailActivity
 * @Description: 扫码后展示的泵单详情
 */
public class PumpScanResultDetailActivity extends BaseToolbarActivity {

    /**
     * Set from the "order_num" extra in handleIntent. viewTask and submitPumpTask both build their
     * URLs from it, so it must be set before either request runs.
     */
    private String order_id;

    /**
     * Twelve value views named by row and column of the layout. setPumpTaskData fills them, and
     * txt_6_2 receives a status label rather than a raw value.
     */
    private TextView txt_1_1, txt_1_2, txt_2_1, txt_2_2, txt_3_1, txt_3_2, txt_4_1, txt_4_2, txt_5_1, txt_5_2, txt_6_1, txt_6_2;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pump_scan_result_detail;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.pump_task);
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

        // The listener is attached before handleIntent runs, so a tap can reach submitPumpTask
        // while the detail request is still pending.
        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPumpTask();
            }
        });
        // handleIntent is called last so the text views are already bound by the time a response
        // reaches setPumpTaskData.
        handleIntent();
    }

    private void handleIntent() {
        order_id = getIntent().getStringExtra("order_num");
        // If the extra is absent or empty, no request is sent. Back and outside touch cannot
        // dismiss this dialog, so its button, which finishes the activity, is the only way out.
        if (TextUtils.isEmpty(order_id)) {
            OneButtonDialog dialog = new OneButtonDialog(this, 2, "任务单", "获取任务单数据失败！", null,
                    "返回重试");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                @Override
                public void onBtnClick() {
                    finish();
                }
            });
            dialog.show();
        } else {
            viewTask();
        }
    }

    /**
     * 获取泵单详情
     */
    private void viewTask() {
        // When offline, only a toast appears and nothing retries. setPumpTaskData is never called,
        // so the fields stay unfilled.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // For example, with order_id "A1" the request goes to the new-API base followed by
            // viewTask/A1.
            String url = Setting.getNewApi() + "viewTask/" + order_id;
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp delivers callbacks on a background thread, so all dialog work is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Left with back while the request ran: no dialog on a closed page.
                            if (isFinishing()) {
                                return;
                            }
                            OneButtonDialog dialog = new OneButtonDialog(PumpScanResultDetailActivity.this, 2, "任务单", "服务器响应错误！", null,
                                    "返回重试");
                            dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                @Override
                                public void onBtnClick() {
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here, on the callback thread, because string() blocks while
                    // it reads the whole body. Only the finished string crosses to the UI thread.
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // Malformed JSON throws JsonSyntaxException, which is caught and
                            // leaves result null. It therefore lands in the same branch as a null
                            // parse result.
                            ViewTaskResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, ViewTaskResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (result == null) {
                                OneButtonDialog dialog = new OneButtonDialog(PumpScanResultDetailActivity.this, 2, "任务单", "服务器响应错误！", null,
                                        "返回重试");

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);

                                dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        finish();
                                    }
                                });
                                dialog.show();
                            } else if (result.getFlag() == 0) {
                                String msg = result.getMsg();
                                //获取数据错误
                                OneButtonDialog dialog = new OneButtonDialog(PumpScanResultDetailActivity.this, 2, "任务单", msg, null,
                                        "返回重试");

                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);

                                dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        finish();
                                    }
                                });
                                dialog.show();
                            } else {
                                // A success flag with no data object still counts as an error and
                                // gets the same dialog as an unparsable body. Each of these three
                                // error dialogs is non-cancelable and finishes the page from its
                                // button.
                                PumpTask pumpTask = result.getData();
                                if (pumpTask != null) {
                                    //可以正确获取数据
                                    setPumpTaskData(pumpTask);
                                } else {
                                    OneButtonDialog dialog = new OneButtonDialog(PumpScanResultDetailActivity.this, 2, "任务单", "服务器响应错误！", null,
                                            "返回重试");

                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);

                                    dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                        @Override
                                        public void onBtnClick() {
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
    }

    private void setPumpTaskData(PumpTask pumpTask) {
        String ordernum = pumpTask.getOrdernum();
        String contractnum = pumpTask.getContractnum();
        String square = String.valueOf(pumpTask.getSquare());
        // Multiplying by 1000 turns seconds into milliseconds. The 1000L makes the product long,
        // so a value such as 1600000000 becomes 1600000000000 without int overflow.
        String ordertime = DateUtils.getYearMonthDayHourMinute(pumpTask.getOrdertime() * 1000L);
        String parts = pumpTask.getParts();
        String company = pumpTask.getCompany();
        String grade = pumpTask.getGrade();
        String slump = pumpTask.getSlump();
        String pumptype = pumpTask.getPumptype();
        String requirement = pumpTask.getRequirement();
        String remarks = pumpTask.getRemarks();
        int status = pumpTask.getStatus();

        txt_1_1.setText(ordernum);
        txt_1_2.setText(contractnum);
        txt_2_1.setText(ordertime);
        txt_2_2.setText(square);
        txt_3_1.setText(parts);
        txt_3_2.setText(company);
        txt_4_1.setText(grade);
        txt_4_2.setText(pumptype);
        txt_5_1.setText(slump);
        txt_5_2.setText(requirement);
        txt_6_1.setText(remarks);
        //（-1：作废，0：未审核，1：已审核）
        switch (status) {
            case -1:
                txt_6_2.setText("作废");
                break;
            case 0:
                txt_6_2.setText("未审核");
                break;
            case 1:
                txt_6_2.setText("已审核");
                break;
        }
    }

    /**
     * 提交泵单任务
     */
    private void submitPumpTask() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // The URL carries the user id from Setting ahead of the order number, giving
            // submitPumpTask/<user>/<order>.
            String url = Setting.getNewApi() + "submitPumpTask/" + Setting.getUserId() + "/" + order_id;
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // This dialog has no listener and is left cancelable, unlike the load failure,
                    // so the page stays open and the submit button can be pressed again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            OneButtonDialog dialog = new OneButtonDialog(PumpScanResultDetailActivity.this, 2, "任务单", "服务器响应错误！", null,
                                    "返回重试");
                            dialog.show();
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
                            if (isFinishing()) {
                                return;
                            }
                            Result result = null;
                            try {
                                result = new Gson().fromJson(rsp, Result.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // An unparsable body and a flag of 0 both keep the page open in the
                            // same way. For flag 0 the dialog shows the server's msg.
                            if (result == null) {
                                OneButtonDialog dialog = new OneButtonDialog(PumpScanResultDetailActivity.this, 2, "任务单", "服务器响应错误！", null,
                                        "返回重试");
                                dialog.show();
                            } else if (result.getFlag() == 0) {
                                String msg = result.getMsg();
                                //提交失败
                                OneButtonDialog dialog = new OneButtonDialog(PumpScanResultDetailActivity.this, 2, "任务单", msg, null,
                                        "返回重试");
                                dialog.show();
                            } else {
                                String msg = result.getMsg();
                                // On success the server's msg appears in a non-cancelable dialog
                                // whose button finishes the activity, which ends the flow.
                                OneButtonDialog dialog = new OneButtonDialog(PumpScanResultDetailActivity.this, 1, "任务单", msg, null,
                                        "确认");
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        finish();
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
}
