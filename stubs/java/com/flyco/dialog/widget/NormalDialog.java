// Stand-in for FlycoDialog (not served by any registry): NormalDialog, buttons sharing the bottom
// row; style 0 (STYLE_ONE) left-aligned title, style 1 (STYLE_TWO) centred title and content.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

public class NormalDialog extends BaseAlertDialog<NormalDialog> {
    public static final int STYLE_ONE = 0;
    public static final int STYLE_TWO = 1;

    public NormalDialog(Context context) {
        super(context);
    }

    @Override
    public void setUiBeforShow() {
        super.setUiBeforShow();
        int gravity = mStyle == STYLE_TWO ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
        mTvTitle.setGravity(gravity);
        mTvContent.setGravity(gravity);
    }

    @Override
    protected void addButton(TextView button) {
        button.setTextColor(Color.parseColor("#8a000000"));
        mLlBtns.addView(button, new LinearLayout.LayoutParams(0, -2, 1f));
    }
}
