/*
 * A dialog fragment that shows a TimePicker in 12- or 24-hour mode, starting at the given hour and
 * minute. It keeps the hour and minute fields in step with every change. It reports the final time
 * to the listener on OK or, in single-tap mode, as soon as the minute changes. The listener
 * receives the layout holding the picker, not the picker itself.
 */
package com.dalteto.transport.lib.datetimepicker.time;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TimePicker;

import com.dalteto.transport.R;

/**
 * 时间选择对话框：表盘上选时、分，点确定回调onTimeSet
 */
public class TimePickerDialog extends DialogFragment {

    private OnTimeSetListener mCallback;
    private int mHourOfDay;
    private int mMinute;
    private boolean mIs24HourMode;
    private boolean mVibrate = true;
    private boolean mCloseOnSingleTapMinute = false;
    private RadialPickerLayout mTimePickerLayout;
    private TimePicker mTimePicker;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode, boolean vibrate) {
        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.mCallback = callback;
        timePickerDialog.mHourOfDay = hourOfDay;
        timePickerDialog.mMinute = minute;
        timePickerDialog.mIs24HourMode = is24HourMode;
        timePickerDialog.mVibrate = vibrate;
        return timePickerDialog;
    }

    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    /**
     * true时选定分钟就回调并关闭，false时需点确定
     */
    public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
        mCloseOnSingleTapMinute = closeOnSingleTapMinute;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_time_picker, container, false);
        mTimePickerLayout = (RadialPickerLayout) view.findViewById(R.id.time_picker_layout);
        mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(mIs24HourMode);
        mTimePicker.setHour(mHourOfDay);
        mTimePicker.setMinute(mMinute);
        // The listener is attached after setHour and setMinute, so those initial values do not
        // trigger vibration or a single-tap close.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (mVibrate) {
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }
                // Compared before mMinute is overwritten, so an hour-only change keeps the dialog
                // open. Example: at 10:15, moving to 11:15 only updates the fields; moving on to
                // 11:30 makes minutePicked true and closes the dialog.
                boolean minutePicked = minute != mMinute;
                mHourOfDay = hourOfDay;
                mMinute = minute;
                if (mCloseOnSingleTapMinute && minutePicked) {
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
        // Reads the picker again, so the OK path and the single-tap path both report what the
        // picker shows.
        mHourOfDay = mTimePicker.getHour();
        mMinute = mTimePicker.getMinute();
        dismiss();
        if (mCallback != null) {
            mCallback.onTimeSet(mTimePickerLayout, mHourOfDay, mMinute);
        }
    }

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }
}
