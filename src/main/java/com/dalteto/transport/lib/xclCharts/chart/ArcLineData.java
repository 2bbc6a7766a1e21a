/*
 * Holds one arc's data: the legend key, the label, a percentage on a 0–100 scale that the chart
 * turns into sweep angle, and a colour for Paint. All values are set in the constructor and only
 * read afterwards.
 */
package com.dalteto.transport.lib.xclCharts.chart;

/**
 * 弧线图的一条弧：key（图例）、label（弧起点旁的文字）、百分比（0-100）、颜色
 */
public class ArcLineData {

    private String mKey;
    private String mLabel;
    private double mPercentage;
    private int mColor;

    public ArcLineData(String key, String label, double percentage, int color) {
        mKey = key;
        mLabel = label;
        mPercentage = percentage;
        mColor = color;
    }

    public String getKey() {
        return mKey;
    }

    public String getLabel() {
        return mLabel;
    }

    public double getPercentage() {
        return mPercentage;
    }

    public int getColor() {
        return mColor;
    }
}
