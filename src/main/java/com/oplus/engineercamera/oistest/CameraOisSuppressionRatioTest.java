/*
 * Runs an OIS suppression ratio test on camera 0 or a third OIS camera, chosen by the launching
 * intent action. The preview view is created in code and handed to the camera controller, which
 * gets no capture callback, only a state listener. setOisOpen switches OIS through both the vendor
 * stateCtrl request key and the standard LENS_OPTICAL_STABILIZATION_MODE, then refreshes the
 * preview. The handler, image listener, state listener and exit receiver are each constructed with
 * this activity. updateResult shows the SR X and SR Y values and the state of the shared static
 * lastResult.
 */
package com.oplus.engineercamera.oistest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.result.OisTestResult;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

public class CameraOisSuppressionRatioTest extends Activity {

    /**
     * Shared static result, reset in each onResume to result -1 with zero values.
     */
    public static OisTestResult lastResult;

    /**
     * onPause removes its messages 1 and 2 so none are handled while the camera is paused.
     */
    final OisSuppressionRatioHandler handler = new OisSuppressionRatioHandler(this);

    final OisSuppressionRatioImageListener resultHandler = new OisSuppressionRatioImageListener(this);

    private TextView srXView = null;

    private TextView srYView = null;

    TextView resultView = null;

    /**
     * Shown by updateResult as "SR X = " followed by the double value.
     */
    double srX = 0.0D;

    double srY = 0.0D;

    private boolean mmiTest = false;

    EngineerCameraManager cameraController = null;

    private TextureView previewView = null;

    OisCenterArrowView centerArrowView = null;

    private OisSuppressionRatioExitReceiver mmiReceiver = null;

    private boolean modelTest = false;

    private boolean thirdCameraOis = false;

    float arrowX = 0.0f;

    float arrowY = 0.0f;

    /**
     * Holds the camera id string passed to setCameraId in onResume: "0", or the third OIS camera
     * id for the tele action.
     */
    String oisModeString = null;

    /**
     * Creates /sdcard/ois_yuv/, with any parent folders, only when it does not already exist.
     */
    private void ensureYuvDir() {
        File file = new File("/sdcard/ois_yuv/");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Adds the texture view to the layout in code with preview type 2. It must run before the
     * controller is built in onCreate, because the controller takes previewView.
     */
    private void initPreview() {
        previewView = new EngineerCameraTextureView(this);

        FrameLayout previewLayout = findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) previewView).setPreviewType(2);
        ((EngineerCameraTextureView) previewView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(previewView);
    }

