/*
 * Hosts the settings screen, which has three collapsible sections (password change, notification
 * switches, feedback) and a logout button. initView wires each section's views and click handlers,
 * and onClick expands or collapses the panels and sends button taps to changePassword,
 * updateMessage or showDialog. The password change and the feedback each check their input
 * locally, post a form through OkHttpUtil, and show the outcome in a OneButtonDialog on the UI
 * thread. Notification switches save straight to Setting, and the message switch also stops or
 * resumes JPush. A successful password change and a confirmed logout both clear the tracked
 * activities and open LoginActivity.
 */
package com.dalteto.transport.module.ui.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.ActivityManager;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.utils.StringUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SettingActivity extends BaseToolbarActivity {

    /**
     * Views of the password section, assigned in initPassword; the three fields are read by
     * changePassword and emptied by btn_clear_old_password.
     */
    private LinearLayout layout_change_password_add;
    private ImageView img_arrow_change_password;
    private EditText et_old_password;
    private EditText et_new_password_1;
    private EditText et_new_password_2;

    /**
     * Panel and arrow of the notification section, assigned in initNotification and toggled in
     * onClick.
     */
    private LinearLayout layout_message_notification_add;
    private ImageView img_arrow_message_notification;

    /**
     * Panel, arrow and text field of the feedback section, assigned in initFeedback and used by
     * handleIntent, onClick and updateMessage.
     */
    private LinearLayout layout_feedback_add;
    private ImageView img_arrow_feedback;
    private EditText et_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.setting);
    }

    @Override
    protected void initView() {
        super.initView();
        initPassword();
        initNotification();
        initFeedback();
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    /**
     * Opens the feedback section on arrival when the starting Intent has open_feedback set to
     * true. It shows the panel and turns the arrow from 0 to 180 degrees, as a tap on the header
     * would. A missing extra defaults to false and leaves the section collapsed.
     */
    private void handleIntent() {
        boolean open_feedback = getIntent().getBooleanExtra("open_feedback", false);
        if (open_feedback) {
            layout_feedback_add.setVisibility(View.VISIBLE);
            animateArrow(false, img_arrow_feedback);
        }
    }

    /**
     * Binds the password section's views and sends the header, clear and confirm taps to onClick.
     * It also attaches the visibility switch for all three password fields.
     */
    private void initPassword() {
        RelativeLayout layout_change_password = (RelativeLayout) findViewById(R.id.layout_change_password);
        layout_change_password_add = (LinearLayout) findViewById(R.id.layout_change_password_add);
        img_arrow_change_password = (ImageView) findViewById(R.id.img_arrow_change_password);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password_1 = (EditText) findViewById(R.id.et_new_password_1);
        et_new_password_2 = (EditText) findViewById(R.id.et_new_password_2);
        layout_change_password.setOnClickListener(this);
        findViewById(R.id.btn_clear_old_password).setOnClickListener(this);
        findViewById(R.id.btn_confirm_change).setOnClickListener(this);

        SwitchButton sb_hint_password = (SwitchButton) findViewById(R.id.sb_hint_password);
        // Checked masks the password fields, unchecked shows them in plain text
        sb_hint_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Each branch changes a field's input type and then moves the cursor to the
                    // end of that field's text, so typing continues after what is already entered.
                    et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable editable_et_old_password = et_old_password.getText();
                    Selection.setSelection(editable_et_old_password, editable_et_old_password.length());

                    et_new_password_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable editable_et_new_password_1 = et_new_password_1.getText();
                    Selection.setSelection(editable_et_new_password_1, editable_et_new_password_1.length());

                    et_new_password_2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable editable_et_new_password_2 = et_new_password_2.getText();
                    Selection.setSelection(editable_et_new_password_2, editable_et_new_password_2.length());
                } else {
                    et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable editable_et_new_password_1 = et_new_password_1.getText();
                    Selection.setSelection(editable_et_new_password_1, editable_et_new_password_1.length());


                    et_new_password_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable editable_et_old_password = et_old_password.getText();
                    Selection.setSelection(editable_et_old_password, editable_et_old_password.length());


                    et_new_password_2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable editable_et_new_password_2 = et_new_password_2.getText();
                    Selection.setSelection(editable_et_new_password_2, editable_et_new_password_2.length());


                }
            }
        });
    }

    /**
     * Binds the notification section and sets its three switches from the stored Setting values.
     * Each switch then writes its own value back to Setting when toggled.
     */
    private void initNotification() {
        RelativeLayout layout_message_notification = (RelativeLayout) findViewById(R.id.layout_message_notification);
        layout_message_notification_add = (LinearLayout) findViewById(R.id.layout_message_notification_add);
        img_arrow_message_notification = (ImageView) findViewById(R.id.img_arrow_message_notification);

        SwitchButton sb_receive_message = (SwitchButton) findViewById(R.id.sb_receive_message);
        SwitchButton sb_ring_alarm = (SwitchButton) findViewById(R.id.sb_ring_alarm);
        SwitchButton sb_shock_alarm = (SwitchButton) findViewById(R.id.sb_shock_alarm);
        // The saved states are applied before any listener is attached, so setting the initial
        // positions fires no callback and writes nothing back.
        sb_receive_message.setCheckedImmediately(Setting.getReceiveMessage());
        sb_ring_alarm.setCheckedImmediately(Setting.getRingAlarm());
        sb_shock_alarm.setCheckedImmediately(Setting.getShockAlarm());
        sb_receive_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is stored before pushSet runs, because pushSet reads it back from
                // Setting to choose between stopping and resuming push.
                Setting.setReceiveMessage(isChecked);
                pushSet();
            }
        });
        sb_ring_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Setting.setRingAlarm(isChecked);
            }
        });
        sb_shock_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Setting.setShockAlarm(isChecked);
            }
        });
        layout_message_notification.setOnClickListener(this);
    }

    /**
     * Binds the feedback section and sends the header, send and clear taps to onClick.
     */
    private void initFeedback() {
        RelativeLayout layout_feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        layout_feedback_add = (LinearLayout) findViewById(R.id.layout_feedback_add);
        img_arrow_feedback = (ImageView) findViewById(R.id.img_arrow_feedback);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        layout_feedback.setOnClickListener(this);
        findViewById(R.id.btn_confirm_send).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
    }

    /**
     * Checks the three password fields in a fixed order and shows the first failing rule in a
     * dialog. The rules are: none empty, the two new entries equal, the new password different
     * from the old, and the old password matching the session's. Only when every rule passes and
     * the network is up is editPassword posted. A success dialog sends the user back to login when
     * it is dismissed.
     */
    private void changePassword() {
        String oldPwd = et_old_password.getText().toString().trim();
        String newPwd1 = et_new_password_1.getText().toString().trim();
        String newPwd2 = et_new_password_2.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty and ends at the
        // dialog in the final else branch.
        if (!StringUtils.isEmpty(oldPwd) && !StringUtils.isEmpty(newPwd1) && !StringUtils.isEmpty(newPwd2)) {
            if (!newPwd1.equals(newPwd2)) {
                OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 1, "密码修改", "两次密码不一致！", null, "返回重试");
                dialog.show();
            } else if (oldPwd.equals(newPwd1)) {
                OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 1, "密码修改", "新密码不能与旧密码重复！", null, "返回重试");
                dialog.show();
            } else if (Setting.sUser == null || !oldPwd.equals(Setting.sUser.getPasswd())) {
                // editPassword takes no old password, so the old one is checked against the password
                // this session logged in with (kept on Setting.sUser at login).
                OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 1, "密码修改", "旧密码错误！", null, "返回重试");
                dialog.show();
            } else {
                // When offline only a toast is shown: no waiting dialog opens and no request is
                // sent.
                if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
                    ShowToast.show("无网络，请检查网络是否连接正常！");
                } else {
                    showWaitingDialog();
                    // newPwd2 is sent as the new password; the mismatch check above guarantees it
                    // equals newPwd1 by this point.
                    RequestBody formBody = new FormBody.Builder()
                            .add("userid", Setting.getUserId())
                            .add("password", newPwd2)
                            .build();
                    // OkHttp delivers these callbacks off the main thread, so every dialog change
                    // is posted through runOnUiThread. Each path there first dismisses the waiting
                    // dialog opened above.
                    OkHttpUtil.enqueue(Setting.getNewApi() + "editPassword", formBody, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disWaitingDialog();
                                    OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 2, "密码修改", "修改失败！", "服务器响应错误", "返回重试");
                                    dialog.show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read on the callback thread, before the work is posted,
                            // because reading it may still block on the network.
                            final String rsp = response.body().string();
                            LoggerUtils.json(rsp);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disWaitingDialog();
                                    Result result = null;
                                    try {
                                        // Malformed JSON is caught and leaves result null, which
                                        // falls through to the generic server-error dialog in the
                                        // else branch.
                                        result = new Gson().fromJson(rsp, Result.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    if (result != null) {
                                        // A flag of 0 is treated as failure and shows the server's
                                        // message. Any other flag value is treated as success.
                                        if (result.getFlag() == 0) {
                                            OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 2, "密码修改", "修改失败！", result.getMsg(), "返回重试");
                                            dialog.show();
                                        } else {
                                            OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 1, "密码修改", "修改成功！", result.getMsg(), "确认");
                                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    // Once the success dialog closes, the tracked
                                                    // activities are cleared and login is opened, so the
                                                    // user must sign in again with the new password.
                                                    ActivityManager.getInstance().clear();
                                                    startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                                }
                                            });
                                            dialog.show();
                                        }
                                    } else {
                                        OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 2, "密码修改", "修改失败！", "服务器响应错误", "返回重试");
                                        dialog.show();
                                    }


                                }
                            });
                        }
                    });
                }
            }
        } else {
            OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 1, "密码修改", "密码不能为空！", null, "返回重试");
            dialog.show();
        }
    }

    /**
     * Sends the feedback text to saveUserMessage together with the user id and domain from
     * Setting. It first refuses empty text and skips the request when offline. Responses are
     * handled like the password change, except that success empties the text field when its dialog
     * closes.
     */
    private void updateMessage() {
        String feedback = et_feedback.getText().toString().trim();
        // The text is trimmed, so text of only whitespace is rejected as empty.
        if (TextUtils.isEmpty(feedback)) {
            OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 1, "意见投诉", "内容不能为空！", null, "返回重试");
            dialog.show();
        } else {
            if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
                ShowToast.show("无网络，请检查网络是否连接正常！");
            } else {
                showWaitingDialog();
                RequestBody formBody = new FormBody.Builder()
                        .add("userid", Setting.getUserId())
                        .add("message", feedback)
                        .add("domain", Setting.getDomain())
                        .build();
                OkHttpUtil.enqueue(Setting.getNewApi() + "saveUserMessage", formBody, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disWaitingDialog();
                                OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 2, "意见投诉", "发送失败！", "服务器响应错误", "返回重试");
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
                                    // As in changePassword, a parse failure leaves result null and
                                    // leads to the generic failure dialog.
                                    result = new Gson().fromJson(rsp, Result.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (result != null) {
                                    if (result.getFlag() == 0) {
                                        OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 2, "意见投诉", "发送失败！", result.getMsg(), "返回重试");
                                        dialog.show();
                                    } else {
                                        OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 1, "意见投诉", "发送成功！", result.getMsg(), "确认");
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // The field is cleared only after a flag other than
                                                // 0. After a failure the text stays so it can be
                                                // sent again.
                                                et_feedback.setText("");
                                            }
                                        });
                                        dialog.show();
                                    }
                                } else {
                                    OneButtonDialog dialog = new OneButtonDialog(SettingActivity.this, 2, "意见投诉", "发送失败！", "服务器响应错误", "返回重试");
                                    dialog.show();
                                }
                            }
                        });
                    }
                });
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_logout:
                showDialog();
                break;
            case R.id.layout_change_password:
                if (layout_change_password_add.getVisibility() == View.VISIBLE) {
                    layout_change_password_add.setVisibility(View.GONE);
                    animateArrow(true, img_arrow_change_password);
                    // The keyboard is hidden when the password or feedback panel collapses,
                    // because their text fields may still hold focus. The notification panel has
                    // no text fields, so it skips this step.
                    hideInput(this, v);
                } else {
                    layout_change_password_add.setVisibility(View.VISIBLE);
                    animateArrow(false, img_arrow_change_password);
                }
                break;
            // Empties all three password fields, not only the old password.
            case R.id.btn_clear_old_password:
                et_old_password.setText("");
                et_new_password_1.setText("");
                et_new_password_2.setText("");
                break;
            case R.id.btn_confirm_change:
                changePassword();
                break;
            case R.id.layout_message_notification:
                if (layout_message_notification_add.getVisibility() == View.VISIBLE) {
                    layout_message_notification_add.setVisibility(View.GONE);
                    animateArrow(true, img_arrow_message_notification);
                } else {
                    layout_message_notification_add.setVisibility(View.VISIBLE);
                    animateArrow(false, img_arrow_message_notification);
                }
                break;
            case R.id.layout_feedback:
                if (layout_feedback_add.getVisibility() == View.VISIBLE) {
                    layout_feedback_add.setVisibility(View.GONE);
                    animateArrow(true, img_arrow_feedback);
                    hideInput(this, v);
                } else {
                    layout_feedback_add.setVisibility(View.VISIBLE);
                    animateArrow(false, img_arrow_feedback);
                }
                break;
            case R.id.btn_confirm_send:
                updateMessage();
                break;
            case R.id.btn_clear:
                et_feedback.setText("");
                break;
        }
    }

    /**
     * Turns the arrow image over 300 ms. With shouldRotateUp true the rotation goes from 180 to 0,
     * used when a panel collapses. With false it goes from 0 to 180, used when a panel expands.
     */
    private void animateArrow(boolean shouldRotateUp, ImageView imageView) {
        float start = shouldRotateUp ? 180 : 0;
        float end = !shouldRotateUp ? 180 : 0;
        ObjectAnimator.ofFloat(imageView, "rotation", start, end).setDuration(300).start();
    }

    /**
     * Closes the soft keyboard for the window that owns the given view; the flags value 0 adds no
     * extra hide conditions.
     */
    private void hideInput(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Stops JPush for this app when message receiving is switched off and resumes it when switched
     * on, using the value stored in Setting.
     */
    private void pushSet() {
        if (!Setting.getReceiveMessage()) {
            JPushInterface.stopPush(this);
        } else {
            JPushInterface.resumePush(this);
        }
    }

    /**
     * Shows a two-button logout confirmation with a bounce-in animation and no dismiss animation.
     */
    private void showDialog() {

        final NormalDialog dialog = new NormalDialog(mContext);
        dialog.content("确认退出吗？")
                .style(NormalDialog.STYLE_TWO)
                .title("温馨提示")
                .titleTextSize(20.0f)
                .titleTextColor(0xFF519FB5)
                .contentTextSize(16)
                .showAnim(new BounceEnter())
                .dismissAnim(null)
                .show();

        // The first listener only closes the dialog. The second closes it, clears the tracked
        // activities and opens LoginActivity, which ends the session.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                ActivityManager.getInstance().clear();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
            }
        });
    }
}
