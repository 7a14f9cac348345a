/*
 * Camera test activity driven by intents and broadcasts. parseIntent picks the camera, capture
 * mode, flash mode, output path and XML config node from the action. For the whiteboard actions
 * onCreate also installs a session callback and reads a per-camera timeout and capture delay from
 * WhiteBoardParam.xml. A shutter press, from the button or the SHUTTER broadcast, either takes a
 * still or starts and stops video by manager state. startWhiteBoardCalculation hands capture data
 * to WhiteBoardTestCalculateService, and onDestroy tears down the receiver, camera manager,
 * handler and rectify instance.
 */
package com.oplus.engineercamera.mmitest;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.manualtest.CameraBaseActivity;
import com.oplus.engineercamera.rectify.RectifyAlgoJNI;
import com.oplus.engineercamera.whiteboardtest.WhiteBoardAlgoInput;
import com.oplus.engineercamera.whiteboardtest.WhiteBoardTestCalculateService;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.camera.CaptureAvailableListener;
import app.camera.CaptureCallback;
import app.config.CameraConfig;
import app.log.Logger;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;

import org.xmlpull.v1.XmlPullParser;

public class CameraMmiTest extends CameraBaseActivity {
    private static final String TAG = "CameraMmiTest";

    private static final String ACTION_REAR_FLASH_AUTO = "com.oplus.engineercamera.action.REAR_FLASH_AUTO";

    private static final String ACTION_REAR_FLASH_OFF = "com.oplus.engineercamera.action.REAR_FLASH_OFF";

    /**
     * Each of the nine WHITEBOARD actions selects a camera, flash mode and config node in
     * parseIntent; any other action takes the generic camera_type path.
     */
    private static final String ACTION_WHITEBOARD_FIFTH_REAR_CAMERA = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FIFTH_REAR_CAMERA";

    private static final String ACTION_WHITEBOARD_FIRST_FRONT_CAMERA = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FIRST_FRONT_CAMERA";

    private static final String ACTION_WHITEBOARD_FIRST_REAR_CAMERA = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FIRST_REAR_CAMERA";

    private static final String ACTION_WHITEBOARD_FIRST_REAR_FLASH_ON_CAMERA = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FIRST_REAR_FLASH_ON_CAMERA";

    private static final String ACTION_WHITEBOARD_FOURTH_REAR_CAMERA = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FOURTH_REAR_CAMERA";

    private static final String ACTION_WHITEBOARD_SECOND_FRONT_CAMERA = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_SECOND_FRONT_CAMERA";

    private static final String ACTION_WHITEBOARD_SECOND_REAR_CAMERA = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_SECOND_REAR_CAMERA";

    private static final String ACTION_WHITEBOARD_SECOND_REAR_FLASH_ON_CAMERA = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_SECOND_REAR_FLASH_ON_CAMERA";

    private static final String ACTION_WHITEBOARD_THIRD_REAR_CAMERA = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_THIRD_REAR_CAMERA";
    /**
     * Static. A manual run replaces it with a per-camera, per-time subfolder, and a non-manual
     * whiteboard run sets it back to whiteboardPath.
     */
    public static String outputDir = CameraConstants.whiteboardPath;
    /**
     * One static entry pairing a path under persist with one under /sdcard/whiteboard, tagged with
     * the platform code.
     */
    static final BackupFileInfo[] distortionParams = {new BackupFileInfo("/mnt/vendor/persist/camera/distortionParams.bin", "/sdcard/whiteboard/distortionParams.bin", CameraUtil.getPlatformCode())};
    /**
     * Set when a recording starts; onShutterClick compares the current time against it to enforce
     * a minimum recording length.
     */
    private long recordStartTime = -1;
    /**
     * Default kept when WhiteBoardParam.xml is missing or has no matching element; a matching
     * element's Timeout attribute replaces it.
     */
    int focusTimeout = 3000;
    /**
     * Reset to 0 in parseIntent, then set from the optional CaptureDelayWhiteBoard attribute of
     * the matching XML element.
     */
    int captureDelay = 0;
    private MmiBroadcastReceiver mmiReceiver = null;
    String flashMode = "off";
    String imagePath = null;
    /**
     * Stays true only for the nine whiteboard actions; the generic branch of parseIntent clears
     * it, which skips the session callback and the XML read in onCreate.
     */
    boolean configureEnabled = true;
    /**
     * Names the XML element that holds this camera's settings; the two flash-on actions reuse the
     * names of the matching flash-off cameras.
     */
    private String timeoutNodeName = null;
    boolean pending = false;
    /**
     * Set on every shutter press, whether it came from the button or the SHUTTER broadcast.
     */
    boolean shutterPressed = false;
    RectifyAlgoJNI rectifyAlgo = null;
    /**
     * Read from the manual_whiteboard_test extra. It picks the output folder layout and the
     * shutter button's visibility, and it is passed on to the calculation service.
     */
    boolean manualTest = false;
    private CameraCaptureSession.CaptureCallback captureResultCallback = new AfStateCallback(this);
    private CaptureCallback captureStateCallback = new CameraTestListener(this);
    Handler handler = new MessageHandler(this);
    private CaptureAvailableListener imageCaptureListener = new ImageReaderListener(this);