    private void registerMmiReceiver() {
        Logger.debug("CameraOisSuppressionRatioTest", "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mmiReceiver = new OisSuppressionRatioExitReceiver(this);
        registerReceiver(mmiReceiver, intentFilter);
    }

    /**
     * Open writes vendor byte 2 and stabilization mode 1 (ON); closed writes byte 1 and mode 0
     * (OFF). If the stateCtrl key is missing, a warning is shown, but the standard mode is still
     * set and the preview updated.
     */
    final void setOisOpen(boolean isOisOpen) {
        Logger.info("CameraOisSuppressionRatioTest", "switchOisOpenState, isOisOpen: " + isOisOpen);
        CaptureRequest.Builder previewRequestBuilder = cameraController.getPreviewRequestBuilder();
        List keys = previewRequestBuilder.build().getKeys();

        StringBuilder stringBuilder = new StringBuilder();
        if (EngineerCameraMetaData.noneMatchCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
            stringBuilder.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
            stringBuilder.append("\n");
        }

        if (!TextUtils.isEmpty(stringBuilder)) {
            WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(getApplicationContext());
            warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
            warningMessageFloatView.setContent(stringBuilder.toString());
            warningMessageFloatView.show();
        }

        // Matches by substring, so every request key whose name contains the stateCtrl name gets
        // the byte; when the key is missing, none match.
        Iterator<CaptureRequest.Key<?>> iterator = keys.iterator();
        while (iterator.hasNext()) {
            CaptureRequest.Key key = iterator.next();
            if (key.getName().contains("com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                byte[] bArr = new byte[1];
                bArr[0] = (byte) (isOisOpen ? 2 : 1);
                previewRequestBuilder.set(key, bArr);
            }
        }

        // In camera2, LENS_OPTICAL_STABILIZATION_MODE 1 is ON and 0 is OFF, matching the vendor
        // byte chosen above.
        previewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, isOisOpen ? 1 : 0);
        Logger.debug("CameraOisSuppressionRatioTest",
                "switchOisOpenState, oisState: " + isOisOpen + ", lenOpticalStabilizationMode: " + previewRequestBuilder.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
        cameraController.updatePreview();
    }

    @Override
    public void onBackPressed() {
        Logger.info("CameraOisSuppressionRatioTest", "onBackPressed");
        setResult(4);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.mmiTest = intent.getBooleanExtra("mmi_test", false);
        setContentView(R.layout.camera_ois_calibrate_test_new);
        String action = intent.getAction();
        this.thirdCameraOis = "com.oplus.engineercamera.action.CameraOisSuppressionRatioTest.TELE_OIS_SR".equals(action);
        this.modelTest = intent.getBooleanExtra("model_test", false);
        this.srXView = findViewById(R.id.tv_calibrate_sr_x);
        this.srYView = findViewById(R.id.tv_calibrate_sr_y);
        this.resultView = findViewById(R.id.tv_result);
        initPreview();
        // The capture callback is null here, unlike the still calibration screen; capture state
        // comes only through the state listener set next.
        this.cameraController = new EngineerCameraManager(CameraOisSuppressionRatioTest.this, this.previewView, null, null, null);
        this.cameraController.setCameraEventListener(stateListener);
        this.centerArrowView = findViewById(R.id.ois_center_arrow_view);
        ensureYuvDir();
        Logger.info("CameraOisSuppressionRatioTest",
                "onCreate, mbMmiTest: " + this.mmiTest + ", action: " + action + ", mbThirdCameraOisTest: " + this.thirdCameraOis);

    }

    @Override
    protected void onDestroy() {
        // There is no null check, so this relies on onCreate having created the controller;
        // afterwards it is nulled.
        EngineerCameraManager engineerCameraController = this.cameraController;
        engineerCameraController.release();
        this.cameraController = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        EngineerCameraManager engineerCameraController = this.cameraController;
        engineerCameraController.pause();
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        if (this.mmiTest) {
            unregisterMmiReceiver();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResult = new OisTestResult((byte) -1, 0, 0);
        if (this.mmiTest) {
            registerMmiReceiver();
        }
        if (this.thirdCameraOis) {
            this.oisModeString = Camera2Characteristics.getThirdOisCameraId();
        } else {
            // For the main camera the id is always "0", not a looked-up rear camera id.
            this.oisModeString = Integer.toString(0);
        }
        // The camera id and operation mode are both set before resume() opens the camera.
        this.cameraController.setCameraId(this.oisModeString);
        this.cameraController.setOperationMode(0x9006);
        this.cameraController.resume();
    }

    public void unregisterMmiReceiver() {
        Logger.debug("CameraOisSuppressionRatioTest", "unregisterMmiRegister");
        if (this.mmiReceiver != null) {
            unregisterReceiver(this.mmiReceiver);
            this.mmiReceiver = null;
        }
    }

    /**
     * 0 is fail: model mode sets code 3 and finishes. 1 is pass: model mode sets code 1 and
     * finishes. Any other value, such as the reset -1, shows the gyro prompt and keeps the screen
     * open.
     */
    public void updateResult() {
        this.srXView.setText("SR X = " + this.srX);
        this.srYView.setText("SR Y = " + this.srY);
        byte result = lastResult.result;
        if (result == 0) {
            this.resultView.setText(R.string.test_failed);
            if (!this.modelTest) {
                return;
            }
            setResult(3);
        } else {
            if (1 != result) {
                this.resultView.setText(R.string.gyro_prompt);
                return;
            }
            this.resultView.setText(R.string.test_suc);
            if (!this.modelTest) {
                return;
            }
            setResult(1);
        }
        finish();
    }

    // state callback for camera capture state.
    private CaptureCallback stateListener = new OisSuppressionRatioCameraCallback(this);

}
