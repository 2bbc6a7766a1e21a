/*
 * Shows this tab's list with pull-down refresh and load-more paging, its rows supplied by a
 * CastAdapter. onViewCreated builds everything in order: the adapter, the refresh frame, a 20dp
 * blank list header, the load-more footer, and finally an automatic refresh scheduled 150 ms
 * later. Both a pull-down refresh and a load-more request end in getTask. A refresh first resets
 * pageIndex to 1, so paging restarts from the first page, while load-more leaves pageIndex as it
 * is. A host registers an OnCastFragmentListener to receive a count for its tab badge.
 */
package com.dalteto.transport.module.ui.role.manager.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.module.adapter.CastAdapter;
import com.dalteto.transport.module.base.BaseFragment;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * function:项目 任务派出
 */
public class CastFragment extends BaseFragment {

    /**
     * Refresh frame wrapping the list; its handler decides when a pull may start a refresh and
     * what a refresh does.
     */
    private PtrFrameLayout mPtrFrameLayout;
    private ListView mListView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private CastAdapter mCastAdapter;
    private static final int pageSize = 10;
    /**
     * Page counter paired with pageSize; it starts at 1 and is set back to 1 at the start of every
     * refresh.
     */
    private int pageIndex = 1;
    private OnCastFragmentListener mListener;


    /**
     * The view is not attached here (false); the container attaches the inflated layout itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cast, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is wired here because the ids are looked up on the view that onCreateView
        // returned.
        initTaskListView(view);
    }

    //初始化div任务列表
    private void initTaskListView(View view) {
        mCastAdapter = new CastAdapter(mActivity);
        mCastAdapter.setOnClickListener(new CastAdapter.OnAdapterItemClickListener() {
            @Override
            public void onCommitClick(BaseAdapter adapter, View v, int position) {
            }
        });
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh indicator on screen for at least 1000 ms, even if loading ends sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests mListView rather than content, so a pull only starts a refresh when the
                // list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always reloads from page 1, discarding the paging position.
                pageIndex = 1;
                getTask();
            }
        });


        mListView = (ListView) view.findViewById(R.id.list);
        // The blank view is 20dp tall and adds space above the first row; it is added as a header
        // before setAdapter.
        View headerMarginView = new View(mActivity);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView
                .LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        mListView.addHeaderView(headerMarginView);
        mListView.setAdapter(mCastAdapter);

        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        // Gives the load-more container its default footer view.
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Unlike a refresh, this does not touch pageIndex.
                getTask();
            }
        });
        // Posted to the frame rather than run inside onViewCreated; after 150 ms, autoRefresh
        // starts a refresh, which calls onRefreshBegin and loads page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
    }

    private void getTask() {
    }


    /**
     * Can be set before the view exists; TaskDataActivity sets it right after constructing the
     * fragment.
     */
    public void setOnCastFragmentListener(OnCastFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * 更新角标数字
     */
    public interface OnCastFragmentListener {
        /**
         * total is the number to show on this fragment's tab badge.
         */
        void onUpdateBadge(int total);
    }

}
