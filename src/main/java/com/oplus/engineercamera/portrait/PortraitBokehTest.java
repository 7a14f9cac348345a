/*
 * Activity for the portrait bokeh test. It picks a camera, shows its preview in a custom texture
 * view, and colours a status label from the bokeh state reported with each frame. onCreate chooses
 * the camera id and builds the preview and the EngineerCameraManager, with BokehCaptureCallback
 * for results and BokehCameraCallback for lifecycle events. onResume sets the camera id and an
 * operation mode before resuming. StatusRunnable delivers each state to updateStatusColor on the
 * UI thread, which may set testPassed. When the activity is started with the model_test extra,
 * pressing back returns pass or fail to the caller.
 */
package com.oplus.engineercamera.portrait;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Bundle;
import android.view.TextureView;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.util2.CameraUtil;

public class PortraitBokehTest extends Activity {

    private TextView bokehText = null;
    private EngineerCameraManager cameraController = null;
    private TextureView previewView = null;
    /**
     * Camera id chosen in onCreate. BokehCameraCallback reads it for the crop region, and onResume
     * passes it to the manager as a string.
     */
    int sceneMode = 0;
    private boolean modelTest = false;
    /**
     * Latched: once a passing status sets it, nothing here sets it back to false.
     */
    private boolean testPassed = false;
    /**
     * Key list of the first capture result; null until then, which triggers the capture callback's
     * one-time key check.
     */
    List resultKeys = null;
    private CameraCaptureSession.CaptureCallback captureCallback = new BokehCaptureCallback(this);
    private CaptureCallback cameraCallback = new BokehCameraCallback(this);

    private void initPreview() {
        previewView = new EngineerCameraTextureView(this);
        FrameLayout previewLayout = findViewById(R.id.preview_layout_id);
        ((EngineerCameraTextureView) previewView).setPreviewType(2);
        ((EngineerCameraTextureView)previewView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(previewView);
    }

    /**
     * States 1 and 6 count as passed and turn the label green; any other value turns it white but
     * leaves testPassed as it was, so one passing frame is enough. For example, the sequence 6
     * then 3 ends white yet still passed.
     */
    final void updateStatusColor(int status) {
        switch (status) {
            case 1:
            case 6:
                // The pass is recorded only when the label exists; before onCreate finds it, no
                // status can set testPassed.
                if (bokehText != null) {
                    testPassed = true;
                    bokehText.setTextColor(Color.GREEN);
                }
                break;
            default:
                if (bokehText != null) {
                    bokehText.setTextColor(Color.WHITE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Outside a model test no result code is set, and only the normal back handling runs.
        if (modelTest) {
            // result code: 1 = passed, 3 = failed
            setResult(testPassed ? 1 : 3);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.portrait_bokeh_activity);
        Camera2Characteristics.initialize(PortraitBokehTest.this);

        bokehText = (TextView) findViewById(R.id.bokeh_effect_id);
        bokehText.setTextColor(Color.WHITE);
        // Camera type 8 is tried first, and type 12 only when that lookup returns -1.
        sceneMode = Camera2Characteristics.findCameraIdByType(8);
        modelTest = getIntent().getBooleanExtra("model_test", false);
        if (-1 == sceneMode) {
            sceneMode = Camera2Characteristics.findCameraIdByType(12);
        }
        // initPreview looks up the preview layout, so it must run after setContentView.
        initPreview();

        cameraController = new EngineerCameraManager(this
                , previewView
                , null
                , null
                , captureCallback);
        cameraController.setCameraEventListener(cameraCallback);
    }

    @Override
    protected void onDestroy() {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (cameraController != null) {
            cameraController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (cameraController != null) {
            // Camera id and operation mode are applied on every resume, before resume() is called
            // on the manager.
            cameraController.setCameraId(String.valueOf(sceneMode));
            cameraController.setOperationMode(36912);
            cameraController.resume();
        }
        super.onResume();
    }
}
