/*
 * Keeps a list of text entries, each with a direction, a distance given as a fraction of the
 * radius, and its own paint. It draws all of them around a centre point that the chart supplies at
 * render time. Entries live in four parallel lists that addAttributeInfo fills together, so index
 * i in each list belongs to the same entry. Entries are drawn in the order they were added.
 */
package com.dalteto.transport.lib.xclCharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalteto.transport.lib.xclCharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 图中的附加文字：按位置画在图中心的上/下/左/右，离中心的距离为半径乘以比例
 */
public class PlotAttrInfo {

    private List<XEnum.Location> mLocations = new ArrayList<>();
    private List<String> mTexts = new ArrayList<>();
    private List<Float> mRadiusRatios = new ArrayList<>();
    private List<Paint> mPaints = new ArrayList<>();

    public void addAttributeInfo(XEnum.Location location, String text, float radiusRatio, Paint paint) {
        mLocations.add(location);
        mTexts.add(text);
        mRadiusRatios.add(radiusRatio);
        mPaints.add(paint);
    }

    public void renderAttrInfo(Canvas canvas, float centerX, float centerY, float radius) {
        for (int i = 0; i < mTexts.size(); i++) {
            // A ratio of 0.5 with radius 150 places the text 75 units from the centre along the
            // chosen axis.
            float offset = radius * mRadiusRatios.get(i);
            float x = centerX;
            float y = centerY;
            switch (mLocations.get(i)) {
                case TOP:
                    y -= offset;
                    break;
                case BOTTOM:
                    y += offset;
                    break;
                case LEFT:
                    x -= offset;
                    break;
                case RIGHT:
                    x += offset;
                    break;
            }
            Paint paint = mPaints.get(i);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // 文字垂直居中于该点
            canvas.drawText(mTexts.get(i), x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
