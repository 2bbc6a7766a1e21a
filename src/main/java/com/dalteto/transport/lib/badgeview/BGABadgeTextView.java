/*
 * TextView that hands badge state and drawing to a BGABadgeViewHelper built around this view in
 * the constructor. The public badge methods only forward to that helper. onDraw paints the badge
 * after the text, so it appears on top.
 */
package com.dalteto.transport.lib.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带角标的TextView
 */
public class BGABadgeTextView extends TextView {

    private BGABadgeViewHelper mBadgeViewHelper;

    public BGABadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBadgeViewHelper = new BGABadgeViewHelper(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the badge covers the text rather than sitting beneath it.
        mBadgeViewHelper.drawBadge(canvas);
    }

    /**
     * 显示文字角标
     */
    public void showTextBadge(String badgeText) {
        mBadgeViewHelper.showTextBadge(badgeText);
    }

    /**
     * 隐藏角标
     */
    public void hiddenBadge() {
        mBadgeViewHelper.hiddenBadge();
    }

    public boolean isShowBadge() {
        return mBadgeViewHelper.isShowBadge();
    }

    public String getBadgeText() {
        return mBadgeViewHelper.getBadgeText();
    }
}
