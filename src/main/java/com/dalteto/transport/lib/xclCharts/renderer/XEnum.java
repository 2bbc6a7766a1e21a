/*
 * Holds the placement directions used to offset attribute text from a chart's centre.
 */
package com.dalteto.transport.lib.xclCharts.renderer;

/**
 * 图表用到的枚举
 */
public class XEnum {

    /**
     * 相对图中心的位置
     */
    public enum Location {
        TOP, BOTTOM, LEFT, RIGHT
    }
}
