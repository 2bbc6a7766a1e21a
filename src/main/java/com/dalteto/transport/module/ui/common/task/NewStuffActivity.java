/*
 * Shows a paged, pull-to-refresh list of tasks from the server and, through callbacks from
 * NewStuffAdapter, lets the user submit, list, urge and cancel material reports for each task.
 * initView wires the adapter callbacks, pull-to-refresh and load-more, then triggers an automatic
 * refresh 150 ms later. A refresh resets the static pageIndex to 1, and getTaskList fetches pages
 * of 20, appending rows and advancing the index on success. Each network method checks
 * connectivity, enqueues an OkHttp call, reads the body on OkHttp's thread, and parses it with
 * Gson inside runOnUiThread, treating a null result or flag 0 as failure. Submitting is two steps:
 * commitStuff validates and may ask for confirmation, then continueStuff posts using the position,
 * volume and remark that the commit callback stored in fields.
 */
package com.dalteto.transport.module.ui.common.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.Stuff;
import com.dalteto.transport.http.bean.Task;
import com.dalteto.transport.http.bean.result.GetStuffResult;
import com.dalteto.transport.http.bean.result.GetTaskResult;
import com.dalteto.transport.module.adapter.NewStuffAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.FadeExit.FadeExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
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
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NewStuffActivity extends BaseToolbarActivity {

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrFrameLayout mPtrFrameLayout;
    private NewStuffAdapter mNewStuffAdapter;
    private ListView mListView;

    /**
     * Page size sent in every getTask URL; a page is 20 rows.
     */
    private static final int pageSize = 20;
    /**
     * Static, so one value is shared by every instance of this activity and outlives any single
     * one; onRefreshBegin sets it back to 1 before each first-page load, and getTaskList
     * increments it only after a page is parsed successfully.
     */
    private static int pageIndex = 1;

    /**
     * Set by onCommitClick before commitStuff runs, because continueStuff may run later from the
     * confirmation dialog's button and has no parameters of its own; these three fields carry the
     * pending submission until then.
     */
    private int commit_position;
    private String commit_volume;
    private String commit_remark;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_new_stuff;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.rebellion_tab);
    }

    @Override
    protected void initView() {
        super.initView();

        // The adapter reports button presses back here through OnAdapterItemClickListener; each
        // handler below maps one button to one request method.
        mNewStuffAdapter = new NewStuffAdapter(this);
        mNewStuffAdapter.setOnClickListener(new NewStuffAdapter.OnAdapterItemClickListener() {
            @Override
            public void onCommitClick(BaseAdapter baseAdapter, View convertView, int position,
                                      float volume, float produced, float square, String remark) {
                // User types 2, 12, 4 and 5 are refused; every other type proceeds. The same
                // four-value check guards urging and cancelling below.
                if (!(Setting.getUserType() == 2 || Setting.getUserType() == 12 || Setting.getUserType() == 4 || Setting.getUserType() == 5)) {
                    commit_position = position;
                    // String.valueOf on a float always gives a decimal form, so 10f is sent to the
                    // server as "10.0" and 12.5f as "12.5".
                    commit_volume = String.valueOf(volume);
                    commit_remark = remark;
                    // Only volume, produced and square go to commitStuff; position, volume text
                    // and remark travel through the fields above.
                    commitStuff(volume, produced, square);
                } else {
                    ShowToast.show("您没有报料的权限！");
                }
            }

            @Override
            public void onGetStuffList(BaseAdapter baseAdapter, View convertView, int position, String id) {
                // No permission check here, so any user type can load the report list of a task.
                getStuffList(id);
            }

            @Override
            public void onUrgeStuffClick(BaseAdapter baseAdapter, View convertView, int position, String stuff_id) {
                if (!(Setting.getUserType() == 2 || Setting.getUserType() == 12 || Setting.getUserType() == 4 || Setting.getUserType() == 5)) {
                    urgeStuff(stuff_id);
                } else {
                    ShowToast.show("您没有催单的权限！");
                }
            }

            @Override
            public void onCancelStuffClick(BaseAdapter baseAdapter, View convertView, int position, String stuff_id) {
                if (!(Setting.getUserType() == 2 || Setting.getUserType() == 12 || Setting.getUserType() == 4 || Setting.getUserType() == 5)) {
                    cancelStuff(stuff_id);
                } else {
                    ShowToast.show("您没有取消报料单的权限！");
                }
            }
        });

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header visible for at least 1000 ms even when data arrives sooner.
        mPtrFrameLayout.setLoadingMinTime(1000); //最小刷新时间

        // mListView is assigned further down, but these callbacks only fire on a pull gesture or
        // autoRefresh, both of which happen after initView has returned.
        PtrHandler ptrHandler = new PtrHandler() {
            /**
             * 是否可以下拉刷新
             * @param frame
             * @param content
             * @param header
             * @return
             */
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                /**
                 * 在此处返回true时会调用onRefreshBegin()方法
                 */
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            /**
             * 刷新开始
             * @param frame
             */
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting here, rather than in getTaskList, lets the load-more path reuse
                // getTaskList with whatever page index the last successful load left.
                pageIndex = 1;
                getTaskList();
            }
        };
        // 设置下拉刷新
        mPtrFrameLayout.setPtrHandler(ptrHandler);

        mListView = (ListView) findViewById(R.id.listView_task_can_stuff);

        // listView头部添加空view，目的是让他有点距离
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        // The header is added to the ListView, not to the adapter, so mNewStuffAdapter.getCount()
        // counts only the task rows.
        mListView.addHeaderView(headerMarginView);

        // 设置适配器
        mListView.setAdapter(mNewStuffAdapter);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load-more calls the same loader without resetting pageIndex, so it requests the
                // next page after the last successful one.
                getTaskList();
            }
        });

        // 延时后自动刷新
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh runs the handler's onRefreshBegin, which is what loads the first
                // page when the screen opens; the delay gives the layout time to be shown first.
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
    }

    /**
     * 获取任务列表数据
     */
    private void getTaskList() {
        // Without a network, both indicators are stopped so neither spinner stays on;
        // loadMoreFinish receives emptyResult true only when no rows are shown yet, and hasMore
        // true so loading can be retried.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            mPtrFrameLayout.refreshComplete();
            loadMoreListViewContainer.loadMoreFinish(mNewStuffAdapter.getCount() == 0, true);
            return;
        }

        // Example: with pageIndex 2 the path is getTask/2/20/<siteId>/1.
        String url = Setting.getNewApi() + "getTask/" + pageIndex + "/" + pageSize + "/" + Setting.getSiteId() + "/1";
        OkHttpUtil.enqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowToast.show("服务器响应错误！");
                        mPtrFrameLayout.refreshComplete();
                        loadMoreListViewContainer.loadMoreFinish(mNewStuffAdapter.getCount() == 0, true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and can block, so it runs here on OkHttp's
                // background thread before hopping to the UI thread.
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);
                // The first page waits a second here, on OkHttp's thread, not on the UI thread.
                if (pageIndex == 1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Every view and adapter change must happen on the UI thread, so parsing and
                // updates run inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GetTaskResult result = null;
                        try {
                            // Gson returns null for an empty body and throws JsonSyntaxException
                            // for malformed JSON; both leave result null and end in the
                            // server-error branch.
                            result = new Gson().fromJson(rsp, GetTaskResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        mPtrFrameLayout.refreshComplete();

                        if (pageIndex == 1) {
                            // Clearing only after a response arrives keeps old rows visible during
                            // a refresh; on a later page nothing is cleared and new rows are
                            // appended.
                            mNewStuffAdapter.clear();
                        }

                        if (result == null) {
                            ShowToast.show("服务器响应错误！");
                            loadMoreListViewContainer.loadMoreFinish(mNewStuffAdapter.getCount() == 0, true);
                            return;
                        }

                        // Flag 0 or missing data is treated as a server-side refusal, and the
                        // server's own message is shown; pageIndex is left unchanged so the same
                        // page is requested again.
                        if (result.getFlag() == 0 || result.getData() == null) {
                            ShowToast.show(result.getMsg());
                            loadMoreListViewContainer.loadMoreFinish(mNewStuffAdapter.getCount() == 0, true);
                            return;
                        }

                        Task[] tasks = result.getData();
                        int total = result.getTotal();

                        for (int i = 0; i < tasks.length; i++) {
                            mNewStuffAdapter.addData(tasks[i]);
                        }
                        // Advanced even when the page came back empty, so the next load-more asks
                        // for the following page.
                        pageIndex ++;

                        boolean isEmpty = tasks.length == 0;
                        // Example: total 45; after page 1 the count is 20 < 45, so more is
                        // offered; after page 3 the count is 45, not less than 45, so load-more
                        // stops.
                        boolean hasMore = mNewStuffAdapter.getCount() < total;

                        loadMoreListViewContainer.loadMoreFinish(isEmpty, hasMore);
                        // Called last so the list redraws once with all rows of the page already
                        // added.
                        mNewStuffAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Validates the entered amounts before anything is sent: zero volume is rejected outright, and
     * a total above the task's plan needs confirmation.
     */
    private void commitStuff(float volume, float produced, float square) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        // Exact float comparison: only a volume of exactly 0 is refused here.
        if (volume == 0) {
            OneButtonDialog dialog = new OneButtonDialog(this, 2, "报出料", 
                    "填写有误！", "需求方量必须大于零", "返回重填");
            dialog.show();
        } else if (volume + produced > square) {
            final NormalDialog dialog = new NormalDialog(NewStuffActivity.this);
            dialog.content("您报料的总方量将大于任务单计划方量，是否继续？")//
                    .style(NormalDialog.STYLE_TWO)//
                    .title("报出料")//
                    .titleTextSize(20)//
                    .titleTextColor(0xFF519FB5)//
                    .contentTextSize(16)//
                    .showAnim(new BounceEnter())//
                    .dismissAnim(new FadeExit())//
                    .show();
            // Two listeners are passed: the first only closes the dialog and submits nothing, the
            // second closes it and then submits.
            dialog.setOnBtnClickL(
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                        }
                    },
                    new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                            continueStuff();
                        }
                    });
        } else {
            continueStuff();
        }
    }

    /**
     * 提交报料数据到服务器
     */
    private void continueStuff() {
        // Reads the task at the position saved by onCommitClick; the request needs that task's
        // order id.
        final Task item = (Task) mNewStuffAdapter.getItem(commit_position);
        String orderId = item.getOrderid();
        showWaitingDialog();

        // The square field carries commit_volume, the decimal text built in onCommitClick, not the
        // square value compared in commitStuff.
        RequestBody requestBody = new FormBody.Builder()
                .add("orderid", orderId)
                .add("domain", Setting.getDomain())
                .add("square", commit_volume)
                .add("remark", commit_remark)
                .build();

        // The waiting dialog shown above is dismissed on every path, failure or response, before
        // any result dialog appears.
        OkHttpUtil.enqueue(Setting.getNewApi() + "saveStuff",
                requestBody,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disWaitingDialog();
                                OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 2, "报出料", 
                                        "报料失败！", "服务器响应错误，请重新填写", "返回重填");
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

                                // A null parse and a flag of 0 share one failure dialog, and the
                                // server's message is not shown.
                                if (result == null || result.getFlag() == 0) {
                                    OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 2, "报出料", 
                                            "报料失败！", "服务器响应错误，请重新填写", "返回重填");
                                    dialog.show();
                                } else {
                                    // On success the task list is not reloaded, so rows keep their
                                    // current values until the next refresh.
                                    OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 1, "报出料",
                                            "报料成功，等待审核！", null, "确定");
                                    dialog.show();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 获取报料单列表
     * @param taskId
     */
    private void getStuffList(String taskId) {
        // Loads the report entries of one task into the adapter's separate stuff list, replacing
        // any entries shown before.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        showWaitingDialog();
        // Example: for task id T the path is getStuff/1/49/T/<domain>; the "1/49" segment is fixed
        // for every task.
        final String url = Setting.getNewApi() + "getStuff/" + "1/49" + "/" + taskId + "/" + Setting.getDomain();
        OkHttpUtil.enqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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

                        if (result == null) {
                            ShowToast.show("服务器响应错误！");
                        } else {
                            if (result.getFlag() == 0) {
                                ShowToast.show(result.getMsg());
                            } else {
                                Stuff[] stuff_array = result.getData();
                                // Clearing first keeps reports of a previously opened task from
                                // mixing with this one, and an empty result still empties the
                                // list.
                                mNewStuffAdapter.clearStuff();      // 需要先清空
                                if (stuff_array.length == 0) {
                                    ShowToast.show("报料单数量为0！");
                                } else {
                                    for (int i = 0; i < stuff_array.length; i++) {
                                        mNewStuffAdapter.addStuffData(stuff_array[i]);
                                    }
                                }
                                // Runs even when zero reports arrived, so the cleared entries
                                // disappear from the screen.
                                mNewStuffAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 催料
     * @param stuff_id
     */
    private void urgeStuff(String stuff_id) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        // Unlike cancelStuff, urging is a form POST that also sends the current user id.
        showWaitingDialog();

        // Fields are the current user id, the report id and the domain from Setting.
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("stuffid", stuff_id)
                .add("domain", Setting.getDomain())
                .build();

        OkHttpUtil.enqueue(Setting.getNewApi() + "savePress",
                requestBody,
                new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 2, "报出料", 
                                "催料失败！", "服务器响应错误！", "返回重试");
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
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 2, "报出料", 
                                    "催料失败！", "服务器响应错误！", "返回重试");
                            dialog.show();
                        } else {
                            if (result.getFlag() == 0) {
                                OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 2, "报出料", 
                                        "催料失败！", result.getMsg(), "返回重试");
                                dialog.show();
                            } else {
                                OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 1, "报出料", 
                                        "催料成功！", result.getMsg(), "确认");
                                dialog.show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 取消报料单
     * @param stuff_id
     */
    private void cancelStuff(String stuff_id) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        showWaitingDialog();
        // The report id is put straight into the path of a GET request; no user or domain is sent.
        String url = Setting.getNewApi() + "cancelStuff/" + stuff_id;
        OkHttpUtil.enqueue(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 2, "报出料", 
                                "取消失败！", "服务器响应错误！", "返回重试");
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
                            OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 2, "报出料", 
                                    "取消失败！", "服务器响应错误！", "返回重试");
                            dialog.show();
                        } else {
                            if (result.getFlag() == 0) {
                                OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 2, "报出料", 
                                        "取消失败！", result.getMsg(), "返回重试");
                                dialog.show();
                            } else {
                                OneButtonDialog dialog = new OneButtonDialog(NewStuffActivity.this, 1, "报出料", 
                                        "取消成功！", result.getMsg(), "确认");
                                dialog.show();
                                // On success the adapter's expandFlagHistoryLayout field is set to
                                // -1 and the list redrawn; the report list is not fetched again,
                                // so it reflects the cancellation only after it is reloaded.
                                mNewStuffAdapter.expandFlagHistoryLayout = -1;
                                mNewStuffAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }
}
