/*
 * Draws concentric arc rings inside a padded square area of the canvas, one ring per data entry,
 * and then passes the same geometry to the legend and attribute-text helpers. Callers configure
 * range, padding, data and styles through setters and then call render. Each render recomputes
 * centre and radius from the range minus padding, so setter changes take effect on the next draw.
 * One ring paint and one rectangle are reused for every ring and every render instead of being
 * allocated per draw.
 */
package com.dalteto.transport.lib.xclCharts.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.dalteto.transport.lib.xclCharts.renderer.plot.PlotAttrInfo;
import com.dalteto.transport.lib.xclCharts.renderer.plot.PlotLegend;

import java.util.LinkedList;

/**
 * 弧线图：每个ArcLineData一圈同心圆弧，从正上方顺时针画，弧长为百分比×360度；
 * 第一条数据在最外圈。圆弧只占半径的外侧部分，中间留给附加文字。
 */
public class ArcLineChart {

    /**
     * 所有圆环合计占半径的比例
     */
    private static final float RINGS_RATIO = 0.35f;

    private RectF mChartRange = new RectF();
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    /**
     * Fraction of each ring's band left empty. The stroke width is band × (1 − margin), so 0.2
     * draws strokes 80% as wide as the band.
     */
    private float mBarInnerMargin = 0.2f;
    private boolean mApplyBackgroundColor = false;
    private Paint mBackgroundPaint = new Paint();
    private LinkedList<ArcLineData> mDataSet = new LinkedList<>();
    private int mLabelOffsetX = 0;
    private PlotAttrInfo mPlotAttrInfo = new PlotAttrInfo();
    private PlotLegend mPlotLegend = new PlotLegend();
    private Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mArcRect = new RectF();

    public ArcLineChart(Context context) {
        mBackgroundPaint.setColor(Color.WHITE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextAlign(Paint.Align.RIGHT);
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * 每圈圆弧之间的间隔，占一圈宽度的比例（0-1）
     */
    public void setBarInnerMargin(float margin) {
        mBarInnerMargin = margin;
    }

    /**
     * 图的绘制范围（一般为所在View的宽高）
     */
    public void setChartRange(int width, int height) {
        mChartRange.set(0, 0, width, height);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    /**
     * Keeps the caller's list reference itself, so later edits to that list appear on the next
     * render. render calls size() on it, so it must not be null.
     */
    public void setDataSource(LinkedList<ArcLineData> dataSet) {
        mDataSet = dataSet;
    }

    /**
     * 标签画在圆弧起点左侧，离圆心的水平距离
     */
    public void setLabelOffsetX(int offset) {
        mLabelOffsetX = offset;
    }

    public PlotAttrInfo getPlotAttrInfo() {
        return mPlotAttrInfo;
    }

    public PlotLegend getPlotLegend() {
        return mPlotLegend;
    }

    public void render(Canvas canvas) {
        if (mApplyBackgroundColor) {
            canvas.drawRect(mChartRange, mBackgroundPaint);
        }
        float left = mChartRange.left + mPaddingLeft;
        float top = mChartRange.top + mPaddingTop;
        float right = mChartRange.right - mPaddingRight;
        float bottom = mChartRange.bottom - mPaddingBottom;
        // If the padding uses up the whole range, render stops here and draws neither rings,
        // legend nor attribute text. The background above has already been drawn.
        if (right <= left || bottom <= top) {
            return;
        }
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        // The radius fits the smaller side. For example, a 400×300 padded area gives radius 150.
        float radius = Math.min(right - left, bottom - top) / 2;

        int count = mDataSet.size();
        if (count > 0) {
            // The rings share RINGS_RATIO of the radius equally. With radius 150 and 3 entries,
            // each band is 150 × 0.35 / 3 = 17.5.
            float band = radius * RINGS_RATIO / count;
            mArcPaint.setStrokeWidth(band * (1 - mBarInnerMargin));
            for (int i = 0; i < count; i++) {
                ArcLineData data = mDataSet.get(i);
                // A stroke is centred on its path, so each ring's path sits half a band in. Entry
                // 0 is at 150 − 8.75 = 141.25 and entry 1 at 123.75, which puts the first entry
                // outermost.
                float r = radius - band * (i + 0.5f);
                mArcRect.set(centerX - r, centerY - r, centerX + r, centerY + r);
                mArcPaint.setColor(data.getColor());
                // The sweep starts at −90°, straight up, and runs clockwise. A percentage of 25
                // gives a 90° sweep.
                canvas.drawArc(mArcRect, -90, (float) (360 * data.getPercentage() / 100), false, mArcPaint);

                String label = data.getLabel();
                if (label != null && label.length() > 0) {
                    Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
                    // The label is right-aligned, so it ends mLabelOffsetX to the left of the
                    // centre line. It is vertically centred on the ring's top point using the
                    // ascent/descent midpoint.
                    canvas.drawText(label, centerX - mLabelOffsetX,
                            centerY - r - (fm.ascent + fm.descent) / 2, mLabelPaint);
                }
            }
        }
        // The legend reuses the label text size and starts at the padded top-left corner. The
        // attribute text is placed relative to the full radius, not to any ring band.
        mPlotLegend.renderLegend(canvas, left, top, mLabelPaint.getTextSize(), mDataSet);
        mPlotAttrInfo.renderAttrInfo(canvas, centerX, centerY, radius);
    }
}
