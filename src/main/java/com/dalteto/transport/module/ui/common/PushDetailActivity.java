/*
 * Shows one message handed over by PushActivity and tells the server it has been read.
 * handleIntent reads the News extra, calls updateNews, labels the message by its type and shows
 * its content; updateNews sends updateNew with the message id and only logs the reply. Without the
 * extra, only a toast appears and no request is sent.
 */
package com.dalteto.transport.module.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.News;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PushDetailActivity extends BaseToolbarActivity {

    private TextView txt_push_tag;
    private TextView txt_push_detail;

    private News news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent writes to the two text views found in initView, so they must already be
        // assigned when it runs.
        handleIntent();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_push_detail;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.message_detail);
    }

    @Override
    protected void initView() {
        super.initView();
        txt_push_tag = (TextView) findViewById(R.id.txt_push_tag);
        txt_push_detail = (TextView) findViewById(R.id.txt_push_detail);
        // The toolbar's right-hand icon, which shows the message badge in PushActivity, is hidden
        // on this page.
        img_toolbar_right.setVisibility(View.GONE);
    }

    private void handleIntent() {
        news = (News) getIntent().getSerializableExtra("notification_detail");
        if (news == null) {
            ShowToast.show("获取数据错误，请返回重试！");
        } else {
            updateNews();
            // Type 1 gets the review label; any other type, including unknown values, gets the
            // group-push label.
            if (news.getType() == 1) {
                txt_push_tag.setText("审核信息");
            } else {
                txt_push_tag.setText("集团推送");
            }
            String content = news.getContent();
            txt_push_detail.setText(content);
        }
    }

    private void updateNews() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            String url = Setting.getNewApi() + "updateNew/" + news.getNewid();
            // Nothing is shown to the user: a failure is ignored, and the reply is parsed and
            // logged on the callback thread with no UI work.
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    Result result = null;
                    try {
                        result = new Gson().fromJson(rsp, Result.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (result != null) {
                        if (result.getFlag() == 1) {
                            LoggerUtils.d(result.getMsg());
                        }
                    }
                }
            });
        }
    }
}
