// Stand-in for SwipeBackHelper by Jude95 (not served by any registry): keeps one SwipeBackPage per
// activity; swipe-to-finish itself is not provided.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.WeakHashMap;

public class SwipeBackHelper {
    private static final WeakHashMap<Activity, SwipeBackPage> sPages = new WeakHashMap<>();

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = sPages.get(activity);
        if (page == null) {
            page = new SwipeBackPage();
            sPages.put(activity, page);
        }
        return page;
    }
}
