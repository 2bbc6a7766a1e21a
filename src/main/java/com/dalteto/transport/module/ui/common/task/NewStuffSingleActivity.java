/*
 * Shows one task passed in through the launching intent and lets the user report a new needed
 * quantity against it. It also lists, urges or cancels the quantities already reported.
 * handleIntent reads the Task extra once and fills the header and form views that initView looked
 * up, and every later request takes its order id or number from that shared task field. Taps reach
 * onClick: the history toggle either collapses the list or fetches it through getStuffList, which
 * rebuilds the rows in addStuffView, while the commit button goes through commitStuff's checks to
 * continueStuff. Each request shows a waiting dialog, runs through OkHttpUtil off the main thread,
 * and hops back with runOnUiThread before parsing JSON with Gson and showing a dialog or toast.
 */
package com.dalteto.transport.module.ui.common.task;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.event.SaveStuffEvent;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.Stuff;
import com.dalteto.transport.http.bean.Task;
import com.dalteto.transport.http.bean.result.GetStuffResult;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.utils.StringUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.FadeExit.FadeExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Passes itself as the click listener for the commit button and the history toggle, so both taps
 * meet in onClick.
 */
public class NewStuffSingleActivity extends BaseToolbarActivity {

    /**
     * Needed-quantity text as typed, saved by commitStuff so that continueStuff, which may run
     * later from the confirm dialog's right button, sends the same value that was checked.
     */
    private String mCommitStuffTask_need_volume;
    /**
     * Task from the launching intent; it is null when the extra is missing, and then only the
     * blocking dialog in handleIntent is shown.
     */
    private Task task;

    /**
     * handleIntent writes into view fields, so those fields must already have been looked up by
     * initView when it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_new_stuff_single;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.rebellion_tab);
    }

    /**
     * Label, arrow icon and container of the reported-quantity history; the container's visibility
     * doubles as the toggle's open or closed state.
     */
    private TextView txt_check_history_rebellion;
    private ImageView img_check_history_rebellion;
    private LinearLayout layout_history_rebellion;

    private ImageView img_task_status;
    private TextView txt_1_1;
    private TextView txt_1_2;
    private TextView txt_1_3;
    private TextView txt_2_1;
    private TextView txt_2_2;
    private TextView txt_2_3;
    private TextView txt_2_4;
    private TextView txt_2_5;
    private TextView txt_task_paper;
    private TextView txt_plan_square_edit;
    private EditText et_need_volume_edit;
    private TextView txt_construction_site_edit;
    private TextView txt_construction_edit;
    private TextView txt_grade_edit;
    private TextView txt_collapse_edit;
    private TextView txt_pump_edit;
    private TextView txt_add_requirement_edit;
    private EditText et_remark_edit;
    private TextView txt_task_status_edit;

    @Override
    protected void initView() {
        super.initView();

        // The commit button and the history toggle row both route their taps to this activity's
        // onClick.
        Button btn_commit_rebellion = (Button) findViewById(R.id.btn_commit_rebellion);
        btn_commit_rebellion.setOnClickListener(this);

        LinearLayout layout_check_history_rebellion = (LinearLayout) findViewById(R.id.layout_check_history_rebellion);
        layout_check_history_rebellion.setOnClickListener(this);
        txt_check_history_rebellion = (TextView) findViewById(R.id.txt_check_history_rebellion);
        img_check_history_rebellion = (ImageView) findViewById(R.id.img_check_history_rebellion);

        img_task_status = (ImageView) findViewById(R.id.img_task_status);
        txt_1_1 = (TextView) findViewById(R.id.txt_1_1);
        txt_1_2 = (TextView) findViewById(R.id.txt_1_2);
        txt_1_3 = (TextView) findViewById(R.id.txt_1_3);
        txt_2_1 = (TextView) findViewById(R.id.txt_2_1);
        txt_2_2 = (TextView) findViewById(R.id.txt_2_2);
        txt_2_3 = (TextView) findViewById(R.id.txt_2_3);
        txt_2_4 = (TextView) findViewById(R.id.txt_2_4);
        txt_2_5 = (TextView) findViewById(R.id.txt_2_5);
        txt_task_paper = (TextView) findViewById(R.id.txt_task_paper);
        txt_plan_square_edit = (TextView) findViewById(R.id.txt_plan_volume_edit);
        et_need_volume_edit = (EditText) findViewById(R.id.et_need_volume_edit);
        txt_construction_site_edit = (TextView) findViewById(R.id.txt_construction_site_edit);
        txt_construction_edit = (TextView) findViewById(R.id.txt_construction_edit);
        txt_grade_edit = (TextView) findViewById(R.id.txt_grade_edit);
        txt_collapse_edit = (TextView) findViewById(R.id.txt_collapse_edit);
        txt_pump_edit = (TextView) findViewById(R.id.txt_pump_edit);
        txt_add_requirement_edit = (TextView) findViewById(R.id.txt_add_requirement_edit);
        et_remark_edit = (EditText) findViewById(R.id.et_remark_edit);
        txt_task_status_edit = (TextView) findViewById(R.id.txt_task_status_edit);

        layout_history_rebellion = (LinearLayout) findViewById(R.id.layout_history_rebellion);
    }

