// Stand-in for the Baidu map SDK (not served by any registry): which gestures the map accepts.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean mZoomGestures = true;
    boolean mScrollGestures = true;
    boolean mRotateGestures = true;
    boolean mOverlookingGestures = true;
    boolean mCompass = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        mOverlookingGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }
}
