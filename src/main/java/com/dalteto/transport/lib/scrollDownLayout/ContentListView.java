/*
 * A ListView that, on each scroll, climbs its ancestors to the nearest ScrollDownLayout and passes
 * it the top of the first visible row, or 0 when there are no rows. With no such ancestor it
 * behaves as a plain list. ScrollDownLayout also looks for it when deciding whether a pull may
 * drag the panel.
 */
package com.dalteto.transport.lib.scrollDownLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * ScrollDownLayout里的列表：滚到顶部后由ScrollDownLayout接管下拉；滚动时把第一项的位置告诉ScrollDownLayout
 */
public class ContentListView extends ListView {

    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof ScrollDownLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            View first = getChildAt(0);
            ((ScrollDownLayout) parent).onChildScroll(first == null ? 0 : first.getTop());
        }
    }
}
