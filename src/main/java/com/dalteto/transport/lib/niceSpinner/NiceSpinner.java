/*
 * A TextView that acts as a drop-down. attachDataSource copies the items into a list popup, and
 * the text shows the selected item's string form. A click opens the popup only when there are
 * items; picking one updates the text, closes the popup and notifies the listener. onDraw adds a
 * triangle arrow in the extra right padding the constructor reserves.
 */
package com.dalteto.transport.lib.niceSpinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：显示选中项的toString()，点击弹出列表，选中后回调监听
 */
public class NiceSpinner extends TextView {

    /**
     * Shared by the popup's adapter and setSelectedIndex; attachDataSource replaces it rather than
     * changing it.
     */
    private List<Object> mItems = new ArrayList<>();
    private ListPopupWindow mPopup;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    private Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mArrowPath = new Path();
    private int mArrowSize;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArrowSize = (int) (8 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // 右侧留出箭头的位置
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + mArrowSize * 2, getPaddingBottom());
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is updated before the listener runs, so the listener already sees the
                // new text.
                setSelectedIndex(position);
                mPopup.dismiss();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mItems.isEmpty()) {
                    mPopup.show();
                }
            }
        });
    }

    /**
     * 设置数据源，列表项显示各自的toString()，默认显示第一项
     */
    public <T> void attachDataSource(List<T> items) {
        // Because this is a copy, later changes to the caller's list do not show in the popup.
        mItems = new ArrayList<Object>(items);
        mPopup.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, mItems));
        // With an empty list index 0 is out of range, so the text is left unchanged.
        setSelectedIndex(0);
    }

    /**
     * 选中并显示第index项（不回调监听）
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < mItems.size()) {
            setText(String.valueOf(mItems.get(index)));
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 右侧向下的三角箭头
        float right = getWidth() - mArrowSize;
        float centerY = getHeight() / 2f;
        mArrowPath.reset();
        // The triangle spans from width minus twice the arrow size to width minus the arrow size,
        // is two thirds of the arrow size tall, and is centered vertically.
        mArrowPath.moveTo(right - mArrowSize, centerY - mArrowSize / 3f);
        mArrowPath.lineTo(right, centerY - mArrowSize / 3f);
        mArrowPath.lineTo(right - mArrowSize / 2f, centerY + mArrowSize / 3f);
        mArrowPath.close();
        mArrowPaint.setColor(getCurrentTextColor());
        canvas.drawPath(mArrowPath, mArrowPaint);
    }
}
