/*
 * Hosts three fragments under a TopTabView and switches between them by showing one and hiding the
 * rest. initView first creates all three and adds them in one transaction. It then routes tab
 * clicks to updateFragment and shows index 0. Each fragment's badge listener writes to the tab
 * whose index equals that fragment's place in the fragments list. The add order (cast, task info,
 * service info) therefore has to match the tab order.
 */
package com.dalteto.transport.module.ui.role.manager.task;

import android.app.Fragment;
import android.app.FragmentTransaction;

import com.dalteto.transport.R;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.module.view.TopTabView;

import java.util.ArrayList;
import java.util.List;

public class TaskDataActivity extends BaseToolbarActivity {

    /**
     * Tab strip; the index passed to onTab is used directly as a position in fragments.
     */
    private TopTabView top_tab;
    /**
     * Position in this list is the tab index, both for switching and for badges.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private CastFragment mCastFragment;
    private TaskInfoFragment mTaskInfoFragment;
    private ServiceInfoFragment mServiceInfoFragment;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_task_data;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return "项目数据";
    }

    @Override
    protected void initView() {
        super.initView();
        // Must run before updateFragment(0): with an empty list, the check 0 <= -1 fails and
        // nothing would be shown.
        prepareFragment();
        top_tab = (TopTabView) findViewById(R.id.top_tab);
        top_tab.setOnTabClickListener(new TopTabView.OnTabClickListener() {
            @Override
            public void onTab(int index) {
                updateFragment(index);
            }
        });
        // Opens on the first tab; these show/hide commits run after the earlier add transaction.
        updateFragment(0);
    }

    /**
     * 初始化Fragment
     */
    private void prepareFragment() {
        mCastFragment = new CastFragment();
        mCastFragment.setOnCastFragmentListener(new CastFragment.OnCastFragmentListener() {
            @Override
            public void onUpdateBadge(int total) {
                // Badge index 0 matches mCastFragment's position, first in fragments.
                top_tab.setTabBadge(0, total);
            }
        });
        mTaskInfoFragment = new TaskInfoFragment();
        mTaskInfoFragment.setOnTaskInfoFragmentListener(new TaskInfoFragment.OnTaskInfoFragmentListener() {
            @Override
            public void onUpdateBadge(int total) {
                top_tab.setTabBadge(1, total);
            }
        });
        mServiceInfoFragment = new ServiceInfoFragment();
        mServiceInfoFragment.setOnServiceInfoFragmentListener(new ServiceInfoFragment.OnServiceInfoFragmentListener() {
            @Override
            public void onUpdateBadge(int total) {
                top_tab.setTabBadge(2, total);
            }
        });
        // This order fixes which tab index belongs to which fragment.
        fragments.add(mCastFragment);
        fragments.add(mTaskInfoFragment);
        fragments.add(mServiceInfoFragment);
        // They stand below the tabs, in the layout's fragment_change frame.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // All fragments are added once and then only hidden or shown, so each keeps its state when
        // the tab changes.
        for (Fragment fragment : fragments) {
            fragmentTransaction.add(R.id.fragment_change, fragment);
        }
        fragmentTransaction.commit();
    }

    private void updateFragment(int position) {
        // Out-of-range indices are ignored; with three fragments, index 3 fails 3 <= 2 and nothing
        // changes.
        if (position <= fragments.size() - 1) {
            for (int i = 0; i < fragments.size(); i++) {
                // Each fragment gets its own transaction; the commits apply in loop order.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Fragment fragment = fragments.get(i);
                if (i == position) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(fragment);
                }
                fragmentTransaction.commit();
            }
        }
    }
}
