/*
 * Runs the quality inspector's home screen: a greeting, three rows of invoices awaiting
 * adjustment, three rows of active sites, two search boxes, navigation tabs and a notification
 * badge. When the view is created, initView binds the widgets and listeners and starts the site
 * and notification requests; each onResume redraws the badge from the cached count and reloads the
 * invoice rows. Each request parses its JSON reply on the UI thread and fills fixed row slots. The
 * qualityInvoices field is the one piece of state shared between the invoice request and the click
 * handler.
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
 * 首页-质检
 */
public class QualityManagerFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "QualityManagerFragment";
    /**
     * Each group of widgets is one on-screen row: groups 8_1 to 8_3 hold six invoice fields each
     * (car, invoice number, start time, site, parts, grade), and groups 8_4 to 8_6 hold an order
     * number and a site.
     */
    private TextView
            txt8_1_1, txt8_1_2, txt8_1_3, txt8_1_4, txt8_1_5, txt8_1_6,
            txt8_2_1, txt8_2_2, txt8_2_3, txt8_2_4, txt8_2_5, txt8_2_6,
            txt8_3_1, txt8_3_2, txt8_3_3, txt8_3_4, txt8_3_5, txt8_3_6,
            txt8_4_1, txt8_4_2,
            txt8_5_1, txt8_5_2,
            txt8_6_1, txt8_6_2;
    /**
     * Both badge widgets always show the same count, set by either setStaticData or
     * refreshNotification.
     */
    private BGABadgeImageView img_toolbar_right;
    private BGABadgeTextView tab_message;
    private ToolbarPop toolbarPop;

    /**
     * Holds the last successful invoice page, in the order the server returned it, so row N's
     * button opens qualityInvoices[N-1]; it stays null until the first reply arrives and keeps its
     * old value when a reply is rejected.
     */
    private QualityInvoice[] qualityInvoices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_8_9, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView must run before either request, because the reply handlers write into the
        // fields it assigns.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // These two requests run once per view creation, not on every resume, so the site rows are
        // not reloaded when the user returns to this screen.
        refreshNotification();
        getQualitySite();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the count cached in Setting at once, before any fresh reply arrives;
        // refreshNotification overwrites it later when its reply lands.
        setStaticData();
        // The invoice rows are refetched on every resume, so they change after the user returns
        // from adjusting an invoice.
        getQualityInvoice();
    }

    @Override
    public void onClick(View v) {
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
                // This tile shows a "not yet open" toast instead of starting an activity.
                ShowToast.show("暂未开放");
                break;
            case R.id.layout_history_change:
                startActivity(new Intent(mActivity, HistoryAdjustActivity.class));
                break;
            case R.id.txt8_more_1:
                startActivity(new Intent(mActivity, AdjustmentListActivity.class));
                break;
            case R.id.btn_next_8_1:
                // The length check keeps a tap safe before the first reply or when fewer than
                // three invoices came back: the tap does nothing instead of indexing past the
                // array.
                if(qualityInvoices != null && qualityInvoices.length > 0){
                    Intent intent = new Intent(mActivity, AdjustActivity.class);
                    intent.putExtra("quality_invoice_id", qualityInvoices[0].getInvoiceid());
                    startActivity(intent);
                }
                break;
            case R.id.btn_next_8_2:
                if(qualityInvoices != null && qualityInvoices.length > 1){
                    Intent intent = new Intent(mActivity, AdjustActivity.class);
                    intent.putExtra("quality_invoice_id", qualityInvoices[1].getInvoiceid());
                    startActivity(intent);
                }
                break;
            case R.id.btn_next_8_3:
                if(qualityInvoices != null && qualityInvoices.length > 2){
                    Intent intent = new Intent(mActivity, AdjustActivity.class);
                    intent.putExtra("quality_invoice_id", qualityInvoices[2].getInvoiceid());
                    startActivity(intent);
                }
                break;
            case R.id.txt8_more_2:
                // Sends the same request-origin extra as the second search box, so the list screen
                // gets the same flag from both entry points.
                Intent intent = new Intent(mActivity, TaskListActivity.class);
                intent.putExtra("more_site_request", TaskListActivity.REQUEST_FROM_SEARCH);
                startActivity(intent);
                break;
            case R.id.img_toolbar_right:
                toolbarPop.show(img_toolbar_right);
                break;
            default:
                break;
        }
    }

    private void initView(View v) {
        TextView txt_select_site = v.findViewById(R.id.txt_select_site);
        // The greeting is set only when a user is cached; otherwise the label keeps its layout
        // text.
        if (Setting.sUser != null) txt_select_site.setText(String.valueOf("审核员：" + Setting.sUser.getAlias() + "你好"));
        // The generic search bar in this layout is hidden; this screen uses its two dedicated
        // SearchViews instead.
        v.findViewById(R.id.layout_search).setVisibility(View.GONE);
        img_toolbar_right = v.findViewById(R.id.img_toolbar_right);
        img_toolbar_right.setOnClickListener(this);
        toolbarPop = new ToolbarPop(mActivity, false);

        // Each of these views routes through onClick by its id, so any new clickable view needs
        // both a listener here and a case there.
        v.findViewById(R.id.layout_today_task).setOnClickListener(this);
        v.findViewById(R.id.layout_history_change).setOnClickListener(this);
        v.findViewById(R.id.layout_record).setOnClickListener(this);
        v.findViewById(R.id.layout_process_check).setOnClickListener(this);


        v.findViewById(R.id.tab_my).setOnClickListener(this);
        tab_message = v.findViewById(R.id.tab_message);
        tab_message.setOnClickListener(this);
        v.findViewById(R.id.tab_setting).setOnClickListener(this);

        txt8_1_1 = v.findViewById(R.id.txt8_1_1);
        txt8_1_2 = v.findViewById(R.id.txt8_1_2);
        txt8_1_3 = v.findViewById(R.id.txt8_1_3);
        txt8_1_4 = v.findViewById(R.id.txt8_1_4);
        txt8_1_5 = v.findViewById(R.id.txt8_1_5);
        txt8_1_6 = v.findViewById(R.id.txt8_1_6);

        txt8_2_1 = v.findViewById(R.id.txt8_2_1);
        txt8_2_2 = v.findViewById(R.id.txt8_2_2);
        txt8_2_3 = v.findViewById(R.id.txt8_2_3);
        txt8_2_4 = v.findViewById(R.id.txt8_2_4);
        txt8_2_5 = v.findViewById(R.id.txt8_2_5);
        txt8_2_6 = v.findViewById(R.id.txt8_2_6);

        txt8_3_1 = v.findViewById(R.id.txt8_3_1);
        txt8_3_2 = v.findViewById(R.id.txt8_3_2);
        txt8_3_3 = v.findViewById(R.id.txt8_3_3);
        txt8_3_4 = v.findViewById(R.id.txt8_3_4);
        txt8_3_5 = v.findViewById(R.id.txt8_3_5);
        txt8_3_6 = v.findViewById(R.id.txt8_3_6);

        txt8_4_1 = v.findViewById(R.id.txt8_4_1);
        txt8_4_2 = v.findViewById(R.id.txt8_4_2);

        txt8_5_1 = v.findViewById(R.id.txt8_5_1);
        txt8_5_2 = v.findViewById(R.id.txt8_5_2);

        txt8_6_1 = v.findViewById(R.id.txt8_6_1);
        txt8_6_2 = v.findViewById(R.id.txt8_6_2);

        v.findViewById(R.id.btn_next_8_1).setOnClickListener(this);
        v.findViewById(R.id.btn_next_8_2).setOnClickListener(this);
        v.findViewById(R.id.btn_next_8_3).setOnClickListener(this);
        v.findViewById(R.id.txt8_more_1).setOnClickListener(this);
        v.findViewById(R.id.txt8_more_2).setOnClickListener(this);

        // An empty query still opens the adjustment list, with no search_content extra; a
        // non-empty one passes the text through.
        SearchView search_1 = v.findViewById(R.id.search_1);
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

        // Like the first box, but it opens the task list and always sends REQUEST_FROM_SEARCH as
        // more_site_request, with or without query text.
        SearchView search_2 = v.findViewById(R.id.search_2);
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


    /**
     * Asks for page 1 with a limit of 3, matching the three row slots.
     */
    private void getQualityInvoice() {
        RequestBody formBody = new FormBody.Builder()
                .add("page", String.valueOf(1))
                .add("limit", String.valueOf(3))
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .build();
        // The request is asynchronous, so the method returns at once and the rows fill in later.
        OkHttpUtil.enqueue(Setting.getNewApi() + "getQualityInvoice", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, keeping network I/O off the UI thread;
                // only the finished string is handed to the runnable.
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取等待调整发货单: " + rsp);
                // View updates must happen on the UI thread, so parsing and painting are posted to
                // the activity.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GetQualityInvoiceResult result = null;
                        try {
                            // A malformed reply leaves result null, and then the screen is left
                            // exactly as it was, with no toast.
                            result = new Gson().fromJson(rsp, GetQualityInvoiceResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (result != null) {
                            // A flag of 0 or a missing data array shows the server's message and
                            // returns before qualityInvoices is replaced, so the buttons still
                            // point at the previous page.
                            if (result.getFlag() == 0 || result.getData() == null) {
                                ShowToast.show(result.getMsg());
                                return;
                            }
                            // Rows are filled only up to the returned length; for example, with
                            // two invoices, row three keeps whatever text it had before.
                            qualityInvoices = result.getData();
                            if (qualityInvoices != null) {
                                if (qualityInvoices.length > 0) {
                                    String carnum = qualityInvoices[0].getCarnum();
                                    String invoicenum = qualityInvoices[0].getInvoicenum();
                                    // starttime is treated as seconds and scaled to milliseconds
                                    // in long arithmetic; for example, 1600000000 becomes
                                    // 1600000000000, a value that would wrap if the product were
                                    // computed as an int.
                                    String starttime = DateUtils.getHourMinute(qualityInvoices[0].getStarttime() * 1000L);
                                    String site = qualityInvoices[0].getSite();
                                    String parts = qualityInvoices[0].getParts();
                                    String grade = qualityInvoices[0].getGrade();
                                    txt8_1_1.setText(carnum);
                                    txt8_1_2.setText(invoicenum);
                                    txt8_1_3.setText(starttime);
                                    txt8_1_4.setText(site);
                                    txt8_1_5.setText(parts);
                                    txt8_1_6.setText(grade);
                                }
                                if (qualityInvoices.length > 1) {
                                    String carnum = qualityInvoices[1].getCarnum();
                                    String invoicenum = qualityInvoices[1].getInvoicenum();
                                    String starttime = DateUtils.getHourMinute(qualityInvoices[1].getStarttime() * 1000L);
                                    String site = qualityInvoices[1].getSite();
                                    String parts = qualityInvoices[1].getParts();
                                    String grade = qualityInvoices[1].getGrade();
                                    txt8_2_1.setText(carnum);
                                    txt8_2_2.setText(invoicenum);
                                    txt8_2_3.setText(starttime);
                                    txt8_2_4.setText(site);
                                    txt8_2_5.setText(parts);
                                    txt8_2_6.setText(grade);
                                }
                                if (qualityInvoices.length > 2) {
                                    String carnum = qualityInvoices[2].getCarnum();
                                    String invoicenum = qualityInvoices[2].getInvoicenum();
                                    String starttime = DateUtils.getHourMinute(qualityInvoices[2].getStarttime() * 1000L);
                                    String site = qualityInvoices[2].getSite();
                                    String parts = qualityInvoices[2].getParts();
                                    String grade = qualityInvoices[2].getGrade();
                                    txt8_3_1.setText(carnum);
                                    txt8_3_2.setText(invoicenum);
                                    txt8_3_3.setText(starttime);
                                    txt8_3_4.setText(site);
                                    txt8_3_5.setText(parts);
                                    txt8_3_6.setText(grade);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request shape and reply handling as getQualityInvoice, but the site array is only
     * painted into rows 8_4 to 8_6 and is not kept in a field, so no click handler depends on it.
     */
    private void getQualitySite() {
        RequestBody formBody = new FormBody.Builder()
                .add("page", String.valueOf(1))
                .add("limit", String.valueOf(3))
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .build();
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
                            // As with invoices, a zero flag or missing data shows the message and
                            // leaves the site rows unchanged.
                            if (result.getFlag() == 0 || result.getData() == null) {
                                ShowToast.show(result.getMsg());
                                return;
                            }
                            QualitySite[] qualitySites = result.getData();
                            if (qualitySites != null) {
                                // One site per row, in server order; for example, a reply with one
                                // site fills only row 8_4.
                                if (qualitySites.length > 0) {
                                    String ordernum = qualitySites[0].getOrdernum();
                                    String site = qualitySites[0].getSite();
                                    txt8_4_1.setText(ordernum);
                                    txt8_4_2.setText(site);
                                }
                                if (qualitySites.length > 1) {
                                    String ordernum = qualitySites[1].getOrdernum();
                                    String site = qualitySites[1].getSite();
                                    txt8_5_1.setText(ordernum);
                                    txt8_5_2.setText(site);
                                }
                                if (qualitySites.length > 2) {
                                    String ordernum = qualitySites[2].getOrdernum();
                                    String site = qualitySites[2].getSite();
                                    txt8_6_1.setText(ordernum);
                                    txt8_6_2.setText(site);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads only the locally cached count and makes no request, so it can run on every resume
     * without network cost.
     */
    private void setStaticData() {
        // Any count above zero is shown as its decimal text, for example 5 gives the badge "5";
        // zero or less hides both badges.
        if (Setting.getNotificationNumber() > 0) {
            img_toolbar_right.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
            tab_message.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
        } else {
            img_toolbar_right.hiddenBadge();
            tab_message.hiddenBadge();
        }
    }

    /**
     * Public so code outside this class can ask for a fresh count; its reply both updates the
     * badges and writes the count back to Setting.
     */
    public void refreshNotification() {
        // The parameters go in the URL path rather than a form body, so this uses the
        // OkHttpUtil.enqueue overload without a RequestBody.
        String url = Setting.getNewApi() + "getQualityNews/1/1/" + Setting.getUserId();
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
                        if (result == null) return;
                        // The check here requires a flag of exactly 1, unlike the other handlers,
                        // which reject only 0; any other value, or missing data, leaves the badges
                        // and the cache unchanged, and no toast is shown.
                        if (result.getFlag() != 1 || result.getData() == null) return;
                        // The badge shows the reply's total field, not the length of the data
                        // array.
                        int totalCount = result.getTotal();
                        if (totalCount > 0) {
                            img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                            tab_message.showTextBadge(String.valueOf(totalCount));
                        } else {
                            img_toolbar_right.hiddenBadge();
                            tab_message.hiddenBadge();
                        }
                        // The count is cached after the badges are drawn, so the next onResume's
                        // setStaticData shows this value even before a new reply arrives.
                        Setting.setNotificationNumber(totalCount);
                    }
                });
            }
        });
    }

}
