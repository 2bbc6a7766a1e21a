package com.dalteto.transport.module.ui.role.manager.task;

import com.dalteto.transport.module.base.BaseFragment;

/**
 * function:项目 任务信息
 */
public class TaskInfoFragment extends BaseFragment {
    private OnTaskInfoFragmentListener mListener;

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
