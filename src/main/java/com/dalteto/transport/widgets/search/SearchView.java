/*
 * A compound view that inflates view_search into itself. Both the search button and the keyboard's
 * search action call one search() method. That method trims the text and reports it to the
 * listener set by startSearch: onSearchEmpty for blank text, otherwise onSearchClick with the
 * trimmed text. Before a listener is set, search attempts do nothing.
 */
package com.dalteto.transport.widgets.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.transport.R;

/**
 * 搜索框：输入框 + 搜索按钮。点搜索按钮或键盘上的搜索时，有内容回调onSearchClick，内容为空回调onSearchEmpty
 */
public class SearchView extends LinearLayout {

    private EditText et_search;
    private OnSearchClickListener mListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
        et_search = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the keyboard's search action. Other actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        if (mListener == null) {
            return;
        }
        // Trimming makes whitespace-only input count as empty, and " bus " is reported as "bus".
        String txt = et_search.getText().toString().trim();
        if (TextUtils.isEmpty(txt)) {
            mListener.onSearchEmpty();
        } else {
            mListener.onSearchClick(txt);
        }
    }

    /**
     * 设置搜索监听
     */
    public void startSearch(OnSearchClickListener listener) {
        // Replaces any earlier listener. Passing null makes later searches do nothing.
        mListener = listener;
    }

    /**
     * 填入搜索框（不触发搜索）
     */
    public void setText(String text) {
        // Only fills the box; the listener is not called.
        et_search.setText(text);
    }

    public interface OnSearchClickListener {
        void onSearchClick(String txt);

        void onSearchEmpty();
    }
}
