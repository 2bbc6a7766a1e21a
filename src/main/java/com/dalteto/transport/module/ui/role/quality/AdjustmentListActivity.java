/*
 * Lists quality invoices waiting for adjustment, loaded page by page with an optional keyword
 * search, and opens AdjustActivity for a tapped row. getAdjustmentList posts page, limit, user id,
 * domain and, when a keyword is set, the keyword to getQualityInvoice, then appends the results to
 * the adapter on the UI thread. The search callbacks, the load-more handler and the response
 * handler all share pageIndex and keyword. A search resets pageIndex to 1, which makes the next
 * response clear the adapter, and each successful page advances pageIndex. handleIntent needs
 * initView to have set search and Container first, because it uses both.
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
import com.dalteto.transport.http.bean.QualityInvoice;
import com.dalteto.transport.http.bean.result.GetQualityInvoiceResult;
import com.dalteto.transport.module.adapter.AdjustmentListAdapter;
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
 * @Title: AdjustmentListActivity
 * @Description: 等待调整List界面
 */
public class AdjustmentListActivity extends BaseToolbarActivity {

    private LoadMoreListViewContainer Container;//刷新控件容器
    private AdjustmentListAdapter moreAdapter;

    /**
     * One-based page number sent as "page". It advances only after a page parses successfully with
     * data, so a failed load retries the same page.
     */
    private int pageIndex = 1;//当前页数
    private static final int pageSize = 20;//每页的数据条数

    /**
     * Null or empty means no filter, and the "content" field is then left out of the request.
     */
    private String keyword;
    private SearchView search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_adjustment_list;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "等待调整";
    }

    @Override
    protected void initView() {
        super.initView();
        search = (SearchView) findViewById(R.id.search);
        search.startSearch(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearchClick(String txt) {
                // A new search restarts from page 1. The list is not cleared here but when that
                // page's response arrives.
                keyword = txt;
                pageIndex = 1;
                getAdjustmentList();
            }

            @Override
            public void onSearchEmpty() {
                // An emptied search box drops the filter and reloads from page 1.
                keyword = null;
                pageIndex = 1;
                getAdjustmentList();
            }
        });

        moreAdapter = new AdjustmentListAdapter(this);
        ListView mListView = (ListView) findViewById(R.id.list);
        //绑定数据源
        mListView.setAdapter(moreAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If getItem returns null, only a toast is shown and nothing opens.
                QualityInvoice qualityInvoice = moreAdapter.getItem(position);
                if (qualityInvoice != null) {
                    Intent intent = new Intent(AdjustmentListActivity.this, AdjustActivity.class);
                    // AdjustActivity receives the invoice id under the "quality_invoice_id" extra.
                    intent.putExtra("quality_invoice_id", qualityInvoice.getInvoiceid());
                    startActivity(intent);
                } else {
                    ShowToast.show("未找到详情！");
                }
            }
        });

        Container = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // 设置加载更多的样式，可自定义
        Container.useDefaultHeader();
        // 显示加载更多，可自定义监听
        Container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load-more uses the current pageIndex and keyword, so it fetches the page after
                // the last one loaded.
                getAdjustmentList();
            }
        });
    }

    /**
     * 读取传入的搜索内容并加载列表
     */
    private void handleIntent() {
        // A "search_content" extra fills the search box and filters the first load. Without it,
        // the unfiltered list loads.
        keyword = getIntent().getStringExtra("search_content");
        if (!TextUtils.isEmpty(keyword)) {
            search.setText(keyword);
        }
        getAdjustmentList();
    }

    private void getAdjustmentList() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            // The first flag of loadMoreFinish marks an empty result, which is true here only when
            // nothing is listed yet. The second flag keeps loading available so the user can try
            // again.
            Container.loadMoreFinish(moreAdapter.getCount() == 0, true);
        } else {
            showWaitingDialog();
            RequestBody formBody;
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

            OkHttpUtil.enqueue(Setting.getNewApi() + "getQualityInvoice", formBody, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            ShowToast.show("服务器响应错误！");
                            Container.loadMoreFinish(moreAdapter.getCount() == 0, true);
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
                            GetQualityInvoiceResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetQualityInvoiceResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (result == null) {
                                ShowToast.show("服务器响应错误！");
                                Container.loadMoreFinish(moreAdapter.getCount() == 0, true);
                            } else {
                                // Page 1 replaces the list, so the first load or a new search
                                // removes old rows before adding. This clearing happens even when
                                // the response then reports an error.
                                if (pageIndex == 1) {
                                    //刷新前清空
                                    moreAdapter.clear();
                                }

                                // A flag of 0 or missing data shows the server's msg, and
                                // pageIndex is not advanced.
                                if (result.getFlag() == 0 || result.getData() == null) {
                                    ShowToast.show(result.getMsg());
                                    Container.loadMoreFinish(moreAdapter.getCount() == 0, true);
                                    moreAdapter.notifyDataSetChanged();
                                } else {
                                    QualityInvoice[] data = result.getData();
                                    int total = result.getTotal();
                                    for (int i = 0; i < data.length; i++) {
                                        moreAdapter.addData(data[i]);
                                    }
                                    // Example with total 45 and limit 20: pages 1, 2 and 3 bring
                                    // the count to 20, 40 and 45. After page 3, 45 < 45 is false,
                                    // so no further load is offered.
                                    pageIndex = pageIndex + 1;

                                    // An empty page is reported as an empty result even when the
                                    // total says more rows exist.
                                    boolean isFinish = data.length == 0;
                                    boolean isLoadMore = moreAdapter.getCount() < total;
                                    Container.loadMoreFinish(isFinish, isLoadMore);
                                    moreAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
