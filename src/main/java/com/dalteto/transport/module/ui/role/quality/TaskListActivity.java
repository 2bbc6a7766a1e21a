/*
 * Lists quality sites page by page from the getQualitySite endpoint, filtered by an optional
 * keyword, and can hand a chosen site back to the caller. handleIntent reads the request code and
 * a preset keyword, then loads the first page. Submitting or clearing a search resets pageIndex to
 * 1 and reloads, and the load-more container requests the next page. getTaskList is the single
 * loader: its response clears the adapter on page 1, appends each page, advances pageIndex only
 * after a successful page and tells the container whether more rows remain. When the screen is
 * opened for an adjustment, tapping a row returns its orderid and site and closes the screen.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.QualitySite;
import com.dalteto.transport.http.bean.result.QualitySiteResult;
import com.dalteto.transport.module.adapter.QualityTaskAdapter;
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

public class TaskListActivity extends BaseToolbarActivity {
    public static final int REQUEST_FROM_SEARCH = 11;
    public static final int REQUEST_FROM_ADJUST = 12;
    /**
     * Result code sent with a picked site. It shadows Activity.RESULT_OK, so callers should check
     * for this value, 2.
     */
    public static final int RESULT_OK = 2;

    private SearchView search;
    private ListView mListView;
    private QualityTaskAdapter siteAdapter;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Rows requested per page, sent as limit.
     */
    private static final int pageSize = 20;
    /**
     * 1-based index of the next page to request. The value 1 also means the next successful
     * response replaces the list instead of appending to it.
     */
    private int pageIndex = 1;
    /**
     * Set from the more_site_request extra. The default of -1 matches neither request code, so row
     * clicks then do nothing.
     */
    private int request;
    /**
     * Search text sent as content; null or empty loads the unfiltered list.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_task_list_qulity;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "活跃工地";
    }

    @Override
    protected void initView() {
        super.initView();
        search = (SearchView) findViewById(R.id.search);
        search.startSearch(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearchClick(String txt) {
                keyword = txt;
                // Resetting to page 1 makes the response clear the old rows before adding the new
                // ones.
                pageIndex = 1;
                getTaskList();
            }

            @Override
            public void onSearchEmpty() {
                keyword = null;
                pageIndex = 1;
                getTaskList();
            }
        });

        siteAdapter = new QualityTaskAdapter(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(siteAdapter);
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                if (request == REQUEST_FROM_SEARCH) {
                    // Opened from search: a click returns no selection
                } else if (request == REQUEST_FROM_ADJUST) {
                    QualitySite qualitySite = siteAdapter.getItem(position);
                    String orderid = qualitySite.getOrderid();
                    String site = qualitySite.getSite();
                    Intent intent = new Intent();
                    // orderid and site go back to the caller as extras under those same names.
                    intent.putExtra("orderid", orderid);
                    intent.putExtra("site", site);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // The container calls onLoadMore to fetch the page held in pageIndex. Each loadMoreFinish
        // call below sets whether it shows as empty and whether it may load again.
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getTaskList();
            }
        });
    }

    private void handleIntent() {
        request = getIntent().getIntExtra("more_site_request", -1);
        keyword = getIntent().getStringExtra("search_content");
        if (!TextUtils.isEmpty(keyword)) {
            // search is bound in initView, so initView must have run before this point.
            search.setText(keyword);
        }
        getTaskList();
    }

    private void getTaskList() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            // Reports the list as empty only if nothing is loaded yet, and keeps hasMore true so
            // loading can be tried again.
            loadMoreListViewContainer.loadMoreFinish(siteAdapter.getCount() == 0, true);
        } else {
            showWaitingDialog();
            RequestBody formBody;
            // content is added only for a non-empty keyword, so null and the empty string request
            // the same unfiltered list.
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

            OkHttpUtil.enqueue(Setting.getNewApi() + "getQualitySite", formBody, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            ShowToast.show("服务器响应错误！");
                            // As with no network, nothing is appended and further loading stays
                            // allowed.
                            loadMoreListViewContainer.loadMoreFinish(siteAdapter.getCount() == 0, true);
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
                            QualitySiteResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, QualitySiteResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (result == null) {
                                ShowToast.show("服务器响应错误！");
                                loadMoreListViewContainer.loadMoreFinish(siteAdapter.getCount() == 0, true);
                            } else {
                                // Clearing waits for the response, so the old rows stay visible
                                // while a new search is in flight.
                                if (pageIndex == 1) {
                                    siteAdapter.clear();
                                }
                                // A non-zero flag with data counts as a page. Otherwise the server
                                // message is toasted and pageIndex stays put, so the same page is
                                // requested next time.
                                if (result.getFlag() != 0 && result.getData() != null) {
                                    QualitySite[] qualitySites = result.getData();
                                    int total = result.getTotal();
                                    for (int i = 0; i < qualitySites.length; i++) {
                                        siteAdapter.addData(qualitySites[i]);
                                    }
                                    // Advanced only here, after a page has been appended.
                                    pageIndex++;
                                    // isEmpty reflects only this page, not the whole list.
                                    boolean isEmpty = qualitySites.length == 0;
                                    // hasMore compares loaded rows with the server total. With a
                                    // total of 45 and 20 per page, the count goes 20, 40, 45, so
                                    // the third page ends loading.
                                    boolean hasMore = siteAdapter.getCount() < total;
                                    loadMoreListViewContainer.loadMoreFinish(isEmpty, hasMore);
                                    siteAdapter.notifyDataSetChanged();
                                } else {
                                    ShowToast.show(result.getMsg());
                                    // Keeps the existing rows and allows another load attempt, as
                                    // on a network failure.
                                    loadMoreListViewContainer.loadMoreFinish(siteAdapter.getCount() == 0, true);
                                    siteAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
