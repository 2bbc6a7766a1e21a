/*
 * Draws a text badge for a host view. showTextBadge and hiddenBadge set the shared visible flag
 * and text, then ask the host to redraw. The host's drawing pass then calls drawBadge, which sizes
 * a pill from the text and pins it to the host's top-right corner.
 */
package com.dalteto.transport.lib.badgeview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * 角标绘制：在所属控件右上角画一个红色圆角底、白色文字的角标
 */
class BGABadgeViewHelper {

    private View mBadgeable;
    private Paint mBadgePaint;
    /**
     * Reused on every draw, so drawing allocates no rectangle.
     */
    private RectF mBadgeRect = new RectF();
    private int mBadgePadding;
    private String mBadgeText;
    private boolean mIsShowBadge = false;

    BGABadgeViewHelper(View badgeable) {
        mBadgeable = badgeable;
        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setTextAlign(Paint.Align.CENTER);
        mBadgePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                badgeable.getResources().getDisplayMetrics()));
        mBadgePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                badgeable.getResources().getDisplayMetrics());
    }

    void showTextBadge(String badgeText) {
        mBadgeText = badgeText;
        mIsShowBadge = true;
        // postInvalidate queues the redraw, so this can be called off the UI thread; the badge
        // appears on the next drawBadge.
        mBadgeable.postInvalidate();
    }

    void hiddenBadge() {
        mIsShowBadge = false;
        mBadgeable.postInvalidate();
    }

    boolean isShowBadge() {
        return mIsShowBadge;
    }

    String getBadgeText() {
        return mBadgeText;
    }

    /**
     * 在控件内容画完之后调用，角标盖在内容上面
     */
    void drawBadge(Canvas canvas) {
        if (!mIsShowBadge || mBadgeText == null) {
            return;
        }
        Paint.FontMetrics fm = mBadgePaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float height = textHeight + mBadgePadding;
        // Width never drops below height, so short text gives a circle. With height 17 and text 6
        // wide, 6 + 8 = 14 is raised to 17.
        float width = Math.max(height, mBadgePaint.measureText(mBadgeText) + mBadgePadding * 2);
        float right = mBadgeable.getWidth();
        mBadgeRect.set(right - width, 0, right, height);

        mBadgePaint.setColor(Color.rgb(0xF4, 0x43, 0x36));
        canvas.drawRoundRect(mBadgeRect, height / 2, height / 2, mBadgePaint);

        mBadgePaint.setColor(Color.WHITE);
        // Ascent is negative, so subtracting the average of ascent and descent puts the glyphs'
        // vertical middle on the rectangle's center.
        float baseline = mBadgeRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(mBadgeText, mBadgeRect.centerX(), baseline, mBadgePaint);
    }
}
