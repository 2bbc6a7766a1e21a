/*
 * Shows a project list one page at a time, filtered by sort order, category and grid from the
 * drop-down box, or by the full set of conditions returned from ScreeningActivity. Every filter
 * change calls refresh(), which starts the pull-to-refresh header; its handler resets pageIndex to
 * 1 and calls getProjectList(). Scrolling to the end calls getProjectList() with the current
 * pageIndex. The response is handled on the UI thread: it clears the adapter for page 1, appends
 * the rows, advances pageIndex and updates the totals and the load-more state.
 */
package com.dalteto.transport.module.ui.role.manager.grid;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.ApiManager;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Grid;
import com.dalteto.transport.http.bean.Project;
import com.dalteto.transport.http.bean.SiteCategory;
import com.dalteto.transport.http.bean.result.ProjectResult;
import com.dalteto.transport.module.adapter.ProjectAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.module.view.DropScreeningBoxView;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 项目网格：按排序、类别、网格和筛选条件分页查看项目
 */
public class GridLookActivity extends BaseToolbarActivity {
    /**
     * Tag for the log line that records each project-list response.
     */
    private static final String TAG = GridLookActivity.class.getSimpleName();
    /**
     * onActivityResult applies filters only when this request code and Code_Result_Screening both
     * match.
     */
    private static final int Code_Request_Screening = 10;
    /**
     * ScreeningActivity 返回筛选条件时的结果码
     */
    static final int Code_Result_Screening = 11;

    /**
     * Sent as the "limit" field. pageIndex is the next page to ask for: pull-to-refresh sets it to
     * 1, and only a successful response advances it, so after pages 1 and 2 have loaded it is 3.
     */
    private static final int pageSize = 10;
    private int pageIndex = 1;

    private DropScreeningBoxView drop_screening_box;
    private TextView tv_all_count, tv_square, tv_market_share;
    private PtrFrameLayout mPtrFrameLayout;
    private ListView mListView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private ProjectAdapter mProjectAdapter;

