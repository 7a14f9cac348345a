/*
 * Laser calibration screen with two steps, trim and xtalk, each started by its own button. A click
 * resets testPass, disables the other button and sends message 101 or 100 to calibrateHandler,
 * which calls applyPreviewSetting to take a picture and later shows the pass or fail result. The
 * intent extras model_test, mmi_test and laser_auto_test decide what happens after a pass.
 * onResume resumes the camera and registers the broadcast receiver, onPause undoes both, and
 * onDestroy releases the camera.
 */
package com.oplus.engineercamera.lasercalibration;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import app.camera.Camera2Characteristics;

import app.camera.CaptureCallback;

import app.camera.EngineerCameraManager;

import app.log.Logger;

import app.util2.CameraUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class LaserCalibrateTest extends Activity implements View.OnClickListener {
    /**
     * Static, so it is shared by all instances and outlives the screen: -1 before any step, 0 once
     * a step is clicked, 1 after a pass.
     */
    public static int testPass = -1;
    /**
     * Set to 17 by the trim click and to 16 by the xtalk click, before the start message is sent.
     */
    int pendingStep = -1;
    /**
     * Gates the xtalk button: onClick starts xtalk only when this is true, and the trim click
     * resets it to false.
     */
    boolean xtalkPassed = false;
    boolean modelTest = false;
    boolean mmiTest = false;
    /**
     * Set by CalibrateHandler when trim passes; a passed xtalk counts as an overall pass only when
     * this is true.
     */
    boolean trimPassed = false;
    boolean laserAutoTest = false;
    private TextureView previewView = null;
    Button xtalkButton = null;
    Button trimButton = null;
    TextView xtalkResultText = null;
    TextView trimResultText = null;
    private LaserCalibrateMmiReceiver mmiReceiver = null;
    private EngineerCameraManager cameraController = null;
    List resultList = null;
    List frameList = null;
    CaptureResult.Key trimResultKey = null;
    CaptureResult.Key xtalkResultKey = null;
    CaptureRequest.Key requestKey = null;

    /**
     * Built with the no-argument Handler constructor during field initialization, so its messages
     * run on the thread that creates the activity.
     */
    Handler calibrateHandler = new CalibrateHandler(this);

    private void registerMmiReceiver() {
        Logger.d("LaserCalibrateTest", "registerMmiReceiver");
        // Covers the trim and xtalk actions; the receiver is registered in onResume and removed in
        // onPause, so it only gets broadcasts while the screen is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.LASER_CALIBRATE_TRIM");
        filter.addAction("com.oplus.engineercamera.action.LASER_CALIBRATE_XTALK");
        mmiReceiver = new LaserCalibrateMmiReceiver(this);
        registerReceiver(mmiReceiver, filter);
    }

    /**
     * Overwrites the file at savePath with the given text; any failure is only logged.
     */
    final void saveXtalkResult(String savePath, String xTalkValue) {
        FileOutputStream fOut = null;
        try {
            File file = new File(savePath);
            fOut = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.append(xTalkValue);
            // The writer encodes with the platform default charset.
            osw.close();
            Logger.d("LaserCalibrateTest", "saveXTalkResultValueLog end");
        } catch (Throwable e) {
            Logger.e("LaserCalibrateTest",
                    "saveXTalkResultValueLog, Fail to write xtalk result log");
        } finally {
            // The stream is closed here even when writing failed partway.
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    Logger.e("LaserCalibrateTest", "saveXTalkResultValueLog, Fail to close fOut log");
                }
            }
        }
    }

    final void applyPreviewSetting() {
        // Both start messages call this, so each step takes one picture saved at a fresh JPEG
        // path.
        String filename = CameraUtil.getNewJpegPath();
        cameraController.takePicture(filename);
    }

    private void initPreview() {
        // The preview view is built in code and must exist before initViews, which hands it to the
        // camera controller.
        previewView = new EngineerCameraTextureView(this);
        final FrameLayout previewLayout = findViewById(R.id.preview_layout_id);
        ((EngineerCameraTextureView) previewView).setPreviewType(2);
        ((EngineerCameraTextureView) previewView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(previewView);
    }

    private void initViews() {
        xtalkButton = findViewById(R.id.camera_laser_xtalk);
        xtalkResultText = findViewById(R.id.tv_xtalk_result);
        trimResultText = findViewById(R.id.tv_trim_result);
        trimButton = findViewById(R.id.camera_laser_trim);
        xtalkButton.setOnClickListener(this);
        trimButton.setOnClickListener(this);
        cameraController = new EngineerCameraManager(this, previewView, null, null, captureCallback);
        cameraController.setCameraEventListener(cameraListener);
    }

    /**
     * The field is cleared after unregistering, so a second call does nothing.
     */
    public void unregisterMmiReceiver() {
        Logger.d("LaserCalibrateTest", "unregisterMmiRegister");
        if (mmiReceiver != null) {
            unregisterReceiver(mmiReceiver);
            mmiReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_laser_trim:
                // Starting trim resets both pass flags and disables xtalk until the trim result
                // message re-enables it.
                testPass = 0;
                xtalkPassed = false;
                pendingStep = 17;
                // With a delay of 0 the message is still queued, so the start handling runs after
                // onClick returns.
                calibrateHandler.sendEmptyMessageDelayed(101, 0);
                xtalkButton.setEnabled(false);
                trimPassed = false;
                break;

            case R.id.camera_laser_xtalk:
                testPass = 0;
                if (xtalkPassed) {
                    pendingStep = 16;
                    calibrateHandler.sendEmptyMessageDelayed(100, 0);
                    // Trim stays disabled until the xtalk result message re-enables it.
                    trimButton.setEnabled(false);
                } else {
                    // Without xtalkPassed no message is sent; only the trim_test_first toast is
                    // shown.
                    Toast.makeText(this, R.string.trim_test_first, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_laser_calibrate_activity);
        Intent intent = getIntent();
        modelTest = intent.getBooleanExtra("model_test", false);
        mmiTest = intent.getBooleanExtra("mmi_test", false);
        laserAutoTest = intent.getBooleanExtra("laser_auto_test", false);
        // Camera characteristics are initialized before the preview and controller are built.
        Camera2Characteristics.initialize(this);
        initPreview();
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (cameraController != null) {
            // The field is set to null after release.
            cameraController.release();
            cameraController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The camera is paused before super.onPause, and the receiver is removed after it.
        if (cameraController != null) {
            cameraController.pause();
        }
        super.onPause();
        unregisterMmiReceiver();
    }

    @Override
    protected void onResume() {
        if (cameraController != null) {
            cameraController.resume();
        }
        super.onResume();
        registerMmiReceiver();
    }

    /**
     * Both callbacks are field initializers, so they exist before initViews passes them to the
     * controller.
     */
    private CaptureCallback cameraListener = new LaserCalibrateCaptureListener(this);
    private CameraCaptureSession.CaptureCallback captureCallback = new LaserCalibrateCaptureCallback(this);
}
