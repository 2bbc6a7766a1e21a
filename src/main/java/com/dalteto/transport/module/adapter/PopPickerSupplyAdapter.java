/*
 * Lists SupplyCompany records as text rows labelled by getSupply_company(). Layout and the
 * highlighted row are handled by PopTextAdapter.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.SupplyCompany;

import java.util.List;

/**
 * 供应单位选择适配器
 */
public class PopPickerSupplyAdapter extends PopTextAdapter<SupplyCompany> {

    public PopPickerSupplyAdapter(Context context, List<SupplyCompany> list) {
        super(context, list);
    }

    @Override
    protected String getText(SupplyCompany item) {
        return item.getSupply_company();
    }
}
