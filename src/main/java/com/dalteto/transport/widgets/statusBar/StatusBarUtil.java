/*
 * Sets the status bar to a color darkened by an alpha amount. System-bar backgrounds are switched
 * on and translucent status is cleared so the window paints the bar with the computed color.
 */
package com.dalteto.transport.widgets.statusBar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色
     *
     * @param statusBarAlpha 状态栏透明度 0-255，越大颜色越暗
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
    }

    /**
     * 按透明度把颜色压暗
     */
    private static int calculateStatusColor(int color, int alpha) {
        // Scales each channel by 1 - alpha/255. Alpha 0 keeps the color and 255 gives black. For
        // example, red 200 with alpha 51 gives a = 0.8 and 160.5, which becomes 160.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        // The input color's own alpha is dropped; the result is always opaque.
        return Color.argb(0xFF, red, green, blue);
    }
}
