/*
 * An abstract View that hands each onDraw pass to the subclass's render(Canvas) after the base
 * drawing, and gives pie-type charts a default padding.
 */
package com.dalteto.transport.module.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图表View的基类：onDraw时调用子类的render(Canvas)画图
 */
public abstract class DemoView extends View {

    public DemoView(Context context) {
        super(context);
    }

    public DemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DemoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 饼图类图表默认的四周留白（左、上、右、下，px）
     */
    protected int[] getPieDefaultSpadding() {
        // 10 dp in pixels; a density of 2.0 gives 20 px on all four sides, and the cast drops any
        // fraction.
        int space = (int) (10 * getResources().getDisplayMetrics().density);
        return new int[]{space, space, space, space};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }

    public abstract void render(Canvas canvas);
}
