/*
 * Empty LinearLayout subclass with only the plain-context constructor, adding no children or
 * behavior.
 */
package com.dalteto.transport.module.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 日期滚动控件
 */
public class ScrollDateView extends LinearLayout {

    public ScrollDateView(Context context) {
        super(context);
    }

}
