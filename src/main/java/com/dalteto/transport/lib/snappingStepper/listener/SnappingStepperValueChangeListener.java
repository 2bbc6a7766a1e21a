/*
 * Callback contract that receives a changed float value together with the view it came from.
 */
package com.dalteto.transport.lib.snappingStepper.listener;

import android.view.View;

/**
 * 步进器数值变化监听
 */
public interface SnappingStepperValueChangeListener {
    void onValueChange(View view, float value);
}
