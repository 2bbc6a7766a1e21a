/*
 * Login screen that prepares app settings at start-up, pre-fills credentials from locally stored
 * users and loads the list of sites from the server. The site chosen in the spinner is written to
 * Setting, and login reads it back and sends it with the alias and password to checkLogin. On
 * success the returned user is saved in UserDBDao and copied into Setting, and MainActivity is
 * started. In parallel, getApk is queried, and a newer version code shows a dialog that can only
 * exit or download. The download is saved under the app's external files directory, and the
 * installer is then launched with a file or content URI, depending on the API level.
 */
package com.dalteto.transport.module.ui.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.db.User;
import com.dalteto.transport.db.UserDBDao;
import com.dalteto.transport.http.bean.Domain;
import com.dalteto.transport.http.bean.UpdateInfo;
import com.dalteto.transport.http.bean.result.CheckLoginResult;
import com.dalteto.transport.http.bean.result.GetApkResult;
import com.dalteto.transport.http.bean.result.GetDomainResult;
import com.dalteto.transport.lib.niceSpinner.NiceSpinner;
import com.dalteto.transport.module.adapter.HistoryAccountAdapter;
import com.dalteto.transport.module.base.BaseActivity;
import com.dalteto.transport.module.service.LocationService;
import com.dalteto.transport.utils.ActivityManager;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.FadeExit.FadeExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "LoginActivity";
    /**
     * Users read from UserDBDao in initAccountView. initAccountList hands them to the history
     * adapter, and showAccountHistory uses their count to decide whether to show the list and how
     * many rows it gets.
     */
    private List<User> mUserList = new ArrayList<>();
    private NiceSpinner mSpinnerDomain;
    /**
     * Replaced wholesale by each successful getDomain response; spinner positions are used as
     * indexes into this list.
     */
    private List<Domain> mDomainLis = new ArrayList<>();
    private EditText et_key_account;
    private EditText et_key_password;
    private ListView mListView;
    private HistoryAccountAdapter accountAdapter;
    private UserDBDao mUserDBDao;
    /**
     * Rebuilt on every showAccountHistory call; the list's click and delete handlers dismiss it,
     * and they can only fire while it is showing.
     */
    private PopupWindow popupWindow;
    // 退出时间
    private long exitTime = 0;
    /**
     * Created in updateApk and then driven by the download callback's progress and result.
     */
    private ProgressDialog mUpdateProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        // Order matters: initAccountView loads mUserList and finds the edit texts before
        // initAccountList and the popup use them, and initIpView creates the spinner before
        // getDomain's callback fills it.
        appPrepare();
        initView();
        initIpView();
        initAccountView();
        initAccountList();
        getDomain();
        checkUpdate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Two back presses within 2000 ms exit: a press at t=0 shows the toast and records the
            // time, a second at t=1500 clears all activities and ends the process, while a second
            // press at t=2500 only shows the toast again and resets the timer.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ShowToast.show("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                ActivityManager.getInstance().clear();
                System.exit(0);
            }
            // Returning true consumes the back key, so the activity is never simply finished by
            // back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_select_history:
                showAccountHistory();
                break;
            case R.id.btn_login:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * app启动准备
     */
    private void appPrepare() {
        // If the stored code is lower than the installed one (stored 5, installed 6), old-version
        // data is cleaned and 6 is stored; equal or higher codes skip this.
        int versionCode = CommonUtils.getVersionCode(this);
        int oldVersionCode = Setting.getVersionCode();
        if (oldVersionCode < versionCode) {
            Setting.cleanOldVersionData();
            Setting.setVersionCode(versionCode);
        }
        // Runs on every launch of this screen, not only after an upgrade.
        Setting.cleanDataWhenLogout();
        startService(new Intent(this, LocationService.class));
    }

    /**
     * 初始化页面View
     */
    private void initView() {
        TextView txt_version_name = (TextView) findViewById(R.id.txt_version_name);
        String version_name = CommonUtils.getVersionName(this);
        txt_version_name.setText(String.valueOf("当前版本： v" + version_name));
    }

    /**
     * 站点列表NiceSpinner View显示
     */
    private void initIpView() {
        mSpinnerDomain = (NiceSpinner) findViewById(R.id.spinner_company);
        mSpinnerDomain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check keeps a stale or out-of-range position from indexing past the
                // current site list.
                if (position < mDomainLis.size()) {
                    Setting.setDomain(mDomainLis.get(position).getDomain());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 登录View信息初始化
     * 从数据库中取出第一个用户填入
     */
    private void initAccountView() {
        et_key_account = (EditText) findViewById(R.id.et_key_account);
        et_key_password = (EditText) findViewById(R.id.et_key_password);
        findViewById(R.id.img_select_history).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        // Only the first user from findAllUser is pre-filled; the others are reachable through the
        // history popup.
        mUserDBDao = new UserDBDao(this);
        mUserList = mUserDBDao.findAllUser();
        if (mUserList != null && mUserList.size() > 0) {
            User user = mUserList.get(0);
            et_key_account.setText(user.getAlias());
            et_key_password.setText(user.getPasswd());
        }
    }

    /**
     * 用户历史登录列表View初始化
     */
    private void initAccountList() {
        // Built once and reused as the content of every popup created by showAccountHistory.
        mListView = new ListView(this);
        mListView.setBackgroundResource(R.drawable.listview_background);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        accountAdapter = new HistoryAccountAdapter(this);
        accountAdapter.setOnClickListener(new HistoryAccountAdapter.OnDelClickListener() {
            @Override
            public void onDel(int position) {
                // Deleting closes the popup, removes the user from the database by user id and
                // drops the row from the adapter.
                popupWindow.dismiss();
                User user = accountAdapter.getItem(position);
                mUserDBDao.delete(user.getUserid());
                accountAdapter.removeData(position);
                accountAdapter.notifyDataSetChanged();

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                User user = accountAdapter.getItem(position);
                et_key_account.setText(user.getAlias());
                et_key_password.setText(user.getPasswd());
            }
        });

        // The adapter is attached only when users exist; with none, showAccountHistory shows a
        // toast and this list is never displayed.
        if (mUserList != null && mUserList.size() > 0) {
            accountAdapter.setData(mUserList);
            mListView.setAdapter(accountAdapter);
        }
    }

    /**
     * 显示历史登录列表
     */
    private void showAccountHistory() {
        int size = mUserList.size();
        if (size > 0) {
            int maxRows = 5;
            // Row count is capped at 5, and the height is that many account-field heights: 8
            // stored users give 5 rows, 3 users give 3 rows.
            int rows = size <= maxRows ? size : maxRows;
            // Width is 4 px narrower than the account field, and the drop-down is shifted 20 px
            // left and 5 px up from it.
            popupWindow = new PopupWindow(mListView, et_key_account.getWidth() - 4, et_key_account.getHeight() * rows);
            popupWindow.setBackgroundDrawable(new PaintDrawable());
            // With a background drawable set and focus enabled, the popup takes key and
            // outside-touch events, so back or a tap outside closes it.
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(et_key_account, -20, -5);
        } else {
            ShowToast.show("还没有用户登录数据！");
        }
    }

    /**
     * 拉取新的站点列表
     * 拿到下拉站点列表
     */
    private void getDomain() {
        // Without a network the spinner stays empty, and login then depends on a domain already
        // stored in Setting.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            return;
        }
        OkGo.get(Setting.getNewApi() + "getDomain")
            .tag(this)
            .execute(new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    String rsp = body.trim();
                    LogUtils.i(TAG, "获取站点： " + rsp);
                    GetDomainResult result = null;
                    try {
                        result = new Gson().fromJson(rsp, GetDomainResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // Unparseable JSON or a missing data field returns early and leaves the
                    // previous list and stored domain unchanged.
                    if (result == null || result.getData() == null) {
                        return;
                    }
                    mDomainLis = result.getData();
                    mSpinnerDomain.attachDataSource(mDomainLis);
                    // 如果本地已保存站点，显示之前选择的站点。否则默认选择第一个站点
                    if (!TextUtils.isEmpty(Setting.getDomain())) {
                        // A saved domain that is missing from the new list selects nothing, so
                        // Setting keeps the old value that login will still send.
                        for (int i = 0; i < mDomainLis.size(); i++) {
                            Domain domain = mDomainLis.get(i);
                            if (Setting.getDomain().equals(domain.getDomain())) {
                                mSpinnerDomain.setSelectedIndex(i);
                                break;
                            }
                        }
                    } else {
                        // With an empty list and no saved domain nothing is stored, and login
                        // stops at the "select a site first" check.
                        if (mDomainLis.size() > 0) {
                            mSpinnerDomain.setSelectedIndex(0);
                            Setting.setDomain(mDomainLis.get(0).getDomain());
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    LogUtils.e(TAG, "获取站点失败： " + e.getMessage());
                    ShowToast.show("获取站点失败");
                }
            });
    }

    /**
     * 登录
     */
    private void login() {
        // Checks run in order: network, stored domain, non-empty trimmed alias, non-empty trimmed
        // password, and the first failure shows a toast and sends nothing.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            String account = et_key_account.getText().toString().trim();
            final String password = et_key_password.getText().toString().trim();
            if (TextUtils.isEmpty(Setting.getDomain())) {
                ShowToast.show("请先选择站点");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                ShowToast.show("用户名不能为空");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ShowToast.show("密码不能为空");
                return;
            }
            // 登录
            showWaitingDialog();
            // Sends alias, password and the domain from Setting as form parameters.
            OkGo.post(Setting.getNewApi() + "checkLogin")
                .tag(this)
                .params("alias", account)
                .params("password", password)
                .params("domain", Setting.getDomain())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtils.i(TAG, "登录： " + body);
                        // The waiting dialog is dismissed before parsing, so each outcome of a
                        // successful response clears it.
                        disWaitingDialog();
                        CheckLoginResult result = null;
                        try {
                            result = new Gson().fromJson(body, CheckLoginResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // A null result covers both a JsonSyntaxException and a body that parses
                        // to null.
                        if (result == null) {
                            new OneButtonDialog(LoginActivity.this, 2, "用户登录", "服务器响应错误，请重试", null, "返回重试").show();
                        } else {
                            // Flag 0 means failure and shows the server message; a non-zero flag
                            // without a user object is also treated as failure.
                            if (result.getFlag() == 0) {
                                String msg = result.getMsg();
                                new OneButtonDialog(LoginActivity.this, 2, "用户登录", "登录失败！", msg, "返回重试").show();
                            } else {
                                User user = result.getData();
                                if (user == null) {
                                    String msg = result.getMsg();
                                    new OneButtonDialog(LoginActivity.this, 2, "用户登录", "登录失败！", msg, "返回重试").show();
                                } else {
                                    // The typed password is attached before saving, so picking
                                    // this entry from history later refills both fields; a
                                    // disabled user is still saved.
                                    user.setPasswd(password);
                                    mUserDBDao.add(user);
                                    if (user.isDisable() == 1) {
                                        // isDisable=1 为已经禁用账号
                                        new OneButtonDialog(LoginActivity.this, 2, "用户登录", "登录失败！", "该用户已禁用", "返回重试").show();
                                    } else {
                                        // The analytics profile id is the alias joined to the
                                        // domain: alias a on domain d gives "a_d".
                                        String umProfiles = user.getAlias() + "_" + Setting.getDomain();
                                        MobclickAgent.onProfileSignIn(umProfiles);
                                        Setting.setUserType(user.getType());
                                        Setting.setUserId(user.getUserid());
                                        Setting.sUser = user;
                                        // Only type 1 users also store the site id and site in
                                        // Setting.
                                        if (user.getType() == 1) {
                                            Setting.setSiteId(user.getSite_id());
                                            Setting.setSite(user.getSite());
                                        }
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        // Finishing here keeps back from MainActivity from
                                        // returning to the login screen.
                                        finish();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        disWaitingDialog();
                        new OneButtonDialog(LoginActivity.this, 2, "用户登录", "服务器响应错误，请重试", null, "返回重试").show();
                    }
                });
        }
    }

    /**
     * 检查APP升级
     */
    private void checkUpdate() {
        // No network check runs first; failure here is only logged, and the user is not told.
        OkGo.get(Setting.getNewApi() + "getApk")
            .tag(this)
            .execute(new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    String rsp = body.trim();
                    LogUtils.i(TAG, "检查更新： " + rsp);
                    GetApkResult result = null;
                    try {
                        result = new Gson().fromJson(rsp, GetApkResult.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // A parse failure or a response flagged as an error skips the update check.
                    if (result == null || result.getError()) {
                        return;
                    }
                    UpdateInfo updateInfo = result.getData();
                    if (updateInfo == null) {
                        return;
                    }
                    // The download URL is read from the update info's data field.
                    final String download_url = updateInfo.getData();
                    final int versionCode = updateInfo.getVersion();
                    String version_name = updateInfo.getVersion_name();
                    String description = updateInfo.getDescription();
                    // 当前本地app版本号
                    int oldVersionCode = CommonUtils.getVersionCode(LoginActivity.this);
                    // Only a strictly higher server code triggers the dialog: server 12 against
                    // installed 11 prompts, while 11 against 11 does nothing.
                    if (versionCode > oldVersionCode) {
                        final MaterialDialog dialog = new MaterialDialog(LoginActivity.this);
                        String content = "新版本：" + version_name + "\n" + "更新内容：\n" + description;
                        dialog.content(content)
                              .title("有新版本")
                              .titleTextSize(20)
                              .titleTextColor(0xff22A7F3)
                              .btnText("取消并退出", "立即更新")
                              .contentTextSize(16)
                              .contentTextColor(0xff5D5E60)
                              .showAnim(new BounceEnter())
                              .dismissAnim(new FadeExit())
                              .show();
                        // The first listener is for the first button, "cancel and exit", which
                        // ends the process; the second starts the download for the announced
                        // version.
                        dialog.setOnBtnClickL(new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                                ActivityManager.getInstance().clear();
                                System.exit(0);
                            }
                        }, new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                                updateApk(download_url, versionCode);
                            }
                        });
                        // The dialog cannot be dismissed by an outside tap or by back, so the user
                        // must either exit or update.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    LogUtils.e(TAG, "检查更新接口失败" + e.getMessage());
                }
            });
    }

    /**
     * Downloads version "version" from url and hands it to the package installer; if there is no
     * external files directory, the URL is opened in an external viewer instead.
     */
    public void updateApk(final String url, int version) {
        final String DOWN_PATH = "SK";  // 下载到安装包到私有保存路径
        // The file name includes the version, so version 12 is saved as sk_12.apk in the SK
        // directory.
        final String DOWN_NAME = "sk_" + version + ".apk";
        // getExternalFilesDir returns null when shared storage is unavailable, and that case takes
        // the browser branch.
        File downLoadFile = getExternalFilesDir(DOWN_PATH);
        if (downLoadFile == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            final File apkFile = new File(downLoadFile, DOWN_NAME);
            mUpdateProgress = new ProgressDialog(this);
            mUpdateProgress.setTitle("正在下载"); //标题
            mUpdateProgress.setMessage("请稍后");
            mUpdateProgress.setIndeterminate(false);
            mUpdateProgress.setCanceledOnTouchOutside(false);  //设置点击空白处不能取消ProgressDialog
            mUpdateProgress.setCancelable(true);   //设置进度条是否可以按退回键取消
            mUpdateProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mUpdateProgress.show();
            OkGo.get(url)
                .tag(this)
                .execute(new FileCallback(downLoadFile.getPath(), DOWN_NAME) {
                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                        // Percent is computed in double to avoid integer division: 3,000,000 of
                        // 12,000,000 bytes gives 25.
                        mUpdateProgress.setProgress((int) (((double) currentSize / (double) totalSize) * 100));
                    }

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        mUpdateProgress.dismiss();
                        // chmod 644 lets other processes such as the installer read the file;
                        // start() does not wait for the command to finish.
                        String[] command = {"chmod", "644", apkFile.getPath()};
                        ProcessBuilder builder = new ProcessBuilder(command);
                        try {
                            builder.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri apkUri = FileProvider.getUriForFile(LoginActivity.this, getApplicationContext().getPackageName() + ".SKFileProvider", apkFile);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        } else {
                            // Older versions take the raw file URI, with NEW_TASK set on the
                            // intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        }
                        startActivity(intent);
                        // The process is killed right after the installer is launched, so the app
                        // does not keep running during installation.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mUpdateProgress.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });
        }
    }
}
