/*
 * Builds a new dialog on each show(): a search box over a list of the strings from setList. Each
 * edit refills the list, with every string when the box is empty and the result of
 * SearchUtils.searchGroup otherwise. Tapping a row, or pressing the keyboard's search action,
 * closes the dialog and passes a string to the listener.
 */
package com.dalteto.transport.lib.searchableSpinner;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.utils.SearchUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 可搜索的选择框：show()弹出带搜索框的列表，输入内容按拼音/首字母过滤列表，
 * 点选一项（或在键盘上点搜索）回调onSelectionChanged
 */
public class SearchableSpinner {

    private Context mContext;
    /**
     * show() reads this each time it runs, so a new list takes effect at the next show.
     */
    private String[] mList = new String[0];
    private OnSelectionChangeListener mListener;

    public SearchableSpinner(Context context) {
        mContext = context;
    }

    public void setList(String[] list) {
        mList = list;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mListener = listener;
    }

    /**
     * 弹出搜索列表
     */
    public void show() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_searchable_spinner);
        final EditText et_search = (EditText) dialog.findViewById(R.id.et_search);
        ListView list_search = (ListView) dialog.findViewById(R.id.list_search);

        // A mutable copy that the adapter displays. The text watcher clears and refills it in
        // place so notifyDataSetChanged redraws the rows, and row positions always index this
        // filtered list.
        final List<CharSequence> items = new ArrayList<CharSequence>(Arrays.asList(mList));
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext,
                R.layout.item_searchable_spinner, items);
        list_search.setAdapter(adapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                items.clear();
                if (TextUtils.isEmpty(s)) {
                    items.addAll(Arrays.asList(mList));
                } else {
                    items.addAll(SearchUtils.searchGroup(s, mList));
                }
                adapter.notifyDataSetChanged();
            }
        });
        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (mListener != null) {
                    // The position indexes the filtered list, so the string passed is the one on
                    // the tapped row.
                    mListener.onSelectionChanged(items.get(position).toString());
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action passes the typed text, trimmed, whether or not it matches an
                // entry; returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onSelectionChanged(et_search.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(String selection);
    }
}
