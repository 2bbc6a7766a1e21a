/*
 * A plain FrameLayout usable from XML layouts; TimePickerDialog passes it to OnTimeSetListener as
 * the view.
 */
package com.dalteto.transport.lib.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 时间选择对话框中的表盘区域，承载表盘式的TimePicker
 */
public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
