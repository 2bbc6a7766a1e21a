/*
 * Shows a paged list of records that can be narrowed by a search keyword and four drop-down filter
 * tabs, loaded from the getOtherAdjust endpoint. A search or filter pick updates keyword or one of
 * time, type, sort and people, resets pageIndex to 1, and calls getAdjustmentList. That method
 * reads the shared fields to build a form request. Its reply either replaces the rows (page 1) or
 * appends them, then advances pageIndex. initView must build adapter and loadMoreListViewContainer
 * before getAdjustmentList first runs, because every path of that method touches both.
 */
package com.dalteto.transport.module.ui.role.quality;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Record;
import com.dalteto.transport.http.bean.result.RecordResult;
import com.dalteto.transport.module.adapter.ListDropDownAdapter;
import com.dalteto.transport.module.adapter.RecordAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.search.SearchView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yyydjk.library.DropDownMenu;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RecordActivity extends BaseToolbarActivity {
    /**
     * Rows asked for per page, sent as the limit field; with a total of 45 the server is asked for
     * pages of 20, 20 and 5.
     */
    private final static int pageSize = 20;
    private RecordAdapter adapter;
    //查询关键字
    private String keyword;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private DropDownMenu drop;
    /**
     * Filter panels in tab order; the drop-down menu shows popupViews.get(i) under headers[i], so
     * the add order in initDropView must follow headers.
     */
    private List<View> popupViews = new ArrayList<>();

    private ListDropDownAdapter timeAdapter, typeAdapter, sortAdapter, peopleAdapter;

    /**
     * Tab titles; a tab shows its title again whenever its first, "all" entry is picked.
     */
    private String[] headers = {"时间", "类型", "排序", "执行人"};
    private String[] timeItems = {"全部时间", "日记录", "周记录", "月记录",};
    private String[] typeItems = {"全部类型", "转料", "退料", "作废"};
    private String[] sortItems = {"全部排序", "按日期", "按车号", "按类型"};
    private String[] peopleItems = {"所有人"};
    private View containView;

    /**
     * Filter values sent as strings in every request; time, type and sort hold the position last
     * picked in their menus, where 0 is each list's leading "all" entry.
     */
    private int time = 0;
    private int type = 0;
    private int sort = 0;
    private int people = 0;

    /**
     * One-based page to request next; search and filter changes set it back to 1 so the reply
     * replaces the list, and only a successful page advances it.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAdjustmentList uses adapter and loadMoreListViewContainer, so those must already be
        // assigned by initView when this first request is made.
        getAdjustmentList();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_record_adjustment;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "退转记录";
    }

    @Override
    protected void initView() {
        super.initView();
        initSearch();
        initContainerView();
        initDropView();
    }

    private void initSearch() {
        SearchView search = (SearchView) findViewById(R.id.search);
        // Both callbacks restart at page 1; an empty search sets keyword to null, so the next
        // request leaves out the content field.
        search.startSearch(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearchClick(String txt) {
                keyword = txt;
                pageIndex = 1;
                getAdjustmentList();
            }

            @Override
            public void onSearchEmpty() {
                keyword = null;
                pageIndex = 1;
                getAdjustmentList();
            }
        });
    }

    private void initContainerView() {
        // Inflated with no parent because initDropView hands it to the drop-down menu as the
        // content under the tabs, so this must run before initDropView.
        containView = LayoutInflater.from(mContext).inflate(R.layout.layout_record_adjustment_list, null);
        adapter = new RecordAdapter(this);
        ListView mListView = (ListView) containView.findViewById(R.id.list);
        mListView.setAdapter(adapter);

        loadMoreListViewContainer = (LoadMoreListViewContainer) containView.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        // Reaching the end of the list requests pageIndex as it stands, which the last successful
        // reply already advanced, so nothing is reset here.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getAdjustmentList();
            }
        });
    }

    private void initDropView() {
        drop = (DropDownMenu) findViewById(R.id.drop);
        // One borderless ListView per tab; each adapter is kept in a field so its click handler
        // can mark the picked row.
        final ListView timeList = new ListView(this);
        timeList.setDividerHeight(0);
        timeAdapter = new ListDropDownAdapter(this, Arrays.asList(timeItems));
        timeList.setAdapter(timeAdapter);

        final ListView typeList = new ListView(this);
        typeList.setDividerHeight(0);
        typeAdapter = new ListDropDownAdapter(this, Arrays.asList(typeItems));
        typeList.setAdapter(typeAdapter);

        final ListView sortList = new ListView(this);
        sortList.setDividerHeight(0);
        sortAdapter = new ListDropDownAdapter(this, Arrays.asList(sortItems));
        sortList.setAdapter(sortAdapter);

        final ListView peopleList = new ListView(this);
        peopleList.setDividerHeight(0);
        peopleAdapter = new ListDropDownAdapter(this, Arrays.asList(peopleItems));
        peopleList.setAdapter(peopleAdapter);


        //init time menu
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                timeAdapter.setCheckItem(position);
                // Position 0 restores the tab title; for example, position 2 shows timeItems[2] on
                // the tab and sets time to 2.
                drop.setTabText(position == 0 ? headers[0] : timeItems[position]);
                time = position;
                drop.closeMenu();
                // Restarting at page 1 makes the reply clear the rows from the previous filter
                // instead of appending to them.
                pageIndex = 1;
                getAdjustmentList();
            }
        });

        //init type menu
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                typeAdapter.setCheckItem(position);
                drop.setTabText(position == 0 ? headers[1] : typeItems[position]);
                type = position;
                drop.closeMenu();
                pageIndex = 1;
                getAdjustmentList();
            }
        });

        //init sort menu
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                sortAdapter.setCheckItem(position);
                drop.setTabText(position == 0 ? headers[2] : sortItems[position]);
                sort = position;
                drop.closeMenu();
                pageIndex = 1;
                getAdjustmentList();
            }
        });

        //init people menu
        peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                peopleAdapter.setCheckItem(position);
                drop.setTabText(position == 0 ? headers[3] : peopleItems[position]);
                people = 0;
                drop.closeMenu();
                pageIndex = 1;
                getAdjustmentList();
            }
        });

        popupViews.add(timeList);
        popupViews.add(typeList);
        popupViews.add(sortList);
        popupViews.add(peopleList);

        // Pairs each header with the panel at the same index and places containView below the
        // tabs.
        drop.setDropDownMenu(Arrays.asList(headers), popupViews, containView);
    }

    private void getAdjustmentList() {
        // With no network, a toast appears and the load-more footer is finished. No request is sent
        // and the list and pageIndex are left as they were.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
            return;
        }

        // Every branch of the callbacks below calls disWaitingDialog, so the dialog closes on
        // failure, bad JSON and success alike.
        showWaitingDialog();
        final RequestBody formBody;

        //如果关键字没有，则正常显示，如果有，则显示关键字
        if (TextUtils.isEmpty(keyword)) {
            // TextUtils.isEmpty is true for both null and "", so content is added only for a real
            // keyword; otherwise both bodies carry the same fields.
            formBody = new FormBody
                    .Builder()
                    .add("userid", Setting.getUserId())
                    .add("domain", Setting.getDomain())
                    .add("page", String.valueOf(pageIndex))
                    .add("limit", String.valueOf(pageSize))
                    .add("time", String.valueOf(time))
                    .add("type", String.valueOf(type))
                    .add("sort", String.valueOf(sort))
                    .add("people", String.valueOf(people))
                    .build();
        } else {
            formBody = new FormBody
                    .Builder()
                    .add("userid", Setting.getUserId())
                    .add("domain", Setting.getDomain())
                    .add("page", String.valueOf(pageIndex))
                    .add("limit", String.valueOf(pageSize))
                    .add("content", keyword)
                    .add("time", String.valueOf(time))
                    .add("type", String.valueOf(type))
                    .add("sort", String.valueOf(sort))
                    .add("people", String.valueOf(people))
                    .build();
        }

        // OkHttp runs these callbacks on a background thread, so every change to views and the
        // adapter is posted with runOnUiThread.
        OkHttpUtil.enqueue(Setting.getNewApi() + "getOtherAdjust", formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecordActivity.this.disWaitingDialog();
                        ShowToast.show("服务器响应错误！");
                        // The list and pageIndex stay as they were and hasMore is reported true,
                        // so the next scroll to the end asks for the same page again.
                        loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string here, on the background thread, so only the
                // finished text is handed to the UI thread.
                final String rsp = response.body().string();
                LoggerUtils.json(rsp);
                RecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecordActivity.this.disWaitingDialog();
                        RecordResult result = null;
                        try {
                            // Gson throws JsonSyntaxException for malformed text and returns null
                            // for an empty body; either way result stays null and the error branch
                            // runs.
                            result = new Gson().fromJson(rsp, RecordResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        if (result == null) {
                            ShowToast.show("服务器响应错误！");
                            loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                        } else {
                            /**
                             * 如果是第一页，则清空原数据
                             */
                            if (pageIndex == 1) {
                                adapter.clear();
                            }
                            // A refused or empty reply shows the server message and does not
                            // advance pageIndex, so loading more repeats the same page.
                            if (result.getFlag() == 0 || result.getData() == null) {
                                ShowToast.show(result.getMsg());
                                loadMoreListViewContainer.loadMoreFinish(adapter.getCount() == 0, true);
                                adapter.notifyDataSetChanged();
                            } else {
                                Record[] records = result.getData();
                                int total = result.getTotal();
                                for (int i = 0; i < records.length; i++) {
                                    adapter.addData(records[i]);
                                }
                                // Advanced only after rows were added, so the next load-more asks
                                // for the following page.
                                pageIndex++;

                                boolean isEmpty = records.length == 0;
                                // Example: total 45, first page adds 20, so 20 < 45 and more can
                                // load; after the third page adds 5, 45 < 45 is false and the
                                // footer stops.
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


}
