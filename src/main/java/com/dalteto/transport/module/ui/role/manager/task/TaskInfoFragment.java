package com.dalteto.transport.module.ui.role.manager.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalteto.transport.module.base.BaseFragment;

/**
 * function:项目 任务信息
 */
public class TaskInfoFragment extends BaseFragment {
    private OnTaskInfoFragmentListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No content yet: a blank page, so that the tabs of TaskDataActivity can show and hide it.
        return new FrameLayout(inflater.getContext());
    }

    public void setOnTaskInfoFragmentListener(OnTaskInfoFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * 更新角标数字
     */
    public interface OnTaskInfoFragmentListener {
        void onUpdateBadge(int total);
    }
}
