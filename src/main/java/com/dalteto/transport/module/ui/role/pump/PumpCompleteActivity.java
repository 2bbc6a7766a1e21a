/*
 * Sends one pump-complete request for the current user as soon as initView runs, then reports the
 * outcome in a dialog whose button closes the activity. With no network it shows a toast and
 * finishes without sending anything. The callbacks of an enqueued OkHttp call run on a worker
 * thread, so each hands its UI work to runOnUiThread, which first checks isFinishing. The response
 * body is parsed into Result with Gson. A failed call or an unparsable body, a flag of 0, and any
 * other flag each lead to their own dialog, and every dialog's button calls finish.
 */
package com.dalteto.transport.module.ui.role.pump;

import android.os.Bundle;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PumpCompleteActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pump_complete;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        // The title comes from a string resource rather than a literal.
        return getResources().getString(R.string.pump_complete);
    }

    @Override
    protected void initView() {
        super.initView();
        // The request is sent from initView, so there is no separate trigger such as a button.
        pumpComplete();
    }

    //泵完成
    private void pumpComplete() {
        // Checked before building the URL, so no request is queued while offline.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            // Finishing right away leaves the toast as the only feedback for the offline case.
            finish();
        } else {
            // The user id is appended to the path; for user id 42 the URL ends in pumpComplete/42.
            String url = Setting.getNewApi() + "pumpComplete/" + Setting.getUserId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached when no response arrives; it shows the same dialog as an unparsable
                    // body.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Left with back while the request ran: no dialog on a closed page.
                            if (isFinishing()) {
                                return;
                            }
                            // Both error dialogs pass 2 as the second argument, while the success
                            // dialog passes 1.
                            OneButtonDialog oneButtonDialog = new OneButtonDialog(mContext, 2,
                                    "支泵", "服务器响应错误！", null, "返回重试");
                            // Neither back nor an outside touch can dismiss the dialog, so its
                            // button, which always finishes, is the only way out.
                            oneButtonDialog.setCancelable(false);
                            oneButtonDialog.setCanceledOnTouchOutside(false);
                            oneButtonDialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                @Override
                                public void onBtnClick() {
                                    finish();
                                }
                            });
                            oneButtonDialog.show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here, on the worker thread, because network reads are not
                    // allowed on the Android main thread; only the resulting string crosses to the
                    // UI thread.
                    final String rsp = response.body().string();
                    // Logs the raw response before any parsing.
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same guard as in onFailure: if the page was left while the request
                            // ran, no dialog is shown.
                            if (isFinishing()) {
                                return;
                            }
                            // result stays null when Gson throws JsonSyntaxException, and Gson
                            // also returns null for an empty body.
                            Result result = null;
                            try {
                                result = new Gson().fromJson(rsp, Result.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // Null is treated as a server error and shown with the same text as a
                            // failed call.
                            if (result == null) {
                                OneButtonDialog oneButtonDialog = new OneButtonDialog(mContext, 2,
                                        "支泵", "服务器响应错误！", null, "返回重试");
                                oneButtonDialog.setCancelable(false);
                                oneButtonDialog.setCanceledOnTouchOutside(false);
                                oneButtonDialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        finish();
                                    }
                                });
                                oneButtonDialog.show();
                            } else if (result.getFlag() == 0) {
                                String msg = result.getMsg();
                                OneButtonDialog oneButtonDialog = new OneButtonDialog(mContext, 2,
                                        "支泵", msg, null, "返回重试");
                                oneButtonDialog.setCancelable(false);
                                oneButtonDialog.setCanceledOnTouchOutside(false);
                                oneButtonDialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        finish();
                                    }
                                });
                                oneButtonDialog.show();
                            } else {
                                // Any flag other than 0 lands here; for example, a flag of 1 gets
                                // the type-1 dialog with a confirm button.
                                String msg = result.getMsg();
                                OneButtonDialog oneButtonDialog = new OneButtonDialog(mContext, 1,
                                        "支泵", msg, null, "确认");
                                oneButtonDialog.setCancelable(false);
                                oneButtonDialog.setCanceledOnTouchOutside(false);
                                oneButtonDialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onBtnClick() {
                                        // As in every other branch, pressing the button ends the
                                        // activity.
                                        finish();
                                    }
                                });
                                oneButtonDialog.show();
                            }
                        }
                    });
                }
            });
        }
    }
}
