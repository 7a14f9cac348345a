/*
 * Calibrates a rear flash for the main or wide rear camera, picked from the launching intent's
 * action or camera type. onCreate parses the intent first, then builds the shutter button, the
 * camera selector, the texture view and a camera manager wired to FlashCaptureCallback and
 * CameraCaptureListener. When the ITS flash algorithm setting is on, it also starts in dark-test
 * mode with a GL surface for YUV preview and a dump folder. Package-private fields are shared with
 * the listener, handler and task objects built with this activity. setRadioGroupEnabled and
 * showResultDialog post their view changes with runOnUiThread so other threads can call them.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.modeltest.ModelTestBaseActivity;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;

import java.io.File;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.gl.YuvRenderer;
import app.log.Logger;
import app.type.TestItem;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.KeyLockModeHelper;

public class FlashLightCalibrate extends ModelTestBaseActivity {
    private static final String TAG = "FlashLightCalibrate";
    /**
     * Static, so it outlives this activity; onCreate resets it to -1 for each new instance.
     */
    public static int currentFlashId = -1;
    EngineerCameraManager cameraController = null;
    boolean darkTest = true;
    boolean mmiTest = false;
    TestItem type = TestItem.CAMERA_REAR_FLASH_CALIBRATE_TEST;
    int cameraId = -1;
    ImageButton shutterButton = null;
    AlertDialog resultDialog = null;
    boolean hasCalibrated = false;
    /**
     * Static and starts at -1; unlike currentFlashId, onCreate does not reset it.
     */
    public static int testResult = -1;
    /**
     * Starts at 8, the same reset value FlashEnvironmentCheck uses for its check result.
     */
    int checkResult = 8;
    int testCount = 0;
    int colorFilterArrangement = 0;
    long exposureTime = 0;
    String[] resultArray = null;

    int startFrom = 0;
    private TextureView engineerCameraTextureView = null;
    private GLSurfaceView previewGLSurfaceView = null;
    private YuvRenderer renderer = null;
    /**
     * Read from CameraConfig once per instance. When false, the camera selector is hidden and
     * notifyModelTestDone does nothing.
     */
    final boolean SUPPORT_SECOND_REAR_FLASH = CameraConfig.getBoolean(
            "com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support");
    final int[] dualCameraIds = {-1, -1};
    RadioGroup radioGroup = null;
    /**
     * In nanoseconds: 10 * 1000 * 1000 = 10,000,000 ns, that is 10 ms.
     */
    long targetExposure = 10 * 1000 * 1000;    // 10ms
    boolean autoCaptureStarted = false;
    boolean resultHandled = false;
    CalibrateHandler calibrateHandler = new CalibrateHandler(this);
    Handler cameraHandler = null;
    HandlerThread cameraThread = null;

    boolean waitingForWideCalibration = false;

    /**
     * Set from CameraConfig in parseIntent, which onCreate calls before it tests this flag.
     */
    boolean SUPPORT_ITS_FLASH_ALGO = false;
    boolean darkTestMode = false;

    ImageAvailableListener imageListener = new ImageAvailableListener(this);

    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new FlashCaptureCallback(this);

    List availableKeys = null;
    CaptureRequest.Key ledCalibrationKey = null;
    /**
     * resetPreviewRequest writes this vendor key only when it is non-null.
     */
    CaptureRequest.Key ledCalibrationMode = null;

    List availableResultKeys = null;
    CaptureResult.Key resultKey = null;
    private CaptureCallback mCameraCallback = new CameraCaptureListener(this);

    /**
     * Acts only in model test with a second rear flash supported, posting SelectWideRadioTask to
     * the UI thread.
     */
    final void notifyModelTestDone() {
        if (isInModelTest() && SUPPORT_SECOND_REAR_FLASH) {
            runOnUiThread(new SelectWideRadioTask(this));
        }
    }

    private void initTextureView() {
        engineerCameraTextureView = new EngineerCameraTextureView(this);
        FrameLayout cameraPreviewlayout = findViewById(R.id.preview_layout_id);
        int previewType;
        previewType = 2;
        ((EngineerCameraTextureView) engineerCameraTextureView).setPreviewType(previewType);
        ((EngineerCameraTextureView) engineerCameraTextureView).setFoldingType(CameraUtil.getFoldingType());
        cameraPreviewlayout.addView(engineerCameraTextureView);
    }

    /**
     * Valid only after onCreate took the SUPPORT_ITS_FLASH_ALGO branch, since renderer and
     * previewGLSurfaceView are created only there.
     */
    final void renderFrame(byte[] yuvData, final int dataWidth, final int dataHeight) {
        renderer.updateFrame(yuvData, dataWidth, dataHeight);
        previewGLSurfaceView.requestRender();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dual_led_calibration_test);
        // Must come before initViews, which checks a selector button based on cameraId, and before
        // the SUPPORT_ITS_FLASH_ALGO test below, which parseIntent sets.
        parseIntent();
        initViews();
        currentFlashId = -1;
        initTextureView();
        resultArray = getResources().getStringArray(R.array.environment_check_result);
        // Needs the texture view created just above; the capture callback is passed here and the
        // event listener is set next.
        cameraController = new EngineerCameraManager(this, engineerCameraTextureView, null, null, mCaptureCallback);
        cameraController.setCameraEventListener(mCameraCallback);
        EngineerCameraTest.parseTestIntent(getIntent());
        // Created before any result can arrive, since showResultDialog calls isShowing on it
        // without a null check.
        createResultDialog();
        if (SUPPORT_ITS_FLASH_ALGO) {
            darkTestMode = true;
            // Replaces the title parseIntent set, because this mode starts with the dark
            // environment check.
            setTitle(R.string.dark_environment_check);
            File file = new File("/sdcard/flashlight_environment_check/");
            if (!file.exists()) {
                file.mkdirs();
            }
            int screenWidth = CameraUtil.getScreenWidth(this);
            int width = screenWidth;
            float previewRatio = 4.0f / 3.0f;
            // Keeps a 4:3 portrait box; a 1080-pixel-wide screen gives a height of 1440.
            int height = (int) (width * previewRatio);
            FrameLayout.LayoutParams layoutParams = null;
            layoutParams = new FrameLayout.LayoutParams(width, height);
            int topMargin = this.getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
            ((FrameLayout.LayoutParams) layoutParams).topMargin = topMargin;
            previewGLSurfaceView = findViewById(R.id.gl_surface_view);
            previewGLSurfaceView.setLayoutParams(layoutParams);
            previewGLSurfaceView.setVisibility(View.VISIBLE);
            // Use OpenGL ES 3
            previewGLSurfaceView.setEGLContextClientVersion(3);
            renderer = new YuvRenderer(getApplicationContext());
            previewGLSurfaceView.setRenderer(renderer);
            previewGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            cameraController.setImageFormat(ImageFormat.YUV_420_888);
        }
        // On MTK platforms outside dark-test mode, the manager's flash mode is set to "on".
        if (!darkTestMode && ExternFunction.isMTKPlatform()) {
            cameraController.setFlashMode("on");
        }
    }

    private void initViews() {
        shutterButton = findViewById(R.id.oplus_dlc_shutter_btn);
        shutterButton.setOnClickListener(new CalibrateClickListener(this));
        radioGroup = findViewById(R.id.flash_calibration_selector);
        if (!SUPPORT_SECOND_REAR_FLASH) {
            radioGroup.setVisibility(View.GONE);
        }
        // If cameraId matches neither rear id, no button is checked.
        if (Camera2Characteristics.getRearCameraId() == cameraId) {
            radioGroup.check(R.id.flash_calibration_main);
        } else if (Camera2Characteristics.getSecondRearCameraId() == cameraId) {
            radioGroup.check(R.id.flash_calibration_wide);
        }
        // Attached after the initial check, so setting the starting button does not trigger
        // CalibrationModeListener.
        radioGroup.setOnCheckedChangeListener(new CalibrationModeListener(this));
    }

    /**
     * Closes and reopens the camera with the current cameraId; a new cameraId takes effect only
     * through this call or the next resume.
     */
    final void restartCamera() {
        cameraController.closeCamera();
        cameraController.openCamera(String.valueOf(cameraId));
    }

    /**
     * Posts the change to the UI thread so any thread can call it; a null group is logged and
     * ignored.
     */
    final void setRadioGroupEnabled(RadioGroup group, boolean enabled) {
        if (group == null) {
            Logger.e(TAG, "setRadioGroupEnable, radioGroup is null, so return");
            return;
        }
        runOnUiThread(new FragmentItem(this, group, enabled));
    }

    /**
     * Unlike setRadioGroupEnabled, this touches the view directly, so it must run on the UI
     * thread; a null button is ignored.
     */
    final void setShutterButtonState(int visibility, boolean enabled) {
        if (shutterButton != null) {
            shutterButton.setVisibility(visibility);
            shutterButton.setEnabled(enabled);
        }
    }

    private void createResultDialog() {
        AlertDialog.Builder alertDialogScanner = new AlertDialog.Builder(this);
        alertDialogScanner.setPositiveButton(R.string.camera_flashlight_calibration_ok, new ConfirmClickListener
                (this));
        // Not cancelable, so only the positive button closes the dialog.
        alertDialogScanner.setCancelable(false);
        resultDialog = alertDialogScanner.create();
    }

    /**
     * Does nothing when the dialog is already showing or in model test; otherwise the show is
     * posted to the UI thread.
     */
    final void showResultDialog(String msg) {
        if (!resultDialog.isShowing() && (!isInModelTest())) {
            runOnUiThread(new ShowDialogTask(this, msg));
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        mmiTest = intent.getBooleanExtra("mmi_test", false);
        // An MMI launch also counts as model test.
        mIsInModelTest = intent.getBooleanExtra("model_test", false) || mmiTest;
        startFrom = intent.getIntExtra("ActivityStartFrom", 0);
        SUPPORT_ITS_FLASH_ALGO = CameraConfig.getBoolean("com.oplus.engineercamera.configure.its.flash.algo.support");
        // The action picks the camera. REAR_MAIN uses the rear id, and REAR_WIDE uses the second
        // rear id with the wide test item. Any other action maps camera_type (default 0) to an id
        // and leaves the title unchanged.
        if ("com.oplus.engineercamera.action.FlashLightCalibrate.REAR_MAIN".equals(intent.getAction())) {
            cameraId = Camera2Characteristics.getRearCameraId();
            setTitle(R.string.camera_main_rear_flashlight_calibration);
        } else if ("com.oplus.engineercamera.action.FlashLightCalibrate.REAR_WIDE".equals(intent.getAction())) {
            cameraId = Camera2Characteristics.getSecondRearCameraId();
            type = TestItem.CAMERA_REAR_WIDE_FLASH_CALIBRATE_TEST;
            setTitle(R.string.camera_wide_rear_flashlight_calibration);
        } else {
            cameraId = Camera2Characteristics.findCameraIdByType(intent.getIntExtra("camera_type", 0));
        }
    }

    @Override
    protected void onPause() {
        if (cameraController != null) {
            cameraController.pause();
        }
        // For launches with ActivityStartFrom 1, pause restores key lock mode 0 and re-enables the
        // selector; onResume sets mode 2 and disables it.
        if (startFrom == 1) {
            KeyLockModeHelper.setKeyLockMode(TAG, getApplicationContext(), 0);
            setRadioGroupEnabled(this.radioGroup, true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (cameraController != null) {
            // Sets the id before resume so the camera reopens on the chosen cameraId.
            cameraController.setCameraId(String.valueOf(cameraId));
            cameraController.resume();
        }
        if (startFrom == 1) {
            KeyLockModeHelper.setKeyLockMode(TAG, getApplicationContext(), 2);
            setRadioGroupEnabled(radioGroup, false);
        }
        // Camera switching is locked in model test and in dark-test mode.
        if (isInModelTest() || darkTestMode) {
            setRadioGroupEnabled(radioGroup, false);
        }
        super.onResume();
    }

    /**
     * The camera should be released when the view is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }

        super.onDestroy();
    }

    /**
     * Puts the preview into manual exposure with the flash off and resets the vendor calibration
     * mode to 0 when that key was found. It then pushes the builder with updatePreview.
     */
    public void resetPreviewRequest() {
        Logger.d(TAG, "resetPreviewCaptureRequest");
        CaptureRequest.Builder builder = cameraController.getPreviewRequestBuilder();
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        if (ledCalibrationMode != null) {
            builder.set(ledCalibrationMode, new int[]{0});
            Logger.d(TAG, "resetPreviewCaptureRequest, ledCalibrationMode: "
                    + ((int[]) builder.get(ledCalibrationMode))[0]);
        }
        cameraController.updatePreview();
    }
}
