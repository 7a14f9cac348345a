/*
 * Runs an after-sale dual camera calibration screen with a live preview from the camera id that
 * Camera2Characteristics reports for the dual rear camera. onCreate builds the preview view, then
 * the camera manager that draws into it, then the shutter button. onResume configures and resumes
 * the camera, onPause pauses it and onDestroy releases it. onShutterClick puts a request key on
 * the preview request, and showResultDialog turns a status into a pass or fail dialog. When
 * started in diagnostic mode, setDiagnosticResult returns the outcome to the caller as a result
 * code and finishes.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;
import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import app.log.Logger;

import java.io.File;

public class ArcSoftAfterSaleDualCameraCalibration extends Activity {
    private static final String TAG = "ArcSoftAfterSaleDualCameraCalibration";
    /**
     * Both config flags must be true; the result picks the camera operation mode in
     * initCameraController.
     */
    private static final boolean isCalibrationSupported = CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.cal.support") && CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.ver.support");

    private TextureView previewView = null;
    private EngineerCameraManager cameraSession = null;
    /**
     * Camera id set in onCreate and passed to the manager as a string on each resume; it is -1
     * until then.
     */
    private int deviceIndex = -1;

    /**
     * Guards showResultDialog so only one result dialog opens at a time; it is set to true when a
     * dialog is shown.
     */
    boolean isDialogShowing = false;
    ImageButton shutterButton = null;

    /**
     * Comes from the DIAGNOSTIC_MODEL_TEST extra; only when it is true does setDiagnosticResult
     * set a result and finish.
     */
    boolean diagnosticMode = false;
    /**
     * Records the last status shown: true for 4, false for 3.
     */
    boolean calibrationPassed = false;

    /**
     * Writes the current time in milliseconds, as decimal digit bytes, to
     * dual_calibration/stereoParams.bin through the vendor file helper; onResume calls it, so each
     * resume writes a new value.
     */
    private void saveStereoParams() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("dual_calibration");
        stringBuilder.append(File.separator);
        stringBuilder.append("stereoParams.bin");
        EngineerHalHelper.saveVendorFile(stringBuilder.toString(), Long.toString(System.currentTimeMillis()).getBytes());
    }


    /**
     * Field initializers run before onCreate, so both callbacks already exist when
     * initCameraController passes them to the manager.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CalculationClickListener(this);
    private CaptureCallback sessionCallback = new ArcSoftCaptureCallbacks(this);

    private void initCameraController() {
        // Needs previewView to exist already, which is why onCreate calls initPreviewView first.
        EngineerCameraManager cameraController = new EngineerCameraManager(this, this.previewView, null, null, this.captureCallback);
        this.cameraSession = cameraController;
        cameraController.setCameraEventListener(this.sessionCallback);
        cameraController = this.cameraSession;
        int mode = 36865;
        if (!isCalibrationSupported)
            mode = 32802;
        cameraController.setOperationMode(mode);
    }

    private void initShutterButton() {
        ImageButton imageButton = (ImageButton)findViewById(R.id.shutter_button_id);
        this.shutterButton = imageButton;
        imageButton.setEnabled(false);
        this.shutterButton.setOnClickListener(new AdapterListener(this));
    }


    private void initPreviewView() {
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.camera_layout_id);
        EngineerCameraTextureView engineerCameraTextureView = new EngineerCameraTextureView(this);
        this.previewView = engineerCameraTextureView;
        engineerCameraTextureView.setPreviewType(3);
        ((EngineerCameraTextureView)this.previewView).setFoldingType(CameraUtil.getFoldingType());
        frameLayout.addView(this.previewView);
    }

    /**
     * Does nothing until a camera manager and a preview request builder exist. It sets
     * aftersaleRequestKey to 1 on the preview builder and then calls updatePreview; if setting the
     * key throws, the error is logged and updatePreview still runs.
     */
    final void onShutterClick(View view) {
        Logger.info(TAG, "onShutterClick");
        if (this.cameraSession == null)
            return;
        Logger.info(TAG, "onShutterClick, cameraDeviceState: " + this.cameraSession.getState());
        if (this.cameraSession.getPreviewRequestBuilder() == null)
            return;
        try {
            this.cameraSession.getPreviewRequestBuilder().set(EngineerCameraMetaData.aftersaleRequestKey, 1);
        } catch (Exception exception) {
            Logger.error(TAG, "Exception: " + exception.getMessage());
        }
        this.cameraSession.updatePreview();
    }

    /**
     * Acts only in diagnostic mode. 80001 returns a plain pass; 80002 returns fail with the
     * phenomenon text in the PHENOMENON extra; any other value returns fail with no extra. The
     * activity then finishes.
     */
    final void setDiagnosticResult(int result, String phenomenon) {
        Logger.debug(TAG, "setDiagnosticResult, DiagnosticResult: " + result);
        if (!this.diagnosticMode)
            return;
        if (result != 80001) {
            if (result != 80002) {
                setResult(80002);
            } else {
                Intent intent = new Intent();
                intent.putExtra("PHENOMENON", phenomenon);
                setResult(80002, intent);
            }
        } else {
            setResult(80001);
        }
        finish();
    }

    /**
     * Status 4 marks calibration as passed and 3 as failed, each with its own message; any other
     * status is only logged and opens no dialog. While isDialogShowing is true, further statuses
     * are ignored.
     */
    final void showResultDialog(int status) {
        if (this.isDialogShowing) {
            Logger.info(TAG, "AlertDialog is showing");
            return;
        }
        String message;
        // 4: calibration passed, 3: calibration failed
        if (4 == status) {
            message = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_pass);
            this.calibrationPassed = true;
        } else {
            if (3 != status) {
                Logger.info(TAG, "showAlertDialog, status: " + status);
                return;
            }
            message = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_fail);
            this.calibrationPassed = false;
        }
        this.isDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle(getString(R.string.camera_calibration_aftersale_title));
        builder.setMessage(message);
        // OK goes to CameraStateListener and cancelling goes to ArcSoftCalibrationCancelListener,
        // and both are given this activity.
        builder.setPositiveButton(R.string.ok, new CameraStateListener(this));
        builder.setOnCancelListener(new ArcSoftCalibrationCancelListener(this));
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // In diagnostic mode a back press reports fail with the back-pressed phenomenon and
        // finishes before the default back handling runs; otherwise only the default handling
        // applies.
        Logger.debug(TAG, "onBackPressed: " + this.diagnosticMode);
        setDiagnosticResult(80002, getResources().getString(R.string.diagnostic_test_backpressed));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aftersale_dualcameracalibration);
        try {
            // If reading the extra throws, diagnosticMode stays false and no result is returned to
            // the caller.
            this.diagnosticMode = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        } catch (Exception exception) {
            Logger.error(TAG, "onCreate, get intent extra error: " + exception);
        }
        // Order matters: the manager draws into previewView, and the shutter lookup needs the
        // layout set above.
        initPreviewView();
        initCameraController();
        this.deviceIndex = Camera2Characteristics.getDualRearCameraId();
        initShutterButton();
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        EngineerCameraManager cameraController = this.cameraSession;
        if (cameraController != null) {
            // The field is cleared after release so that no later call reaches a released manager.
            cameraController.release();
            this.cameraSession = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.info(TAG, "onPause");
        EngineerCameraManager cameraController = this.cameraSession;
        if (cameraController != null)
            cameraController.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.info(TAG, "onResume");
        saveStereoParams();
        EngineerCameraManager cameraController = this.cameraSession;
        if (cameraController != null) {
            // Mode and camera id are set again on each resume before resume() is called;
            // deviceIndex is sent as its decimal string, e.g. "2".
            cameraController.setCameraMode(1);
            this.cameraSession.setCameraId(Integer.toString(this.deviceIndex));
            this.cameraSession.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop");
        super.onStop();
    }
}
