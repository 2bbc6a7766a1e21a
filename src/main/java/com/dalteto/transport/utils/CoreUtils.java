/*
 * Returns the screen width in pixels under a shorter name by delegating to
 * CommonUtils.getScreenWidth.
 */
package com.dalteto.transport.utils;

import android.content.Context;

public final class CoreUtils {

    private CoreUtils() {
    }

    /**
     * 屏幕宽度（px），同CommonUtils.getScreenWidth
     */
    public static int getScreenW(Context context) {
        return CommonUtils.getScreenWidth(context);
    }
}
