/*
 * A horizontal progress view: setProgress clamps the value and requests a redraw. onDraw paints a
 * thin track, then the filled part up to the progress point, then a dot of the full inner height
 * at that point.
 */
package com.dalteto.transport.lib.imageProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalteto.transport.R;

/**
 * 运输进度条：灰色底条上按进度(0-100)画出已走过的部分，进度头部画一个圆点表示车辆
 */
public class ImageProgressBar extends View {

    private int mProgress = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public ImageProgressBar(Context context) {
        super(context);
    }

    public ImageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置进度，超出0-100的值按边界处理
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is inset by the dot's radius at both ends, so the dot stays inside the view at 0
        // and 100. Example: 330 by 30 with no padding gives radius 15, a track from 15 to 315 that
        // is 10 thick, and at progress 50 a head at 165.
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float centerY = getPaddingTop() + radius;
        float barHalf = radius / 3f;

        // 底条
        mPaint.setColor(getResources().getColor(R.color.common_divider));
        mRect.set(left, centerY - barHalf, right, centerY + barHalf);
        canvas.drawRoundRect(mRect, barHalf, barHalf, mPaint);

        // 已走过的部分
        float head = left + (right - left) * mProgress / 100f;
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
        mRect.set(left, centerY - barHalf, head, centerY + barHalf);
        canvas.drawRoundRect(mRect, barHalf, barHalf, mPaint);

        // 车辆位置
        mPaint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawCircle(head, centerY, radius, mPaint);
    }
}
