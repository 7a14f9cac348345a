/*
 * Activity for the after-sale laser focus check: it shows a camera preview through
 * EngineerCameraManager, with AfterSaleCaptureCallback reading each frame's vendor tags and
 * AfterSaleCameraListener reacting when preview starts. The package-private fields hold the state
 * those helpers and AfterSaleHandler share: the resolved keys, the opened flag, the latest
 * distance and the pass/fail counter. setMode is the single path for writing the focus mode tag
 * into the preview request.
 */
package com.oplus.engineercamera.laserfocustest;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import java.util.List;

import app.camera.EngineerCameraManager;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;

public class CameraLaserFocusAfterSaleTest extends Activity {
    private static final String TAG = "CameraLaserFocusAfterSaleTest";
    private TextureView previewView = null;
    private EngineerCameraManager cameraController = null;
    TextView resultView = null;
    String resultText = null;
    /**
     * Pass or fail needs the net count to go beyond this value in either direction;
     * retryIntervalMs below is the delay in milliseconds between handler ticks.
     */
    static int stableThreshold = 3;
    int stableCount = 0;
    static int retryIntervalMs = 1000;
    boolean opened = false;
    boolean newLaserMode = false;
    int distanceMm = 0;
    List resultKeys = null;
    List requestKeys = null;
    CaptureResult.Key stateKey = null;
    CaptureResult.Key distanceKey = null;
    CaptureRequest.Key modeKey = null;
    Handler handler = new AfterSaleHandler(this);
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new AfterSaleCaptureCallback(this);
    private CaptureCallback mSessionListener = new AfterSaleCameraListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_laser_focus_after_sale_test);
        previewView = findViewById(R.id.camera_preview);
        resultView = findViewById(R.id.tv_result);
        cameraController = new EngineerCameraManager(this, previewView, null, null, mCaptureCallback);
        cameraController.setCameraEventListener(mSessionListener);
        cameraController.setOperationMode(36868);
    }

    @Override
    protected void onDestroy() {
        cameraController.release();
        cameraController = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The closing mode, 15 or 0 depending on newLaserMode, is written before the controller
        // pauses, while the preview request can still be updated.
        if (newLaserMode) {
            setMode(15);
        } else {
            setMode(0);
        }
        cameraController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraController.resume();
    }

    public void setMode(int mode) {
        Logger.debug(TAG, "setMode, param: " + mode);
        CaptureRequest.Builder builder = cameraController.getPreviewRequestBuilder();
        final String tagModeKey = "com.oplus.engineercamera.focus.tof.mode";
        // The key is looked up on each call from a request built from the current builder; when
        // the camera lacks the tag, no value is set but the preview is still refreshed.
        modeKey = EngineerCameraMetaData.findAnyCaptureRequest(builder.build().getKeys(), tagModeKey);
        if (null != modeKey) {
            try {
                builder.set(modeKey, new int[]{mode});
                Logger.debug(TAG, "setMode, realValue: " + ((int[]) builder.get(modeKey))[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cameraController.updatePreview();
    }
}
