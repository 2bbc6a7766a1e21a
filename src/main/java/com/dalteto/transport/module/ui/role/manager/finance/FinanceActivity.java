/*
 * Finance-detail screen for managers: supplies its layout and title, then, after the base view
 * setup, writes that same title into the layout's badge text view.
 */
package com.dalteto.transport.module.ui.role.manager.finance;

import com.dalteto.transport.R;
import com.dalteto.transport.lib.badgeview.BGABadgeTextView;
import com.dalteto.transport.module.base.BaseToolbarActivity;

/**
 * 项目经理-财务明细
 */
public class FinanceActivity extends BaseToolbarActivity {

    private BGABadgeTextView tv_center_badge;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_finance;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return "财务明细";
    }

    @Override
    protected void initView() {
        super.initView();

        // The layout must hold tv_center_badge as a BGABadgeTextView, or this cast throws.
        tv_center_badge = (BGABadgeTextView) findViewById(R.id.tv_center_badge);
        tv_center_badge.setText("财务明细");
    }
}
