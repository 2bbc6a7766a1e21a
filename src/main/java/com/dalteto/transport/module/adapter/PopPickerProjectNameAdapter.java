/*
 * Lists ProjectName records as text rows labelled by getProject_name(). The row index equals the
 * list index, because getItemId returns the position.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.ProjectName;

import java.util.List;

/**
 * 项目名称选择适配器
 */
public class PopPickerProjectNameAdapter extends PopTextAdapter<ProjectName> {

    public PopPickerProjectNameAdapter(Context context, List<ProjectName> list) {
        super(context, list);
    }

    @Override
    protected String getText(ProjectName item) {
        return item.getProject_name();
    }
}
