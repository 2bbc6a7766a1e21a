/*
 * Lets the user place and save map coordinates on a Baidu map, either for their site or, when the
 * user type is 3, for the company. On start it asks the server for stored coordinates and shows
 * them as a draggable marker. If there are none, or the lookup fails, it takes one device location
 * fix and marks that instead. A device fix or the end of a marker drag writes
 * lat_upload/lon_upload and opens a confirm dialog, whose confirm button posts those values to
 * saveGPS or saveAdminGPS. Network callbacks read the response off the UI thread, then do all map
 * and dialog work on it.
 */
package com.dalteto.transport.module.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.SiteInfo;
import com.dalteto.transport.http.bean.result.GetSiteInfoResult;
import com.dalteto.transport.module.base.BaseActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.dalteto.transport.widgets.statusBar.StatusBarUtil;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.FadeExit.FadeExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity registers itself as the location listener in initMap and as the click listener for
 * the toolbar's back area in initView.
 */
public class LocationActivity extends BaseActivity implements BDLocationListener, View.OnClickListener {

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    private LocationClient mLocClient;

    /**
     * Holds the latitude sent by the upload methods. It stays null until the first device fix or
     * marker drag end, because server coordinates shown by getLocation are not copied into it.
     */
    private Double lat_upload;

    private Double lon_upload;

