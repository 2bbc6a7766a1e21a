/*
 * Drives the quality inspector's home screen. Clicks from the toolbar, bottom tabs, function
 * tiles, search boxes and list rows are routed to other activities, and three invoice rows and
 * three site rows are filled from server responses. Three asynchronous OkHttp requests fetch
 * invoices, sites and the notification count. Each reads its body on the background thread, parses
 * it with Gson on the UI thread and writes into view fields that initView must have bound first.
 * Sites and the count are fetched once per view creation, while invoices and the cached badge
 * count are refreshed on every resume.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.QualityInvoice;
import com.dalteto.transport.http.bean.QualitySite;
import com.dalteto.transport.http.bean.result.GetNewsResult;
import com.dalteto.transport.http.bean.result.GetQualityInvoiceResult;
import com.dalteto.transport.http.bean.result.QualitySiteResult;
import com.dalteto.transport.lib.badgeview.BGABadgeImageView;
import com.dalteto.transport.lib.badgeview.BGABadgeTextView;
import com.dalteto.transport.module.base.BaseFragment;
import com.dalteto.transport.module.ui.common.PushActivity;
import com.dalteto.transport.module.ui.common.SettingActivity;
import com.dalteto.transport.module.ui.common.UserActivity;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.pop.ToolbarPop;
import com.dalteto.transport.widgets.search.SearchView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as its own click listener, so every clickable view registered in initView is routed through
 * the single switch in onClick by view id.
 */
