/*
 * Shows a camera preview that scans QR codes and passes the decoded text to a result screen chosen
 * by the stored user type. initView binds the ZXingView and makes this activity its delegate.
 * onStart starts scanning, and onStop and onDestroy stop and release the camera.
 * onScanQRCodeSuccess vibrates, then either forwards the text under the "site" extra or resumes
 * scanning.
 */
package com.dalteto.transport.module.ui.common.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.module.base.BaseActivity;
import com.dalteto.transport.module.ui.role.driver.DriverScanResultActivity;
import com.dalteto.transport.module.ui.role.pump.PumpScanResultActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ShowToast;

/**
 * 扫描二维码页面
 */
public class ScanActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {
    private static final String TAG = "ScanActivity";

    private QRCodeView mQRCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera and scan box start in onStart and stop in onStop, so coming back to this
        // screen restarts scanning without recreating the activity.
        mQRCodeView.startCamera();
        mQRCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_toolbar_left://左上角的返回按钮
                CommonUtils.hideSoftInput(this);
                finish();
                break;
        }
    }

    protected void initView() {
        TextView txt_toolbar_center = (TextView) findViewById(R.id.txt_toolbar_center);
        txt_toolbar_center.setText(getResources().getString(R.string.consignment_receipt));
        findViewById(R.id.layout_toolbar_left).setOnClickListener(this);

        // mQRCodeView must be bound here in onCreate, because onStart uses it right after.
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtils.i(TAG, "二维码扫描结果" + result);
        vibrate();

        // User type 6 opens DriverScanResultActivity and type 7 opens PumpScanResultActivity. Both
        // get the raw scan text as "site", and this screen finishes so that back does not return
        // to the camera.
        if (Setting.getUserType() == 6) {
            Intent intent = new Intent(ScanActivity.this, DriverScanResultActivity.class);
            intent.putExtra("site", result);
            startActivity(intent);
            finish();
        } else if (Setting.getUserType() == 7) {
            Intent intent = new Intent(ScanActivity.this, PumpScanResultActivity.class);
            intent.putExtra("site", result);
            startActivity(intent);
            finish();
        } else {
            ShowToast.show("您尚未开通扫码功能！");
            // For any other type the screen stays open and spotting resumes, so another code can
            // be read without reopening the page.
            mQRCodeView.startSpot();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ShowToast.show("打开相机出错");
    }
}
