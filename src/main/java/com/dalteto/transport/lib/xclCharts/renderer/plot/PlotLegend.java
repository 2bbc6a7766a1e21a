/*
 * Draws a legend as a vertical stack of colour squares, each followed by its key text, starting at
 * a given top-left point. Nothing is drawn until show() has been called.
 */
package com.dalteto.transport.lib.xclCharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dalteto.transport.lib.xclCharts.chart.ArcLineData;

import java.util.List;

/**
 * 图例：show()后在图的左上角逐行画出各数据的颜色块和key，key为空的数据不画
 */
public class PlotLegend {

    private boolean mVisible = false;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void show() {
        mVisible = true;
    }

    public void renderLegend(Canvas canvas, float left, float top, float textSize, List<ArcLineData> dataSet) {
        if (!mVisible) {
            return;
        }
        mPaint.setTextSize(textSize);
        float y = top;
        for (ArcLineData data : dataSet) {
            // A skipped entry takes no row, so the rows after it close up.
            if (TextUtils.isEmpty(data.getKey())) {
                continue;
            }
            mPaint.setColor(data.getColor());
            // The square's side equals the text size, and the text starts half a square past it.
            // Each row steps down 1.5 text sizes, so 20 px text gives 30 px per row.
            canvas.drawRect(left, y, left + textSize, y + textSize, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(data.getKey(), left + textSize * 1.5f, y + textSize * 0.85f, mPaint);
            y += textSize * 1.5f;
        }
    }
}
