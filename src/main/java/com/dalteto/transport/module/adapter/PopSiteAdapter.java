/*
 * Lists ManageSite records labelled by getSite(). Arrays.asList wraps the array as a fixed-size
 * view backed by it, so row numbers match the array's indexes.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;

import com.dalteto.transport.http.bean.ManageSite;

import java.util.Arrays;

/**
 * 工地选择适配器，行号即数组下标
 */
public class PopSiteAdapter extends PopTextAdapter<ManageSite> {

    public PopSiteAdapter(Context context, ManageSite[] sites) {
        super(context, Arrays.asList(sites));
    }

    @Override
    protected String getText(ManageSite item) {
        return item.getSite();
    }
}
