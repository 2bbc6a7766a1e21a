/*
 * Lists Organization records as text rows labelled by getConstruction_organization(). The caller's
 * list is kept as it is, so changes to it show after a refresh.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.Organization;

import java.util.List;

/**
 * 施工单位选择适配器
 */
public class PopPickerOrganizationAdapter extends PopTextAdapter<Organization> {

    public PopPickerOrganizationAdapter(Context context, List<Organization> list) {
        super(context, list);
    }

    @Override
    protected String getText(Organization item) {
        return item.getConstruction_organization();
    }
}
