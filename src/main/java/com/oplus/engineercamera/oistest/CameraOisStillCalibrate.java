/*
 * Runs an OIS still calibration on the rear camera or a third OIS camera, chosen by the launching
 * intent action. The action also picks a calibration type and a one-byte mode (3 for MAIN_OIS and
 * TELE_OIS, 8 for DOUBLE_OIS_STILL). updatePreviewCaptureRequest writes that byte into the vendor
 * calibration-mode request key and refreshes the preview. The state listener, capture callback and
 * handler are each constructed with this activity, and updateResultView shows the gyro offsets and
 * the state of the shared static lastResult. onResume resets lastResult and, in MMI mode,
 * registers an exit receiver; onPause undoes both.
 */
package com.oplus.engineercamera.oistest;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.util.List;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.result.OisTestResult;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

public class CameraOisStillCalibrate extends Activity {
    /**
     * Shared static result; each onResume resets it to result -1 with zero values, which
     * updateResultView shows as the gyro prompt until it becomes 0 or 1.
     */
    public static OisTestResult lastResult;

    /**
     * Defaults to 3. If the action matches none of the three calibrate actions, oisModeBytes stays
     * null and no mode is written to the request.
     */
    private int calibrationType = 3;

    private byte[] oisModeBytes = null;

    /**
     * Labels filled only for calibration types 3 and 8 by updateResultView.
     */
    private TextView gyroOffXView = null;

    private TextView gyroOffYView = null;

    private TextView resultView = null;

    int gyroOffX = 0;

    int gyroOffY = 0;

    /**
     * From the model_test extra; when set, updateResultView reports result codes to the caller.
     */
    private boolean modelTest = false;

    /**
     * From the mmi_test extra; controls whether the exit receiver is registered in onResume and
     * unregistered in onPause.
     */
    private boolean mmiTest = false;

    /**
     * True only for the TELE_OIS action; onResume uses it to pick the third OIS camera id instead
     * of the rear one.
     */
    private boolean thirdCameraOis = false;

    /* camera manager*/
    private EngineerCameraManager cameraController = null;

    /* ui */
    private TextureView previewView = null;

    /**
     * Null whenever no receiver is registered, which lets unregisterMmiReceiver be called safely
     * more than once.
     */
    private MmiBroadcastReceiver mmiReceiver = null;

