// Stand-in for MetroLoadingView by mmga (not served by any registry): a row of dots running across
// the view (Windows-Metro style) between start() and stop().
package com.mmga.metroloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class MetroLoadingView extends View {
    private static final int NUMBER = 5;
    private static final long DURATION = 2000;
    private static final long INTERVAL = 150;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning;
    private long mStartTime;

    public MetroLoadingView(Context context) {
        this(context, null);
    }

    public MetroLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFF9800);
    }

    public void start() {
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        mRunning = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRunning) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        float r = getHeight() / 2f;
        for (int i = 0; i < NUMBER; i++) {
            long t = elapsed - i * INTERVAL;
            if (t < 0) {
                continue;
            }
            float f = (t % (DURATION + NUMBER * INTERVAL)) / (float) DURATION;
            if (f > 1) {
                continue;
            }
            // 两端快、中间慢
            float x = (float) (0.5 - Math.cos(f * Math.PI) / 2 * Math.abs(Math.cos(f * Math.PI))) * getWidth();
            canvas.drawCircle(x, r, r, mPaint);
        }
        postInvalidateDelayed(16);
    }
}
