/*
 * Runs a two-step flashlight test. Each shutter press captures one raw frame with the first light
 * selected, and ImageAvailableListener judges that frame. MessageHandler then switches to the
 * second light and captures again after a delay. Light selection goes through applyFlashlight,
 * which either drives the breath lamp (for the macro action) or writes a vendor LED key into the
 * preview request. The helper classes read and write this activity's state directly: the pass
 * flags, the HTML result text, the selected light, the busy flag and the output paths. In model or
 * MMI runs, a full pass leads on to flash calibration, and this activity returns that
 * calibration's result.
 */
package com.oplus.engineercamera.flashlighttest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.flashcalibrationtest.FlashLightCalibrate;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CaptureAvailableListener;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.util2.CameraUtil;
import app.type.TestItem;
import app.log.Logger;

import java.io.File;
import java.util.List;

public class CameraRearSingleFlashlightTest extends Activity {
    /**
     * Shared across instances: reset to -1 on each shutter press, set to 0 once a light fails, and
     * set to 1 only when both lights pass.
     */
    public static int lastResult = -1;
    private TextureView previewView = null;
    EngineerCameraManager cameraController = null;
    TextView resultView = null;
    ImageButton shutterButton = null;
    private MmiReceiver mmiReceiver = null;
    boolean modelTest = false;
    boolean mmiTest = false;
    boolean macroMode = false;
    boolean microscopeAutoTest = false;
    // 2 selects the first flashlight, 3 the second
    int flashlightId = 2;
    /**
     * Set from the averaged frame of each light; both must be true for a back-press result of 1 or
     * for a calibration launch.
     */
    boolean firstPassed = false;
    boolean secondPassed = false;
    /**
     * HTML built up during one run, with a first line for light 1 and a line after a break tag for
     * light 2; the shutter listener clears it.
     */
    StringBuilder resultText = new StringBuilder();
    String firstYuvPath = null;
    String secondYuvPath = null;
    String firstBmpPath = null;
    String secondBmpPath = null;
    /**
     * True from the calibration hand-off until the calibration activity has been started; back
     * presses are ignored while it is set.
     */
    boolean busy = false;
    /**
     * Used as the camera id on resume and to look up the sensor color filter arrangement; it stays
     * 0 unless the macro action assigns it.
     */
    int ledValue = 0;

    /**
     * Filled by CaptureResultCallback on the first completed capture, so its vendor-tag check runs
     * once per activity.
     */
    List supportedKeys = null;
    private BreathLampController macroTest = null;

    private CaptureRequest.Key ledKey = null;
    TestItem testType = TestItem.CAMERA_REAR_SINGLE_FLASH_LIGHT_TEST;

    /**
     * The default Handler constructor binds to the looper of the thread that builds this activity,
     * and capture results are posted back through it.
     */
    Handler handler = new MessageHandler(this);
    private CameraCaptureSession.CaptureCallback captureCallback = new CaptureResultCallback(this);
    private CaptureCallback captureListener = new FlashlightCaptureListener(this);
    private CaptureAvailableListener imageListener = new ImageAvailableListener(this);

    /**
     * Must run before onResume, which opens the camera using ledValue. The macro action replaces
     * the title set in onCreate, takes its camera id from Camera2Characteristics and writes into
     * its own directory. Any other action keeps camera 0 and the rear directory. Each directory is
     * created if it is absent, so the dumps and pictures have somewhere to go.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        modelTest = intent.getBooleanExtra("model_test", false);
        mmiTest = intent.getBooleanExtra("mmi_test", false);
        microscopeAutoTest = intent.getBooleanExtra("microscope_auto_test", false);
        if ("com.oplus.engineercamera.action.MacroSingleFlashLightTest".equals(intent.getAction())) {
            macroTest = new BreathLampController(this);
            this.macroMode = true;
            ledValue = Camera2Characteristics.findCameraIdByType(19);
            setTitle(R.string.camera_microscope_single_flashlight_test);
            testType = TestItem.MACRO_SINGLE_FLASH_TEST;
            firstYuvPath = "/sdcard/camera_macro_flashlight/first_macroflashlight.yuv";
        	secondYuvPath = "/sdcard/camera_macro_flashlight/second_macroflashlight.yuv";
        	
        	firstBmpPath = "/sdcard/camera_macro_flashlight/first_macroflashlight1.bmp";
        	secondBmpPath = "/sdcard/camera_macro_flashlight/second_macroflashlight2.bmp";
        	File imageDir = new File("/sdcard/camera_macro_flashlight/");
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
        }else {
			firstYuvPath = "/sdcard/camera_rear_flashlight/first_flashlight.yuv";
			secondYuvPath = "/sdcard/camera_rear_flashlight/second_flashlight.yuv";
			
			firstBmpPath = "/sdcard/camera_rear_flashlight/rear_flashlight1.bmp";
			secondBmpPath = "/sdcard/camera_rear_flashlight/rear_flashlight2.bmp";
			File imageDir = new File("/sdcard/camera_rear_flashlight/");
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
            
		}
        // The auto-test item is stored as 3 before any capture, and that value stays until a
        // capture result of a run overwrites it.
        if (microscopeAutoTest) {
            testType = TestItem.CAMERA_MICROSCOPE_AUTO_TEST;
            CameraUtil.saveSingleItemTestResultA(getIntent(), testType, 3);
        }
    }

    /**
     * Paired with unregisterMmiReceiver in onPause, so SHUTTER and EXIT broadcasts reach
     * handleBroadcast only while the activity is in the foreground.
     */
    private void registerMmiReceiver() {
        Logger.debug("CameraRearSingleFlashlightTest", "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.SHUTTER");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mmiReceiver = new MmiReceiver(this);
        registerReceiver(mmiReceiver, filter);
    }