    /**
     * Listens only for the EXIT action; the receiver is built with this activity.
     */
    private void registerMmiReceiver() {
        Logger.debug("CameraOisStillCalibrate", "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mmiReceiver = new MmiBroadcastReceiver(this);
        registerReceiver(mmiReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        Logger.info("CameraOisStillCalibrate", "onBackPressed");
        // Result code 4 marks a back-press exit, distinct from the 1 and 3 set by
        // updateResultView.
        setResult(4);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mmiTest = intent.getBooleanExtra("mmi_test", false);
        setContentView(R.layout.camera_ois_still_test);

        String intentAction = intent.getAction();
        thirdCameraOis = "com.oplus.engineercamera.action.CameraOisStillCalibrate.TELE_OIS".equals(intentAction);
        modelTest = intent.getBooleanExtra("model_test", false);
        Logger.info("CameraOisStillCalibrate",
                "onCreate, mbMmiTest: " + this.mmiTest + ", action: " + intentAction + ", mbThirdCameraOisTest: " + thirdCameraOis);

        gyroOffXView = (TextView) findViewById(R.id.tv_still_gyro_offX);
        gyroOffYView = (TextView) findViewById(R.id.tv_still_gyro_offY);
        findViewById(R.id.camera_calibrate_still).setVisibility(View.VISIBLE);
        // Both MAIN_OIS and TELE_OIS use mode 3; TELE_OIS differs only in the camera chosen in
        // onResume.
        if ("com.oplus.engineercamera.action.CameraOisStillCalibrate.MAIN_OIS".equals(intentAction)
                || "com.oplus.engineercamera.action.CameraOisStillCalibrate.TELE_OIS".equals(intentAction)) {
            this.calibrationType = 3;
            this.oisModeBytes = new byte[]{3};
            getActionBar().setTitle(R.string.camera_ois_still_title);
        } else if ("com.oplus.engineercamera.action.CameraOisStillCalibrate.DOUBLE_OIS_STILL".equals(intentAction)) {
            this.calibrationType = 8;
            this.oisModeBytes = new byte[]{8};
            getActionBar().setTitle(R.string.camera_double_ois_still_title);
        }

        resultView = (TextView) findViewById(R.id.tv_result);
        previewView = (TextureView) findViewById(R.id.camera_preview);
        ((EngineerCameraTextureView) previewView).setPreviewType(3);
        ((EngineerCameraTextureView) previewView).setFoldingType(CameraUtil.getFoldingType());

        // stateListener and captureCallback are field initializers, so both are set before this
        // constructor call uses them.
        cameraController = new EngineerCameraManager(CameraOisStillCalibrate.this, previewView, null, null,
                captureCallback);
        cameraController.setCameraEventListener(stateListener);
        // Only MAIN_OIS and TELE_OIS launch a guide; DOUBLE_OIS_STILL never does.
        if (intent.getBooleanExtra("need_guide", false) &&
                "com.oplus.engineercamera.action.CameraOisStillCalibrate.MAIN_OIS".equals(intentAction)) {
            // Cloning keeps all extras, and clearing the component lets the new guide action
            // resolve through intent filters rather than back to this activity.
            Intent guideintent = (Intent) intent.clone();
            guideintent.setComponent(null);
            guideintent.setAction("com.oplus.engineercamera.action.CameraTestGuideActivity.MAIN_GUIDE_OIS_STILL");
            startActivity(guideintent);
        }
        if (intent.getBooleanExtra("need_guide", false) &&
                "com.oplus.engineercamera.action.CameraOisStillCalibrate.TELE_OIS".equals(intentAction)) {
            Intent guideintent = (Intent) intent.clone();
            guideintent.setComponent(null);
            guideintent.setAction("com.oplus.engineercamera.action.CameraTestGuideActivity.TELE_GUIDE_OIS_STILL");
            startActivity(guideintent);
        }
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
    public void onPause() {
        if (cameraController != null) {
            cameraController.pause();
        }
        // Drops any pending message 1 so the handler does not act while the camera is paused.
        handler.removeMessages(1);
        if (mmiTest) {
            unregisterMmiReceiver();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means a result from an earlier session is never shown after returning to
        // the screen.
        lastResult = new OisTestResult((byte) -1, 0, 0);
        if (mmiTest) {
            registerMmiReceiver();
        }

        if (cameraController != null) {
            String value;
            // oisValue keeps the chosen id as an int; the third-camera id string goes through
            // Integer.parseInt, which throws NumberFormatException if it is not numeric.
            if (thirdCameraOis) {
                value = Camera2Characteristics.getThirdOisCameraId();
                oisValue = Integer.parseInt(value);
                cameraController.setCameraId(value);
            } else {
                oisValue = Camera2Characteristics.getRearCameraId();
                value = Integer.toString(oisValue);
                cameraController.setCameraId(value);
            }

            cameraController.resume();
        }
    }

    public void unregisterMmiReceiver() {
        Logger.debug("CameraOisStillCalibrate", "unregisterMmiRegister");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the null check prevents it.
        if (mmiReceiver != null) {
            unregisterReceiver(mmiReceiver);
            mmiReceiver = null;
        }
    }

    /**
     * Builds the preview request once only to read its key set. If the vendor calibration-mode key
     * is missing, a floating warning lists its name; otherwise the key is set to oisModeBytes (for
     * DOUBLE_OIS_STILL, the single byte 8). updatePreview runs in both cases.
     */
    public void updatePreviewCaptureRequest() {
        Logger.info("CameraOisStillCalibrate", "updatePreviewCaptureRequest");
        CaptureRequest.Key<byte[]> modeKey = null;
        CaptureRequest.Builder builder = cameraController.getPreviewRequestBuilder();
        List keys = builder.build().getKeys();

        StringBuilder stringBuilder = new StringBuilder();
        if (EngineerCameraMetaData.noneMatchCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.mode")) {
            stringBuilder.append("com.oplus.engineercamera.ois.calibration.mode");
            stringBuilder.append("\n");
        } else {
            modeKey = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.mode");
        }

        // The builder is non-empty only when the key was missing, so the warning shows only then.
        if (!TextUtils.isEmpty(stringBuilder)) {
            WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(getApplicationContext());
            warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
            warningMessageFloatView.setContent(stringBuilder.toString());
            warningMessageFloatView.show();
        }

        // Both are needed: modeKey is null when the key is missing, and oisModeBytes is null for
        // an unrecognised action.
        if (modeKey != null && this.oisModeBytes != null) {
            builder.set(modeKey, this.oisModeBytes);
            Logger.debug("CameraOisStillCalibrate",
                    "updatePreviewCaptureRequest, oisMode: " + ((byte[]) builder.get(modeKey))[0]);
        }

        cameraController.updatePreview();
    }

    public void updateResultView() {
        if (calibrationType == 3 ||
        calibrationType == 8) {
            gyroOffXView.setText("Gyro Offset X = " + this.gyroOffX);
            gyroOffYView.setText("Gyro Offset Y = " + this.gyroOffY);
        }

        byte result = lastResult.result;
        // 0 is fail: model mode sets code 3 but keeps the screen open. 1 is pass: model mode sets
        // code 1 and finishes. Any other value, such as the reset -1, shows the gyro prompt.
        if (result == 0) {
            resultView.setText(R.string.test_failed);
            if (modelTest) {
                setResult(3);
            }
        } else if (1 == result) {
            resultView.setText(R.string.test_suc);
            if (modelTest) {
                setResult(1);
                finish();
            }
        } else {
            resultView.setText(R.string.gyro_prompt);
        }
    }

    /* state callback */
    private CaptureCallback stateListener = new PositiveClickListener(this);

    /* captureCallback */
    private CameraCaptureSession.CaptureCallback captureCallback = new CalculationClickListener(this);


    /**
     * Built with this activity; onPause removes its message 1.
     */
    Handler handler = new CameraStateListener(this);

    List keys = null;
    List previousKeys = null;
    CaptureResult.Key modeKey = null;
    CaptureResult.Key previousModeKey = null;
    /**
     * -1 until onResume stores the chosen camera id as an int.
     */
    int oisValue = -1;
}
