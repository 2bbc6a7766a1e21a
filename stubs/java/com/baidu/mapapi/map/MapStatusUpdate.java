// Stand-in for the Baidu map SDK (not served by any registry): a change of the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final MapStatus mStatus;
    private final LatLng mTarget;

    MapStatusUpdate(MapStatus status, LatLng target) {
        mStatus = status;
        mTarget = target;
    }

    MapStatus apply(MapStatus current) {
        if (mStatus != null) {
            return mStatus;
        }
        return new MapStatus(mTarget, current.zoom);
    }
}