    /**
     * Builds the preview view in code and adds it to the layout container; it must exist before
     * onCreate hands it to EngineerCameraManager.
     */
    private void setupPreview() {
        previewView = new EngineerCameraTextureView(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) previewView).setPreviewType(2);
        ((EngineerCameraTextureView) previewView).setFoldingType(CameraUtil.getFoldingType());
        frameLayout.addView(previewView);
    }

    /**
     * Called with 2 for the first light and 3 for the second. In macro mode, breathing is switched
     * off, one fixed value is written for 2 and another for any other mode, and breathing is
     * switched back on. Otherwise the LED vendor key is looked up from the preview builder's keys
     * on every call. If the key is missing, the preview is still refreshed but no light is
     * selected.
     */
    public void applyFlashlight(int mode) {
        if (macroTest != null && macroMode) {
            macroTest.setBreathingLampState(false);
            if (2 == mode) {
            	macroTest.setBreathLightOpen((int)0x41FF00FF);
			}else {
				macroTest.setBreathLightOpen((int)0x4100FFFF);
			}
            
            macroTest.setBreathingLampState(true);
        } else {
            CaptureRequest.Builder builder = cameraController.getPreviewRequestBuilder();
            ledKey = EngineerCameraMetaData.findAnyCaptureRequest(builder.build().getKeys(),
                    "com.oplus.customization.control.led");

            if (ledKey != null) {
                // The key takes an int array, and the light id is its only element.
                builder.set(ledKey, new int[]{mode});
                Logger.debug("CameraRearSingleFlashlightTest", "onPreviewDone, flashlight selected: " + mode);
            }

            // Rebuilds the running preview so the new key value reaches the camera.
            cameraController.updatePreview();
        }
    }

    public void unregisterMmiReceiver() {
        Logger.debug("CameraRearSingleFlashlightTest", "unregisterMmiRegister");
        if (mmiReceiver != null) {
            unregisterReceiver(mmiReceiver);
            mmiReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("CameraRearSingleFlashlightTest", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        // 100 is the request code LaunchCalibrationRunnable uses, so the calibration result code
        // is passed straight on and this test closes.
        if (100 == requestCode) {
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked during the calibration hand-off, so no result is set while the next
        // activity is starting.
        if (busy) {
            return;
        }

        // Returns 1 only when both lights passed in the last run, and 3 otherwise, including when
        // no run was made.
        setResult(firstPassed && secondPassed ? 1 : 3);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_rear_single_flashlight_test);
        // The first-light title is set here; initFromIntent, called afterwards, replaces it for
        // the macro action.
        setTitle(R.string.camera_rear_first_flashlight_test);
        setupPreview();
        resultView = (TextView) findViewById(R.id.tv_result);
        // The camera manager needs the preview view from setupPreview, and the listeners
        // registered next deliver preview, image and capture events back to this activity.
        cameraController = new EngineerCameraManager(this, previewView, null, null, captureCallback);
        cameraController.setCameraEventListener(captureListener);
        // Frames arrive as raw sensor data, which ImageAvailableListener averages using the
        // sensor's color filter arrangement.
        cameraController.setImageFormat(ImageFormat.RAW_SENSOR);
        cameraController.setStateListener(imageListener);

        initFromIntent();
        shutterButton = (ImageButton) findViewById(R.id.camera_shutter_btn);
        shutterButton.setOnClickListener(new ShutterClickListener(this));

        if (modelTest) {
            // For a model run, clears the calibration activity's static result before any
            // calibration is started.
            FlashLightCalibrate.testResult = -1;
        }
    }

    @Override
    protected void onDestroy() {
        if (cameraController != null) {
            // Released and set to null so that later lifecycle calls skip the camera.
            cameraController.release();
            cameraController = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On leaving the macro test, the lamp is given one fixed value and breathing is switched
        // off.
        if (macroTest != null && macroMode) {
			macroTest.setBreathLightOpen((int)0x41FFFFFF);
			macroTest.setBreathingLampState(false);
		}
        
        if (cameraController != null) {
            cameraController.pause();
        }

        unregisterMmiReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        if (cameraController != null) {
            // The camera id is set on every resume from ledValue, which initFromIntent has filled
            // by then.
            cameraController.setCameraId(String.valueOf(ledValue));
            cameraController.resume();
        }
    }

    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.debug("CameraRearSingleFlashlightTest", "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.SHUTTER")) {
            // The button is disabled while a run is in progress, so a SHUTTER broadcast cannot
            // start a second run over the first.
            if (shutterButton.isEnabled()) {
                shutterButton.performClick();
            }
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            // EXIT finishes without setting a result.
            finish();
        }
    }
}