    // 排序，0 到 5 对应排序弹窗的六行
    private int sort_type = 0;
    // 筛选条件，与 ScreeningActivity 返回的 extra 同名；0、-1、空表示不筛选
    private long date_start = 0, date_end = 0;
    /**
     * String filters: null or empty means the field is left out of the request.
     */
    private String site_category, project_name, construction_organization, builder, user_id, supply_company;
    /**
     * The range is sent only when both ends are above -1, so 0 is a real bound and -1 means unset.
     */
    private long square_min = -1, square_max = -1;
    /**
     * Each is sent only when above -1; -1 means no grid filter or no property filter.
     */
    private int grid_id = -1, project_property = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_grid_look;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return "项目网格";
    }

    @Override
    protected void initView() {
        super.initView();

        tv_all_count = (TextView) findViewById(R.id.tv_all_count);
        tv_square = (TextView) findViewById(R.id.tv_square);
        tv_market_share = (TextView) findViewById(R.id.tv_market_share);

        drop_screening_box = (DropScreeningBoxView) findViewById(R.id.drop_screening_box);
        // The box is initialised before its listeners are attached.
        drop_screening_box.initData(this);
        drop_screening_box.setOnScreenBoxSortItemListener(new DropScreeningBoxView.OnScreenBoxSortItemListener() {
            @Override
            public void onSortType(int type) {
                // A new sort order reloads from page 1, because refresh() goes through the
                // pull-to-refresh handler.
                sort_type = type;
                refresh();
            }
        });
        drop_screening_box.setOnScreenBoxTypeItemListener(new DropScreeningBoxView.OnScreenBoxTypeItemListener() {
            @Override
            public void onTypeItem(SiteCategory type) {
                // id -1 是“全部类别”
                site_category = type.getId() == -1 ? null : String.valueOf(type.getId());
                // The drop-box category and the screening result both write site_category, so the
                // later of the two wins.
                refresh();
            }
        });
        // grid_id is shared the same way with the screening result; the id is stored as it is, and
        // -1 leaves the grid out of the request.
        drop_screening_box.setOnScreenBoxGridItemListener(new DropScreeningBoxView.OnScreenBoxGridItemListener() {
            @Override
            public void onGridItem(Grid grid) {
                // id -1 是“全部网格”
                grid_id = grid.getId();
                refresh();
            }
        });
        drop_screening_box.setOnScreenBoxPickerClickListener(new DropScreeningBoxView.OnScreenBoxPickerClickListener() {
            @Override
            public void onClick() {
                // The chosen conditions come back through onActivityResult with
                // Code_Result_Screening.
                startActivityForResult(new Intent(GridLookActivity.this, ScreeningActivity.class), Code_Request_Screening);
            }
        });

        mProjectAdapter = new ProjectAdapter(this);

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header on screen for at least 500 ms, even when the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(500);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only while mListView is scrolled to its top. mListView is
                // assigned below, but this check runs only after initView has finished.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts at page 1. The old rows are cleared only when the response
                // arrives, so they stay visible while loading.
                pageIndex = 1;
                getProjectList();
            }
        });

        mListView = (ListView) findViewById(R.id.listView_project);
        View headerMarginView = new View(this);
        // A 10 dp blank header row acts as top spacing. It is not part of the adapter, so
        // mProjectAdapter.getCount() counts projects only.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(10)));
        mListView.addHeaderView(headerMarginView);
        mListView.setAdapter(mProjectAdapter);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load-more asks for pageIndex as it stands, which is the page after the last one
                // that loaded.
                getProjectList();
            }
        });

        // Initial load, through the same path as every later refresh.
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the user leaves ScreeningActivity without a result; the current
        // filters are then kept.
        if (requestCode == Code_Request_Screening && resultCode == Code_Result_Screening && data != null) {
            // 没有带回的 extra 表示该项不筛选
            date_start = data.getLongExtra("date_start", 0);
            date_end = data.getLongExtra("date_end", 0);
            // Every filter is replaced here, including site_category and grid_id chosen in the
            // drop box; only sort_type keeps its value.
            site_category = data.getStringExtra("site_category");
            project_name = data.getStringExtra("project_name");
            construction_organization = data.getStringExtra("construction_organization");
            builder = data.getStringExtra("builder");
            square_min = data.getLongExtra("square_min", -1);
            square_max = data.getLongExtra("square_max", -1);
            grid_id = data.getIntExtra("grid_id", -1);
            user_id = data.getStringExtra("user_id");
            project_property = data.getIntExtra("project_property", -1);
            supply_company = data.getStringExtra("supply_company");
            refresh();
        }
    }

    private void refresh() {
        // Waits 150 ms before autoRefresh(true), so the call from initView runs after the current
        // UI work has finished.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
    }

    private void getProjectList() {
        // With no network, both indicators stop. Passing hasMore true keeps load-more available so
        // the user can try again.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            mPtrFrameLayout.refreshComplete();
            loadMoreListViewContainer.loadMoreFinish(mProjectAdapter.getCount() == 0, true);
            ShowToast.show("无网络，请检查网络是否连接正常！");
            return;
        }
        // 只提交已设置的筛选条件，日期换算成秒
        FormBody.Builder builderForm = new FormBody.Builder()
                .add("userid", Setting.getUserId())
                .add("domain", Setting.getDomain())
                .add("page", String.valueOf(pageIndex))
                .add("limit", String.valueOf(pageSize))
                .add("sort", String.valueOf(sort_type));
        // Dates are held in milliseconds and sent in seconds; 86400000 ms becomes 86400. They are
        // sent only when both ends are set.
        if (date_start > 0 && date_end > 0) {
            builderForm.add("date_start", String.valueOf(date_start / 1000));
            builderForm.add("date_end", String.valueOf(date_end / 1000));
        }
        if (!TextUtils.isEmpty(site_category)) {
            builderForm.add("site_category", site_category);
        }
        if (!TextUtils.isEmpty(project_name)) {
            builderForm.add("project_name", project_name);
        }
        if (!TextUtils.isEmpty(construction_organization)) {
            builderForm.add("construction_organization", construction_organization);
        }
        if (!TextUtils.isEmpty(builder)) {
            builderForm.add("builder", builder);
        }
        // A minimum of 0 is sent, because only -1 marks the range as unset.
        if (square_min > -1 && square_max > -1) {
            builderForm.add("square_min", String.valueOf(square_min));
            builderForm.add("square_max", String.valueOf(square_max));
        }
        if (grid_id > -1) {
            builderForm.add("grid_id", String.valueOf(grid_id));
        }
        if (!TextUtils.isEmpty(user_id)) {
            builderForm.add("user_id", user_id);
        }
        if (project_property > -1) {
            builderForm.add("project_property", String.valueOf(project_property));
        }
        if (!TextUtils.isEmpty(supply_company)) {
            builderForm.add("supply_company", supply_company);
        }

        // OkHttp calls back on a background thread, so both callbacks post their view updates with
        // runOnUiThread.
        OkHttpUtil.enqueue(Setting.getNewApi() + ApiManager.SCREENING_SITE, builderForm.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrameLayout.refreshComplete();
                        // On failure the loaded rows stay, pageIndex is unchanged, and load-more
                        // remains open for a retry.
                        loadMoreListViewContainer.loadMoreFinish(mProjectAdapter.getCount() == 0, true);
                        ShowToast.show("服务器响应错误！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread; rsp is final so the UI runnable can
                // use it.
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取项目列表: " + rsp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Malformed JSON leaves result null, which is handled in the branch below.
                        ProjectResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, ProjectResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        mPtrFrameLayout.refreshComplete();
                        // Page 1 replaces the list, including when the response is an error, so a
                        // failed refresh leaves the list empty.
                        if (pageIndex == 1) {
                            mProjectAdapter.clear();
                        }

                        // On an error pageIndex is not advanced, so the next load-more asks for
                        // the same page again.
                        if (result == null) {
                            loadMoreListViewContainer.loadMoreFinish(mProjectAdapter.getCount() == 0, true);
                            ShowToast.show("服务器响应错误！");
                        } else if (result.getFlag() == 0 || result.getData() == null) {
                            loadMoreListViewContainer.loadMoreFinish(mProjectAdapter.getCount() == 0, true);
                            ShowToast.show(result.getMsg());
                        } else {
                            List<Project> projects = result.getData();
                            // all_count is the total across all pages, not the size of this page.
                            int total = result.getAll_count();
                            tv_all_count.setText("项目：" + total + "个");
                            tv_square.setText("方量：" + result.getSquare() + "方");
                            // A null market share is shown as an empty value after the label.
                            tv_market_share.setText("占有率：" + (result.getMarketShare() == null ? "" : result.getMarketShare()));

                            mProjectAdapter.addData(projects);
                            pageIndex++;

                            boolean isEmpty = projects.isEmpty();
                            // hasMore compares the loaded rows with the total. For a total of 23:
                            // after page 1 the count is 10, which is less than 23, so more pages
                            // remain; after page 3 the count is 23 and loading stops. An empty
                            // page passes isEmpty as true.
                            boolean hasMore = mProjectAdapter.getCount() < total;
                            loadMoreListViewContainer.loadMoreFinish(isEmpty, hasMore);
                        }
                        // Runs in every branch, so clearing page 1 also reaches the list even when
                        // the response is an error.
                        mProjectAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
