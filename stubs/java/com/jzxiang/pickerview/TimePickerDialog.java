// Stand-in for jzxiang TimePickerDialog (not served by any registry): a support DialogFragment at the
// bottom of the screen with cancel / title / sure and a DatePicker; sure returns the millis of the
// picked day (hour and minute kept from the start time, seconds 0) to the OnDateSetListener.
package com.jzxiang.pickerview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * A platform DatePicker takes the place of jzxiang's wheel views, so only year, month and day can
 * be picked whatever the type. The Builder stores the cyclic flag, the type and the wheel text
 * colours and size, but nothing here reads them. In the library, those settings drive the wheels.
 */
public class TimePickerDialog extends DialogFragment {
    private String mCancelString = "取消";
    private String mSureString = "确定";
    private String mTitleString = "";
    private boolean mCyclic = true;
    private long mCurrentMillseconds = System.currentTimeMillis();
    private int mThemeColor = 0xFFE60012;
    private Type mType = Type.YEAR_MONTH_DAY;
    private int mTextNormalColor = 0xFF999999;
    private int mTextSelectorColor = 0xFF404040;
    private int mTextSize = 12;
    private OnDateSetListener mCallBack;
    private DatePicker mDatePicker;

    public TimePickerDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(mThemeColor);
        int pad = (int) (12 * d);
        TextView cancel = new TextView(getActivity());
        cancel.setText(mCancelString);
        TextView title = new TextView(getActivity());
        title.setText(mTitleString);
        title.setGravity(Gravity.CENTER);
        TextView sure = new TextView(getActivity());
        sure.setText(mSureString);
        for (TextView tv : new TextView[]{cancel, title, sure}) {
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setPadding(pad, pad, pad, pad);
        }
        bar.addView(cancel, new LinearLayout.LayoutParams(-2, -2));
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(sure, new LinearLayout.LayoutParams(-2, -2));
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));

        mDatePicker = new DatePicker(getActivity(), null, 0, android.R.style.Widget_DatePicker);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mCurrentMillseconds);
        mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(mDatePicker, lp);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureClicked();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private long getCurrentMillSeconds() {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(mCurrentMillseconds);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        return c.getTimeInMillis();
    }

    private void sureClicked() {
        mDatePicker.clearFocus();
        long millseconds = getCurrentMillSeconds();
        if (mCallBack != null) {
            mCallBack.onDateSet(this, millseconds);
        }
        dismiss();
    }

    public static class Builder {
        private final TimePickerDialog mDialog = new TimePickerDialog();

        public Builder setCancelStringId(String left) {
            mDialog.mCancelString = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            mDialog.mSureString = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            mDialog.mTitleString = title;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            mDialog.mCyclic = cyclic;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            mDialog.mCurrentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            mDialog.mThemeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            mDialog.mType = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            mDialog.mTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            mDialog.mTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            mDialog.mTextSize = size;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            mDialog.mCallBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return mDialog;
        }
    }
}
