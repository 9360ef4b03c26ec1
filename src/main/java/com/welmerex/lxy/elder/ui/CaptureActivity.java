/*
 * Opens the camera in onResume and releases it in onPause, attaching the preview to the
 * SurfaceView whichever of the camera or the surface becomes ready second. Each frame is requested
 * with a one-shot callback and handed to a DecodeTask, which decodes it on a background thread
 * under a lock on the shared reader. Back on the main thread the task either closes the screen
 * with the text or asks for another frame. The previewing flag is cleared on close and on success,
 * and it stops late frames and late decode results from acting.
 */
package com.welmerex.lxy.elder.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welmerex.lxy.elder.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner for binding a wearable. It decodes the camera's preview frames with zxing, one frame
 * at a time, and returns the code's text as the device id under WearableListActivity.WEARABLEDEVICEID
 * with RESULT_OK. Without a camera it closes with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseCommonActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed. openCamera attaches the display only while
     * it is true, and surfaceCreated covers the case where the camera opened first.
     */
    private boolean hasSurface = false;
    /**
     * Gates frame handling and decode results; it is set when the preview starts and cleared by
     * closeCamera or by a successful scan.
     */
    private boolean previewing = false;
    private MultiFormatReader reader;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_capture);
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void initData() {
        // Limiting the reader to QR codes means no other format is tried on each frame, and UTF-8
        // is the charset used for the code's text.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when the device has no back-facing camera, so that case
            // and the exception both end the screen below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // no camera, or the camera permission is not granted
            camera = null;
        }
        if (camera == null) {
            showToast("无法打开相机");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Rotates only the on-screen preview; the frame bytes handed to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        if (hasSurface) {
            setPreviewDisplay();
        }
        // The preview starts showing once a surface is set; frames are asked for one at a time.
        camera.startPreview();
        previewing = true;
        // Asks for a single frame. DecodeTask asks again after each frame without a code, so
        // frames are decoded one after another rather than for every preview frame.
        camera.setOneShotPreviewCallback(this);
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // previewing is cleared first, so a DecodeTask that finishes after this drops its
            // result instead of touching the released camera.
            previewing = false;
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!previewing || data == null) {
            return;
        }
        // The size is read from the camera here, and the task gets only plain values.
        Camera.Size size = camera.getParameters().getPreviewSize();
        new DecodeTask(data, size.width, size.height).execute();
    }

    /**
     * Decodes one preview frame (NV21: the luminance plane comes first) off the main thread. A
     * frame without a code asks the camera for the next one.
     */
    private class DecodeTask extends AsyncTask<Void, Void, String> {
        private final byte[] data;
        private final int width;
        private final int height;

        DecodeTask(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        @Override
        protected String doInBackground(Void... params) {
            return decode(data, width, height);
        }

        @Override
        protected void onPostExecute(String deviceId) {
            // A result that arrives after closeCamera or after an earlier success is dropped.
            if (!previewing) {
                return;
            }
            if (!TextUtils.isEmpty(deviceId)) {
                previewing = false;
                Intent intent = new Intent();
                intent.putExtra(WearableListActivity.WEARABLEDEVICEID, deviceId);
                setResult(RESULT_OK, intent);
                finish();
            } else if (camera != null) {
                // This frame held no code, so the one-shot callback is re-armed for the next
                // frame, unless the camera was closed in the meantime.
                camera.setOneShotPreviewCallback(CaptureActivity.this);
            }
        }
    }

    private String decode(byte[] data, int width, int height) {
        // The NV21 luminance plane takes width × height bytes, e.g. 307200 for 640×480; a shorter
        // buffer or a zero size gives no result.
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        // All DecodeTasks share the reader, so each decode holds its lock and resets it in finally
        // before the next one.
        synchronized (reader) {
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                        0, 0, width, height, false);
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                // Trimmed text that is empty, such as a code holding only spaces, counts as no
                // code in onPostExecute.
                return result.getText() == null ? null : result.getText().trim();
            } catch (ReaderException e) {
                return null;
            } finally {
                reader.reset();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) {
                setPreviewDisplay();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next openCamera then skips setPreviewDisplay, and surfaceCreated attaches the new
        // surface.
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
