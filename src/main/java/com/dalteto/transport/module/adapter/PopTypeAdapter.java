/*
 * Lists SiteCategory records as text rows labelled by getType(). Layout, recycling and the
 * highlighted row are inherited from PopTextAdapter.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.SiteCategory;

import java.util.List;

/**
 * 项目类别筛选适配器
 */
public class PopTypeAdapter extends PopTextAdapter<SiteCategory> {

    public PopTypeAdapter(Context context, List<SiteCategory> list) {
        super(context, list);
    }

    @Override
    protected String getText(SiteCategory item) {
        return item.getType();
    }
}
