// Stand-in for FlycoDialog (not served by any registry): MaterialDialog, left-aligned title and
// content, text buttons at the bottom right.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

public class MaterialDialog extends BaseAlertDialog<MaterialDialog> {
    public MaterialDialog(Context context) {
        super(context);
        mTitleTextColor = Color.parseColor("#DE000000");
        mContentTextColor = Color.parseColor("#8a000000");
    }

    @Override
    public void setUiBeforShow() {
        super.setUiBeforShow();
        mLlBtns.setGravity(Gravity.END);
    }

    @Override
    protected void addButton(TextView button) {
        button.setTextColor(Color.parseColor("#383838"));
        mLlBtns.addView(button, new LinearLayout.LayoutParams(-2, -2));
    }
}
