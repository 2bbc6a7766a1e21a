/*
 * Shows a manager's tasks for today, fetched page by page from the server and listed through
 * ManagerOrderAdapter. onCreate asks for the first page. A pull on the list resets pageIndex to 1
 * and asks again, and reaching the list end asks for the next page; all three paths run
 * getOrderList. That method builds a URL from pageIndex, pageSize and the user id and enqueues it.
 * On the UI thread it parses the JSON with Gson, appends the tasks, advances pageIndex and sets
 * the footer's has-more state. getOrderList reads the views set in initView, so those must exist
 * before its first call.
 */
package com.dalteto.transport.module.ui.role.manager.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Task;
import com.dalteto.transport.http.bean.result.GetTaskResult;
import com.dalteto.transport.module.adapter.ManagerOrderAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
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

public class ManagerOrderListTodayActivity extends BaseToolbarActivity {

    /**
     * Sent as the page size in each request URL; whether more pages exist is judged from the
     * server's total, not from this value.
     */
    private static final int pageSize = 10;
    /**
     * One-based number of the next page to request; a refresh sets it back to 1 and only a
     * response carrying a task array raises it.
     */
    private int pageIndex = 1;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private ListView mListView;
    /**
     * Holds the rows of every page fetched so far; its count is compared with the server total to
     * decide whether more can load.
     */
    private ManagerOrderAdapter mManagerOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOrderList();
    }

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
        return getResources().getString(R.string.check_task_today);
    }

    @Override
    protected void initView() {
        super.initView();

        mManagerOrderAdapter = new ManagerOrderAdapter(this);


        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header loading for at least 1000 ms even when the reply comes sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Reads the mListView field, which is assigned further down; this is only
                // evaluated when a pull happens, after initView has finished.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Going back to page 1 makes the response handler clear the adapter first, so a
                // refresh replaces the rows instead of appending to them.
                pageIndex = 1;
                getOrderList();

            }
        });

        mListView = (ListView) findViewById(R.id.listView_all_task);
        // header
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        mListView.addHeaderView(headerMarginView);
        mListView.setAdapter(mManagerOrderAdapter);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getOrderList();
            }
        });

    }


    /**
     * Requests the page held in pageIndex and merges it into the adapter; every outcome finishes
     * the refresh header and the load-more footer so neither stays in its loading state.
     */
    private void getOrderList() {
        // When offline no request is sent, no waiting dialog opens and pageIndex stays unchanged;
        // the refresh header and the load-more footer are finished so that the next pull or reach
        // of the end asks again.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            mPtrFrameLayout.refreshComplete();
            loadMoreListViewContainer.loadMoreFinish(mManagerOrderAdapter.getCount() == 0, true);
            ShowToast.show("\u65e0\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5\u6b63\u5e38\uff01");
        } else {
            showWaitingDialog();

            // With pageIndex 2 and a user id of 7, the text appended to the base reads
            // getManageTask/2/10/7/today; no separator is inserted after the base string.
            String url = Setting.getNewApi() + "getManageTask/" + pageIndex + "/" + pageSize
                    + "/" + Setting.getUserId() + "/today";

            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure leaves pageIndex and the rows as they were and reports
                    // has-more as true, so the footer can ask for the same page again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            mPtrFrameLayout.refreshComplete();
                            loadMoreListViewContainer.loadMoreFinish(mManagerOrderAdapter.getCount() == 0, true);
                            ShowToast.show("\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef\uff01");
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the callback thread, before posting, because
                    // reading it is blocking I/O.
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            GetTaskResult result = null;
                            // Malformed JSON leaves result null, which the branch below treats as
                            // a server error.
                            try {
                                result = new Gson().fromJson(rsp, GetTaskResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            mPtrFrameLayout.refreshComplete();

                            // Runs before the result is checked, so a first-page reply that is
                            // null or flagged 0 still drops the old rows.
                            if (pageIndex == 1) {
                                mManagerOrderAdapter.clear();
                                mManagerOrderAdapter.expandFlag = -1;
                            }

                            if (result == null) {
                                loadMoreListViewContainer.loadMoreFinish(mManagerOrderAdapter.getCount() == 0, true);
                                ShowToast.show("\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef\uff01");
                            } else if (result.getFlag() == 0 || result.getData() == null) {
                                loadMoreListViewContainer.loadMoreFinish(mManagerOrderAdapter.getCount() == 0, true);
                                ShowToast.show(result.getMsg());
                            } else {
                                Task[] tasks = result.getData();
                                int total = result.getTotal();
                                for (int i = 0; i < tasks.length; i++) {
                                    mManagerOrderAdapter.addData(tasks[i]);
                                }

                                // Raised only on this path, so a failed or rejected page is asked
                                // for again on the next trigger.
                                pageIndex++;
                                boolean isEmpty = false;
                                if (tasks.length == 0) {
                                    isEmpty = true;
                                }

                                boolean hasMore = false;
                                // Compares all rows fetched so far with the server total: with
                                // total 23, pages bring the count to 10, 20, then 23, and only
                                // after the third is hasMore false.
                                if (mManagerOrderAdapter.getCount() < total) {
                                    hasMore = true;
                                }

                                loadMoreListViewContainer.loadMoreFinish(isEmpty, hasMore);

                                mManagerOrderAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }
}
