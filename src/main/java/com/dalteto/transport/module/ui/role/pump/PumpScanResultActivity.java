/*
 * Loads the pump tasks for a site given in the launching intent, lets the user tick tasks in a
 * list, and submits the ticked order ids to the server. initView wires the list and submit button
 * and then calls handleIntent, which either shows a blocking dialog or starts getPumpTask. The
 * fetch callback fills the shared pumpTaskAdapter, whose selection map submitPumpTask later reads.
 * Both network calls run on OkHttp's background thread, then switch to the UI thread to dismiss
 * the waiting dialog and show results.
 */
package com.dalteto.transport.module.ui.role.pump;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.PumpTask;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.result.GetPumpTaskResult;
import com.dalteto.transport.module.adapter.PumpTaskAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PumpScanResultActivity extends BaseToolbarActivity {
    /**
     * Holds both the task rows and the per-position selection map that the click listener toggles
     * and submitPumpTask reads.
     */
    private PumpTaskAdapter pumpTaskAdapter;
    /**
     * Site value read from the intent and sent as a form field in getPumpTask.
     */
    private String site;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pump_scan_result;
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
        ListView listView = (ListView) findViewById(R.id.listView_all_task);
        pumpTaskAdapter = new PumpTaskAdapter(this);
        listView.setAdapter(pumpTaskAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the stored flag for the tapped position, for example false to true. This
                // expects the adapter's map to already hold an entry for every row, because the
                // Boolean returned by get is unboxed.
                pumpTaskAdapter.getIsSelected().put(position, !pumpTaskAdapter.getIsSelected().get(position));
                pumpTaskAdapter.notifyDataSetChanged();
            }
        });
        // The activity itself handles the click, and onClick routes it to submitPumpTask.
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Runs after the adapter exists, so a fast response in getPumpTask always has a list to
        // fill.
        handleIntent();
    }

    private void handleIntent() {
        site = getIntent().getStringExtra("site");
        // With no site there is nothing to query. The dialog cannot be cancelled, so its button,
        // which closes the activity, is the only way out.
        if (TextUtils.isEmpty(site)) {
            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "任务单", "获取任务单数据失败！", null, "返回重试");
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
            getPumpTask();
        }
    }

    private void getPumpTask() {
        // The network is checked before the waiting dialog appears, so an offline return never
        // leaves a dialog open.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }
        showWaitingDialog();

        // The request is a POST form with userid, domain and site, sent to the "getPumpTask"
        // endpoint under the configured API base.
        RequestBody formBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("site", site)
                .build();
        OkHttpUtil.enqueue(Setting.getNewApi() + "getPumpTask", formBody, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callbacks arrive off the main thread, so the dialog work is posted to the UI
                // thread. A transport failure dismisses the spinner and shows a non-cancellable
                // dialog that closes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "任务单", "服务器响应错误！", null, "返回重试");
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
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string on the background thread, before switching threads,
                // because the UI runnable only receives the captured string.
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        // A parse failure is caught and leaves result null, so malformed JSON
                        // takes the same path as no result.
                        GetPumpTaskResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetPumpTaskResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (result == null) {
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "任务单", "服务器响应错误！", null, "返回重试");
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                                @Override
                                public void onBtnClick() {
                                    finish();
                                }
                            });
                            dialog.show();
                        } else if (result.getFlag() == 0 || result.getData() == null) {
                            String msg = result.getMsg();
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "任务单", msg, null, "返回重试");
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
                            setPumpTask(result.getData());
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the adapter before adding rows, so a repeated load replaces the list instead of
     * appending to it. Each task is added in array order, which lines positions up with the
     * selection map.
     */
    private void setPumpTask(PumpTask[] pumpTasks) {
        pumpTaskAdapter.clear();
        for (int i = 0; i < pumpTasks.length; i++) {
            pumpTaskAdapter.addData(pumpTasks[i]);
        }
        pumpTaskAdapter.notifyDataSetChanged();
    }

    private void submitPumpTask() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }
        final StringBuffer stringBuffer = new StringBuffer();
        HashMap<Integer, Boolean> isSelected = pumpTaskAdapter.getIsSelected();
        // Walks positions 0 to size-1 and expects the map keys to be exactly those row positions,
        // matching adapter item indexes.
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                PumpTask pumpTask = (PumpTask) pumpTaskAdapter.getItem(i);
                stringBuffer.append(pumpTask.getOrderid() + ",");
            }
        }
        // Drops the trailing comma, for example "12,15," becomes "12,15". An empty buffer means
        // nothing was ticked, so a toast is shown and no request is made.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } else {
            ShowToast.show("请先点击来选择一条任务单！");
            return;
        }

        showWaitingDialog();

        // The user id and the comma-joined ids are sent as URL path segments, for example base +
        // "submitPumpTask/" + userid + "/12,15", on the enqueue overload that takes no body.
        String url = Setting.getNewApi() + "submitPumpTask/" + Setting.getUserId() + "/" + stringBuffer.toString();
        OkHttpUtil.enqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        // This failure dialog has no listener and can still be cancelled, so the
                        // activity stays open with the current selection kept for another attempt.
                        OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "任务单", "服务器响应错误！", null, "返回重试");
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
                        disWaitingDialog();
                        Result result = null;
                        try {
                            result = new Gson().fromJson(rsp, Result.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (result == null) {
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "任务单", "服务器响应错误！", null, "返回重试");
                            dialog.show();
                        } else if (result.getFlag() == 0) {
                            String msg = result.getMsg();
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 2, "任务单", msg, null, "返回重试");
                            dialog.show();
                        } else {
                            // On success, a non-cancellable confirmation dialog shows the server
                            // message, and its button closes the activity.
                            String msg = result.getMsg();
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 1, "任务单", msg, null, "确认");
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


    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then only the submit button id is acted on
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                submitPumpTask();
                break;
        }
    }
}
