/*
 * Hosts the map inside TraceActivity, showing start and destination markers read from Setting plus
 * car markers. The map view's resume, pause and destroy follow the fragment's own lifecycle.
 * addOverlayAll swaps every car marker for one per GPS entry and centres on the last one, while
 * addOverlaySelect removes those markers and shows a single car, centred on it. Each car icon is
 * made by inflating a marker layout with the car number and a state-dependent image, then
 * converting it to a bitmap.
 */
package com.dalteto.transport.module.ui.common.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.bean.CarGps;
import com.dalteto.transport.module.base.BaseFragment;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 轨迹（地图界面）
 */

public class TraceMapFragment extends BaseFragment {
    private LayoutInflater mInflater;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BitmapDescriptor marker_begin, marker_end;
    /**
     * overlay_select is the single highlighted car, and overlayList holds the markers from the
     * last addOverlayAll call; each method removes the other's markers before drawing.
     */
    private Overlay overlay_begin, overlay_end, overlay_select;
    private List<Overlay> overlayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trace_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            try {
                mMapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Nulled in finally so that onResume and onPause skip the map even if its
                // onDestroy threw.
                mMapView = null;
            }
        }
    }

    private void initView(View v) {
        // Map height is 1.1 times 80% of the screen width; for example, 1080 px gives 864 px, and
        // so a height of 950 px.
        int width = (int) (CoreUtils.getScreenW(mActivity) * 0.8f);

        mInflater = LayoutInflater.from(mActivity);

        mMapView = (MapView) v.findViewById(R.id.mapView);
        ViewGroup.LayoutParams params = mMapView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) (width * 1.1f);
        mMapView.setLayoutParams(params);

        marker_begin = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_begin);
        marker_end = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_end);

        mBaiduMap = mMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);

        // The initial camera uses a fixed point at zoom 12 until a car marker moves it.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(31.305753, 121.376419)).zoom(12).build()));
        mMapView.showScaleControl(false); //不显示比例尺
        mMapView.showZoomControls(false); //不显示缩放按钮

        // Runs last because it needs mBaiduMap and the two marker icons loaded above.
        addOverlayBeginEnd();
    }

    /**
     * 添加出发地和送达地标记
     */
    private void addOverlayBeginEnd() {
        if (null == mBaiduMap) {
            return;
        }
        double lat_begin = Setting.getCompanyLat();
        double lng_begin = Setting.getCompanyLng();
        // A zero latitude or longitude is treated as unset, and that marker is skipped.
        if (lat_begin != 0 && lng_begin != 0) {
            LatLng point_begin = new LatLng(lat_begin, lng_begin);
            MarkerOptions option_begin = new MarkerOptions().position(point_begin).zIndex(9).draggable(false);
            option_begin.icon(marker_begin);
            option_begin.animateType(MarkerOptions.MarkerAnimateType.grow);
            // The previous marker is removed first so repeated calls do not stack duplicates.
            if (overlay_begin != null) {
                overlay_begin.remove();
            }
            overlay_begin = mBaiduMap.addOverlay(option_begin);
        }

        double lat_end = Setting.getSiteLat();
        double lng_end = Setting.getSiteLng();
        if (lat_end != 0 && lng_end != 0) {
            LatLng point_end = new LatLng(lat_end, lng_end);
            MarkerOptions option_end = new MarkerOptions().position(point_end).zIndex(9).draggable(false);
            option_end.icon(marker_end);
            option_end.animateType(MarkerOptions.MarkerAnimateType.grow);
            if (overlay_end != null) {
                overlay_end.remove();
            }
            overlay_end = mBaiduMap.addOverlay(option_end);
        }
    }

    /**
     * 选中某个车辆发货单，显示其所在位置
     */
    public void addOverlaySelect(CarGps carGps) {
        if (null == mBaiduMap || null == carGps) {
            return;
        }
        double lng = carGps.getBlng();
        double lat = carGps.getBlat();
        String carNum = carGps.getCarNum();
        int state = carGps.getState();

        final LatLng point = new LatLng(lat, lng);
        final MarkerOptions option = new MarkerOptions().position(point).zIndex(9).draggable(false);
        BitmapDescriptor bd = createMarkerIcon(carNum, state);
        // When no descriptor comes back, no custom icon is set on the option.
        if (bd != null) {
            option.icon(bd);
        }
        option.animateType(MarkerOptions.MarkerAnimateType.grow);
        // These markers are removed from the map but stay in overlayList until the next
        // addOverlayAll clears it.
        for (int i = 0; i < overlayList.size(); i++) {
            Overlay overlay = overlayList.get(i);
            if (overlay != null) {
                overlay.remove();
            }
        }
        if (overlay_select != null) {
            try {
                overlay_select.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        overlay_select = mBaiduMap.addOverlay(option);

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
        try {
            mBaiduMap.animateMapStatus(u);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示所有在途车辆位置
     *
     * @param carGpsList 车辆列表
     */
    public void addOverlayAll(List<CarGps> carGpsList) {
        if (null == mBaiduMap) {
            return;
        }
        // Old markers, the overlay_select marker among them, are removed and the list emptied
        // before redrawing, so no car shows twice.
        for (int i = 0; i < overlayList.size(); i++) {
            Overlay overlay = overlayList.get(i);
            if (overlay != null) {
                overlay.remove();
            }
        }
        overlayList.clear();
        if (overlay_select != null) {
            overlay_select.remove();
            overlay_select = null;
        }
        // A null list is accepted and only clears the map's car markers.
        for (int i = 0; carGpsList != null && i < carGpsList.size(); i++) {
            CarGps carGps = carGpsList.get(i);
            if (null == carGps) {
                continue;
            }
            double lng = carGps.getBlng();
            double lat = carGps.getBlat();
            String carNum = carGps.getCarNum();
            int state = carGps.getState();

            final LatLng point = new LatLng(lat, lng);
            final MarkerOptions option = new MarkerOptions().position(point).zIndex(9).draggable(false);
            BitmapDescriptor bd = createMarkerIcon(carNum, state);
            if (bd != null) {
                option.icon(bd);
            }
            option.animateType(MarkerOptions.MarkerAnimateType.grow);
            Overlay overlay = mBaiduMap.addOverlay(option);
            Bundle bundle = new Bundle();
            bundle.putString("carNum", carNum);
            // Tags the marker with its car number so it can be matched to a car later.
            overlay.setExtraInfo(bundle);
            overlayList.add(overlay);

            // Only the final entry moves the camera, so the map ends centred on the last car in
            // the list.
            if (i + 1 == carGpsList.size()) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                try {
                    mBaiduMap.animateMapStatus(u);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将车辆标记布局转换为地图图标
     *
     * @return 返回对应的BitmapDescriptor
     */
    private BitmapDescriptor createMarkerIcon(String carNum, int state) {
        // 首先获取item布局文件
        View markerView = mInflater.inflate(R.layout.view_map_marker, null);
        TextView txt_marker = (TextView) markerView.findViewById(R.id.txt_map_marker);
        txt_marker.setText(carNum);
        ImageView img_marker = (ImageView) markerView.findViewById(R.id.img_map_marker);
        // States 0 to 4 get the offline icon, and 5, 6 and 13 the no-location icon; any other
        // state, for example 7, gets the online icon.
        if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4) {
            img_marker.setBackgroundResource(R.mipmap.ic_marker_offline);
        } else if (state == 5 || state == 6 || state == 13) {
            img_marker.setBackgroundResource(R.mipmap.ic_marker_nolocation);
        } else {
            img_marker.setBackgroundResource(R.mipmap.ic_marker_online);
        }
        // 将本地布局文件转换为bitmap
        Bitmap bitmap = CommonUtils.convertViewToBitmap(markerView);

        // The marker view is inflated fresh for each call, so each car gets its own bitmap.
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
