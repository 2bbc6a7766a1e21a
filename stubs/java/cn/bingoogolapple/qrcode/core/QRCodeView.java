// Stand-in for BGAQRCode-Android core (not served by any registry): a camera preview with a scan box.
// startCamera opens the back camera (onScanQRCodeOpenCameraError if it cannot), startSpot asks for
// preview frames, each frame is decoded off the main thread by processData until one decodes; that
// result goes to onScanQRCodeSuccess on the main thread, once per startSpot.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    protected Camera mCamera;
    protected Delegate mDelegate;
    private final SurfaceView mPreview;
    private final ScanBoxView mScanBoxView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;
    private boolean mSurfaceCreated;
    private boolean mSpotting;
    private boolean mDecoding;

    /**
     * attrs reaches only RelativeLayout here, so the scan box keeps fixed looks; in the library
     * QRCodeView hands attrs to its ScanBoxView, whose size and colours come from XML attributes.
     */
    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            int back = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    back = i;
                    break;
                }
            }
            mCamera = back >= 0 ? Camera.open(back) : Camera.open();
            if (mCamera == null) {
                throw new RuntimeException("no back camera");
            }
            mCamera.setDisplayOrientation(90);
            startPreview();
        } catch (Exception e) {
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceCreated) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
            if (mSpotting) {
                mCamera.setOneShotPreviewCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCamera() {
        stopSpot();
        hiddenScanRect();
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
    }

    public void startSpot() {
        mSpotting = true;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    private void stopSpot() {
        mSpotting = false;
        if (mCamera != null) {
            try {
                mCamera.setOneShotPreviewCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    private void hiddenScanRect() {
        mScanBoxView.setVisibility(GONE);
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (!mSpotting || mDecoding || data == null || camera == null) {
            return;
        }
        final Camera.Size size;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mDecoding = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = processData(data, size.width, size.height, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String text = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        if (!mSpotting) {
                            return;
                        }
                        if (text == null || text.isEmpty()) {
                            // 未识别，继续取下一帧
                            if (mCamera != null) {
                                mCamera.setOneShotPreviewCallback(QRCodeView.this);
                            }
                        } else {
                            mSpotting = false;
                            if (mDelegate != null) {
                                mDelegate.onScanQRCodeSuccess(text);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes one preview frame (NV21, width x height); null when nothing is found.
     */
    protected abstract String processData(byte[] data, int width, int height, boolean isRetry);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 扫描框：居中的方框，四角加粗，框外半透明遮罩
    private static class ScanBoxView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBoxView(Context context) {
            super(context);
        }

        /**
         * Draws a fixed box at 65% of the shorter side with white corners and no moving scan line,
         * where the library's scan box animates a scan line.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            float d = getResources().getDisplayMetrics().density;
            float side = Math.min(getWidth(), getHeight()) * 0.65f;
            float l = (getWidth() - side) / 2, t = (getHeight() - side) / 2, r = l + side, b = t + side;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x33000000);
            canvas.drawRect(0, 0, getWidth(), t, mPaint);
            canvas.drawRect(0, b, getWidth(), getHeight(), mPaint);
            canvas.drawRect(0, t, l, b, mPaint);
            canvas.drawRect(r, t, getWidth(), b, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(d);
            canvas.drawRect(l, t, r, b, mPaint);
            mPaint.setStrokeWidth(3 * d);
            float c = 20 * d;
            canvas.drawLine(l, t, l + c, t, mPaint);
            canvas.drawLine(l, t, l, t + c, mPaint);
            canvas.drawLine(r, t, r - c, t, mPaint);
            canvas.drawLine(r, t, r, t + c, mPaint);
            canvas.drawLine(l, b, l + c, b, mPaint);
            canvas.drawLine(l, b, l, b - c, mPaint);
            canvas.drawLine(r, b, r - c, b, mPaint);
            canvas.drawLine(r, b, r, b - c, mPaint);
        }
    }
}
