/*
 * Shows the current user's messages in pages of 20 and lets the user reload them or mark them all
 * read. refreshNotification builds a URL for the user's role from pageIndex, fetches it with
 * OkHttp and, on the UI thread, appends the parsed News items to PushAdapter, clearing the list
 * first when pageIndex is 1. pageIndex is shared: onResume, the refresh event, the refresh button
 * and a successful updateAll set it to 1, load-more raises it, and nextPageFailed lowers it after
 * a later page fails. The total count in each reply sets the toolbar badge and the stored
 * notification number, and decides whether the list may load more. Tapping an item opens
 * PushDetailActivity with that News.
 */
package com.dalteto.transport.module.ui.common;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.event.NotificationRefreshEvent;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.News;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.result.GetNewsResult;
import com.dalteto.transport.lib.autoLoadMore.AutoLoadMoreRecyclerView;
import com.dalteto.transport.lib.autoLoadMore.BaseSpacesItemDecoration;
import com.dalteto.transport.module.adapter.PushAdapter;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushActivity extends BaseToolbarActivity {

    private PushAdapter mPushAdapter;
    private AutoLoadMoreRecyclerView mRecyclerView;

    /**
     * The 1-based page number of the latest request, sent as the first number in the URL.
     */
    private int pageIndex = 1;
    /**
     * The number of items asked for per page, sent as the second number in the URL.
     */
    private static final int pageSize = 20;

    @Override
    protected void onResume() {
        super.onResume();
        // Entering the screen clears every JPush notification from the status bar and reloads from
        // page 1, so coming back from a detail page, which marks its message read, shows the list
        // again from the server.
        JPushInterface.clearAllNotifications(getApplication());
        pageIndex = 1;
        refreshNotification();
    }

    /**
     * 收到消息刷新事件：从第一页重新获取消息列表
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationRefreshEvent(NotificationRefreshEvent event) {
        // Because page 1 clears the adapter before adding items, this reload replaces the loaded
        // items instead of duplicating them.
        pageIndex = 1;
        refreshNotification();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_push;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.message_center);
    }

    @Override
    protected void initView() {
        super.initView();
        // Both buttons are sent to this activity's onClick below.
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);

        mPushAdapter = new PushAdapter(this);
        mPushAdapter.setOnClickListener(new PushAdapter.OnClickListener() {
            @Override
            public void onDetailClick(RecyclerView.Adapter adapter, View view, int position) {
                Intent intent = new Intent(PushActivity.this, PushDetailActivity.class);
                // This key must match the one PushDetailActivity reads with getSerializableExtra.
                intent.putExtra("notification_detail", mPushAdapter.getItem(position));
                startActivity(intent);
            }
        });
        mRecyclerView = (AutoLoadMoreRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setAutoLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false))
                .setAutoHasFixedSize(true)
                .addAutoItemDecoration(new BaseSpacesItemDecoration(CommonUtils.dp2px(this, 4)))
                .setAutoItemAnimator(new DefaultItemAnimator())
                .setAutoAdapter(mPushAdapter);
        // pageIndex is incremented before the request, and put back when that page fails. The list
        // is scrolled to its current last item while the next page loads.
        mRecyclerView.setOnLoadMoreListener(new AutoLoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                pageIndex++;
                refreshNotification();
                mRecyclerView.scrollToPosition(mPushAdapter.getItemCount() - 1);
            }
        });
    }

    /** A next page that failed: pageIndex goes back to the page shown, and the list's end may ask again. */
    private void nextPageFailed() {
        // A failed first page changes nothing here: pageIndex stays at 1 and the list's load-more
        // state is left as it was.
        if (pageIndex > 1) {
            pageIndex--;
            mRecyclerView.notifyMoreLoaded();
        }
    }

    /**
     * @description 获取消息列表
     */
    private void refreshNotification() {
        // Without a network, no request is sent. A next page that fails (here or below) puts
        // pageIndex back and lets the list's end ask for it again.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            nextPageFailed();
        } else {
            showWaitingDialog();
            String url;
            // The role picks the endpoint and the last path part. Example: user type 6 asking for
            // page 2 gives getNewApi() + "getNews/2/20/" + the user id, while type 1 ends with the
            // site id instead.
            if (Setting.getUserType() == 1) {
                url = Setting.getNewApi() + "getNews/" + pageIndex + "/" + pageSize + "/" + Setting.getSiteId();
            } else if (Setting.getUserType() == 6 || Setting.getUserType() == 7) {
                url = Setting.getNewApi() + "getNews/" + pageIndex + "/" + pageSize + "/" + Setting.getUserId();
            } else if (Setting.getUserType() == 8 || Setting.getUserType() == 9) {
                url = Setting.getNewApi() + "getQualityNews/" + pageIndex + "/" + pageSize + "/" +Setting.getUserId();
            } else {
                url = Setting.getNewApi() + "getManageNews/" + pageIndex + "/" + pageSize + "/" + Setting.getUserId();
            }
            // The OkHttp callbacks run off the main thread, so each one posts its dialog, toast
            // and list work through runOnUiThread.
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            ShowToast.show("服务器响应错误！");
                            nextPageFailed();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the callback thread, before posting, and the resulting
                    // string is captured by the Runnable.
                    String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();

                            // JSON that fails to parse leaves result null and is handled the same
                            // way as an empty reply.
                            GetNewsResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetNewsResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (result == null) {
                                ShowToast.show("数据异常！");
                                nextPageFailed();
                            } else {
                                int flag = result.getFlag();
                                // Only flag 0 is treated as failure here; any other flag value
                                // counts as success.
                                if (flag == 0) {
                                    ShowToast.show(result.getMsg());
                                    nextPageFailed();
                                } else {
                                    // Page 1 replaces the whole list, and later pages append to
                                    // it.
                                    if (pageIndex == 1) {
                                        mPushAdapter.clearItem();
                                    }
                                    if (result.getData() != null) {
                                        News[] news = result.getData();
                                        int totalCount = result.getTotal();
                                        // A positive total shows as a text badge on the toolbar
                                        // icon; zero or less hides the badge.
                                        if (totalCount > 0) {
                                            img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                                        } else {
                                            img_toolbar_right.hiddenBadge();
                                        }
                                        // The same total is stored in Setting, whether or not a
                                        // badge is shown.
                                        Setting.setNotificationNumber(totalCount);
                                        for (int i = 0; i < news.length; i++) {
                                            mPushAdapter.addItem(news[i]);
                                        }
                                        // Example: with a total of 45, page 1 brings 20 items and
                                        // 20 < 45 allows more; page 3 adds the last 5, making 45,
                                        // which is not below 45, so loading stops.
                                        if (mPushAdapter.getItemCount() < totalCount) {
                                            mRecyclerView.notifyMoreLoaded();
                                        } else {
                                            mRecyclerView.notifyAllLoaded();
                                        }
                                    }
                                    // This runs even when data is null, so a page-1 reply without
                                    // data leaves the list empty while the badge and load state
                                    // keep their earlier values.
                                    mPushAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the server to mark all of this user's messages read; the URL carries only the user id,
     * and on failure pageIndex is not touched.
     */
    private void updateAll() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            showWaitingDialog();
            String url = Setting.getNewApi() + "updateAllNew/" + Setting.getUserId();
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
                    String rsp = response.body().string();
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
                                ShowToast.show("服务器响应错误！");
                            } else {
                                int flag = result.getFlag();
                                // Here only flag 1 is success, a narrower test than the "not 0"
                                // test used in refreshNotification.
                                if (flag == 1) {
                                    OneButtonDialog dialog = new OneButtonDialog(mContext, 1, "消息", "全部标记为已读！！", null, "确定");
                                    // Back and outside touches cannot close the dialog, so only
                                    // its button dismisses it.
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    // After marking, the list scrolls to the top and page 1
                                    // reloads, so the read states and badge come from the server
                                    // again.
                                    mRecyclerView.scrollToPosition(0);
                                    pageIndex = 1;
                                    refreshNotification();
                                } else {
                                    String msg = result.getMsg();
                                    ShowToast.show(msg);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The base toolbar activity's onClick runs first; ids not listed below reach the default
        // case and are ignored.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_refresh:
                pageIndex = 1;
                refreshNotification();
                break;
            case R.id.btn_complete:
                updateAll();
                break;
            default:
                break;
        }
    }
}
