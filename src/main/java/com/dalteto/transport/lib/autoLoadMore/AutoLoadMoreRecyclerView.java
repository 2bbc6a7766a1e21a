/*
 * Extends RecyclerView so that a downward scroll that shows the last adapter item asks the
 * listener for another page. Two flags gate the callback: mIsLoadingMore blocks repeats until the
 * caller reports the page done, and mIsAllLoaded blocks all further calls until notifyMoreLoaded
 * clears it. The setAuto helpers forward to RecyclerView, and all but setAutoAdapter return this
 * for chaining.
 */
package com.dalteto.transport.lib.autoLoadMore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑到底部自动加载更多的RecyclerView：到最后一项时回调loadMore()，
 * 该页加载完调用notifyMoreLoaded()，全部加载完调用notifyAllLoaded()后不再回调
 */
public class AutoLoadMoreRecyclerView extends RecyclerView {

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoadingMore = false;
    private boolean mIsAllLoaded = false;

    public AutoLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy <= 0 skips upward scrolls and the zero-delta calls made on layout, so loading
                // starts only while moving down.
                if (dy <= 0 || mIsLoadingMore || mIsAllLoaded || mOnLoadMoreListener == null) {
                    return;
                }
                View last = getChildAt(getChildCount() - 1);
                Adapter adapter = getAdapter();
                // The child at the highest index is the bottom one in a vertical list. With 20
                // items, position 19 satisfies 19 >= 19 and starts a load. An empty list has no
                // child, so nothing happens.
                if (last != null && adapter != null
                        && getChildAdapterPosition(last) >= adapter.getItemCount() - 1) {
                    // The flag is set before the callback, so further scroll events during the
                    // load cannot trigger it again.
                    mIsLoadingMore = true;
                    mOnLoadMoreListener.loadMore();
                }
            }
        });
    }

    public AutoLoadMoreRecyclerView setAutoLayoutManager(LayoutManager layout) {
        setLayoutManager(layout);
        return this;
    }

    public AutoLoadMoreRecyclerView setAutoHasFixedSize(boolean hasFixedSize) {
        setHasFixedSize(hasFixedSize);
        return this;
    }

    public AutoLoadMoreRecyclerView addAutoItemDecoration(ItemDecoration decor) {
        addItemDecoration(decor);
        return this;
    }

    public AutoLoadMoreRecyclerView setAutoItemAnimator(ItemAnimator animator) {
        setItemAnimator(animator);
        return this;
    }

    public void setAutoAdapter(Adapter adapter) {
        setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * 本页加载完成，还有更多
     */
    public void notifyMoreLoaded() {
        mIsLoadingMore = false;
        // Also clears the all-loaded flag, so a refreshed list can page again.
        mIsAllLoaded = false;
    }

    /**
     * 全部加载完成，不再加载更多
     */
    public void notifyAllLoaded() {
        mIsLoadingMore = false;
        mIsAllLoaded = true;
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }
}
