/*
 * Shows a page built from activity_manager_user. initView looks up five text views and registers
 * the activity as click listener for a deal button and four phone rows. onCreate calls getData
 * after super.onCreate. Every click goes to onClick, which passes it to the base class and then
 * returns.
 */
package com.dalteto.transport.module.ui.role.manager.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.module.base.BaseToolbarActivity;

public class ManagerUserActivity extends BaseToolbarActivity {

    /**
     * Looked up in initView; none of them is given text in this class.
     */
    private TextView tv_name;
    private TextView tv_company;
    private TextView tv_type;
    private TextView tv_site;
    private TextView tv_suggestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_manager_user;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        // An empty string, so the toolbar shows no centered title.
        return "";
    }

    @Override
    protected void initView() {
        super.initView();
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_suggestion = (TextView) findViewById(R.id.tv_suggestion);

        // The activity itself is the listener, so these five views' clicks arrive in onClick
        // below.
        findViewById(R.id.tv_deal).setOnClickListener(this);

        findViewById(R.id.layout_phone_1).setOnClickListener(this);
        findViewById(R.id.layout_phone_2).setOnClickListener(this);
        findViewById(R.id.layout_phone_3).setOnClickListener(this);
        findViewById(R.id.layout_phone_4).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the switch on the id.
        super.onClick(v);
        switch (v.getId()) {
            // The switch has only this branch, so every id, including the five registered in
            // initView, just returns.
            default:
                return;
        }
    }

    private void getData() {

    }
}
