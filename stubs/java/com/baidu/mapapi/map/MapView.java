// Stand-in for the Baidu map SDK (not served by any registry): a View that draws the markers of its
// BaiduMap on a plain background in Web-Mercator projection around the map status target. A touch
// drag that starts on a draggable marker moves it and calls the marker drag listener; other drags
// pan the map when scroll gestures are enabled.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowScale = true;
    private boolean mShowZoom = true;
    private Marker mDragging;
    private float mLastX, mLastY;
    private boolean mPanning;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
        mDragging = null;
        mPanning = false;
    }

    public void onDestroy() {
        mMap.clear();
        mMap.mDragListener = null;
    }

    public void showScaleControl(boolean show) {
        mShowScale = show;
        invalidate();
    }

    public void showZoomControls(boolean show) {
        mShowZoom = show;
        invalidate();
    }

    // 世界地图在当前缩放级别下的像素宽度
    private double worldSize() {
        return 256.0 * Math.pow(2, mMap.mStatus.zoom) * getResources().getDisplayMetrics().density;
    }

    private static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private float screenX(LatLng p) {
        return (float) ((mercX(p.longitude) - mercX(mMap.mStatus.target.longitude)) * worldSize() + getWidth() / 2.0);
    }

    private float screenY(LatLng p) {
        return (float) ((mercY(p.latitude) - mercY(mMap.mStatus.target.latitude)) * worldSize() + getHeight() / 2.0);
    }

    private LatLng fromScreen(float x, float y) {
        double mx = mercX(mMap.mStatus.target.longitude) + (x - getWidth() / 2.0) / worldSize();
        double my = mercY(mMap.mStatus.target.latitude) + (y - getHeight() / 2.0) / worldSize();
        double lng = mx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lng);
    }

    private float markerSize() {
        return 32 * getResources().getDisplayMetrics().density;
    }

    // 标记图片的显示区域，锚点在图片底部中间
    private RectF markerBounds(Marker marker) {
        float x = screenX(marker.mPosition);
        float y = screenY(marker.mPosition);
        Bitmap bitmap = marker.mIcon == null ? null : marker.mIcon.getBitmap(getContext());
        float w = bitmap == null ? markerSize() : bitmap.getWidth();
        float h = bitmap == null ? markerSize() : bitmap.getHeight();
        return new RectF(x - w / 2, y - h, x + w / 2, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF2EFE9);
        // 网格线随地图平移
        float step = 64 * getResources().getDisplayMetrics().density;
        float ox = (float) (((-mercX(mMap.mStatus.target.longitude) * worldSize()) % step + step) % step);
        float oy = (float) (((-mercY(mMap.mStatus.target.latitude) * worldSize()) % step + step) % step);
        mPaint.setColor(0xFFDDD8CE);
        mPaint.setStrokeWidth(1);
        for (float x = ox; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
        for (float y = oy; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
        for (Overlay overlay : mMap.mOverlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            RectF r = markerBounds(marker);
            Bitmap bitmap = marker.mIcon == null ? null : marker.mIcon.getBitmap(getContext());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, r.left, r.top, null);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 3, mPaint);
            }
        }
        // The scale bar is a fixed 60 dp line that does not follow the zoom level, unlike the
        // Baidu SDK, whose scale control shows the distance it spans.
        if (mShowScale) {
            mPaint.setColor(Color.DKGRAY);
            float d = getResources().getDisplayMetrics().density;
            canvas.drawLine(10 * d, getHeight() - 10 * d, 70 * d, getHeight() - 10 * d, mPaint);
        }
        // The zoom control is only a white rectangle that reacts to no touch, whereas the Baidu
        // SDK shows working zoom buttons.
        if (mShowZoom) {
            mPaint.setColor(Color.WHITE);
            float d = getResources().getDisplayMetrics().density;
            canvas.drawRect(getWidth() - 40 * d, getHeight() - 80 * d, getWidth() - 10 * d, getHeight() - 10 * d, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only one-finger drags are handled: pinch zoom, rotation and overlooking are never
        // applied, whatever UiSettings holds, although the Baidu SDK supports those gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = null;
                mPanning = false;
                // 从最上层的标记开始查找
                for (int i = mMap.mOverlays.size() - 1; i >= 0; i--) {
                    Overlay overlay = mMap.mOverlays.get(i);
                    if (overlay instanceof Marker && ((Marker) overlay).mDraggable
                            && markerBounds((Marker) overlay).contains(x, y)) {
                        mDragging = (Marker) overlay;
                        break;
                    }
                }
                if (mDragging != null) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mMap.mDragListener != null) {
                        mMap.mDragListener.onMarkerDragStart(mDragging);
                    }
                } else {
                    mPanning = mMap.getUiSettings().mScrollGestures;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging != null) {
                    mDragging.mPosition = fromScreen(x, y);
                    invalidate();
                    if (mMap.mDragListener != null) {
                        mMap.mDragListener.onMarkerDrag(mDragging);
                    }
                } else if (mPanning) {
                    mMap.moveTarget(fromScreen(getWidth() / 2f - (x - mLastX), getHeight() / 2f - (y - mLastY)));
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != null) {
                    Marker marker = mDragging;
                    mDragging = null;
                    marker.mPosition = fromScreen(x, y);
                    invalidate();
                    if (mMap.mDragListener != null) {
                        mMap.mDragListener.onMarkerDragEnd(marker);
                    }
                }
                mPanning = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
