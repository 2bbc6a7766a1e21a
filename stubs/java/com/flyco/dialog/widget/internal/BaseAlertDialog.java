// Stand-in for FlycoDialog (not served by any registry): an alert dialog with title, content and
// up to three buttons (left, right, middle); setOnBtnClickL gives the listeners in that order, a
// button without a listener dismisses the dialog.
package com.flyco.dialog.widget.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends BaseDialog<T> {
    protected String mTitle = "温馨提示";
    protected int mTitleTextColor = Color.parseColor("#61AEDC");
    protected float mTitleTextSize = 22f;
    protected String mContent;
    protected int mContentTextColor = Color.parseColor("#383838");
    protected float mContentTextSize = 17f;
    protected int mStyle;
    protected String[] mBtnTexts = {"取消", "确定"};
    protected OnBtnClickL[] mListeners = new OnBtnClickL[3];

    protected TextView mTvTitle;
    protected TextView mTvContent;
    protected LinearLayout mLlBtns;
    protected TextView mTvBtnLeft, mTvBtnRight, mTvBtnMiddle;

    public BaseAlertDialog(Context context) {
        super(context);
        widthScale(0.88f);
    }

    @SuppressWarnings("unchecked")
    public T title(String title) {
        mTitle = title;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T titleTextColor(int color) {
        mTitleTextColor = color;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T titleTextSize(float size) {
        mTitleTextSize = size;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T content(String content) {
        mContent = content;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T contentTextColor(int color) {
        mContentTextColor = color;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T contentTextSize(float size) {
        mContentTextSize = size;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T style(int style) {
        mStyle = style;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T btnText(String... btnTexts) {
        // Counts outside 1 to 3 are ignored here and the previous texts are kept, whereas
        // FlycoDialog throws an IllegalStateException for them.
        if (btnTexts.length >= 1 && btnTexts.length <= 3) {
            mBtnTexts = btnTexts;
        }
        return (T) this;
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        for (int i = 0; i < 3; i++) {
            mListeners[i] = i < listeners.length ? listeners[i] : null;
        }
    }

    protected int dp(float dp) {
        return (int) (dp * mDisplayMetrics.density + 0.5f);
    }

    private TextView button(final int index) {
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        tv.setPadding(dp(12), dp(12), dp(12), dp(12));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListeners[index] != null) {
                    mListeners[index].onBtnClick();
                } else {
                    dismiss();
                }
            }
        });
        return tv;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(3));
        root.setBackground(bg);
        mTvTitle = new TextView(mContext);
        mTvTitle.setPadding(dp(15), dp(15), dp(15), dp(5));
        root.addView(mTvTitle, new LinearLayout.LayoutParams(-1, -2));
        mTvContent = new TextView(mContext);
        mTvContent.setPadding(dp(15), dp(10), dp(15), dp(15));
        root.addView(mTvContent, new LinearLayout.LayoutParams(-1, -2));
        mLlBtns = new LinearLayout(mContext);
        mLlBtns.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(mLlBtns, new LinearLayout.LayoutParams(-1, -2));
        // 按钮顺序：左、中、右；监听器顺序：左、右、中
        mTvBtnLeft = button(0);
        mTvBtnMiddle = button(2);
        mTvBtnRight = button(1);
        return root;
    }

    @Override
    public void setUiBeforShow() {
        mTvTitle.setText(mTitle);
        mTvTitle.setTextColor(mTitleTextColor);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleTextSize);
        mTvTitle.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
        mTvContent.setText(mContent);
        mTvContent.setTextColor(mContentTextColor);
        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mContentTextSize);
        mLlBtns.removeAllViews();
        mTvBtnLeft.setText(mBtnTexts[0]);
        if (mBtnTexts.length == 1) {
            addButton(mTvBtnLeft);
        } else {
            mTvBtnRight.setText(mBtnTexts[1]);
            addButton(mTvBtnLeft);
            if (mBtnTexts.length == 3) {
                mTvBtnMiddle.setText(mBtnTexts[2]);
                addButton(mTvBtnMiddle);
            }
            addButton(mTvBtnRight);
        }
    }

    protected abstract void addButton(TextView button);
}
