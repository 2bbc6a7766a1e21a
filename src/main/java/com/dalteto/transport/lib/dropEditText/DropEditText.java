/*
 * An editable text field with a drop-down arrow. Tapping the arrow toggles a popup ListView fed by
 * the adapter from setAdapter. Tapping an item writes that item's string form into the field,
 * closes the popup and reports the position. The popup and its list are built once in the
 * constructor and reused for every opening.
 */
package com.dalteto.transport.lib.dropEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalteto.transport.R;
import com.dalteto.transport.module.adapter.DropEditAdapter;

/**
 * 可输入的下拉框：输入框 + 下拉箭头，点箭头弹出DropEditAdapter的列表，选中项填入输入框
 */
public class DropEditText extends LinearLayout {

    private EditText et_drop_edit;
    private ImageView iv_drop_arrow;
    private ListView mListView;
    private PopupWindow mPopup;
    private DropEditAdapter mAdapter;
    private OnAdapterItemClickListener mListener;

    public DropEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_drop_edit_text, this, true);
        et_drop_edit = (EditText) findViewById(R.id.et_drop_edit);
        iv_drop_arrow = (ImageView) findViewById(R.id.iv_drop_arrow);

        mListView = new ListView(context);
        mListView.setBackgroundResource(android.R.color.white);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets only the position, so callers look the item up in their own
                // adapter data.
                setText(String.valueOf(mAdapter.getItem(position)));
                mPopup.dismiss();
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        // Full-width, content-high popup; the last argument makes it focusable, so it takes
        // touches and keys while open.
        mPopup = new PopupWindow(mListView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background together with outside-touchable lets a touch outside the popup close it.
        mPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        mPopup.setOutsideTouchable(true);

        iv_drop_arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopup.isShowing()) {
                    mPopup.dismiss();
                } else if (mAdapter != null && iv_drop_arrow.isEnabled()) {
                    // Width is reset on each opening, so the list matches this view's current
                    // width.
                    mPopup.setWidth(getWidth());
                    mPopup.showAsDropDown(DropEditText.this);
                }
            }
        });
    }

    public void setAdapter(DropEditAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    public String getText() {
        return et_drop_edit.getText().toString();
    }

    public void setText(String text) {
        et_drop_edit.setText(text);
    }

    /**
     * false时箭头不可点，不弹出列表
     */
    public void setClickEnable(boolean enable) {
        iv_drop_arrow.setEnabled(enable);
        // Faded to 30% opacity while disabled; the click handler checks the enabled state itself.
        iv_drop_arrow.setAlpha(enable ? 1f : 0.3f);
    }

    /**
     * false时输入框只读
     */
    public void setEditEnable(boolean enable) {
        // With focus off the user cannot type, but setText still changes the value.
        et_drop_edit.setFocusable(enable);
        et_drop_edit.setFocusableInTouchMode(enable);
        et_drop_edit.setCursorVisible(enable);
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        mListener = listener;
    }

    public interface OnAdapterItemClickListener {
        void onItemClick(int index);
    }
}
