/*
 * A compound view with minus, value and plus views. Each tap moves the value by the step, clamped
 * at the minimum on the way down. The listener is notified only when the value actually changes.
 */
package com.dalteto.transport.lib.snappingStepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.lib.snappingStepper.listener.SnappingStepperValueChangeListener;

/**
 * 步进器：［－］数值［＋］，每点一次加减0.5，最小为0
 */
public class SnappingStepper extends LinearLayout implements View.OnClickListener {

    private static final float STEP = 0.5f;
    private static final float MIN_VALUE = 0f;

    private float mValue = 0f;
    private TextView tv_value;
    private SnappingStepperValueChangeListener mListener;

    public SnappingStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_snapping_stepper, this, true);
        tv_value = (TextView) findViewById(R.id.tv_stepper_value);
        findViewById(R.id.tv_stepper_minus).setOnClickListener(this);
        findViewById(R.id.tv_stepper_plus).setOnClickListener(this);
        tv_value.setText(String.valueOf(mValue));
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than minus counts as plus; only those two views get this
        // listener.
        if (v.getId() == R.id.tv_stepper_minus) {
            // At 0 the result is still 0, so changeValue returns early and no callback fires.
            changeValue(Math.max(MIN_VALUE, mValue - STEP));
        } else {
            changeValue(mValue + STEP);
        }
    }

    /**
     * 用户加减时才回调监听；setValue只改显示，所以监听里调用setValue不会循环
     */
    private void changeValue(float value) {
        // Halves are exact in binary floating point, so repeated steps give exact values and this
        // equality test is reliable.
        if (value == mValue) {
            return;
        }
        setValue(value);
        if (mListener != null) {
            mListener.onValueChange(this, mValue);
        }
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
        tv_value.setText(String.valueOf(value));
    }

    public void setOnValueChangeListener(SnappingStepperValueChangeListener listener) {
        mListener = listener;
    }
}
