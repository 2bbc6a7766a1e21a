// Stand-in for the Baidu map SDK (not served by any registry): a marker overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    boolean mDraggable;

    Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mDraggable = options.mDraggable;
        mZIndex = options.mZIndex;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
