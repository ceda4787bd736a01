package com.TalnoVex.FiiRichHumanLogistics.plug_in.qrScanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The camera preview of the scanner screen, decoding codes with zxing.
 * <p>
 * startCamera() opens the back camera and shows its preview in a SurfaceView child; stopCamera()
 * releases it. Each preview frame (NV21, whose first width x height bytes are the luminance)
 * comes to onPreviewFrame, which decodes it. A decoded code goes once to the ResultHandler, on the
 * main thread; after that no frame is decoded until resumeCameraPreview(handler) is called. A
 * frame without a code asks the camera for the next one.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {
    private static final String TAG = "[FMP]" + ZXingScannerView.class.getSimpleName();

    /** Told the text of each decoded code. */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private Camera mCamera;
    private int mCameraId = -1;
    private ResultHandler mResultHandler;
    /** How far a preview size's width/height ratio may differ from the view's to be chosen. */
    private float mAspectTolerance = 0.1f;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ZXingScannerView(Context context) {
        super(context);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        mReader.setHints(hints);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void setAspectTolerance(float aspectTolerance) {
        mAspectTolerance = aspectTolerance;
    }

    /** Opens the back camera and starts its preview; does nothing when there is no camera. */
    public void startCamera() {
        Log.d(TAG, "-----------startCamera()-----------");
        if (mCamera != null) {
            return;
        }
        mCameraId = backCameraId();
        if (mCameraId < 0) {
            Log.d(TAG, "没有后置摄像头");
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "打开摄像头失败 " + e);
            mCamera = null;
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = optimalPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(displayOrientation());

        SurfaceView preview = new SurfaceView(getContext());
        preview.getHolder().addCallback(mSurfaceCallback);
        removeAllViews();
        addView(preview);
        mCamera.setOneShotPreviewCallback(this);
    }

    /** Stops the preview and releases the camera; may be called again. */
    public void stopCamera() {
        Log.d(TAG, "-----------stopCamera()-----------");
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Decodes frames again, handing the next code to resultHandler. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    /** Turns the torch on or off (where the camera has one) and shows the state on the button. */
    public void setFlash(boolean flag, Button button) {
        button.setText(flag ? R.string.camerascan_flash_off : R.string.camerascan_flash_on);
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            Log.d(TAG, "摄像头没有闪光灯");
            return;
        }
        parameters.setFlashMode(flag ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mResultHandler == null || data == null || camera == null) {
            return;
        }
        Camera.Size size;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            // The camera was released while the frame was on its way.
            return;
        }
        final Result result = decode(data, size.width, size.height);
        if (result == null) {
            camera.setOneShotPreviewCallback(this);
            return;
        }
        final ResultHandler handler = mResultHandler;
        mResultHandler = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
            }
        });
    }

    /** The code in an NV21 frame's luminance plane, or null when there is none. */
    private Result decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mCamera == null) {
                return;
            }
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "预览失败 " + e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }
    };

    private static int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /** The rotation that shows the back camera's picture upright on the current display. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The preview size whose ratio is within the aspect tolerance of the view's (the screen's
     * before layout) and whose short side is nearest the view's; else the nearest short side.
     */
    private Camera.Size optimalPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // Preview sizes are given landscape.
        int longSide = Math.max(w, h);
        int shortSide = Math.max(1, Math.min(w, h));
        double targetRatio = (double) longSide / shortSide;
        Camera.Size optimal = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) <= mAspectTolerance && Math.abs(size.height - shortSide) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - shortSide);
            }
        }
        if (optimal == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - shortSide) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - shortSide);
                }
            }
        }
        return optimal;
    }
}
