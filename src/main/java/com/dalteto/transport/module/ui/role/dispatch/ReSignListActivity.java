/*
 * Shows a paged, pull-to-refresh list of invoices that still need signing and opens one for
 * signing when it is tapped. Pull-to-refresh resets the page counter, and load-more reuses it.
 * getReSignInvoiceList fetches one page per call, appends it to the adapter and advances the
 * counter only on success. When DispatchReSignActivity reports a successful sign, onActivityResult
 * removes the opened row locally instead of reloading the list.
 */
package com.dalteto.transport.module.ui.role.dispatch;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.result.GetAllInvoiceResult;
import com.dalteto.transport.module.adapter.ReSignInvoiceAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;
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

public class ReSignListActivity extends BaseToolbarActivity {
    /**
     * Request code used when opening DispatchReSignActivity; onActivityResult checks it together
     * with that activity's Code_Result.
     */
    public static final int Code_Request = 0;
    private static final String TAG = ReSignListActivity.class.getSimpleName();

    /**
     * Paging is 1-based: pageIndex is reset to 1 on refresh and incremented after each
     * successfully parsed page. With 15 per page, the third request asks for page 3.
     */
    private static final int pageSize = 15;
    private int pageIndex = 1;

    private PtrFrameLayout mPtrFrameLayout;
    private ListView mListView;
    private LoadMoreListViewContainer loadMoreListViewContainer;

    private ReSignInvoiceAdapter adapter;
    /**
     * Adapter index of the row last opened, or -1 when none has been opened; it is read when the
     * sign screen returns.
     */
    private int selectPosition = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_resign_list;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.resign);
    }

    @Override
    protected void initView() {
        super.initView();
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(500);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is only allowed when the list itself is scrolled to the top, not when
                // the frame alone is.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The adapter is not cleared here; clearing waits for the response, so old rows
                // stay visible during the request.
                pageIndex = 1;
                getReSignInvoiceList();
            }
        });

        mListView = (ListView) findViewById(R.id.listView_all_task);
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        // This spacer is a list header, so every list position is one more than the matching
        // adapter index.
        mListView.addHeaderView(headerMarginView);

        adapter = new ReSignInvoiceAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting 1 removes the header offset, e.g. the first invoice is at position 1
                // and adapter index 0.
                selectPosition = position - 1;

                Intent intent = new Intent(ReSignListActivity.this, DispatchReSignActivity.class);
                Invoice invoice = (Invoice) adapter.getItem((int) id);
                intent.putExtra("invoice_to_sign", invoice);
                // onActivityResult ignores a result that does not come back with Code_Request.
                startActivityForResult(intent, Code_Request);
            }
        });

        // 加载更多
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getReSignInvoiceList();
            }
        });

        // The delayed auto-refresh triggers onRefreshBegin, which performs the first load.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Code_Request && resultCode == DispatchReSignActivity.Code_Result) {
            // Guards against a result arriving before any row was opened.
            if(selectPosition > -1) {
                adapter.removeData(selectPosition); //删除签收
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void getReSignInvoiceList(){
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            // Ends the refresh animation and the load-more state so neither stays stuck while
            // offline.
            mPtrFrameLayout.refreshComplete();
            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }
        // Page number, page size and domain are passed as path segments, not as query parameters.
        String url = Setting.getNewApi() + "getUnsignInvoice/" + pageIndex + "/" + pageSize + "/" + Setting.getDomain();

        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrameLayout.refreshComplete();
                        loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                        ShowToast.show("服务器响应错误！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取未签收发货单列表: " + rsp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GetAllInvoiceResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetAllInvoiceResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        mPtrFrameLayout.refreshComplete();
                        // Clearing only on page 1 makes a refresh replace the list, while
                        // load-more appends to it.
                        if(pageIndex == 1)
                            adapter.clear();

                        if(result == null) {
                            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                            ShowToast.show("服务器响应错误！");
                        }else if(result.getFlag() == 0 || result.getData() == null){
                            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                            ShowToast.show(result.getMsg());
                        }else {
                            Invoice[] invoices = result.getData();
                            int total = result.getTotal();

                            for(int i=0; i<invoices.length; i++)
                                adapter.addData(invoices[i]);
                            // Only reached on success, so a failed load-more retries the same page
                            // next time.
                            pageIndex++;

                            boolean isEmpty  = invoices.length == 0;
                            // Compares the accumulated row count with the server total. With total
                            // 40 the counts go 15, 30 and 40, and loading stops after the third
                            // page.
                            boolean hasMore = (adapter.getCount() < total);
                            loadMoreListViewContainer.loadMoreFinish(isEmpty, hasMore);

                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

}
