// Stand-in for the Baidu map SDK (not served by any registry): the map model behind a MapView
// (overlays, map status, gesture settings, marker drag listener).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class BaiduMap {
    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    final List<Overlay> mOverlays = new ArrayList<>();
    MapStatus mStatus = new MapStatus.Builder().build();
    OnMarkerDragListener mDragListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mStatus = update.apply(mStatus);
            mView.invalidate();
        }
    }

    /**
     * Jumps to the new status at once through setMapStatus, unlike the Baidu SDK, which animates
     * the camera there.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        // 按 zIndex 排序，zIndex 大的后绘制（在上层）
        int i = mOverlays.size();
        while (i > 0 && mOverlays.get(i - 1).mZIndex > overlay.mZIndex) {
            i--;
        }
        mOverlays.add(i, overlay);
        mView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (mOverlays.remove(overlay)) {
            overlay.mMap = null;
            mView.invalidate();
        }
    }

    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        mView.invalidate();
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mDragListener = listener;
    }

    void moveTarget(LatLng target) {
        mStatus = new MapStatus(target, mStatus.zoom);
        mView.invalidate();
    }
}
