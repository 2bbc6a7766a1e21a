package com.dalteto.transport.utils;

import android.content.Context;

public final class CoreUtils {

    private CoreUtils() {
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
