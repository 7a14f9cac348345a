/*
 * Manual torch check: shows a camera preview, turns the torch on once the preview is ready
 * (through FlashLightPreviewListener and TorchOnRunnable), and toggles it each time the result
 * text is tapped. No capture or result is made; the camera is paused and resumed with the activity
 * and released on destroy.
 */
package com.oplus.engineercamera.flashlighttest;

import android.app.Activity;
import android.os.Bundle;
import android.view.TextureView;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.util2.CameraUtil;

public class FlashLightTest extends Activity {

    private TextureView previewView = null;
    EngineerCameraManager cameraController = null;
    TextView resultView = null;

    private CaptureCallback captureListener = new FlashLightPreviewListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the laser focus test layout, whose preview view is cast to
        // EngineerCameraTextureView, so the layout must declare that type.
        setContentView(R.layout.camera_laser_focus_after_sale_test);
        previewView = (TextureView) findViewById(R.id.camera_preview);
        ((EngineerCameraTextureView) previewView).setPreviewType(3);
        ((EngineerCameraTextureView) previewView).setFoldingType(CameraUtil.getFoldingType());
        // No capture callback is passed because this test takes no pictures; only the event
        // listener set next is used.
        cameraController = new EngineerCameraManager(this, previewView, null, null, null);
        cameraController.setCameraEventListener(captureListener);
        resultView = (TextView) findViewById(R.id.tv_result);
        // The result text doubles as the toggle control.
        resultView.setOnClickListener(new TorchToggleListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraController != null) {
            cameraController.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraController != null) {
            cameraController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraController != null) {
            cameraController.resume();
        }
    }
}
