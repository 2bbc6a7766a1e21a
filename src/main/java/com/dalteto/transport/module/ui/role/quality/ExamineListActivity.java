/*
 * Shows the pending-review dispatch list one page at a time, filtered by an optional keyword, in a
 * load-more list. getAuditAdjustment is the single loader: it posts the page number, page size,
 * user, domain and optional keyword to the getAuditAdjust endpoint, then on the UI thread appends
 * the parsed invoices to the adapter and tells the load-more container whether more remain. The
 * pageIndex and keyword fields are shared by the search box, the load-more handler and the return
 * from the detail screen. Each of those resets or advances them before calling the loader.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.ExamineInvoice;
import com.dalteto.transport.http.bean.result.GetWaitExamineResult;
import com.dalteto.transport.module.adapter.ExamineAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;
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

public class ExamineListActivity extends BaseToolbarActivity{
    private static final String TAG = "ExamineListActivity";
    /**
     * Sent as the limit field on every request, so it is the most rows one reply is asked for.
     */
    private static final int pageSize = 20;

    private ExamineAdapter adapter;
    /**
     * One-based number of the next page to request. A new search or a returning detail screen sets
     * it back to 1. Only a reply that carries data moves it forward.
     */
    private int pageIndex = 1;
    /**
     * Null or empty means no filter, and the content field is then left out of the request.
     */
    private String keyword;

    private LoadMoreListViewContainer loadMoreListViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader uses adapter and loadMoreListViewContainer even on the offline path, so both
        // must already be assigned by initView before this call.
        getAuditAdjustment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_wait_examine;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "待审核发货单";
    }

    @Override
    protected void initView() {
        super.initView();

        SearchView search = (SearchView) findViewById(R.id.search);
        search.startSearch(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearchClick(String txt) {
                keyword = txt;
                // Resetting to page 1 makes the reply handler clear the old rows before it adds
                // the filtered results.
                pageIndex = 1;
                getAuditAdjustment();
            }

            @Override
            public void onSearchEmpty() {
                // Clearing the keyword makes the next request leave out the content field and list
                // everything again.
                keyword = null;
                pageIndex = 1;
                getAuditAdjustment();
            }
        });
        adapter = new ExamineAdapter(this);
        ListView mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions come straight from the adapter, so this reads the row the user tapped
                // from the rows loaded so far.
                ExamineInvoice examineInvoice = adapter.getItem(position);

                Intent intent = new Intent(ExamineListActivity.this, ExamineActivity.class);
                intent.putExtra("quality_invoice_id", examineInvoice.getInvoiceid());
                // Request code 0 is the one onActivityResult checks before it reloads.
                startActivityForResult(intent, 0);
            }
        });

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Keeps the current keyword and uses the already advanced pageIndex, so this
                // fetches the page after the last one received.
                getAuditAdjustment();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the detail screen reloads the list, starting from the first
        // page. Any other outcome leaves the list as it is.
        if (requestCode == 0 && resultCode == 1) {
            pageIndex = 1;
            getAuditAdjustment();
        }
    }

    /**
     * 获取待审核发货单列表
     */
    private void getAuditAdjustment() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            // The first argument marks an empty result only when no rows are shown. The second
            // keeps load-more enabled so the user can try again once the network is back.
            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
        } else {
            showWaitingDialog();

            RequestBody formBody;
            // TextUtils.isEmpty treats both null and "" as no keyword.
            if (TextUtils.isEmpty(keyword)) {
                formBody = new FormBody.Builder()
                        .add("page", String.valueOf(pageIndex))
                        .add("limit", String.valueOf(pageSize))
                        .add("userid", Setting.getUserId())
                        .add("domain", Setting.getDomain())
                        .build();
            } else {
                formBody = new FormBody.Builder()
                        .add("page", String.valueOf(pageIndex))
                        .add("limit", String.valueOf(pageSize))
                        .add("userid", Setting.getUserId())
                        .add("domain", Setting.getDomain())
                        .add("content", keyword)
                        .build();
            }

            OkHttpUtil.enqueue(Setting.getNewApi() + "getAuditAdjust", formBody, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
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
                    // The body is read on the OkHttp callback thread, and only the resulting
                    // string is passed to the UI thread.
                    final String rsp = response.body().string();
                    LogUtils.i(TAG, "获取待审核发货单：" + rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            GetWaitExamineResult result = null;
                            try {
                                // An empty body gives null and malformed JSON throws. Either way
                                // result stays null and the error branch below runs.
                                result = new Gson().fromJson(rsp, GetWaitExamineResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            if (result == null) {
                                ShowToast.show("服务器响应错误！");
                                loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                            } else {
                                // Old rows are removed only when the first page's reply arrives,
                                // so a new search keeps showing the previous list until it
                                // returns.
                                if (pageIndex == 1) {
                                    adapter.clear();
                                }
                                // A non-zero flag with a data array counts as a page of results. A
                                // zero flag or missing data shows the server message, and
                                // pageIndex is left unchanged so the same page is requested again.
                                if (result.getFlag() != 0 && result.getData() != null) {
                                    ExamineInvoice[] invoices = result.getData();
                                    int total = result.getTotal();
                                    for (int i = 0; i < invoices.length; i++) {
                                        adapter.addData(invoices[i]);
                                    }
                                    pageIndex++;
                                    // With total 45 the first two pages each add 20 rows, and 20 <
                                    // 45 and 40 < 45 keep load-more on. The third page adds 5, and
                                    // 45 < 45 is false, so loading stops.
                                    loadMoreListViewContainer.loadMoreFinish(invoices.length == 0, adapter.getCount() < total);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ShowToast.show(result.getMsg());
                                    loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
