/*
 * Lists invoices that the invoice given in the intent can be linked to, and links it to the one
 * the user confirms. handleIntent reads the invoice id and car number and starts getRelations.
 * That method pages through the getRelateInvoices endpoint into the adapter, and loading more
 * continues from the shared pageIndex. Tapping a row stores its id in newInvoiceid and opens a
 * confirmation dialog. Confirming calls relation(), which posts both ids to relateInvoice. When
 * the server accepts the link, the activity sets result code 1 and closes once the user dismisses
 * the message.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.RelationInvoice;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.result.RelationInvoiceResult;
import com.dalteto.transport.module.adapter.RelationAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.TipDialog;
import com.dalteto.transport.widgets.dialog.TwoButtonDialog;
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

public class RelationActivity extends BaseToolbarActivity {
    /**
     * Rows asked for per page, sent as the limit field.
     */
    private final static int pageSize = 20;
    private LoadMoreListViewContainer loadMoreListViewContainer;

    private RelationAdapter adapter;
    private int pageIndex = 1;

    //发货单id
    private String invoiceid;
    /**
     * Car number from the intent, used only in the confirmation text.
     */
    private String carNum;
    /**
     * Id of the row last tapped; it is set before the dialog opens, and relation() reads it when
     * the user confirms, so tapping another row replaces it.
     */
    private String newInvoiceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getRelations touches loadMoreListViewContainer and adapter, so initView must have
        // assigned them before this request is made.
        handleIntent();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_relation;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "关联发货";
    }

    @Override
    protected void initView() {
        super.initView();
        initListView();
    }

    private void handleIntent() {
        // If the invoice id extra is missing, invoiceid is null and getRelations shows a tip
        // instead of sending a request.
        invoiceid = getIntent().getStringExtra("quality_invoice_id");
        carNum = getIntent().getStringExtra("quality_invoice_car");
        getRelations();
    }

    private void initListView() {
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        // Loading more requests the current pageIndex, which the last successful reply already
        // advanced.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getRelations();
            }
        });

        adapter = new RelationAdapter(this);
        ListView mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RelationInvoice relationInvoice = adapter.getItem(position);
                newInvoiceid = relationInvoice.getInvoiceid();
                final String newInvoicenum = relationInvoice.getInvoicenum();

                // The message names the car and the chosen invoice number; the first button
                // performs the link, and the second takes no action here.
                final TwoButtonDialog dialog = new TwoButtonDialog(RelationActivity.this,
                        1,
                        "关联发货",
                        "是否确认将" + carNum + "车关联到" + newInvoicenum + "发货单？",
                        null, "确认关联", "取消关联");
                // Back or a touch outside closes the dialog without linking.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnClickListener(new TwoButtonDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onBtn1Click() {
                        relation();
                    }

                    @Override
                    public void onBtn2Click() {

                    }
                });

                dialog.show();
            }
        });
    }


    private void getRelations() {
        // With no source invoice, only a tip is shown; no request is sent and the load-more footer
        // is left as it was.
        if (TextUtils.isEmpty(invoiceid)) {
            TipDialog tipDialog = new TipDialog(this, "没有找到相关联的发货单！");
            tipDialog.show();
            return;
        }

        // Offline: the footer is finished with hasMore true and pageIndex kept, so a later scroll
        // retries the same page.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
            return;
        }

        showWaitingDialog();

        // invoiceid names the invoice whose link candidates are listed; page and limit select the
        // slice.
        RequestBody formBody = new FormBody
                .Builder()
                .add("page", String.valueOf(pageIndex))
                .add("limit", String.valueOf(pageSize))
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("invoiceid", invoiceid)
                .build();
        //发送请求
        OkHttpUtil.enqueue(Setting.getNewApi() + "getRelateInvoices", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's background thread, so the dialogs and the footer are updated
                // through runOnUiThread; rows and pageIndex stay unchanged.
                RelationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelationActivity.this.disWaitingDialog();
                        TipDialog tipDialog = new TipDialog(RelationActivity.this, "服务器响应错误！");
                        tipDialog.show();
                        loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to text on the background thread before switching to the UI
                // thread.
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);
                RelationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelationActivity.this.disWaitingDialog();
                        RelationInvoiceResult result = null;
                        try {
                            // A malformed body throws JsonSyntaxException and an empty one yields
                            // null; both leave result null and reach the error branch.
                            result = new Gson().fromJson(rsp, RelationInvoiceResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        if (result == null) {
                            TipDialog tipDialog = new TipDialog(RelationActivity.this, "服务器响应错误！");
                            tipDialog.show();
                            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                        } else {
                            /**
                             * 如果是第一页，则清空原数据
                             */
                            if (pageIndex == 1) {
                                adapter.clear();
                            }
                            // A refused or empty reply shows the server message and keeps
                            // pageIndex, so the same page is asked for again.
                            if (result.getFlag() == 0 || result.getData() == null) {
                                ShowToast.show(result.getMsg());
                                loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                                adapter.notifyDataSetChanged();
                            } else {
                                RelationInvoice[] relationInvoices = result.getData();
                                int total = result.getTotal();
                                for (int i = 0; i < relationInvoices.length; i++) {
                                    adapter.addData(relationInvoices[i]);
                                }
                                pageIndex++;

                                boolean isEmpty = relationInvoices.length == 0;
                                // Example: total 30, the first page adds 20, so 20 < 30 and more
                                // can load; the second adds 10 and 30 < 30 ends loading.
                                boolean hasMore = adapter.getCount() < total;
                                loadMoreListViewContainer.loadMoreFinish(isEmpty, hasMore);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    //发货单关联
    private void relation() {
        // Sends the source invoice together with the one picked in the list; both ids must be set
        // by the time the user confirms.
        final RequestBody formBody = new FormBody
                .Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("invoiceid", invoiceid)
                .add("newinvoiceid", newInvoiceid)
                .build();

        showWaitingDialog();
        OkHttpUtil.enqueue(Setting.getNewApi() + "relateInvoice", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RelationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelationActivity.this.disWaitingDialog();
                        // The activity stays open, so the user can pick a row and confirm again.
                        new TipDialog(RelationActivity.this, "服务器响应错误！").show();
                    }
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);
                RelationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelationActivity.this.disWaitingDialog();
                        Result result = null;
                        try {
                            result = new Gson().fromJson(rsp, Result.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        // An unparsable reply closes the waiting dialog and shows the server error.
                        if (result == null) {
                            new TipDialog(RelationActivity.this, "服务器响应错误！").show();
                            return;
                        }

                        // A refused link shows the server message and keeps the activity open.
                        if (result.getFlag() == 0) {
                            TipDialog tipDialog = new TipDialog(RelationActivity.this, result.getMsg());
                            tipDialog.show();
                        } else {
                            TipDialog tipDialog = new TipDialog(RelationActivity.this, result.getMsg());
                            // The caller receives result code 1, and the activity closes only
                            // after the user dismisses the message.
                            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    //将结果返回给父窗口
                                    setResult(1);
                                    finish();
                                }
                            });
                            tipDialog.show();
                        }
                    }
                });
            }
        });
    }
}
