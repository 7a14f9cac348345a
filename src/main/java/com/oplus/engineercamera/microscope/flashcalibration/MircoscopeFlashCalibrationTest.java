/*
 * Runs one LED flash calibration check on a camera chosen by type. onCreate builds the preview,
 * the shutter and a single reusable result dialog, and reads whether the auto-test chain started
 * it. It wires an EngineerCameraManager to FlashCalibrationCallbacks for lifecycle stages and to
 * FlashCalibrationCaptureCallback for each completed frame. The package-private fields are the
 * state shared with those helpers and with the shutter and dialog listeners. A round runs preview
 * with forced flash, a shutter capture, per-frame reading of the result tag, and then the dialog,
 * whose OK either finishes with 10005 or restarts the camera.
 */
package com.oplus.engineercamera.microscope.flashcalibration;

import android.app.AlertDialog;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.modeltest.ModelTestBaseActivity;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.util.List;

import app.type.TestItem;

import app.util2.CameraUtil;

import app.log.Logger;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;

public class MircoscopeFlashCalibrationTest extends ModelTestBaseActivity {
    private static final String TAG = "MircoscopeFlashCalibrationTest";
    /**
     * Set by onCaptureDone and cleared by onBeforePreview; result frames are judged only while it
     * is true.
     */
    boolean frameCaptured = false;
    /**
     * Set once a pass or fail is read, so each round yields one verdict.
     */
    boolean calibrationDone = false;
    /**
     * Read from the microscope_auto_test extra; when true, OK after a pass closes the activity
     * with 10005.
     */
    boolean autoTestMode = false;
    boolean calibrationPassed = false;
    /**
     * Null until the first completed frame, which is what triggers the one-time vendor tag check.
     */
    List requestKeys = null;
    CaptureRequest.Key calibrationResultRequestKey = null;
    /**
     * Written by onBeforePreview on MTK, by onBeforeCapture and by the first completed frame;
     * resetPreviewCaptureRequest sets its value to 0.
     */
    CaptureRequest.Key calibrationModeKey = null;
    List resultKeys = null;
    CaptureResult.Key calibrationResultKey = null;
    /**
     * The verdict is saved under this item.
     */
    TestItem testType = TestItem.CAMERA_REAR_MICROSCOPE_FLASH_CALIBRATE_TEST;
    /**
     * Holds the camera id from findCameraIdByType in onCreate and is passed as a string to
     * setCameraId and openCamera; it is 0 until onCreate sets it.
     */
    private int calibrationTimeout = 0;
    AlertDialog resultDialog = null;
    private ImageButton shutterButton = null;
    private TextureView previewView = null;
    EngineerCameraManager cameraController = null;
    BreathLampController flashController = null;
    private final CameraCaptureSession.CaptureCallback captureCallback = new FlashCalibrationCaptureCallback(this);
    private CaptureCallback captureListener = new FlashCalibrationCallbacks(this);

    /**
     * Closing and then reopening the camera reruns onBeforePreview, which forces the flash again
     * and clears the round flags.
     */
    final void restartPreview() {
        this.cameraController.closeCamera();
        this.cameraController.openCamera(String.valueOf(this.calibrationTimeout));
    }

    final void setShutterButtonState(int visible, boolean enable) {
        ImageButton imageButton = this.shutterButton;
        if (imageButton != null) {
            imageButton.setVisibility(visible);
            this.shutterButton.setEnabled(enable);
        }
    }

    final void showTitledDialog(String title) {
        // resultDialog must already exist, which onCreate ensures through createResultDialog. A
        // dialog that is already showing is left as it is, so a second verdict cannot retitle it.
        if (!this.resultDialog.isShowing()) {
            runOnUiThread(new ShowTitledDialogTask(this, title));
        }
    }

    private void createResultDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        // setCancelable(false) means back and outside taps cannot dismiss the dialog; only OK
        // moves on.
        dlgBuilder.setPositiveButton(R.string.camera_flashlight_calibration_ok, new CalibrationDialogClickListener(this));
        dlgBuilder.setCancelable(false);
        this.resultDialog = dlgBuilder.create();
    }

    private void initViews() {
        createResultDialog();
        this.previewView = new EngineerCameraTextureView(this);
        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.preview_layout_id);
        ((EngineerCameraTextureView) this.previewView).setPreviewType(2);
        ((EngineerCameraTextureView) this.previewView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(this.previewView);
        int screenWidth = CameraUtil.getScreenWidth(this);
        new FrameLayout.LayoutParams(screenWidth, (int) (((float) screenWidth) * 1.3333334f)).topMargin = getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
        this.shutterButton = (ImageButton) findViewById(R.id.oplus_dlc_shutter_btn);
        this.shutterButton.setOnClickListener(new ShutterClickListener(this));
    }

    /**
     * Edits the manager's live preview builder and applies it with updatePreview. It is called
     * right after a verdict, and the mode tag goes to 0 only when its key was found.
     */
    public void resetPreviewCaptureRequest() {
        Logger.info(TAG, "resetPreviewCaptureRequest");
        CaptureRequest.Builder builder = this.cameraController.getPreviewRequestBuilder();
        // Turning AE mode and flash mode OFF ends the forced flash once a result is
        // in.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        int[] ledCalibrationMode = new int[1];
        if (this.calibrationModeKey != null) {
            ledCalibrationMode[0] = 0;
            builder.set(this.calibrationModeKey, ledCalibrationMode);
            Logger.info(TAG, "resetPreviewCaptureRequest, ledCalibrationMode: " + ((int[]) builder.get(this.calibrationModeKey))[0]);
        }
        this.cameraController.updatePreview();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microscope_flashlight_calibrate);
        // initViews must run before the EngineerCameraManager is built, since the manager takes
        // the preview view it creates.
        initViews();
        // The camera id is picked here and applied in onResume.
        this.calibrationTimeout = Camera2Characteristics.findCameraIdByType(19);
        try {
            this.autoTestMode = getIntent().getBooleanExtra("microscope_auto_test", false);
        } catch (Exception e) {
            Logger.error(TAG, "onCreate, get intent extra error: " + e);
        }
        this.flashController = new BreathLampController(this);
        // captureCallback receives every completed frame, while captureListener gets the lifecycle
        // stages.
        this.cameraController = new EngineerCameraManager(this, this.previewView, null, null, this.captureCallback);
        this.cameraController.setCameraEventListener(this.captureListener);
    }

    @Override
    protected void onPause() {
        // The lamp is turned off before the camera pauses and before super.onPause.
        BreathLampController breathLampController = this.flashController;
        if (breathLampController != null) {
            breathLampController.setBreathingLampState(false);
        }
        EngineerCameraManager engineerCameraManager = this.cameraController;
        if (engineerCameraManager != null) {
            engineerCameraManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.cameraController != null) {
            // The id is set again before each resume, so the camera reopened after a pause is the
            // same one.
            this.cameraController.setCameraId(String.valueOf(this.calibrationTimeout));
            this.cameraController.resume();
        }
    }
}
