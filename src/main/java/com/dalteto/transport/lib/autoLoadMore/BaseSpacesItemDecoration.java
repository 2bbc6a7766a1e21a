/*
 * Item decoration that gives every list item equal left, right and bottom spacing in pixels. Only
 * the item at adapter position 0 also gets top spacing, so neighbouring items share one gap.
 */
package com.dalteto.transport.lib.autoLoadMore;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项四周留出相同的间距（px），相邻两项之间只留一份
 */
public class BaseSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    public BaseSpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;
        // With a space of 10, item 0 gets 10 above and 10 below, and each later item gets 0 above,
        // so every gap is 10, not 20.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? mSpace : 0;
    }
}
