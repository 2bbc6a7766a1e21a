/*
 * Shows one delivery invoice passed in by intent for a special adjustment and posts the adjusted
 * figures to the server. onCreate calls handleIntent, which fills thirteen label views from the
 * Invoices extra and seeds the row container with one transfer row. The img_add button appends
 * further rows through addAdjustView. Pressing btn_ok runs submitUniqueAdjust, which gathers the
 * two stepper values and every complete row into a form, enqueues it, and shows the server's
 * message in a TipDialog once the reply is parsed on the main thread. invoiceid is the only state
 * carried from loading to submitting.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Invoices;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.lib.snappingStepper.SnappingStepper;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.TipDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialAdjustActivity extends BaseToolbarActivity {
    /**
     * Label lines are filled once in handleIntent with prefixed invoice values; txt_1 to txt_13
     * are only written, never read back.
     */
    private TextView txt_1;
    private TextView txt_2;
    private TextView txt_3;
    private TextView txt_4;
    private TextView txt_5;
    private TextView txt_6;
    private TextView txt_7;
    private TextView txt_8;
    private TextView txt_9;
    private TextView txt_10;
    private TextView txt_11;
    private TextView txt_12;
    private TextView txt_13;
    /**
     * Holds the inflated transfer rows. submitUniqueAdjust walks its children in order, so every
     * child must contain the et and stepper views.
     */
    private LinearLayout layout_add;
    /**
     * Their values are sent as weigh_square and invalid_square, separately from the invoice
     * figures shown in txt_11 and txt_12.
     */
    private SnappingStepper stepper_1;
    private SnappingStepper stepper_2;

    /**
     * Set from the invoice in handleIntent and sent with each submission; it is assigned only when
     * the extra is present.
     */
    private String invoiceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent writes to the views bound in initView, so those fields must already be set
        // when it runs.
        handleIntent();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_special_adjust;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "特殊调整";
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
        layout_add = (LinearLayout) findViewById(R.id.layout_add);
        stepper_1 = (SnappingStepper) findViewById(R.id.stepper_1);
        stepper_2 = (SnappingStepper) findViewById(R.id.stepper_2);

        findViewById(R.id.img_add).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private void handleIntent() {
        Invoices invoices = (Invoices) getIntent().getSerializableExtra("quality_invoice_detail");
        // Without the extra a toast appears and the screen closes, so no form without an invoice
        // can be submitted.
        if (invoices == null) {
            ShowToast.show("发货单数据缺失！");
            finish();
        } else {
            invoiceid = invoices.getInvoiceid();
            String carnum = invoices.getCarnum();
            String driver = invoices.getDriver();
            // Times arrive in seconds as long, so the multiply is done in long; 1,700,000,000 *
            // 1000 as int would overflow.
            String starttime = DateUtils.getMonthDayHourMinute(invoices.getStarttime() * 1000);
            String return_time = DateUtils.getMonthDayHourMinute(invoices.getReturn_time() * 1000);
            String ordernum = invoices.getOrdernum();
            String grade = invoices.getGrade();
            String site = invoices.getSite();
            String parts = invoices.getParts();
            String phbh = invoices.getPhbh();
            int adjust_status = invoices.getAdjust_status();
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
            // adjust_status is shown as the adjustment count, so 2 gives 第2次调整.
            txt_10.setText(String.valueOf("状态：" + "第" + adjust_status + "次调整"));
            txt_11.setText(String.valueOf("过磅方量：" + weigh_square + "方"));
            // The invalid volume label always shows 0 here; the value actually submitted comes
            // from stepper_2.
            txt_12.setText(String.valueOf("作废方量：" + "0方"));
            // The transfer-out car label reuses the invoice's own car number.
            txt_13.setText(String.valueOf("转出车号：" + carnum));

            // Clearing first makes sure the form starts with exactly one transfer row, even if the
            // container layout already defines children.
            layout_add.removeAllViews();
            addAdjustView();
        }
    }

    private void addAdjustView() {
        // Inflating without a parent drops the row root's layout_* attributes; addView then gives
        // it the LinearLayout's default params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_add_special_adjust, null);
        layout_add.addView(itemView);
    }

    private void submitUniqueAdjust() {
        // String.valueOf on a float always yields a decimal form, so a stepper value of 3 is sent
        // as 3.0 and 12.5 as 12.5.
        float weigh_square = stepper_1.getValue();
        float invalid_square = stepper_2.getValue();
        JSONArray array = new JSONArray();
        // Only rows with a car number and a positive volume go into cars. For example, rows (A,
        // 2.5), (empty, 3) and (B, 0) produce [{"carnum":"A","square":2.5}]; with no complete row
        // the field is sent as [].
        for (int i = 0; i < layout_add.getChildCount(); i++) {
            JSONObject obj = new JSONObject();
            View itemView = layout_add.getChildAt(i);

            EditText et = (EditText) itemView.findViewById(R.id.et);
            SnappingStepper stepper = (SnappingStepper) itemView.findViewById(R.id.stepper);

            String carNum = et.getText().toString();
            float value = stepper.getValue();

            if (!TextUtils.isEmpty(carNum) && value > 0) {
                try {
                    obj.put("carnum", carNum);
                    obj.put("square", value);
                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        LoggerUtils.d("userid: " + Setting.getUserId() + "domain: " + Setting.getDomain() + "invoiceid: " + invoiceid +
        "weigh_square: " + String.valueOf(weigh_square) + "invalid_square: " + String.valueOf(invalid_square) +
        "cars: " + array.toString());

        // Both callbacks dismiss the waiting dialog, whichever one fires.
        showWaitingDialog();
        RequestBody formBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("invoiceid", invoiceid)
                .add("weigh_square", String.valueOf(weigh_square))
                .add("invalid_square", String.valueOf(invalid_square))
                .add("cars", array.toString())
                .build();
        // The endpoint name is appended to the configured base API. The request runs
        // asynchronously, so this method returns before any reply arrives.
        OkHttpUtil.enqueue(Setting.getNewApi() + "submitUniqueAdgust", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so the dialog and toast work is posted
                // back with runOnUiThread.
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
                // The blocking body read stays on the callback thread. string() consumes the body,
                // so it is read once and kept in rsp for the UI runnable.
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        // A parse failure leaves result null; no dialog appears then, and the user
                        // sees only the waiting dialog close.
                        Result result = null;
                        try {
                            result = new Gson().fromJson(rsp, Result.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (result != null) {
                            // The server's message is shown whatever its content, and the screen
                            // stays open after submitting.
                            TipDialog dialog = new TipDialog(SpecialAdjustActivity.this, result.getMsg());
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for any ids the base class handles; img_add and btn_ok are the
        // two ids registered in initView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_add:
                addAdjustView();
                break;

            case R.id.btn_ok:
                submitUniqueAdjust();
                break;
        }
    }
}