public class QualityFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag passed to LogUtils along with each raw response body.
     */
    private static final String TAG = "QualityFragment";
    /**
     * Toolbar icon that carries the notification badge and also serves as the anchor for
     * toolbarPop.
     */
    private BGABadgeImageView img_toolbar_right;
    /**
     * Popup created once in initView and shown under img_toolbar_right each time that icon is
     * clicked.
     */
    private ToolbarPop toolbarPop;
    /**
     * Bottom message tab; its badge is set in the same places as the toolbar icon's badge, so both
     * always show the same count.
     */
    private BGABadgeTextView tab_message;
    /**
     * Rows 1 to 3 of the invoice list, six columns each in the order car number, invoice number,
     * start time, site, part and grade, filled from qualityInvoices indexes 0 to 2.
     */
    private TextView txt8_1_1, txt8_1_2, txt8_1_3, txt8_1_4, txt8_1_5, txt8_1_6;
    private TextView txt8_2_1, txt8_2_2, txt8_2_3, txt8_2_4, txt8_2_5, txt8_2_6;
    private TextView txt8_3_1, txt8_3_2, txt8_3_3, txt8_3_4, txt8_3_5, txt8_3_6;
    /**
     * Rows 4 to 6 form the site list, two columns each (order number, then site), filled from site
     * response indexes 0 to 2.
     */
    private TextView txt8_4_1, txt8_4_2;
    private TextView txt8_5_1, txt8_5_2;
    private TextView txt8_6_1, txt8_6_2;

    /**
     * Last invoice array returned with a success flag, or null until the first successful
     * response. Failed or rejected responses leave it unchanged, so row buttons may still use the
     * previous ids. It is written by the invoice callback on the UI thread and read by onClick.
     */
    private QualityInvoice[] qualityInvoices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container; the fragment framework attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_main_8_9, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before the two requests below, because their callbacks write into the
        // view fields it binds.
        initView(view);
        // Sites and the server-side notification count are fetched only when the view is created,
        // not on each resume.
        refreshNotification();
        getQualitySite();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the count cached in Setting at once; refreshNotification replaces it when its
        // response arrives.
        setStaticData();
        // Invoices reload on every resume, so coming back from AdjustActivity or any other screen
        // shows the newest three.
        getQualityInvoice();
    }

    @Override
    public void onClick(View v) {
        // Each case matches an id registered in initView; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.tab_my:
                startActivity(new Intent(mActivity, UserActivity.class));
                break;
            case R.id.tab_message:
                startActivity(new Intent(mActivity, PushActivity.class));
                break;
            case R.id.tab_setting:
                startActivity(new Intent(mActivity, SettingActivity.class));
                break;
            case R.id.layout_record:
                startActivity(new Intent(mActivity, RecordActivity.class));
                break;
            case R.id.layout_process_check:
                startActivity(new Intent(mActivity, ProcessActivity.class));
                break;
            case R.id.layout_today_task:
                // This tile only shows a toast and opens no screen.
                ShowToast.show("暂未开放");
                break;
            case R.id.layout_history_change:
                startActivity(new Intent(mActivity, HistoryAdjustActivity.class));
                break;

            //最新调整
            case R.id.txt8_more_1:
                // The more link opens the full adjustment list with no filter, the same as
                // submitting an empty search_1 query.
                startActivity(new Intent(mActivity, AdjustmentListActivity.class));
                break;
            // Button n opens the invoice at index n-1. The length check stops a click that comes
            // before any data, or on a row with no invoice, from indexing past the array; with two
            // invoices loaded, btn_next_8_3 is ignored.
            case R.id.btn_next_8_1:
                if (qualityInvoices != null && qualityInvoices.length > 0) {
                    Intent intent = new Intent(mActivity, AdjustActivity.class);
                    intent.putExtra("quality_invoice_id", qualityInvoices[0].getInvoiceid());
                    startActivity(intent);
                }
                break;
            case R.id.btn_next_8_2:
                if (qualityInvoices != null && qualityInvoices.length > 1) {
                    Intent intent = new Intent(mActivity, AdjustActivity.class);
                    intent.putExtra("quality_invoice_id", qualityInvoices[1].getInvoiceid());
                    startActivity(intent);
                }
                break;
            case R.id.btn_next_8_3:
                if (qualityInvoices != null && qualityInvoices.length > 2) {
                    Intent intent = new Intent(mActivity, AdjustActivity.class);
                    intent.putExtra("quality_invoice_id", qualityInvoices[2].getInvoiceid());
                    startActivity(intent);
                }
                break;

            //工地信息
            case R.id.txt8_more_2:
                // Declared at switch scope rather than inside a block; the earlier cases keep
                // their Intent inside if-blocks, so the names do not clash.
                Intent intent = new Intent(mActivity, TaskListActivity.class);
                intent.putExtra("more_site_request", TaskListActivity.REQUEST_FROM_SEARCH);
                startActivity(intent);
                break;

            //右上角
            case R.id.img_toolbar_right:
                // The popup is anchored to the toolbar icon that was just clicked.
                toolbarPop.show(img_toolbar_right);
                break;
        }
    }

    /**
     * Binds every view field and click target once per view creation; the network callbacks depend
     * on these fields being set.
     */
    private void initView(View v) {
        TextView txt_select_site = (TextView) v.findViewById(R.id.txt_select_site);
        // With no user in Setting, the greeting keeps whatever text the layout gives it.
        if (Setting.sUser != null)
            txt_select_site.setText("质检员："+Setting.sUser.getAlias() + "你好");
        img_toolbar_right = (BGABadgeImageView) v.findViewById(R.id.img_toolbar_right);
        img_toolbar_right.setOnClickListener(this);
        // The shared search bar is hidden; this screen uses search_1 and search_2 below instead.
        v.findViewById(R.id.layout_search).setVisibility(View.GONE);
        toolbarPop = new ToolbarPop(mActivity, false);

        //功能列表
        v.findViewById(R.id.layout_today_task).setOnClickListener(this);
        v.findViewById(R.id.layout_history_change).setOnClickListener(this);
        v.findViewById(R.id.layout_record).setOnClickListener(this);
        v.findViewById(R.id.layout_process_check).setOnClickListener(this);

        //底部
        v.findViewById(R.id.tab_my).setOnClickListener(this);
        tab_message = (BGABadgeTextView) v.findViewById(R.id.tab_message);
        tab_message.setOnClickListener(this);
        v.findViewById(R.id.tab_setting).setOnClickListener(this);

        //质检调整
        txt8_1_1 = (TextView) v.findViewById(R.id.txt8_1_1);
        txt8_1_2 = (TextView) v.findViewById(R.id.txt8_1_2);
        txt8_1_3 = (TextView) v.findViewById(R.id.txt8_1_3);
        txt8_1_4 = (TextView) v.findViewById(R.id.txt8_1_4);
        txt8_1_5 = (TextView) v.findViewById(R.id.txt8_1_5);
        txt8_1_6 = (TextView) v.findViewById(R.id.txt8_1_6);
        txt8_2_1 = (TextView) v.findViewById(R.id.txt8_2_1);
        txt8_2_2 = (TextView) v.findViewById(R.id.txt8_2_2);
        txt8_2_3 = (TextView) v.findViewById(R.id.txt8_2_3);
        txt8_2_4 = (TextView) v.findViewById(R.id.txt8_2_4);
        txt8_2_5 = (TextView) v.findViewById(R.id.txt8_2_5);
        txt8_2_6 = (TextView) v.findViewById(R.id.txt8_2_6);
        txt8_3_1 = (TextView) v.findViewById(R.id.txt8_3_1);
        txt8_3_2 = (TextView) v.findViewById(R.id.txt8_3_2);
        txt8_3_3 = (TextView) v.findViewById(R.id.txt8_3_3);
        txt8_3_4 = (TextView) v.findViewById(R.id.txt8_3_4);
        txt8_3_5 = (TextView) v.findViewById(R.id.txt8_3_5);
        txt8_3_6 = (TextView) v.findViewById(R.id.txt8_3_6);
        txt8_4_1 = (TextView) v.findViewById(R.id.txt8_4_1);
        txt8_4_2 = (TextView) v.findViewById(R.id.txt8_4_2);
        txt8_5_1 = (TextView) v.findViewById(R.id.txt8_5_1);
        txt8_5_2 = (TextView) v.findViewById(R.id.txt8_5_2);
        txt8_6_1 = (TextView) v.findViewById(R.id.txt8_6_1);
        txt8_6_2 = (TextView) v.findViewById(R.id.txt8_6_2);

        v.findViewById(R.id.btn_next_8_1).setOnClickListener(this);
        v.findViewById(R.id.btn_next_8_2).setOnClickListener(this);
        v.findViewById(R.id.btn_next_8_3).setOnClickListener(this);
        v.findViewById(R.id.txt8_more_1).setOnClickListener(this);
        v.findViewById(R.id.txt8_more_2).setOnClickListener(this);

        // search_1 searches adjustments: a non-empty query is passed as search_content, while an
        // empty one opens the full list with no extra.
        SearchView search_1 = (SearchView) v.findViewById(R.id.search_1);
        search_1.startSearch(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearchClick(String txt) {
                Intent intent = new Intent(mActivity, AdjustmentListActivity.class);
                intent.putExtra("search_content", txt);
                startActivity(intent);
            }

            @Override
            public void onSearchEmpty() {
                Intent intent = new Intent(mActivity, AdjustmentListActivity.class);
                startActivity(intent);
            }
        });

        // search_2 searches sites. Both branches send REQUEST_FROM_SEARCH, the same value the
        // txt8_more_2 link sends, and only a non-empty query adds search_content.
        SearchView search_2 = (SearchView) v.findViewById(R.id.search_2);
        search_2.startSearch(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearchClick(String txt) {
                Intent intent = new Intent(mActivity, TaskListActivity.class);
                intent.putExtra("more_site_request", TaskListActivity.REQUEST_FROM_SEARCH);
                intent.putExtra("search_content", txt);
                startActivity(intent);
            }

            @Override
            public void onSearchEmpty() {
                Intent intent = new Intent(mActivity, TaskListActivity.class);
                intent.putExtra("more_site_request", TaskListActivity.REQUEST_FROM_SEARCH);
                startActivity(intent);
            }
        });
    }

    //获取最近3条调整发货单
    private void getQualityInvoice() {
        // Asks for page 1 with a limit of 3, matching the three fixed invoice rows; any extra
        // entries in the response are never displayed.
        RequestBody formBody = new FormBody.Builder()
                .add("page", String.valueOf(1))
                .add("limit", String.valueOf(3))
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .build();

        // onFailure is empty, so a network error leaves the rows and qualityInvoices exactly as
        // they were, with no message.
        OkHttpUtil.enqueue(Setting.getNewApi() + "getQualityInvoice", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's background thread, because string() does
                // blocking I/O; only the finished text is handed to the UI thread.
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取等待调整发货单: " + rsp);
                // Views may only be touched on the main thread, so parsing and filling both run
                // inside runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GetQualityInvoiceResult result = null;
                        // Malformed JSON is caught and leaves result null, which skips both the
                        // fill and the toast.
                        try {
                            result = new Gson().fromJson(rsp, GetQualityInvoiceResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (result != null) {
                            // Any non-zero flag with data counts as success; a zero flag or
                            // missing data shows the server's msg as a toast instead.
                            if (result.getFlag() != 0 && result.getData() != null) {
                                //填入界面
                                qualityInvoices = result.getData();
                                if (qualityInvoices != null) {
                                    // Row 1 takes index 0. starttime arrives in seconds and is
                                    // multiplied by 1000L as a long: 1500000000 s gives
                                    // 1500000000000 ms, which would overflow an int. Rows past the
                                    // array length are hidden, so none keeps an older invoice.
                                    ((View) txt8_1_1.getParent()).setVisibility(qualityInvoices.length > 0 ? View.VISIBLE : View.GONE);
                                    ((View) txt8_2_1.getParent()).setVisibility(qualityInvoices.length > 1 ? View.VISIBLE : View.GONE);
                                    ((View) txt8_3_1.getParent()).setVisibility(qualityInvoices.length > 2 ? View.VISIBLE : View.GONE);
                                    // The three row blocks repeat the same six reads and differ
                                    // only in index and target views, so adding a column means
                                    // changing all three blocks and the layout.
                                    if (qualityInvoices.length > 0) {
                                        //车牌号
                                        String carnum = qualityInvoices[0].getCarnum();
                                        //单号
                                        String invoicenum = qualityInvoices[0].getInvoicenum();
                                        //时间
                                        String starttime = DateUtils.getHourMinute(qualityInvoices[0].getStarttime() * 1000L);
                                        //工地
                                        String site = qualityInvoices[0].getSite();
                                        //部位
                                        String parts = qualityInvoices[0].getParts();
                                        //标号
                                        String grade = qualityInvoices[0].getGrade();
                                        //填入控件
                                        txt8_1_1.setText(carnum);
                                        txt8_1_2.setText(invoicenum);
                                        txt8_1_3.setText(starttime);
                                        txt8_1_4.setText(site);
                                        txt8_1_5.setText(parts);
                                        txt8_1_6.setText(grade);
                                    }
                                    if (qualityInvoices.length > 1) {
                                        //车牌号
                                        String carnum = qualityInvoices[1].getCarnum();
                                        //单号
                                        String invoicenum = qualityInvoices[1].getInvoicenum();
                                        //时间
                                        String starttime = DateUtils.getHourMinute(qualityInvoices[1].getStarttime() * 1000L);
                                        //工地
                                        String site = qualityInvoices[1].getSite();
                                        //部位
                                        String parts = qualityInvoices[1].getParts();
                                        //标号
                                        String grade = qualityInvoices[1].getGrade();
                                        //填入控件
                                        txt8_2_1.setText(carnum);
                                        txt8_2_2.setText(invoicenum);
                                        txt8_2_3.setText(starttime);
                                        txt8_2_4.setText(site);
                                        txt8_2_5.setText(parts);
                                        txt8_2_6.setText(grade);
                                    }
                                    if (qualityInvoices.length > 2) {
                                        //车牌号
                                        String carnum = qualityInvoices[2].getCarnum();
                                        //单号
                                        String invoicenum = qualityInvoices[2].getInvoicenum();
                                        //时间
                                        String starttime = DateUtils.getHourMinute(qualityInvoices[2].getStarttime() * 1000L);
                                        //工地
                                        String site = qualityInvoices[2].getSite();
                                        //部位
                                        String parts = qualityInvoices[2].getParts();
                                        //标号
                                        String grade = qualityInvoices[2].getGrade();
                                        //填入控件
                                        txt8_3_1.setText(carnum);
                                        txt8_3_2.setText(invoicenum);
                                        txt8_3_3.setText(starttime);
                                        txt8_3_4.setText(site);
                                        txt8_3_5.setText(parts);
                                        txt8_3_6.setText(grade);
                                    }
                                }
                            } else {
                                // Only a toast is shown; rows and qualityInvoices are not cleared,
                                // so earlier results stay visible and clickable.
                                ShowToast.show(result.getMsg());
                            }
                        }
                    }
                });
            }
        });

    }

    //获取活跃工地
    private void getQualitySite() {
        // Same paging and identity fields as the invoice request, so up to three sites fill rows 4
        // to 6.
        RequestBody formBody = new FormBody.Builder()
                .add("page", String.valueOf(1))
                .add("limit", String.valueOf(3))
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .build();

        // As with invoices, network failure is ignored and the rows keep their current text.
        OkHttpUtil.enqueue(Setting.getNewApi() + "getQualitySite", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取活跃工地: " + rsp);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QualitySiteResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, QualitySiteResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (result != null) {
                            // Same success test as the invoice request: a non-zero flag and
                            // non-null data.
                            if (result.getFlag() != 0 && result.getData() != null) {
                                //填入界面
                                QualitySite[] qualitySites = result.getData();
                                if (qualitySites != null) {
                                    // Unlike the invoice rows, site rows are never hidden; with
                                    // fewer than three sites the unmatched rows keep their current
                                    // text. One site, for example, fills only txt8_4_1 and
                                    // txt8_4_2.
                                    if (qualitySites.length > 0) {
                                        //编号
                                        String ordernum = qualitySites[0].getOrdernum();
                                        //地址
                                        String site = qualitySites[0].getSite();
                                        //填入控件
                                        txt8_4_1.setText(ordernum);
                                        txt8_4_2.setText(site);
                                    }
                                    if (qualitySites.length > 1) {
                                        //编号
                                        String ordernum = qualitySites[1].getOrdernum();
                                        //地址
                                        String site = qualitySites[1].getSite();
                                        //填入控件
                                        txt8_5_1.setText(ordernum);
                                        txt8_5_2.setText(site);
                                    }
                                    if (qualitySites.length > 2) {
                                        //编号
                                        String ordernum = qualitySites[2].getOrdernum();
                                        //地址
                                        String site = qualitySites[2].getSite();
                                        //填入控件
                                        txt8_6_1.setText(ordernum);
                                        txt8_6_2.setText(site);
                                    }
                                }
                            } else {
                                // Rejected responses only show the message; site rows filled
                                // earlier are left in place.
                                ShowToast.show(result.getMsg());
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Reads only the count cached in Setting and makes no request, so it is cheap on every resume;
     * a zero or negative count hides both badges.
     */
    private void setStaticData() {
        if (Setting.getNotificationNumber() > 0) {
            // Both badges show the same number as text; a cached 5 shows 5 on the toolbar icon and
            // on the message tab.
            img_toolbar_right.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
            tab_message.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
        } else {
            img_toolbar_right.hiddenBadge();
            tab_message.hiddenBadge();
        }
    }

    public void refreshNotification() {
        // The user id is sent as the last path segment rather than in a form body, unlike the
        // other two requests.
        String url = Setting.getNewApi() + "getQualityNews/1/1/" + Setting.getUserId();
        // Errors are ignored, so the badges keep the cached count that setStaticData showed.
        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取通知信息的数量： " + rsp);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GetNewsResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetNewsResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // Stricter than the other two requests: flag must equal exactly 1, and
                        // data must be present even though only total is read.
                        if (result != null && result.getFlag() == 1 && result.getData() != null) {
                            //完成刷新界面
                            int totalCount = result.getTotal();
                            if (totalCount > 0) {
                                img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                                tab_message.showTextBadge(String.valueOf(totalCount));
                            } else {
                                img_toolbar_right.hiddenBadge();
                                tab_message.hiddenBadge();
                            }
                            // Stored after the badges are updated, and only when the success test
                            // above passed, so setStaticData on a later resume shows this count
                            // before any newer response arrives.
                            Setting.setNotificationNumber(totalCount);
                        }
                    }
                });
            }
        });
    }
}
