// Stand-in for DropDownMenu by yyydjk (not served by any registry): a row of tabs above a container
// hosting the content view; a tap on tab i shows popup view i over the content with a dim mask
// (a second tap, a tap on the mask or closeMenu() hides it); setTabText renames the open tab.
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {
    private final LinearLayout mTabMenuView;
    private final FrameLayout mContainerView;
    private FrameLayout mPopupMenuViews;
    private View mMaskView;
    private int mCurrentTabPosition = -1;

    /**
     * Colors, mask and text size are fixed in this stub, and the AttributeSet is only handed to
     * the superclass; the library reads these values from its own XML attributes and also draws a
     * selected or unselected arrow icon beside each tab's text.
     */
    private final int mTextSelectedColor = 0xFF890C85;
    private final int mTextUnselectedColor = 0xFF111111;
    private final int mMaskColor = 0x88888888;
    private final float mMenuTextSize = 14;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTabMenuView = new LinearLayout(context);
        mTabMenuView.setOrientation(HORIZONTAL);
        mTabMenuView.setBackgroundColor(Color.WHITE);
        addView(mTabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View underline = new View(context);
        underline.setBackgroundColor(0xFFCCCCCC);
        addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        mContainerView = new FrameLayout(context);
        addView(mContainerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts, i);
        }
        mContainerView.addView(contentView, 0, new FrameLayout.LayoutParams(-1, -1));

        mMaskView = new View(getContext());
        mMaskView.setBackgroundColor(mMaskColor);
        mMaskView.setVisibility(GONE);
        mMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        mContainerView.addView(mMaskView, 1, new FrameLayout.LayoutParams(-1, -1));

        mPopupMenuViews = new FrameLayout(getContext());
        mPopupMenuViews.setBackgroundColor(Color.WHITE);
        mPopupMenuViews.setVisibility(GONE);
        mContainerView.addView(mPopupMenuViews, 2, new FrameLayout.LayoutParams(-1, -2));
        for (View view : popupViews) {
            view.setVisibility(GONE);
            mPopupMenuViews.addView(view, new FrameLayout.LayoutParams(-1, -2));
        }
    }

    private void addTab(List<String> tabTexts, final int i) {
        float d = getResources().getDisplayMetrics().density;
        TextView tab = new TextView(getContext());
        tab.setSingleLine();
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMenuTextSize);
        tab.setTextColor(mTextUnselectedColor);
        tab.setText(tabTexts.get(i));
        tab.setPadding((int) (5 * d), (int) (12 * d), (int) (5 * d), (int) (12 * d));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu(i);
            }
        });
        mTabMenuView.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (i < tabTexts.size() - 1) {
            View divider = new View(getContext());
            divider.setBackgroundColor(0xFFCCCCCC);
            LayoutParams lp = new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, (int) (8 * d), 0, (int) (8 * d));
            mTabMenuView.addView(divider, lp);
        }
    }

    // 标签与分隔线交替排列，标签在偶数位置
    private TextView tabAt(int i) {
        return (TextView) mTabMenuView.getChildAt(i * 2);
    }

    private void switchMenu(int i) {
        if (mCurrentTabPosition == i) {
            closeMenu();
            return;
        }
        if (mCurrentTabPosition != -1) {
            tabAt(mCurrentTabPosition).setTextColor(mTextUnselectedColor);
        }
        for (int j = 0; j < mPopupMenuViews.getChildCount(); j++) {
            mPopupMenuViews.getChildAt(j).setVisibility(j == i ? VISIBLE : GONE);
        }
        // The popup and mask appear at once in this stub, and closeMenu hides them at once, while
        // the library animates them in and out.
        mPopupMenuViews.setVisibility(VISIBLE);
        mMaskView.setVisibility(VISIBLE);
        tabAt(i).setTextColor(mTextSelectedColor);
        mCurrentTabPosition = i;
    }

    public void setTabText(String text) {
        if (mCurrentTabPosition != -1) {
            tabAt(mCurrentTabPosition).setText(text);
        }
    }

    public void closeMenu() {
        if (mCurrentTabPosition != -1) {
            tabAt(mCurrentTabPosition).setTextColor(mTextUnselectedColor);
            mPopupMenuViews.setVisibility(GONE);
            mMaskView.setVisibility(GONE);
            mCurrentTabPosition = -1;
        }
    }

}