    private void focusAuto() {
    }

    /**
     * Handles REAR_FOCUS_OFF by setting focus mode 0 and distance 0.0 through the manager; it does
     * nothing once the manager has been released.
     */
    private void lockFocusDistance() {
        Logger.info(TAG, "lockFocusDistance, mCameraId: " + super.mCameraId);
        if (super.mEngineerCameraManager != null) {
            super.mEngineerCameraManager.setFocusMode(0);
            super.mEngineerCameraManager.setFocusDistance(0.0f);
        }
    }

    /**
     * handleBroadcast compares against these same strings, so an action added here needs a branch
     * there; the receiver is kept in mmiReceiver so unregisterMmiReceiver can remove it.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.SHUTTER");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        intentFilter.addAction("com.oplus.engineercamera.action.REAR_FLASH_AUTO");
        intentFilter.addAction("com.oplus.engineercamera.action.REAR_FLASH_OFF");
        intentFilter.addAction("com.oplus.engineercamera.action.REAR_FOCUS_AUTO");
        intentFilter.addAction("com.oplus.engineercamera.action.REAR_FOCUS_OFF");
        MmiBroadcastReceiver mmiBroadcastReceiver = new MmiBroadcastReceiver(this);
        this.mmiReceiver = mmiBroadcastReceiver;
        registerReceiver(mmiBroadcastReceiver, intentFilter);
    }

    private void setFlashMode(String mode) {
        Logger.info(TAG, "setFlashMode, mCameraId: " + super.mCameraId);
        // Camera id 1 never gets a flash change; the id is compared as a raw number.
        if (super.mCameraId == 1) {
            return;
        }
        if (super.mEngineerCameraManager != null) {
            super.mEngineerCameraManager.setFlashMode(mode);
        }
    }

    /**
     * The dialog is not cancelable, so back or an outside touch cannot dismiss it; only the
     * positive button, handled by FinishOnClickListener, responds.
     */
    final void showAntiDistortionTips() {
        new AlertDialog.Builder(this).setTitle(R.string.anti_distortion_tips_title).setMessage(R.string.anti_distortion_tips_content).setPositiveButton(R.string.ok, new FinishOnClickListener(this)).setCancelable(false).create().show();
    }

    /**
     * Packs the capture parameters into a serializable WhiteBoardAlgoInput and starts
     * WhiteBoardTestCalculateService with it and the manual flag.
     */
    final void startWhiteBoardCalculation(String cameraId, String flashMode, String path, int width, int height, int rawBits, int bayerPattern, String inputConfigPath, byte[] rawData) {
        Intent intent = new Intent(getApplicationContext(), WhiteBoardTestCalculateService.class);
        Bundle bundle = new Bundle();
        WhiteBoardAlgoInput whiteBoardAlgoInput = new WhiteBoardAlgoInput();
        whiteBoardAlgoInput.mCameraId = cameraId;
        whiteBoardAlgoInput.mFlashMode = flashMode;
        whiteBoardAlgoInput.mPath = path;
        whiteBoardAlgoInput.mWidth = width;
        whiteBoardAlgoInput.mHeight = height;
        whiteBoardAlgoInput.mRawBits = rawBits;
        whiteBoardAlgoInput.mBayerPattern = bayerPattern;
        whiteBoardAlgoInput.mIntputConfigPath = inputConfigPath;
        // The raw bytes go through a static field, not the Intent; each call replaces the previous
        // array.
        WhiteBoardTestCalculateService.mRawData = rawData;
        // The key is matched as spelled, so whatever reads this input must use the same string.
        bundle.putSerializable("intent_extras_boundle", whiteBoardAlgoInput);
        intent.putExtras(bundle);
        intent.putExtra("manual_whiteboard_test", this.manualTest);
        startService(intent);
    }

