// Stand-in for SwipeBackHelper by Jude95 (not served by any registry): the swipe-back settings of a page.
package com.jude.swipbackhelper;

public class SwipeBackPage {
    private boolean mEnable = true;
    private boolean mDisallowIntercept;

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallow) {
        mDisallowIntercept = disallow;
        return this;
    }
}
