/*
 * Lists past adjustment records page by page with keyword search, and offers two actions on each
 * row. The relate action opens a separate screen. Direct ship asks for confirmation, then posts to
 * startShip. getHistoryAdjustmentList is the only loader: it sends the current page, size, user,
 * domain and optional keyword, then fills the adapter on the UI thread. The pageIndex and keyword
 * fields are shared by the search box, load-more, the deliver callback and onActivityResult. Each
 * of these resets or keeps them before it reloads.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.HistoryAdjustment;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.result.HistoryAdjustmentResult;
import com.dalteto.transport.module.adapter.HistoryAdjustmentAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.TipDialog;
import com.dalteto.transport.widgets.dialog.TwoButtonDialog;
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
 * 历史调整
 */
public class HistoryAdjustActivity extends BaseToolbarActivity{
    private static final String TAG = "HistoryAdjustActivity";
    private static final int pageSize = 20;

    private HistoryAdjustmentAdapter adapter;
    /**
     * One-based page to fetch next. It moves forward only after a reply that carries data, and is
     * set back to 1 before any full reload.
     */
    private int pageIndex = 1;
    /**
     * Starts from the launching intent's search_content extra. It can be null, and null or empty
     * sends no content field.
     */
    private String keyword;

    private LoadMoreListViewContainer loadMoreListViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load needs the list container and adapter that initView created, because the
        // loader touches them even when offline.
        initData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_history_adjust;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "历史调整";
    }

    @Override
    protected void initView() {
        super.initView();
        initSearchView();
        initListView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A caller can open this screen already filtered by passing search_content.
        keyword = getIntent().getStringExtra("search_content");
        getHistoryAdjustmentList();
    }

    /**
     * 初始化搜索框
     */
    private void initSearchView() {
        SearchView search = (SearchView) findViewById(R.id.search);
        search.startSearch(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearchClick(String txt) {
                keyword = txt;
                // Page 1 makes the reply handler clear the current rows before it shows the
                // filtered results.
                pageIndex = 1;
                getHistoryAdjustmentList();
            }

            @Override
            public void onSearchEmpty() {
                keyword = null;
                // With keyword null the next request drops the content filter.
                pageIndex = 1;
                getHistoryAdjustmentList();
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        // Requests the page after the last one received, using whatever keyword is in effect.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getHistoryAdjustmentList();
            }
        });

        adapter = new HistoryAdjustmentAdapter(this);
        adapter.setOnMenuListener(new HistoryAdjustmentAdapter.OnMenuClickListener() {
            @Override
            public void onRelationClick(int position) {
                //关联
                HistoryAdjustment historyAdjustment = adapter.getItem(position);

                // The invoice id and car number read here are the two values handed to
                // RelationActivity.
                String invoiceId = historyAdjustment.getInvoiceid();
                String carNum = historyAdjustment.getCarnum();
                relation(invoiceId, carNum);
            }

            @Override
            public void onDeliverNowClick(int position) {
                //直接发货
                HistoryAdjustment historyAdjustment = adapter.getItem(position);

                final String invoiceId = historyAdjustment.getInvoiceid();
                final String carNum = historyAdjustment.getCarnum();
                // The car number only fills the confirmation text. Nothing is sent until the first
                // button is pressed.
                TwoButtonDialog dialog = new TwoButtonDialog(HistoryAdjustActivity.this, 1, "直接发货", "是否确认将"+carNum+"车直接发货？", null, "确认发货", "取消发货");
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnClickListener(new TwoButtonDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onBtn1Click() {
                        // Only the confirm button starts the shipment, and it passes the invoice
                        // id captured when the row was tapped.
                        deliverNow(invoiceId);
                    }

                    @Override
                    public void onBtn2Click() {

                    }
                });

                dialog.show();
            }
        });
        ListView mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(adapter);
    }

    /**
     * 获取历史调整列表
     */
    private void getHistoryAdjustmentList() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            // Keeps load-more enabled so scrolling can retry, and reports an empty result only
            // when nothing is listed yet.
            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
        } else {
            showWaitingDialog();

            RequestBody formBody;
            // Both branches send the same paging and identity fields. The only difference is the
            // content field carrying the keyword.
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

            OkHttpUtil.enqueue(Setting.getNewApi() + "getHistoryAdjust", formBody, new Callback() {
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
                    // The body string is read on the callback thread, and only that string is used
                    // inside the UI runnable.
                    final String rsp = response.body().string();
                    LogUtils.i(TAG, "获取历史调整发货单: " + rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();

                            HistoryAdjustmentResult result = null;
                            try {
                                // An empty body yields null and malformed JSON is caught, so both
                                // end in the error toast below.
                                result = new Gson().fromJson(rsp, HistoryAdjustmentResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            if (result == null) {
                                ShowToast.show("服务器响应错误！");
                                loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                            } else {
                                // The clear happens only when the first page's reply arrives,
                                // which stops a reload from briefly showing an empty list.
                                if (pageIndex == 1) {
                                    adapter.clear();
                                }
                                // Success needs both a non-zero flag and a data array. Otherwise
                                // the server message is shown and pageIndex stays, so the next
                                // load-more asks for the same page.
                                if (result.getFlag() != 0 && result.getData() != null) {
                                    HistoryAdjustment[] historyAdjustments = result.getData();
                                    int total = result.getTotal();
                                    for (int i = 0; i < historyAdjustments.length; i++) {
                                        adapter.addData(historyAdjustments[i]);
                                    }
                                    pageIndex++;
                                    // Load-more stays on while fewer rows than total are listed.
                                    // With total 25 the first reply gives 20 (20 < 25, more), the
                                    // second gives 5 (25 < 25 false), and loading ends.
                                    loadMoreListViewContainer.loadMoreFinish(historyAdjustments.length == 0, adapter.getCount() < total);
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

    /**
     * 直接发货
     */
    private void deliverNow(String invoiceId) {
        // The invoice id comes from the row confirmed in the dialog, and user and domain identify
        // the caller, as in the list request.
        RequestBody formBody = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("invoiceid", invoiceId)
                .build();

        showWaitingDialog();
        // Failures here use a dialog rather than a toast, and the list is not reloaded.
        OkHttpUtil.enqueue(Setting.getNewApi() + "startShip", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        new TipDialog(HistoryAdjustActivity.this, "服务器响应错误！").show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String rsp = response.body().string();
                LogUtils.i(TAG, "直接发货: " + rsp);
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

                        // If the reply cannot be parsed, the waiting dialog closes and the server
                        // error is shown.
                        if (result != null) {
                            // A zero flag shows the server's message and leaves the list as it is.
                            if (result.getFlag() == 0) {
                                new TipDialog(HistoryAdjustActivity.this, result.getMsg()).show();
                            } else {
                                TipDialog dialog = new TipDialog(HistoryAdjustActivity.this, result.getMsg());
                                // The reload waits until the user dismisses the message, so the
                                // list is refreshed only after the result has been read.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        //刷新页面
                                        pageIndex = 1;
                                        getHistoryAdjustmentList();
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            new TipDialog(HistoryAdjustActivity.this, "服务器响应错误！").show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 关联
     */
    private void relation(String invoiceId, String carNum) {
        // Request code 0 is the one onActivityResult checks, so a return with result code 1 from
        // here refreshes the list.
        Intent intent = new Intent(this, RelationActivity.class);
        intent.putExtra("quality_invoice_id", invoiceId);
        intent.putExtra("quality_invoice_car", carNum);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarting at page 1 clears and reloads the list with the current keyword, so changed
        // rows show up.
        if (requestCode == 0 && resultCode == 1) {
            pageIndex = 1;
            getHistoryAdjustmentList();
        }
    }
}
