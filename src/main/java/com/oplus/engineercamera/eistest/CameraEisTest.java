/*
 * Runs a camera screen that checks for vendor EIS tags and shows gyro values taken from capture
 * results. onCreate builds the camera manager with EisCaptureCallback for per-frame results and
 * EisCameraListener for camera events. Both write into this activity's package-visible fields.
 * PreviewHandler then copies resultString into the text view when it gets message 0. The lifecycle
 * methods forward pause, resume and release to the manager.
 */
package com.oplus.engineercamera.eistest;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.Window;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import java.util.List;

import app.camera.EngineerCameraManager;
import app.camera.CaptureCallback;

public class CameraEisTest extends Activity {
    private TextureView previewView = null;
    EngineerCameraManager cameraController = null;
    TextView resultText = null;
    String resultString = null;
    /**
     * Both key lists stay null until the first completed capture, and that null state is what
     * makes EisCaptureCallback run its one-time tag check.
     */
    List requestKeys = null;
    List resultKeys = null;
    CaptureRequest.Key eisModeKey = null;
    CaptureRequest.Key sensorModeKey = null;
    CaptureResult.Key gyroDataKey = null;
    /**
     * The handler is created while the activity is constructed, on the main thread, so resultText
     * is updated there and not on the camera callback thread.
     */
    Handler handler = new PreviewHandler(this);
    private CameraCaptureSession.CaptureCallback captureCallback = new EisCaptureCallback(this);
    private CaptureCallback cameraListener = new EisCameraListener(this);

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_eis_test);
        this.previewView = (TextureView) findViewById(R.id.camera_preview);
        this.resultText = (TextView) findViewById(R.id.tv_result);
        this.cameraController = new EngineerCameraManager(this, this.previewView, null, null, this.captureCallback);
        this.cameraController.setCameraEventListener(this.cameraListener);
    }

    protected void onDestroy() {
        if (this.cameraController != null) {
            this.cameraController.release();
            // The manager is nulled after release so that any later onPause or onResume skips it
            // instead of calling a released manager.
            this.cameraController = null;
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        if (this.cameraController != null) {
            this.cameraController.pause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.cameraController != null) {
            this.cameraController.resume();
        }
    }
}
