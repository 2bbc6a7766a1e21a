/*
 * A dialog fragment that shows a DatePicker starting at the date given to newInstance and limited
 * to the year range. It hands the chosen date to the listener when OK is tapped or, in single-tap
 * mode, on any date change. newInstance and the setters only store fields, and onCreateView
 * applies the range and start date, so those must be set before the view is built.
 * onDoneButtonClick is the one exit path: it reads the picker, stores the date, dismisses, then
 * notifies.
 */
package com.dalteto.transport.lib.datetimepicker.date;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.dalteto.transport.R;

import java.util.Calendar;

/**
 * 日期选择对话框：日历中选日期，点确定回调onDateSet（month从0开始）
 */
public class DatePickerDialog extends DialogFragment {

    private OnDateSetListener mCallBack;
    private int mYear;
    private int mMonth;
    private int mDay;
    private boolean mVibrate = true;
    private boolean mCloseOnSingleTapDay = false;
    /**
     * Inclusive bounds; onCreateView turns them into January 1 00:00:00 of the minimum year and
     * December 31 23:59:59 of the maximum year.
     */
    private int mMinYear = 1900;
    private int mMaxYear = 2100;
    private DatePicker mDatePicker;

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day, boolean vibrate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog.mCallBack = onDateSetListener;
        datePickerDialog.mYear = year;
        datePickerDialog.mMonth = month;
        datePickerDialog.mDay = day;
        datePickerDialog.mVibrate = vibrate;
        return datePickerDialog;
    }

    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    /**
     * true时点一下日期就回调并关闭，false时需点确定
     */
    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        mCloseOnSingleTapDay = closeOnSingleTapDay;
    }

    /**
     * 可选年份范围（含两端）
     */
    public void setYearRange(int minYear, int maxYear) {
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);

        Calendar min = Calendar.getInstance();
        min.set(mMinYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(mMaxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        mDatePicker.setMinDate(min.getTimeInMillis());
        mDatePicker.setMaxDate(max.getTimeInMillis());

        mDatePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Runs on every date change, whether day, month or year, so in single-tap mode any
                // change closes the dialog with the new date.
                if (mVibrate) {
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }
                if (mCloseOnSingleTapDay) {
                    onDoneButtonClick();
                }
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneButtonClick();
            }
        });
        return view;
    }

    private void onDoneButtonClick() {
        // 记住本次所选，下次打开仍显示该日期
        mYear = mDatePicker.getYear();
        mMonth = mDatePicker.getMonth();
        mDay = mDatePicker.getDayOfMonth();
        // The dialog is dismissed before the listener runs, and the listener gets the values just
        // read from the picker rather than those passed to newInstance.
        dismiss();
        if (mCallBack != null) {
            mCallBack.onDateSet(this, mYear, mMonth, mDay);
        }
    }

    /**
     * Receives the dialog itself plus the year, the zero-based month and the day.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }
}
