/*
 * Shows a camera preview for the blurred-screen detection item. onCreate inflates the layout, adds
 * an EngineerCameraTextureView to its container, and hands that view, with
 * BlurDetectCaptureCallback, to an EngineerCameraManager. onResume sets the manager's operation
 * mode, camera mode and 1920x1080 preview and video sizes before resuming it, and onPause pauses
 * it.
 */
package com.oplus.engineercamera.explorertest;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.util.Size;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import app.camera.EngineerCameraManager;
import app.util2.CameraUtil;

import java.util.List;

public class ExplorerCameraBlurredScreenDetectTest extends Activity {
    CaptureResult.Key captureResultKey;
    private EngineerCameraManager cameraController = null;
    private TextureView previewView = null;
    List detectedFrames = null;
    private CameraCaptureSession.CaptureCallback captureCallback = new BlurDetectCaptureCallback(this);

    /**
     * setContentView must already have run, because the container is looked up in the inflated
     * layout. The view is configured before it is added.
     */
    private void setupPreview() {
        previewView = new EngineerCameraTextureView(this);
        FrameLayout previewViewContainer = (FrameLayout) findViewById(R.id.blurred_screen_texture_view);
        ((EngineerCameraTextureView) previewView).setPreviewType(3);
        ((EngineerCameraTextureView) previewView).setFoldingType(CameraUtil.getFoldingType());
        previewViewContainer.addView(previewView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_camera_blurred_screen_detect);
        getActionBar().setTitle(R.string.explorer_camera_blurred_screen_detect_test);
        setupPreview();
        // setupPreview runs first so that previewView is non-null when it is passed in.
        cameraController = new EngineerCameraManager(this, previewView, null, null,
                captureCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (cameraController != null) {
            // The configuration is reapplied on every resume, before resume() starts the manager.
            cameraController.setOperationMode(1073778695);
            cameraController.setCameraMode(2);
            cameraController.setPreviewSize(new Size(1920, 1080));
            cameraController.setVideoSize(new Size(1920, 1080));
            cameraController.resume();
        }
    }

    @Override
    protected void onPause() {
        if (cameraController != null) {
            cameraController.pause();
        }
        super.onPause();
    }
}