    /**
     * Takes the task from the intent and either blocks the screen with a dialog or copies the
     * task's fields into the header and the form.
     */
    private void handleIntent() {

        // The extra must be a Serializable Task stored under this exact key; a missing extra or a
        // different key gives null.
        task = (Task) getIntent().getSerializableExtra("task_to_stuff");
        if (task == null) {
            // Back and outside touches cannot dismiss this dialog, so its button, which finishes
            // the activity, is the only way out and the form is never filled.
            OneButtonDialog dialog = new OneButtonDialog(this,
                    2,
                    "报出料", "从列表中获取订单数据失败！", null, "返回重试");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnClickListener(new OneButtonDialog.OnDialogBtnClickListener() {
                @Override
                public void onBtnClick() {
                    finish();
                }
            });
            dialog.show();
        } else {

            // Round badge drawn with a fixed label and green colour; it does not change with
            // tgl_status, which is shown as text further down.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .fontSize(CommonUtils.dp2px(mContext, 14))
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound("已通过", mContext.getResources().getColor(R.color.order_status_green));

            // Quantities get a unit suffix added by string concatenation; the same
            // planned-quantity text goes to both the header and the form.
            String dvsOrder_square = task.getSquare() + "方";
            String dvsOrder_produced = task.getReal_square() + "方";
            String dvsOrder_orderNum = task.getOrdernum();
            String dvsOrder_parts = task.getParts();
            String dvsOrder_company = task.getCompany();
            String dvsOrder_grade = task.getGrade();
            String dvsOrder_slump = task.getSlump();
            String dvsOrder_pumpType = task.getPumptype();
            String dvsOrder_requirement = task.getRequirement();
            String tgl_status = task.getTgl_status();

            img_task_status.setImageDrawable(drawable);
            txt_1_1.setText(dvsOrder_produced);
            txt_1_2.setText(dvsOrder_orderNum);
            txt_2_1.setText(dvsOrder_parts);
            txt_2_2.setText(dvsOrder_square);
            txt_2_3.setText(dvsOrder_grade);
            txt_2_4.setText(dvsOrder_pumpType);
            txt_1_3.setText(tgl_status);

            // Task label prefixed to the order number for the paper heading.
            String str_task_paper = "任务单：" + dvsOrder_orderNum;
            txt_task_paper.setText(str_task_paper);
            txt_plan_square_edit.setText(dvsOrder_square);
            txt_construction_site_edit.setText(dvsOrder_parts);
            txt_construction_edit.setText(dvsOrder_company);
            txt_grade_edit.setText(dvsOrder_grade);
            txt_collapse_edit.setText(dvsOrder_slump);
            txt_pump_edit.setText(dvsOrder_pumpType);
            txt_add_requirement_edit.setText(dvsOrder_requirement);
            txt_task_status_edit.setText(tgl_status);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the two views registered in initView are handled here; any other id falls through
        // after the base class has seen the click.
        switch (v.getId()) {
            case R.id.layout_check_history_rebellion:
                // An open panel closes at once with no request; a closed one opens only after
                // getStuffList comes back with at least one row, so with no network it stays
                // closed.
                if (layout_history_rebellion.getVisibility() == View.VISIBLE) {
                    layout_history_rebellion.setVisibility(View.GONE);

                    txt_check_history_rebellion.setText(
                            mContext.getResources().getString(R.string.check_history_rebellion)
                    );

                    img_check_history_rebellion.setImageResource(R.mipmap.ic_arrow_down_double_white);
                } else {
                    getStuffList();
                }
                break;
            case R.id.btn_commit_rebellion:
                commitStuff();
                break;
            default:
                break;
        }
    }

    /**
     * Clears both inputs and collapses the history panel; after a successful cancel this makes the
     * next toggle refetch rows with fresh statuses instead of showing the stale ones.
     */
    private void notifyDataSetChangedView() {
        et_need_volume_edit.setText("");
        et_remark_edit.setText("");

        if (layout_history_rebellion.getVisibility() == View.VISIBLE) {
            layout_history_rebellion.setVisibility(View.GONE);

            txt_check_history_rebellion.setText(
                    mContext.getResources().getString(R.string.check_history_rebellion)
            );

            img_check_history_rebellion.setImageResource(R.mipmap.ic_arrow_down_double_white);
        }
    }

    /**
     * Replaces the panel's rows with one row per element and switches the toggle to its close
     * label and up arrow; getStuffList calls it only with a non-empty array.
     */
    private void addStuffView(Stuff[] stuff_array) {
        layout_history_rebellion.setVisibility(View.VISIBLE);
        // Clearing first stops rows from piling up each time the panel is reopened.
        layout_history_rebellion.removeAllViews();
        txt_check_history_rebellion.setText(
                mContext.getResources().getString(R.string.close_new_stuff)
        );
        img_check_history_rebellion.setImageResource(R.mipmap.ic_arrow_up_double_white);

        for (int i = 0; i < stuff_array.length; i++) {
            Stuff stuff = stuff_array[i];
            String stuff_id = stuff.getStuffid();
            // Row number joins the task's order number and the stuff id, so order "A100" with id
            // "7" gives "A100-7".
            String stuff_num = task.getOrdernum() + "-" + stuff_id;
            // Creation time is taken as seconds; multiplying by 1000L does the math in long, so a
            // value such as 1,700,000,000 does not overflow int before DateUtils formats the
            // milliseconds.
            String stuff_createTime = DateUtils.getYearMonthDayHourMinute(stuff.getCreatetime() * 1000L);
            String stuff_square = stuff.getSquare() + "方";
            int stuff_status = stuff.getStatus();

            // Inflated with no parent, so the item root's layout attributes are not applied and
            // addView gives it the LinearLayout defaults.
            View historyView = LayoutInflater.from(SKApp.getContext())
                    .inflate(R.layout.layout_history_stuff_item, null);

            TextView txt_1 = (TextView) historyView.findViewById(R.id.txt_1);
            TextView txt_2 = (TextView) historyView.findViewById(R.id.txt_2);
            TextView txt_4 = (TextView) historyView.findViewById(R.id.txt_4);
            TextView txt_5 = (TextView) historyView.findViewById(R.id.txt_5);

            TextView txt_urge = (TextView) historyView.findViewById(R.id.txt_urge);
            TextView txt_cancel = (TextView) historyView.findViewById(R.id.txt_cancel);

            txt_1.setText(stuff_num);
            txt_2.setText(stuff_createTime);
            txt_4.setText(stuff_square);

            // Status codes 0 to 4 set the label, the urge view and the cancel view; any other
            // value leaves those views as inflated from the layout.
            switch (stuff_status) {
                case 0: //未响应
                    txt_5.setText("未响应");

                    txt_urge.setVisibility(View.VISIBLE);

                    txt_cancel.setText("取消");
                    txt_cancel.setTextColor(
                            mContext.getResources().getColor(R.color.colorPrimary)
                    );
                    txt_cancel.setEnabled(true);
                    break;
                case 1: //已响应
                    txt_5.setText("已响应");

                    // INVISIBLE hides the urge view but keeps its space in the row, and an
                    // invisible view receives no taps.
                    txt_urge.setVisibility(View.INVISIBLE);

                    txt_cancel.setText("已响应");
                    txt_cancel.setTextColor(
                            mContext.getResources().getColor(R.color.colorPrimary)
                    );
                    // Disabled, so the cancel listener attached below does not fire for this row.
                    txt_cancel.setEnabled(false);
                    break;
                case 2: //有催单
                    txt_5.setText("有催单");

                    txt_urge.setVisibility(View.VISIBLE);

                    txt_cancel.setText("有催单");
                    txt_cancel.setTextColor(
                            mContext.getResources().getColor(R.color.selector_gray)
                    );
                    // Unlike statuses 1, 3 and 4, the cancel view stays enabled here even though
                    // it is greyed and relabelled.
                    txt_cancel.setEnabled(true);
                    break;
                case 3: //已取消
                    txt_5.setText("已取消");

                    txt_urge.setVisibility(View.INVISIBLE);

                    txt_cancel.setText("已取消");
                    txt_cancel.setTextColor(
                            mContext.getResources().getColor(R.color.selector_gray)
                    );
                    txt_cancel.setEnabled(false);
                    break;
                case 4: //已完成
                    txt_5.setText("已完成");

                    txt_urge.setVisibility(View.INVISIBLE);

                    txt_cancel.setText("已完成");
                    txt_cancel.setTextColor(
                            mContext.getResources().getColor(R.color.colorPrimary)
                    );
                    txt_cancel.setEnabled(false);
                    break;
            }

            // Each loop pass has its own stuff_id, so every row's listeners act only on that row's
            // record.
            txt_urge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    urgeStuff(stuff_id);
                }
            });
            txt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelStuff(stuff_id);
                }
            });

            layout_history_rebellion.addView(historyView);
        }
    }

    /**
     * Validates the needed quantity, then either submits at once or first asks to confirm going
     * over the plan; without a network it shows a toast and returns before reading the field.
     */
    private void commitStuff() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        mCommitStuffTask_need_volume = et_need_volume_edit.getText().toString();
        // Empty input, a lone decimal point (the one text the decimal field takes that is no
        // number) and a value that parses to exactly zero are all rejected with the same dialog.
        if (mCommitStuffTask_need_volume.equals("")
                || StringUtils.isEmpty(mCommitStuffTask_need_volume)
                || mCommitStuffTask_need_volume.equals(".")
                || Float.parseFloat(mCommitStuffTask_need_volume) == 0) {
            OneButtonDialog dialog = new OneButtonDialog(this,
                    2,
                    "报出料", "填写有误！", "需求方量必须大于零", "返回重填");
            dialog.show();
            return;
        }

        // Already known to parse and to be non-zero; parsed again here for the overrun test.
        float volume = Float.parseFloat(mCommitStuffTask_need_volume);
        float produced = task.getReal_square();
        float square = task.getSquare();
        // With plan 30 and produced 25, a request of 6 gives 31 > 30 and asks first, while a
        // request of 5 gives exactly 30 and submits directly.
        if (volume + produced > square) {
            final NormalDialog dialog = new NormalDialog(this);
            dialog
                    .content("您报料的总方量将大于任务单计划方量，是否继续？")
                    .style(NormalDialog.STYLE_TWO)
                    .title("报出料")
                    .titleTextSize(20)
                    .titleTextColor(0xFF519FB5)
                    .contentTextSize(16)
                    .showAnim(new BounceEnter())
                    .dismissAnim(new FadeExit())
                    .show();

            // Left button only closes the dialog and nothing is sent; right button closes it and
            // then submits.
            dialog.setOnBtnClickL(
                    new OnBtnClickL() {//left btn click listener
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                        }
                    },
                    new OnBtnClickL() {//right btn click listener
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();

                            continueStuff();
                        }
                    }
            );
        } else {
            continueStuff();
        }
    }

    /**
     * Posts the order id, the saved quantity text, the remark and the domain as a form; the
     * quantity goes out as typed, not as the parsed float.
     */
    private void continueStuff() {
        final String remark = et_remark_edit.getText().toString();
        final String orderId = task.getOrderid();

        // Dismissed again on every callback path below, including the parse-failure ones.
        showWaitingDialog();

        RequestBody formBody = new FormBody.Builder()
                .add("orderid", orderId)
                .add("square", mCommitStuffTask_need_volume)
                .add("remark", remark)
                .add("domain", Setting.getDomain())
                .build();

        String url = Setting.getNewApi() + "saveStuff";
        // OkHttp runs these callbacks on a background thread, so all dialog and view work is
        // posted with runOnUiThread.
        OkHttpUtil.enqueue(url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();

                        OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                2,
                                "报出料", "报料失败！", "服务器响应错误，请重新填写", "返回重填");
                        dialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, because reading it is network I/O
                // and can be done only once; the resulting string is handed to the UI runnable.
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();

                        // Stays null when the JSON is malformed and the exception is swallowed, or
                        // when Gson is given an empty body; both cases fall through to the generic
                        // failure dialog.
                        Result result = null;
                        try {
                            result = new Gson().fromJson(rsp, Result.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (result == null) {
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                    2,
                                    "报出料", "报料失败！", "服务器响应错误，请重新填写", "返回重填");
                            dialog.show();
                        } else if (result.getError()) {
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                    2,
                                    "报出料", "报料失败！", result.getMsg(), "返回重填");
                            dialog.show();
                        } else {
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                    1,
                                    "报出料", "报料成功！", result.getMsg(), "确定");
                            dialog.show();

                            // Tells EventBus subscribers elsewhere that a save happened; this
                            // screen does not reload its own history list here.
                            SaveStuffEvent event = new SaveStuffEvent();
                            event.setDoSave(true);
                            EventBus.getDefault().post(event);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the task's reported quantities and opens the panel only when there are rows;
     * failures and empty results show a toast and leave the panel closed.
     */
    private void getStuffList() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        final String orderId = task.getOrderid();

        showWaitingDialog();

        // Order id and domain are placed directly into the path segments after the fixed prefix.
        String url = Setting.getNewApi() + "getStuff/1/49/" + orderId + "/" + Setting.getDomain();
        OkHttpUtil.enqueue(url, new Callback() {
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
                // Read on the background thread for the same reason as in continueStuff.
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();

                        GetStuffResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetStuffResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // Null means either a network-level body that Gson could not parse or an
                        // empty body.
                        if (result == null) {
                            ShowToast.show("服务器响应错误！");
                        } else if (result.getFlag() == 0) {
                            ShowToast.show(result.getMsg());
                        } else {
                            Stuff[] stuff_array = result.getData();
                            // An empty array shows a toast instead of opening an empty panel.
                            if (stuff_array.length == 0) {
                                ShowToast.show("报料单数量为0！");
                            } else {
                                addStuffView(stuff_array);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the current user id, the row's stuff id and the domain; success only shows a dialog,
     * and the row's status text is not redrawn.
     */
    private void urgeStuff(String stuff_id) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        // The waiting dialog is closed in both callbacks below, before any result dialog is shown.
        showWaitingDialog();

        RequestBody formBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("stuffid", stuff_id)
                .add("domain", Setting.getDomain())
                .build();

        String url = Setting.getNewApi() + "savePress";
        OkHttpUtil.enqueue(url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();

                        OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                2,
                                "报出料", "催料失败！", "服务器响应错误！", "返回重试");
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
                        // Same null handling as the save: malformed or empty JSON gives the
                        // generic failure dialog.
                        if (result == null) {
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                    2,
                                    "报出料", "催料失败！", "服务器响应错误！", "返回重试");
                            dialog.show();
                        } else if (result.getFlag() == 0) {
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                    2,
                                    "报出料", "催料失败！", result.getMsg(), "返回重试");
                            dialog.show();
                        } else {
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                    1,
                                    "报出料", "催料成功！", result.getMsg(), "确认");
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the stuff id in the URL path with no form body; on success it clears the form and
     * collapses the panel through notifyDataSetChangedView.
     */
    private void cancelStuff(String stuff_id) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        showWaitingDialog();

        String url = Setting.getNewApi() + "cancelStuff/" + stuff_id;
        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();

                        OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                2,
                                "报出料", "取消失败！", "服务器响应错误！", "返回重试");
                        dialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Body read off the main thread, then parsed on the UI thread like the other
                // calls.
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
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                    2,
                                    "报出料", "取消失败！", "服务器响应错误！", "返回重试");
                            dialog.show();
                        } else if (result.getFlag() == 0) {
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                    2,
                                    "报出料", "取消失败！", result.getMsg(), "返回重试");
                            dialog.show();
                        } else {
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffSingleActivity.this,
                                    1,
                                    "报出料", "取消成功！", result.getMsg(), "确认");
                            dialog.show();

                            // Collapsing the panel means the cancelled row's old status is no
                            // longer shown, and reopening it fetches the list again.
                            notifyDataSetChangedView();
                        }
                    }
                });
            }
        });
    }
}
