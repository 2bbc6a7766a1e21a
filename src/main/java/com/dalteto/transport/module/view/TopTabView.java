/*
 * Shows three badge-capable tab labels inflated from view_top_tab. A tap on a label reports its
 * index, 0, 1 or 2, to the single registered listener. setTabBadge shows or hides a numeric badge
 * on the chosen label, and it keeps no tab selection state.
 */
package com.dalteto.transport.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalteto.transport.R;
import com.dalteto.transport.lib.badgeview.BGABadgeTextView;

/**
 * 三个标签页
 */
public class TopTabView extends LinearLayout {

    private BGABadgeTextView tv_1, tv_2, tv_3;
    private OnTabClickListener mListener;

    public TopTabView(Context context) {
        this(context, null);
    }

    public TopTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here. Inflating with attachToRoot true lets
     * findViewById reach the three labels.
     */
    public TopTabView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_top_tab, this, true);
        tv_1 = (BGABadgeTextView) findViewById(R.id.tv_1);
        tv_2 = (BGABadgeTextView) findViewById(R.id.tv_2);
        tv_3 = (BGABadgeTextView) findViewById(R.id.tv_3);
        // Each label reports a fixed index, and the listener is read at click time, so a listener
        // set after construction still works.
        tv_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTab(0);
                }
            }
        });
        tv_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTab(1);
                }
            }
        });
        tv_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTab(2);
                }
            }
        });
    }

    /**
     * 设置标签角标数字
     */
    public void setTabBadge(int tab, int num) {
        // A tab value outside 0 to 2 matches no case and is ignored.
        switch (tab) {
            case 0:
                // A positive count is shown as text; zero or a negative count hides the badge. For
                // example, setTabBadge(1, 5) shows "5" on the second label, and setTabBadge(1, 0)
                // removes it.
                if (num > 0) {
                    tv_1.showTextBadge(String.valueOf(num));
                } else {
                    tv_1.hiddenBadge();
                }
                break;
            case 1:
                if (num > 0) {
                    tv_2.showTextBadge(String.valueOf(num));
                } else {
                    tv_2.hiddenBadge();
                }
                break;
            case 2:
                if (num > 0) {
                    tv_3.showTextBadge(String.valueOf(num));
                } else {
                    tv_3.hiddenBadge();
                }
                break;
        }
    }

    /**
     * 标签点击监听
     */
    public interface OnTabClickListener {
        /**
         * tab is 0, 1 or 2 in label order.
         */
        void onTab(int tab);
    }

    /**
     * 标签页切换点击事件
     */
    public void setOnTabClickListener(OnTabClickListener listener) {
        // Only one listener is held; a new call replaces the earlier one, and null silences tab
        // taps.
        mListener = listener;
    }
}