    private void prepareOutputDir() {
        // Manual runs get a fresh folder <whiteboardPath><camera type name>/<current time>/, so
        // each run with a different time string writes apart; automatic runs all write straight
        // into whiteboardPath.
        if (this.manualTest) {
            String whiteboardPath = CameraConstants.whiteboardPath;
            outputDir = whiteboardPath + Camera2Characteristics.getCameraTypeName(super.mCameraId) + File.separator + CameraUtil.getCurrentTimeString() + File.separator;
            new File(outputDir).mkdirs();
        } else {
            outputDir = CameraConstants.whiteboardPath;
        }
    }

    private void initConfigureParams() {
        // The directory is made even though only an existing XML file is read, so later captures
        // into whiteboardPath have a parent folder.
        File file = new File(CameraConstants.whiteboardPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // A missing file throws FileNotFoundException, caught below, so focusTimeout stays
            // 3000 and captureDelay keeps the 0 set in parseIntent.
            try (FileInputStream fileInputStream = new FileInputStream(new File(file, "WhiteBoardParam.xml"))) {
                XmlPullParser newPullParser = Xml.newPullParser();
                newPullParser.setInput(fileInputStream, StandardCharsets.UTF_8.toString());
                int eventType = newPullParser.getEventType();
                // Every parser event is walked, but only START_TAG names are compared; if several
                // elements match, the last one read wins.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = newPullParser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        String nodeName = this.timeoutNodeName;
                        if (nodeName != null && nodeName.equals(name)) {
                            // Timeout is required on a matching element: if it is absent, parseInt
                            // throws, the catch logs it and the rest of the file is skipped. For
                            // example, <RearCamera_1 Timeout="5000" CaptureDelayWhiteBoard="200"/>
                            // gives focusTimeout 5000 and captureDelay 200.
                            this.focusTimeout = Integer.parseInt(newPullParser.getAttributeValue(null, "Timeout"));
                            Logger.debug(TAG, "initConfigureParams, mTimeoutNodName :" + this.timeoutNodeName + ", mFocusTimeout: " + this.focusTimeout);
                            String attributeValue = newPullParser.getAttributeValue(null, "CaptureDelayWhiteBoard");
                            // A matching element without CaptureDelayWhiteBoard resets the delay
                            // to 0 rather than keeping an earlier value.
                            if (attributeValue != null) {
                                this.captureDelay = Integer.parseInt(attributeValue);
                            } else {
                                this.captureDelay = 0;
                            }
                            Logger.debug(TAG, "initConfigureParams, mTimeoutNodName: " + this.timeoutNodeName + ", mCaptureDelay: " + this.captureDelay);
                        }
                    }
                    eventType = newPullParser.next();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "initConfigureParams", e);
        }
    }

    /**
     * Dispatches the actions registered in registerMmiReceiver; an action matching none of them is
     * only logged.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.SHUTTER")) {
            onShutterClick(null);
            return;
        }
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            // In mode 2 with state 4 this takes the same path as a second shutter press, so
            // recording stops only after 2000 ms or more; the activity finishes either way.
            if (2 == super.mCameraMode && super.mEngineerCameraManager.getState() == 4) {
                onShutterClick(null);
            }
            finish();
        } else if (ACTION_REAR_FLASH_AUTO.equals(action)) {
            // REAR_FLASH_AUTO maps to flash mode "on".
            setFlashMode("on");
        } else if (TextUtils.equals(action, ACTION_REAR_FLASH_OFF)) {
            setFlashMode("off");
        } else if ("com.oplus.engineercamera.action.REAR_FOCUS_AUTO".equals(action)) {
            focusAuto();
        } else if ("com.oplus.engineercamera.action.REAR_FOCUS_OFF".equals(action)) {
            lockFocusDistance();
        }
    }

    /**
     * mmiReceiver is cleared after unregistering, so a repeat call does nothing;
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterMmiReceiver() {
        Logger.info(TAG, "unregisterMmiRegister");
        MmiBroadcastReceiver mmiBroadcastReceiver = this.mmiReceiver;
        if (mmiBroadcastReceiver != null) {
            unregisterReceiver(mmiBroadcastReceiver);
            this.mmiReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.info(TAG, "onCreate");
        hideButton();
        if (super.mEngineerCameraManager != null) {
            // Listeners and flash mode are installed only if the base class created a manager;
            // flashMode is "off" unless parseIntent set it to "on".
            super.mEngineerCameraManager.setCameraEventListener(this.captureStateCallback);
            super.mEngineerCameraManager.setFlashMode(this.flashMode);
            super.mEngineerCameraManager.setStateListener(this.imageCaptureListener);
        }
        registerMmiReceiver();
        if (this.configureEnabled) {
            // Cleared to -1 before a whiteboard run; onResume clears it again.
            WhiteBoardTestCalculateService.sCaptureDone = -1;
            // This call is not null-checked, so a whiteboard action needs the base class to have
            // created the manager.
            super.mEngineerCameraManager.setSessionCallback(this.captureResultCallback);
            // Depends on timeoutNodeName; with a null name no element matches and the defaults
            // stay.
            initConfigureParams();
        }
        // Only the second rear camera switches capture to YUV_420_888, and only when that config
        // flag is true.
        if (Camera2Characteristics.getSecondRearCameraId() == super.mCameraId && CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.need.distortion")) {
            super.mEngineerCameraManager.setImageFormat(ImageFormat.YUV_420_888);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // Unregistered first so no broadcast can reach handleBroadcast after the manager below is
        // released and nulled.
        unregisterMmiReceiver();
        if (super.mEngineerCameraManager != null) {
            super.mEngineerCameraManager.release();
            super.mEngineerCameraManager = null;
        }
        Handler handler = this.handler;
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every pending message and runnable, so none
            // runs against the destroyed activity.
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        RectifyAlgoJNI rectifyAlgoJNI = this.rectifyAlgo;
        if (rectifyAlgoJNI != null) {
            // Runs only if a rectify instance was assigned; otherwise the field is null.
            rectifyAlgoJNI.unInit();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (super.mBreathLampController != null) {
            super.mBreathLampController.setBreathingLampState(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WhiteBoardTestCalculateService.sCaptureDone = -1;
        // A new BreathLampController is made on each resume for the type-19 camera; for other
        // cameras the field is left as it was.
        if (super.mCameraId == Camera2Characteristics.findCameraIdByType(19)) {
            super.mBreathLampController = new BreathLampController(this);
        }
    }

    /**
     * handleBroadcast calls this with a null view, and the view argument is not read here.
     */
    @Override
    protected void onShutterClick(View view) {
        Logger.info(TAG, "onShutterClick, mCameraId: " + super.mCameraId + ", mCameraMode: " + super.mCameraMode);
        this.shutterPressed = true;
        int cameraMode = super.mCameraMode;
        // Modes 1 and 3 take a still to imagePath; mode 2 toggles video by manager state; other
        // modes do nothing.
        if (1 == cameraMode || 3 == cameraMode) {
            if (super.mEngineerCameraManager != null) {
                super.mEngineerCameraManager.takePicture(this.imagePath);
            }
        } else if (2 == cameraMode && super.mEngineerCameraManager != null) {
            Logger.info(TAG, "onShutterClick, cameraDeviceState: " + super.mEngineerCameraManager.getState());
            // State 1 starts recording and state 4 stops it; in any other state the press only
            // logs.
            if (super.mEngineerCameraManager.getState() == 1) {
                this.recordStartTime = System.currentTimeMillis();
                String videoSavePath = CameraConstants.rootPath + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".mp4");
                // A file already at this path is deleted through the content resolver before the
                // recording reuses the path.
                if (new File(videoSavePath).exists()) {
                    Logger.info(TAG, "onShutterClick, videoSavePath: " + videoSavePath);
                    CameraUtil.deleteVideosByPath(getContentResolver(), videoSavePath);
                }
                super.mEngineerCameraManager.startVideoRecord(videoSavePath);
            } else if (super.mEngineerCameraManager.getState() == 4) {
                // Presses within 2000 ms of the start are ignored: started at t, a press at t+1500
                // keeps recording and one at t+2500 stops it.
                if (System.currentTimeMillis() - this.recordStartTime > 2000) {
                    super.mEngineerCameraManager.stopVideoRecord();
                } else {
                    Logger.info(TAG, "onShutterClick, record time is too short, continue");
                }
            }
        }
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        String action = intent.getAction();
        // Read before the branches because prepareOutputDir uses it to choose the folder.
        this.manualTest = intent.getBooleanExtra("manual_whiteboard_test", false);
        // Reset on every intent so a delay from an earlier XML read does not carry over;
        // initConfigureParams may set it again.
        this.captureDelay = 0;
        if (ACTION_WHITEBOARD_FIRST_REAR_CAMERA.equals(action)) {
            super.mCameraId = Camera2Characteristics.getRearCameraId();
            super.mCameraMode = 1;
            this.flashMode = "off";
            // Must run before imagePath is built, since the file name is appended to outputDir. In
            // manual mode, for example, imagePath becomes <whiteboardPath><type
            // name>/<time>/<picture file name>.
            prepareOutputDir();
            this.imagePath = outputDir + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".jpg");
            this.timeoutNodeName = "RearCamera_1";
        } else if (ACTION_WHITEBOARD_SECOND_REAR_CAMERA.equals(action)) {
            super.mCameraId = Camera2Characteristics.getSecondRearCameraId();
            super.mCameraMode = 1;
            this.flashMode = "off";
            prepareOutputDir();
            this.imagePath = outputDir + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".jpg");
            this.timeoutNodeName = "RearCamera_2";
        } else if (ACTION_WHITEBOARD_THIRD_REAR_CAMERA.equals(action)) {
            super.mCameraId = Camera2Characteristics.getThirdRearCameraId();
            super.mCameraMode = 1;
            this.flashMode = "off";
            prepareOutputDir();
            this.imagePath = outputDir + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".jpg");
            this.timeoutNodeName = "RearCamera_3";
        } else if (ACTION_WHITEBOARD_FOURTH_REAR_CAMERA.equals(action)) {
            super.mCameraId = Camera2Characteristics.getFourthRearCameraId();
            super.mCameraMode = 1;
            this.flashMode = "off";
            prepareOutputDir();
            this.imagePath = outputDir + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".jpg");
            this.timeoutNodeName = "RearCamera_4";
        } else if (ACTION_WHITEBOARD_FIFTH_REAR_CAMERA.equals(action)) {
            super.mCameraId = Camera2Characteristics.getFifthRearCameraId();
            super.mCameraMode = 1;
            this.flashMode = "off";
            prepareOutputDir();
            this.imagePath = outputDir + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".jpg");
            this.timeoutNodeName = "RearCamera_5";
        } else if (ACTION_WHITEBOARD_FIRST_FRONT_CAMERA.equals(action)) {
            super.mCameraId = Camera2Characteristics.getFrontCameraId();
            super.mCameraMode = 1;
            this.flashMode = "off";
            prepareOutputDir();
            this.imagePath = outputDir + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".jpg");
            this.timeoutNodeName = "FrontCamera_1";
        } else if (ACTION_WHITEBOARD_SECOND_FRONT_CAMERA.equals(action)) {
            super.mCameraId = Camera2Characteristics.getSecondFrontCameraId();
            super.mCameraMode = 1;
            this.flashMode = "off";
            prepareOutputDir();
            this.imagePath = outputDir + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".jpg");
            this.timeoutNodeName = "FrontCamera_2";
        } else if (ACTION_WHITEBOARD_FIRST_REAR_FLASH_ON_CAMERA.equals(action)) {
            super.mCameraId = Camera2Characteristics.getRearCameraId();
            super.mCameraMode = 1;
            // Same camera and config node as the first rear action, but the file name and the
            // flash mode set in onCreate use "on".
            this.flashMode = "on";
            prepareOutputDir();
            this.imagePath = outputDir + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".jpg");
            this.timeoutNodeName = "RearCamera_1";
        } else if (ACTION_WHITEBOARD_SECOND_REAR_FLASH_ON_CAMERA.equals(action)) {
            super.mCameraId = Camera2Characteristics.getSecondRearCameraId();
            super.mCameraMode = 1;
            this.flashMode = "on";
            prepareOutputDir();
            this.imagePath = outputDir + CameraUtil.getPictureFileName(super.mCameraId, this.flashMode, ".jpg");
            this.timeoutNodeName = "RearCamera_2";
        } else {
            // Generic launch: the camera comes from the camera_type extra (-1 if absent) and the
            // mode from camera_mode (default 1). The image goes to rootPath, the XML read and
            // session callback in onCreate are skipped, and outputDir is left unchanged.
            this.configureEnabled = false;
            super.mCameraType = intent.getIntExtra("camera_type", -1);
            super.mCameraId = Camera2Characteristics.findCameraIdByType(super.mCameraType);
            super.mCameraMode = intent.getIntExtra("camera_mode", 1);
            this.imagePath = CameraConstants.rootPath + CameraUtil.getPictureFileName(super.mCameraId, "off", ".jpg");
            this.timeoutNodeName = null;
        }
    }

    @Override
    protected void updateShutterButtonIcon(Button button) {
        Logger.info(TAG, "updateShutterButtonIcon");
        if (this.manualTest) {
            button.setEnabled(true);
        } else {
            // With the button gone, the SHUTTER broadcast is still a way to
            // capture.
            button.setVisibility(View.GONE);
        }
    }
}