    /**
     * Decoded once in initMap and reused as the icon for every marker addOverlay draws.
     */
    private BitmapDescriptor marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initView();
        initMap();
        getLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the map view's state in step with the activity's resume and pause.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping the client means no further fix reaches onReceiveLocation after the page
        // closes.
        if (mLocClient != null)
            mLocClient.stop();
        if (mMapView != null) {
            try {
                mMapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Nulled even when onDestroy throws, so the guard above skips it on any later
                // pass.
                mMapView = null;
            }
        }
        super.onDestroy();

    }

    private void initView() {
        findViewById(R.id.layout_toolbar_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_toolbar_center)).setText("定位");
    }

    private void initMap() {
        // Registering the listener requests nothing yet; fixes start only when getLocation's
        // fallback paths call start().
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(this);
        marker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker);
        mMapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        // Initial center at zoom 12. onReceiveLocation reuses the same pair as a fallback when it
        // gets no location.
        LatLng site = new LatLng(31.305753, 121.376419);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(site).zoom(12.0f).build()));
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Dismisses the waiting dialog shown before start(). Stopping after the first callback
        // makes each start() produce one marker and one confirm dialog.
        disWaitingDialog();
        mLocClient.stop();
        if (location == null) {
            lat_upload = 31.305753;
            lon_upload = 121.376419;
        } else {
            lat_upload = location.getLatitude();
            lon_upload = location.getLongitude();
        }
        addOverlay(lat_upload, lon_upload);
        showChangeDialog();
    }


    private void addOverlay(double latitude, double longitude) {
        if (mBaiduMap != null) {
            // Clearing removes the previous marker, so the map holds only one. The drag listener
            // below is also replaced on each call.
            mBaiduMap.clear();
            LatLng llSite = new LatLng(latitude, longitude);
            MarkerOptions options = new MarkerOptions().position(llSite).zIndex(9).draggable(true);
            options.icon(marker);
            options.animateType(MarkerOptions.MarkerAnimateType.grow);
            mBaiduMap.addOverlay(options);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llSite);
            if (mBaiduMap != null)
                mBaiduMap.animateMapStatus(u);
            mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
                public void onMarkerDrag(Marker marker) {

                }

                // The dropped position becomes the upload value and the confirm dialog reappears.
                // Cancelling it lets the user drag again and retry.
                public void onMarkerDragEnd(Marker marker) {
                    lat_upload = marker.getPosition().latitude;
                    lon_upload = marker.getPosition().longitude;
                    showChangeDialog();
                }

                public void onMarkerDragStart(Marker marker) {
                }
            });
        }
    }

    private void showChangeDialog() {
        final NormalDialog dialog = new NormalDialog(this);
        String address;
        // The same user type 3 test decides the lookup URL and the upload endpoint, so the
        // wording, lookup and upload always target the same place.
        if (Setting.getUserType() == 3)
            address = "公司（车辆始发地）";
        else
            address = Setting.getSite();
        dialog.content("是否将您目前所在位置设置为" + address + "的位置?\n\n您也可以点击取消，对坐标进行再次微调")
                .style(NormalDialog.STYLE_TWO).title("定位信息").titleTextSize(20).titleTextColor(0xFF519FB5).contentTextSize(16)
                .showAnim(new BounceEnter()).dismissAnim(new FadeExit()).show();
        // The first listener only dismisses, leaving the marker draggable for adjustment. The
        // second uploads the current lat_upload/lon_upload.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }}, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                if (Setting.getUserType() == 3)
                    uploadAdminLocation();
                else
                    uploadSiteLocation();
            }});
    }

    private void getLocation() {
        // Without a network this only shows a toast. No lookup or device fix runs, so the map
        // stays at the default center with no marker.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            showWaitingDialog();
            String url;
            // Type 3 users query the admin record; other users query by site id and domain.
            if (Setting.getUserType() == 3)
                url = Setting.getNewApi() + "getSiteInfo/admin";
            else
                url = Setting.getNewApi() + "getSiteInfo/" + Setting.getSiteId() + "/" + Setting.getDomain();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Left before the lookup came back: no device location, map or dialog
                            // on a closed page.
                            if (isFinishing()) {
                                return;
                            }
                            disWaitingDialog();
                            // Re-shown so that a waiting dialog covers the device fix;
                            // onReceiveLocation dismisses it.
                            showWaitingDialog();
                            mLocClient.start();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on OkHttp's worker thread and captured as a final string
                    // for the UI runnable.
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            disWaitingDialog();
                            // A JSON syntax error leaves result null, which takes the same
                            // device-fix fallback as a bad flag or missing data.
                            GetSiteInfoResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetSiteInfoResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (result == null || result.getFlag() != 1 || result.getData() == null) {
                                showWaitingDialog();
                                mLocClient.start();
                            } else {
                                SiteInfo siteInfo = result.getData();
                                double latitude = siteInfo.getLat();
                                double longitude = siteInfo.getLon();
                                // A zero in either coordinate means no stored position. For
                                // example, lat 31.3 with lon 0 still falls back to a device fix.
                                if (latitude == 0 || longitude == 0) {
                                    showWaitingDialog();
                                    mLocClient.start();
                                } else {
                                    // The stored point is shown but not copied into
                                    // lat_upload/lon_upload, so nothing can be uploaded until the
                                    // marker is dragged.
                                    addOverlay(latitude, longitude);
                                    String address;
                                    if (Setting.getUserType() == 3)
                                        address = "公司（车辆始发地）";
                                    else
                                        address = Setting.getSite();
                                    // This dialog only informs. Dragging the marker is what leads
                                    // to the confirm dialog and an upload.
                                    OneButtonDialog dialog = new OneButtonDialog(LocationActivity.this, 1, "定位信息", address + "已有坐标", "您可以拖拽坐标进行微调", "确认");
                                    dialog.show();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void uploadSiteLocation() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            showWaitingDialog();
            // Sends the site id together with the current coordinates, each converted with
            // String.valueOf.
            RequestBody requestBody = new FormBody.Builder()
                    .add("site_id", Setting.getSiteId())
                    .add("lon", String.valueOf(lon_upload))
                    .add("lat", String.valueOf(lat_upload))
                    .build();
            OkHttpUtil.enqueue(Setting.getNewApi() + "saveGPS", requestBody, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            // A transport failure with no HTTP response gets the same server-error
                            // dialog as an unparsable body.
                            OneButtonDialog dialog = new OneButtonDialog(LocationActivity.this, 2, "上传位置", "上传位置失败！", "服务器响应错误！", "返回重试");
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            Result result = null;
                            try {
                                result = new Gson().fromJson(rsp, Result.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // The outcome is decided in order: an unparsable or null body shows a
                            // generic error, flag 0 shows the server's message as a failure, and
                            // any other flag counts as success. getLocation, by contrast, accepts
                            // only flag 1.
                            if (result == null) {
                                OneButtonDialog dialog = new OneButtonDialog(LocationActivity.this, 2, "上传位置", "上传位置失败！", "服务器响应错误！", "返回重试");
                                dialog.show();
                            } else if (result.getFlag() == 0) {
                                OneButtonDialog dialog = new OneButtonDialog(LocationActivity.this, 2, "上传位置", "上传位置失败！", result.getMsg(), "返回重试");
                                dialog.show();
                            } else {
                                OneButtonDialog dialog = new OneButtonDialog(LocationActivity.this, 1, "上传位置", "上传成功！", result.getMsg(), "确认");
                                dialog.show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as uploadSiteLocation, but it posts to saveAdminGPS without a site id. It is used
     * when the user type is 3.
     */
    private void uploadAdminLocation() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            showWaitingDialog();
            // Unlike the site upload, this form carries only lon and lat.
            RequestBody requestBody = new FormBody.Builder()
                    .add("lon", String.valueOf(lon_upload))
                    .add("lat", String.valueOf(lat_upload))
                    .build();
            OkHttpUtil.enqueue(Setting.getNewApi() + "saveAdminGPS", requestBody, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            OneButtonDialog dialog = new OneButtonDialog(LocationActivity.this, 2, "上传位置", "上传位置失败！", "服务器响应错误！", "返回重试");
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the thread hop, as in the site upload.
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disWaitingDialog();
                            Result result = null;
                            try {
                                result = new Gson().fromJson(rsp, Result.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // Uses the same three-way outcome as uploadSiteLocation: unparsable
                            // body, flag 0 with the server message, and success for any other
                            // flag.
                            if (result == null) {
                                OneButtonDialog dialog = new OneButtonDialog(LocationActivity.this, 2, "上传位置", "上传位置失败！", "服务器响应错误！", "返回重试");
                                dialog.show();
                            } else if (result.getFlag() == 0) {
                                OneButtonDialog dialog = new OneButtonDialog(LocationActivity.this, 2, "上传位置", "上传位置失败！", result.getMsg(), "返回重试");
                                dialog.show();
                            } else {
                                OneButtonDialog dialog = new OneButtonDialog(LocationActivity.this, 1, "上传位置", "上传成功！", result.getMsg(), "确认");
                                dialog.show();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_toolbar_left:
                // Hides the keyboard before finishing, so it does not stay open over the previous
                // screen.
                CommonUtils.hideSoftInput(this);
                finish();
                break;
        }
    }
}
