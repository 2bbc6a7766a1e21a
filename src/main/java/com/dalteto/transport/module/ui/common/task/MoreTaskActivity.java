/*
 * Shows the site's tasks as a paged list with pull-to-refresh and load-more, and lets users of
 * type 1 start a stuff report from an approved task. Both gestures, the delayed auto-refresh in
 * initView and a flagged onResume all lead to getOrderList, which builds its URL from the shared
 * pageIndex. A refresh sets pageIndex to 1, so its response clears the adapter. A load-more keeps
 * the current index, so its results are appended. Each successful response adds its tasks,
 * advances pageIndex and tells the load-more footer whether more remain.
 */
package com.dalteto.transport.module.ui.common.task;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.event.SaveStuffEvent;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Task;
import com.dalteto.transport.http.bean.result.GetTaskResult;
import com.dalteto.transport.module.adapter.TaskAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更多任务Activity
 */
public class MoreTaskActivity extends BaseToolbarActivity {
    /**
     * Next page to request, starting at 1. It only advances after a response is parsed and its
     * tasks added, so a failed page is requested again on the next load-more.
     */
    private int pageIndex = 1;
    /**
     * Rows per page, sent in the request path.
     */
    private static final int pageSize = 20;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private ListView mListView;
    private TaskAdapter mTaskAdapter;
    /**
     * Set from SaveStuffEvent. While it is true, every onResume reloads page 1, because nothing in
     * this class sets it back to false.
     */
    private boolean needRefresh = false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_task_list;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.check_task);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 so the list is replaced rather than appended to.
        if (needRefresh) {
            pageIndex = 1;
            getOrderList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveStuffEvent(SaveStuffEvent event) {
        // Delivered on the main thread, so this write and the read in onResume happen on the same
        // thread.
        needRefresh = event.getDoSave();
    }

    @Override
    protected void initView() {
        super.initView();
        mTaskAdapter = new TaskAdapter(MoreTaskActivity.this);
        mTaskAdapter.setOnClickListener(new TaskAdapter.OnAdapterItemClickListener() {
            @Override
            public void onCommitClick(BaseAdapter adapter, View view, int position) {
                // Any user type other than 1 gets a refusal dialog, and the click ends before the
                // task is read.
                if (Setting.getUserType() != 1) {
                    OneButtonDialog dialog = new OneButtonDialog(MoreTaskActivity.this, 2, "任务单", "您没有报料的权限！", null, "返回重试");
                    dialog.show();
                    return;
                }
                Task clickOrder = (Task) mTaskAdapter.getItem(position);
                int status = clickOrder.getStatus();
                // Only status 1 opens the report screen; every other status shows a dialog
                // instead.
                if (status == 1) {
                    Intent intent = new Intent(MoreTaskActivity.this, NewStuffSingleActivity.class);
                    // Passing the Task as an extra requires it to be Serializable or Parcelable.
                    intent.putExtra("task_to_stuff", clickOrder);
                    startActivity(intent);
                } else {
                    OneButtonDialog dialog = new OneButtonDialog(MoreTaskActivity.this, 2, "任务单", "任务单未审核通过或已作废！", null, "返回重试");
                    dialog.show();
                }
            }
        });
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // 下拉刷新的最短显示时间
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh only starts when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting first makes the response clear the adapter instead of appending to it.
                pageIndex = 1;
                getOrderList();
            }
        });
        mListView = (ListView) findViewById(R.id.listView_all_task);
        // A 20dp empty header adds top spacing; it is added before setAdapter, which older
        // ListView versions require.
        View headerView = new View(MoreTaskActivity.this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20f));
        headerView.setLayoutParams(layoutParams);
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mTaskAdapter);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Uses pageIndex unchanged, so this fetches the page after the last one loaded.
                getOrderList();
            }
        });
        // Starts the first load 150 ms after setup by triggering the refresh handler, which resets
        // to page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
    }

    private void getOrderList() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            // Both indicators are closed even though no request is made; hasMore stays true so the
            // user can retry by scrolling.
            mPtrFrameLayout.refreshComplete();
            loadMoreListViewContainer.loadMoreFinish(mTaskAdapter.getCount() == 0, true);
        } else {
            // Example: the second page for site 7 requests <base>getTask/2/20/7.
            String url = Setting.getNewApi() + "getTask" + "/" + pageIndex + "/" + pageSize + "/" + Setting.getSiteId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls this off the main thread, so the toast and indicator updates
                    // are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowToast.show("服务器响应错误！");
                            mPtrFrameLayout.refreshComplete();
                            loadMoreListViewContainer.loadMoreFinish(mTaskAdapter.getCount() == 0, true);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    // For page 1 the background thread waits one second before posting, so a
                    // first-page result appears no sooner than a second after the body arrives.
                    if (pageIndex == 1) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GetTaskResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetTaskResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // The refresh header is closed on every outcome, including a parse
                            // failure.
                            mPtrFrameLayout.refreshComplete();
                            // The adapter is cleared before the result is checked, so a failed
                            // first page leaves the list empty; expandFlag is reset to -1 at the
                            // same time.
                            if (pageIndex == 1) {
                                mTaskAdapter.clear();
                                mTaskAdapter.expandFlag = -1;
                            }
                            if (result == null) {
                                ShowToast.show("服务器响应错误！");
                                loadMoreListViewContainer.loadMoreFinish(mTaskAdapter.getCount() == 0, true);
                            } else {
                                // A flag of 0 or null data shows the server's message and keeps
                                // hasMore true so the user can retry.
                                if (result.getFlag() == 0 || result.getData() == null) {
                                    ShowToast.show(result.getMsg());
                                    loadMoreListViewContainer.loadMoreFinish(mTaskAdapter.getCount() == 0, true);
                                } else {
                                    Task[] tasks = result.getData();
                                    int totalCount = result.getTotal();
                                    for (int i = 0; i < tasks.length; i++) {
                                        mTaskAdapter.addData(tasks[i]);
                                    }
                                    // Worked example with total 45: pages of 20, 20 and 5 bring
                                    // the count to 20, 40 and 45. hasMore is true, true, then
                                    // false, and pageIndex ends at 4.
                                    pageIndex++;
                                    // An empty page is reported to the footer as an empty result
                                    // even if the total says more rows exist.
                                    boolean isEnd = tasks.length == 0;
                                    boolean hasMore = mTaskAdapter.getCount() < totalCount;
                                    loadMoreListViewContainer.loadMoreFinish(isEnd, hasMore);
                                    // Notifies once after the whole page is added rather than once
                                    // per row.
                                    mTaskAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
