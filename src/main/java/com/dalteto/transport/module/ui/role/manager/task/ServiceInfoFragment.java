package com.dalteto.transport.module.ui.role.manager.task;

import com.dalteto.transport.module.base.BaseFragment;

/**
 * function:项目 服务项目
 */
public class ServiceInfoFragment extends BaseFragment {
    private OnServiceInfoFragmentListener mListener;

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setOnServiceInfoFragmentListener(OnServiceInfoFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * 更新角标数字
     */
    public interface OnServiceInfoFragmentListener {
        void onUpdateBadge(int total);
    }
}
