/*
 * Shows a searchable, paged list of records from the "getOtherAdjust" endpoint and, when a row's
 * open action fires, loads that invoice's detail from "getInvoiceAdjustInfo" into the same
 * adapter. The first fetch in onCreate, search submissions and the load-more handler all call
 * getAdjustmentList, which reads the shared pageIndex and keyword fields. getAdjustmentList uses
 * the adapter and container that initView creates, so they must exist before the first call.
 * OkHttp callbacks arrive off the main thread, so each result is handed to runOnUiThread before it
 * touches the dialog, toast or adapter.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Record;
import com.dalteto.transport.http.bean.result.GetProcessResult;
import com.dalteto.transport.http.bean.result.RecordResult;
import com.dalteto.transport.module.adapter.ProcessAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.search.SearchView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 流程
 */

public class ProcessActivity extends BaseToolbarActivity {

    /**
     * Rows asked for per request, sent as the "limit" form field.
     */
    private static final int pageSize = 20;
    /**
     * One-based number of the next page to request; search resets it to 1 and each successful
     * response with data adds one, so after pages 1 and 2 have loaded it holds 3.
     */
    private int pageIndex = 1;

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private ProcessAdapter adapter;
    /**
     * Null or empty means no filter; otherwise it is sent as the "content" field.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initial unfiltered request for page 1.
        getAdjustmentList();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_process;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "流程查询";
    }

    @Override
    protected void initView() {
        super.initView();
        initSearch();
        initListView();
    }

    private void initSearch() {
        final SearchView search = (SearchView) findViewById(R.id.search);
        search.startSearch(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearchClick(String txt) {
                keyword = txt;
                // With page 1 the response handler clears the adapter, so the filtered results
                // replace the old rows instead of being appended.
                pageIndex = 1;
                getAdjustmentList();
            }

            @Override
            public void onSearchEmpty() {
                // Without a keyword the request omits "content", which returns to the unfiltered
                // list.
                keyword = null;
                pageIndex = 1;
                getAdjustmentList();
            }
        });
    }

    private void initListView() {
        adapter = new ProcessAdapter(this);
        adapter.setOnClickListener(new ProcessAdapter.OnAdapterItemClickListener() {
            @Override
            public void onOpenClick(int position, String invoiceId) {
                // The detail lookup uses only the invoice id; position is ignored.
                getAdjustInfo(invoiceId);
            }
        });
        ListView mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(adapter);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        // Reaching the end of the list requests the page that pageIndex currently holds.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getAdjustmentList();
            }
        });
    }

    /**
     * Builds a form request for the current page and keyword and posts it asynchronously; the
     * response appends rows and tells the load-more container whether more pages remain.
     */
    private void getAdjustmentList() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            // loadMoreFinish takes (emptyResult, hasMore); passing true for hasMore keeps
            // load-more active so the same page can be retried later.
            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
            return;
        }

        showWaitingDialog();
        RequestBody requestBody;
        // The two builders differ only in the optional "content" field.
        if (TextUtils.isEmpty(keyword)) {
            requestBody = new FormBody.Builder()
                    .add("userid", Setting.getUserId())
                    .add("domain", Setting.getDomain())
                    .add("page", String.valueOf(pageIndex))
                    .add("limit", String.valueOf(pageSize))
                    .build();
        } else {
            requestBody = new FormBody.Builder()
                    .add("userid", Setting.getUserId())
                    .add("domain", Setting.getDomain())
                    .add("page", String.valueOf(pageIndex))
                    .add("limit", String.valueOf(pageSize))
                    .add("content", keyword)
                    .build();
        }
        OkHttpUtil.enqueue(Setting.getNewApi() + "getOtherAdjust", requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ProcessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        ShowToast.show("服务器响应错误！");
                        loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread because string() does blocking I/O;
                // only the finished string is passed to the UI thread.
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);
                ProcessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        RecordResult result = null;
                        // A JSON syntax error leaves result null and is reported like a server
                        // error below.
                        try {
                            result = new Gson().fromJson(rsp, RecordResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        if (result == null) {
                            ShowToast.show("服务器响应错误！");
                            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                            return;
                        }

                        // Clearing happens only once a response has arrived, so the old rows stay
                        // visible until then; a page-1 reply with flag 0 therefore leaves an empty
                        // list.
                        if (pageIndex == 1) {
                            adapter.clear();
                        }

                        // pageIndex is not advanced on this path, so the next load-more asks for
                        // the same page again.
                        if (result.getFlag() == 0 || result.getData() == null) {
                            ShowToast.show(result.getMsg());
                            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        Record[] records = result.getData();
                        int total = result.getTotal();
                        for (int i = 0; i < records.length; i++) {
                            adapter.addData(records[i]);
                        }
                        // Advancing only after rows are added keeps a failed page retryable.
                        pageIndex++;
                        // hasMore compares the row count with the server total: with total 45,
                        // count 40 after two pages still allows loading, while 45 after the third
                        // page stops it.
                        loadMoreListViewContainer.loadMoreFinish(records.length == 0, adapter.getCount() < total);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Fetches process steps for one invoice and replaces the adapter's detail entries; the list
     * pages themselves are not changed.
     */
    private void getAdjustInfo(String invoiceId) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }
        // Checked after the network test, so a missing id reports only once connectivity is known
        // to be up.
        if (TextUtils.isEmpty(invoiceId)) {
            ShowToast.show("未找到发货单ID！");
            return;
        }
        showWaitingDialog();
        RequestBody requestBody = new FormBody.Builder()
                .add("invoiceid", invoiceId)
                .build();
        OkHttpUtil.enqueue(Setting.getNewApi() + "getInvoiceAdjustInfo", requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ProcessActivity.this.runOnUiThread(new Runnable() {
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
                ProcessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();

                        GetProcessResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetProcessResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        if (result == null) {
                            ShowToast.show("服务器响应错误！");
                            return;
                        }
                        if (result.getFlag() == 0 || result.getData() == null) {
                            ShowToast.show(result.getMsg());
                            return;
                        }

                        com.dalteto.transport.http.bean.Process[] processes = result.getData();
                        // Earlier detail is dropped first, so opening another row shows only that
                        // invoice's steps.
                        adapter.clearDetail();
                        for (int i = 0; i < processes.length; i++) {
                            adapter.addDetail(processes[i]);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
