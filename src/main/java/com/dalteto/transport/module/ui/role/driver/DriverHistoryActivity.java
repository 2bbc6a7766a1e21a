/*
 * Shows a paged list of the user's invoices, fetched from the server's getAllInvoice endpoint 15
 * rows at a time. The first request runs 500 ms after onCreate. Each later request comes from the
 * load-more container when the list is scrolled to its end. Both go through getHistory, and the
 * shared pageIndex field picks the page to fetch; it only moves forward after a page parses and
 * its rows are added to the adapter. Tapping an item's detail opens SignActivity with that
 * Invoice.
 */
package com.dalteto.transport.module.ui.role.driver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.result.GetAllInvoiceResult;
import com.dalteto.transport.lib.scrollDownLayout.ContentListView;
import com.dalteto.transport.module.adapter.DriverHistoryAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.module.ui.common.task.SignActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DriverHistoryActivity extends BaseToolbarActivity {

    private static final String TAG = "DriverHistoryActivity";
    private DriverHistoryAdapter adapter;
    private LoadMoreListViewContainer loadMoreListViewContainer;

    /**
     * Next page to request, starting at 1. It is advanced only after a successful page, so after a
     * failed request the next load-more asks for the same index again.
     */
    private int pageIndex = 1;
    private static final int pageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delays the first load by 500 ms. getHistory uses loadMoreListViewContainer and adapter,
        // which are only assigned in initView, so both must exist by the time this runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getHistory();
            }
        }, 500);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_driver_history;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.driver_history);
    }

    @Override
    protected void initView() {
        super.initView();

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        // Each scroll-to-bottom event fetches whatever page pageIndex currently names.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getHistory();
            }
        });

        adapter = new DriverHistoryAdapter(this);
        adapter.setOnClickListener(new DriverHistoryAdapter.OnAdapterItemClickListener() {
            @Override
            public void onDetailClick(BaseAdapter adapter, View view, int position) {
                // The Invoice is attached under the key invoice_to_sign; this putExtra overload
                // only accepts Serializable or Parcelable values.
                Intent intent = new Intent(DriverHistoryActivity.this, SignActivity.class);
                Invoice invoice = (Invoice) adapter.getItem(position);
                intent.putExtra("invoice_to_sign", invoice);
                startActivity(intent);
            }
        });
        ContentListView mContentListView = (ContentListView) findViewById(R.id.content_listView);
        mContentListView.setAdapter(adapter);
    }


    /**
     * Fetches one page and appends it to the adapter. Every exit path calls loadMoreFinish so the
     * container leaves its loading state. With no network, a failed request or a bad body, it
     * reports an empty result only when the adapter holds nothing yet, and it passes hasMore true
     * so a further scroll can try again.
     */
    private void getHistory() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }

        showWaitingDialog();

        // Path segments are page index, page size, a fixed 0 and the user id; the second page
        // builds .../getAllInvoice/2/15/0/<userId>.
        String url = Setting.getNewApi() + "getAllInvoice" + "/" + pageIndex + "/" + pageSize + "/" + 0 + "/" + Setting.getUserId();

        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                DriverHistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                        ShowToast.show("服务器响应错误！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the callback's thread, and only the finished text is
                // handed to the UI thread, where the adapter and views may be changed.
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取所有在途的发货单: " + rsp);
                DriverHistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        GetAllInvoiceResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetAllInvoiceResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // A first-page response replaces any earlier rows. Because this runs
                        // before the null and flag checks, a failed first page also leaves the
                        // list empty.
                        if (pageIndex == 1) {
                            adapter.clear();
                        }
                        if (result == null) {
                            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                            ShowToast.show("服务器响应错误！");
                        } else {
                            // A flag of 0, or a missing data array, is shown as the server's
                            // message instead of being added.
                            if (result.getFlag() == 0 || result.getData() == null) {
                                loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                                ShowToast.show(result.getMsg());
                            } else {
                                Invoice[] data = result.getData();
                                int total = result.getTotal();
                                for (int i = 0; i < data.length; i++) {
                                    adapter.addData(data[i]);
                                }
                                pageIndex++;
                                boolean isEmpty = false;
                                // isEmpty describes only this page, so a page with no rows is
                                // reported as empty even when earlier pages filled the list.
                                if (data.length == 0) {
                                    isEmpty = true;
                                } else {
                                    isEmpty = false;
                                }

                                // hasMore compares the rows held with the server's total. With a
                                // total of 40, pages of 15, 15 and 10 give counts of 15, 30 and
                                // 40, so the third call passes false and stops further loads.
                                boolean hasMore = (adapter.getCount() < total);
                                loadMoreListViewContainer.loadMoreFinish(isEmpty, hasMore);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }


}
