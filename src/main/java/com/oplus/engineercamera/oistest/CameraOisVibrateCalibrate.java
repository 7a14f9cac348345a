/*
 * Runs an OIS vibration calibration screen for the rear camera, or for a third OIS camera when the
 * intent action selects the tele test, with a live preview and pass/fail text. onCreate reads the
 * intent, builds the views, loads the gain range, step and thresholds from config, creates the
 * camera manager with the capture and camera-event callbacks, and starts a worker thread. onResume
 * resets the shared test result and gain sample arrays, picks the camera and resumes it. The
 * helper callback and handler objects receive this activity and share its package-visible fields.
 * Gains are stepped across their range and written into oisCalibParams, which is pushed into the
 * preview request through vendor request keys.
 */
package com.oplus.engineercamera.oistest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Range;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.log.Logger;
import app.result.OisTestResult;
import app.util2.AsyncRunner;
import app.util2.CameraUtil;
import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.util.List;

public class CameraOisVibrateCalibrate extends Activity {
    private static final String MODULE_TAG = "CameraOisVibrateCalibrate";

    final static Range targetFpsRange = Range.create(60, 60);

    /**
     * Each range is {min, max}. These arrays are static, so initGainValue overwrites them in place
     * and the values carry over to later instances of the activity.
     */
    private static int[] gainRangeY = {8750, 12600};
    private static int[] gainRangeX = {10350, 14200};

    private boolean mmiTestMode = false;
    boolean thirdCameraOisTest = false;
    private boolean modelTest = false;
    private boolean gainXReached = false;
    private boolean gainYReached = false;

    private TextureView previewTextureView = null;

    float offsetX = 0;
    float offsetY = 0;

    double oisSrX = 0.0;
    double oisSrY = 0.0;
    double maxOisSrX = 0.0;
    double maxOisSrY = 0.0;

    int mainCameraDacValue = -1;
    int teleCameraDacValue = -1;

    int testMode = 0;

    /**
     * Sweeps start at each axis's minimum. initGainValue sets these again after the config values
     * are loaded.
     */
    int vcmGainX = gainRangeX[0];
    int vcmGainY = gainRangeY[0];

    int vcmDelayX = 7;
    int vcmDelayY = 7;

    int maxVcmGainX = 12000;
    int maxVcmGainY = 12000;

    int maxVcmDelayX = 7;
    int maxVcmDelayY = 7;

    int srThresh = 10;
    private int centerPointThresh = 100;

    private int gainStep = 350;
    /**
     * Slot 0 holds the open/close value from switchOisCalibParams, slots 5 and 6 hold gain Y and
     * gain X, and slots 7 and 8 hold delay Y and delay X. The code shown never writes slots 1 to
     * 4.
     */
    int[] oisCalibParams = new int[] {0, 0, 0, 0, 0, 10000, 10000, 6, 6};

    /**
     * These single-element placeholders are replaced in onResume by arrays sized to the number of
     * gain steps. onPause sets them to null.
     */
    int[] gainSamplesX = new int[]{0};
    int[] gainSamplesY = new int[]{0};

    long timestamp = 0;

    int cameraId = -1;

    TextView gainCalibrationText = null;
    TextView delayCalibrationText = null;
    TextView srCalibrationText = null;
    TextView resultText = null;

    EngineerCameraManager engineerCameraManager = null;
    OisCenterArrowView centerArrowView = null;

    private CameraOisVibrateExitReceiver mMmiReceiver = null;

    final OisCalibrateImageListener resultCallback = new OisCalibrateImageListener(this);
    final CameraOisVibrateHandler handler = new CameraOisVibrateHandler(this);

    boolean oisSupported = true;
    boolean oisEnabled = true;

    public static OisTestResult testResult = null;
    int frameCount = 0;
    int captureIndex = 0;
    int sampleCount = 0;
    int testModeCount = 0;

    CalibrateMessageHandler workHandler = null;
    private HandlerThread workThread = null;

    List pointsX = null;
    List pointsY = null;

    /**
     * These stay null until something assigns them. sendOisResultToHal and setOisCalibParameters
     * skip the builder write while their key is null.
     */
    CaptureResult.Key resultKey = null;
    CaptureRequest.Key calibRequestKey = null;
    CaptureRequest.Key sendOisKey = null;
    CaptureRequest.Key calibParamsKey = null;
    CaptureRequest.Key stateControlKey = null;

    private CameraCaptureSession.CaptureCallback captureCallback =
            new CameraOisVibrateCaptureCallback(this);

    private CaptureCallback sessionListener =
            new CameraOisVibrateCameraCallback(this);

    private void runOisCheck() {
        AsyncRunner.execute(new OisTestDirectoryCleaner(this));
    }

    /**
     * Puts the current and best SR, gain and delay for both axes into one debug line.
     */
    final void dumpOisLog() {
        String dumpLog = "";
        String oisXMsg = "mOisSrX: " + oisSrX;
        String vcmGainXMsg = ", mVcmGainX: " + vcmGainX;
        String vcmDelaXMsg = ", mVcmDelayX: " + vcmDelayX;
        String maxOisSrXMsg = ", mMaxOisSrX: " + maxOisSrX;
        String maxVcmGainXMsg = ", mMaxVcmGainX: " + maxVcmGainX;
        String maxVcmDelaXMsg = ", mMaxVcmDelayX: " + maxVcmDelayX;
        String oisYMsg = ", mOisSrY: " + oisSrY;
        String vcmGainYMsg = ", mVcmGainY: " + vcmGainY;
        String vcmDelaYMsg = ", mVcmDelayY: " + vcmDelayY;
        String maxOisSrYMsg = ", mMaxOisSrY: " + maxOisSrY;
        String maxVcmGainYMsg = ", mMaxVcmGainY: " + maxVcmGainY;
        String maxVcmDelaYMsg = ", mMaxVcmDelayY: " + maxVcmDelayY;

        dumpLog += oisXMsg;
        dumpLog += vcmGainXMsg;
        dumpLog += vcmDelaXMsg;
        dumpLog += maxOisSrXMsg;
        dumpLog += maxVcmGainXMsg;
        dumpLog += maxVcmDelaXMsg;
        dumpLog += oisYMsg;
        dumpLog += vcmGainYMsg;
        dumpLog += vcmDelaYMsg;
        dumpLog += maxOisSrYMsg;
        dumpLog += maxVcmGainYMsg;
        dumpLog += maxVcmDelaYMsg;

        Logger.debug(MODULE_TAG, "dumpOisLog, " + dumpLog);
    }

    /**
     * The native helper picks a gain from the sample array, given the range minimum and the step.
     * Only a positive result replaces the current gain, so a result of 0 or less keeps the
     * existing value. X goes to slot 6 and Y to slot 5, and then the whole parameter array is sent
     * to the preview.
     */
    final void applyOptimalGain() {
        int gainX = CameraOisAlgorithmJni.getOptimalGainValue(
                gainSamplesX.length, gainSamplesX, gainRangeX[0], gainStep);

        if (0 < gainX) {
            oisCalibParams[6] = gainX;
            vcmGainX = gainX;
        }

        int gainY = CameraOisAlgorithmJni.getOptimalGainValue(
                gainSamplesY.length, gainSamplesY, gainRangeY[0], gainStep);
        if (0 < gainY) {
            oisCalibParams[5] = gainY;
            vcmGainY = gainY;
        }

        Logger.debug(MODULE_TAG, "getOptimalGainValue"
                + ", gainX: " + gainX
                + ", gainY: " + gainY);

        setOisCalibParameters(oisCalibParams);
    }

    /**
     * The tele test and the main rear test read separate config keys. The range array is laid out
     * as {xMin, xMax, yMin, yMax}. For example, {9000, 12500, 8000, 11500} gives X 9000–12500 and
     * Y 8000–11500. If the array is null or shorter than 4, the static defaults stay.
     */
    private void initGainValue() {
        int[] gainRange = null;

        if (thirdCameraOisTest) {
            gainRange = CameraConfig.getIntArray(
                    "com.oplus.engineercamera.configure.tele.ois.vibrate.calibrate.gain.range");

            gainStep = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.tele.ois.vibrate.calibrate.gain.step");

            srThresh = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.tele.ois.sr.thresh");

            centerPointThresh = CameraConfig.getInt(
                "com.oplus.engineercamera.configure.third.rear.ois.center.point.thresh");
        } else {
            gainRange = CameraConfig.getIntArray(
                    "com.oplus.engineercamera.configure.ois.vibrate.calibrate.gain.range");

            gainStep = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.ois.vibrate.calibrate.gain.step");

            srThresh = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.ois.sr.thresh");

            centerPointThresh = CameraConfig.getInt(
                "com.oplus.engineercamera.configure.rear.ois.center.point.thresh");
        }

        if (null != gainRange && 4 <= gainRange.length) {
            gainRangeX[0] = gainRange[0];
            gainRangeX[1] = gainRange[1];

            gainRangeY[0] = gainRange[2];
            gainRangeY[1] = gainRange[3];
        }

        // The starting gains are reset here so that they follow any range just loaded from config.
        vcmGainX = gainRangeX[0];
        vcmGainY = gainRangeY[0];

        Logger.debug(MODULE_TAG, "initGainValue, mbThirdCameraOisTest: " + thirdCameraOisTest
                + ", gain x_min: " + gainRangeX[0]
                + ", gain x_max: " + gainRangeX[1]
                + ", gain y_min: " + gainRangeY[0]
                + ", gain y_max: " + gainRangeY[1]
                + ", gain step: " + gainStep
                + ", sr thresh: " + srThresh);
    }

    private void initViews() {
        centerArrowView = findViewById(R.id.ois_center_arrow_view_vibrate);
        gainCalibrationText = findViewById(R.id.tv_gain_calibration);
        delayCalibrationText = findViewById(R.id.tv_delay_calibration);
        srCalibrationText = findViewById(R.id.tv_sr_calibration);
        resultText = findViewById(R.id.tv_result_vibrate);
    }

    private void initPreviewView() {
        previewTextureView = new EngineerCameraTextureView(this);
        FrameLayout previewLayout = findViewById(R.id.camera_preview_layout_vibrate);
        ((EngineerCameraTextureView)previewTextureView).setPreviewType(3);
        ((EngineerCameraTextureView)previewTextureView).setFoldingType(
                CameraUtil.getFoldingType());
        previewLayout.addView(previewTextureView);
    }

    final boolean isAllGainReached() {
        return gainXReached && gainYReached;
    }

    /**
     * thirdCameraOisTest is true only for the exact tele vibrate action. It decides both the
     * config keys in initGainValue and the camera chosen in onResume.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        mmiTestMode = intent.getBooleanExtra("mmi_test", false);
        thirdCameraOisTest = "com.oplus.engineercamera.action.CameraOisVibrateCalibrate.TELE_VIBRATE"
                .equals(action);

        modelTest = intent.getBooleanExtra("model_test", false);

        Logger.debug(MODULE_TAG, "parseIntent"
                + ", mbMmiTest: " + mmiTestMode
                + ", mbThirdCameraOisTest: " + thirdCameraOisTest);
    }

    private void registerMmiReceiver() {
        Logger.info(MODULE_TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new CameraOisVibrateExitReceiver(this);
        registerReceiver(mMmiReceiver, filter);
    }

    /**
     * updatePreview runs even when sendOisKey is null, so the preview request is reissued in
     * either case.
     */
    final void sendOisResultToHal(int[] data) {
        CaptureRequest.Builder previewBuilder = engineerCameraManager.getPreviewRequestBuilder();
        if (null != sendOisKey) {
            try {
                previewBuilder.set(sendOisKey, data);
            } catch (Exception e) {
                Logger.error(MODULE_TAG, "sendOisResultToHal, e: " + e.toString());
            }

            Logger.info(MODULE_TAG, "sendOisResultToHal"
                    + ", mMaxVcmGainX: " + maxVcmGainX
                    + ", mMaxVcmGainY: " + maxVcmGainY
                    + ", mMaxVcmDelayX: " + maxVcmDelayX
                    + ", mMaxVcmDelayY" + maxVcmDelayY);
        }
        engineerCameraManager.updatePreview();
    }

    /**
     * Returns early once onDestroy has set the manager to null. A failing builder write is only
     * logged, so updatePreview still runs.
     */
    final void setOisCalibParameters(int[] data) {
        if (null == engineerCameraManager) {
            Logger.error(MODULE_TAG, "mEngineerCameraManager is null, so return");
            return;
        }

        CaptureRequest.Builder oldBuilder = engineerCameraManager.getPreviewRequestBuilder();
        if (null != calibParamsKey) {
            try {
                oldBuilder.set(calibParamsKey, data);
            } catch (Exception e) {
                Logger.error(MODULE_TAG, "setOisCalibParamerers, e: " + e.toString());
            }

            Logger.info(MODULE_TAG, "setOisCalibParamerers"
                    + ", oisCalibParamerers[GAIN_Y]: " + oisCalibParams[5]
                    + ", oisCalibParamerers[GAIN_X]: " + oisCalibParams[6]);
        }
        engineerCameraManager.updatePreview();
    }

    private void setStateControlRequest(byte[] stateControl) {
        if (null == engineerCameraManager) {
            Logger.error(MODULE_TAG, "mEngineerCameraManager is null, so return");
            return;
        }

        CaptureRequest.Builder oldBuilder = engineerCameraManager.getPreviewRequestBuilder();
        // The state byte is written only when the key name contains the calibration state-control
        // name. In every case the preview is updated afterwards.
        if (stateControlKey.getName().contains("com.oplus.engineercamera.ois.calibration.stateCtrl")) {
            oldBuilder.set(stateControlKey, stateControl);
            Logger.info(MODULE_TAG, "setStateControlRequest"
                    + ", state control oisState[0]: " + stateControl[0]);
        }
        engineerCameraManager.updatePreview();
    }

    /**
     * There are three display cases. In test mode 0 with a pass, the current SR is shown. Once
     * both gain sweeps have finished, the best SR, gain and delay are shown. Otherwise the three
     * result lines are hidden.
     */
    private void updateResultViews() {
        if (testMode == 0 && 1 == testResult.result) {
            srCalibrationText.setVisibility(View.VISIBLE);
            srCalibrationText.setText(getString(R.string.gyro_sr_result_show,
                    oisSrX, oisSrY));
        } else if (isAllGainReached()) {
            srCalibrationText.setVisibility(View.VISIBLE);
            gainCalibrationText.setVisibility(View.VISIBLE);
            delayCalibrationText.setVisibility(View.VISIBLE);

            srCalibrationText.setText(getString(R.string.gyro_sr_result_show,
                    maxOisSrX, maxOisSrY));
            gainCalibrationText.setText(getString(R.string.gyro_gain_result_show,
                    maxVcmGainX, maxVcmGainY));
            delayCalibrationText.setText(getString(R.string.gyro_delay_result_show,
                    maxVcmDelayX, maxVcmDelayY));
        } else {
            gainCalibrationText.setVisibility(View.INVISIBLE);
            delayCalibrationText.setVisibility(View.INVISIBLE);
            srCalibrationText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * workHandler runs its messages on this dedicated thread's looper, away from the UI thread.
     */
    private void startWorkThread() {
        workThread = new HandlerThread("WorkThread");
        workThread.start();
        workHandler = new CalibrateMessageHandler(this, workThread.getLooper());
    }

    /**
     * Posts the quit runnable to the worker and then blocks the calling thread in join until the
     * worker thread has exited.
     */
    private void stopWorkThread() {
        workHandler.post(new CameraOisVibrateQuitRunnable(this));
        try {
            workThread.join();
            workThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The state-control byte is 0x02 to open and 0x01 to close. Slot 0 of the parameters gets 0 or
     * 1 in test mode 0, and 0x0e or 0x01 in other modes. Both values are then pushed to the
     * preview.
     */
    final void switchOisOpenState(boolean openState) {
        Logger.debug(MODULE_TAG, "switchOisOpenState");
        byte[] stateData = new byte[1];
        if (openState) {
            stateData[0] = 0x02;
        } else {
            stateData[0] = 0x01;
        }
        setStateControlRequest(stateData);

        if (testMode == 0) {
            oisCalibParams[0] = openState ? 0 : 1;
        } else {
            oisCalibParams[0] = openState ? 0x0e : 0x01;
        }
        setOisCalibParameters(oisCalibParams);
    }

    /**
     * Moves each unfinished axis one gainStep higher. Once the gain reaches its range max, it is
     * replaced by maxVcmGain* and the axis is marked reached. For example, with X {10350, 14200}
     * and a step of 350, eleven calls bring 10350 up to 14200. The twelfth call sets maxVcmGainX
     * and gainXReached. A gain below the minimum is left as it is. This method does not push
     * anything to the preview itself.
     */
    final void updateOisParameterWithParallel() {
        // Delays are fixed at 7 on every step, so only the gains are swept.
        vcmDelayX = 7;
        vcmDelayY = 7;

        if (!gainXReached) {
            if (gainRangeX[1] <= vcmGainX) {
                vcmGainX = maxVcmGainX;
                gainXReached = true;
            } else if (gainRangeX[0] <= vcmGainX) {
                vcmGainX += gainStep;
            }
        }

        if (!gainYReached) {
            if (gainRangeY[1] <= vcmGainY) {
                vcmGainY = maxVcmGainY;
                gainYReached = true;
            } else if (gainRangeY[0] <= vcmGainY) {
                vcmGainY += gainStep;
            } else {
                Logger.debug(MODULE_TAG, "updateOisParameterWithParallel, "
                        + "gain and delay has change completed");
            }
        }

        if (null != oisCalibParams && 7 < oisCalibParams.length) {
            oisCalibParams[5] = vcmGainY;
            oisCalibParams[6] = vcmGainX;

            oisCalibParams[7] = vcmDelayY;
            oisCalibParams[8] = vcmDelayX;
        }

        Logger.debug(MODULE_TAG, "updateOisParameterWithParallel"
                + ", mVcmGainX: " + vcmGainX
                + ", mVcmGainY: " + vcmGainY
                + ", mVcmDelayX: " + vcmDelayX
                + ", mVcmDelayY: " + vcmDelayY);
    }

    // Even indices hold x coordinates, odd indices hold y coordinates.
    final boolean checkCenterPoint(int[] centerPoint) {
        int xMin = 0;
        int xMax = 0;
        int yMin = 0;
        int yMax = 0;
        // Both bounds start at the first value; each later value widens them.
        for (int i = 0; i < centerPoint.length; i++) {
            if ((i % 2) == 0) {
                if (0 == i) {
                    xMin = xMax = centerPoint[i];
                } else if (centerPoint[i] > xMax) {
                    xMax = centerPoint[i];
                } else if (centerPoint[i] < xMin) {
                    xMin = centerPoint[i];
                }
            } else {
                if (1 == i) {
                    yMin = yMax = centerPoint[i];
                } else if (centerPoint[i] > yMax) {
                    yMax = centerPoint[i];
                } else if (centerPoint[i] < yMin) {
                    yMin = centerPoint[i];
                }
            }
        }

        Logger.debug(MODULE_TAG, "checkCenterPoint centerPoint coordinate value"
                + ", min1: " + xMin
                + ", max1: " + xMax
                + ", min2: " + yMin
                + ", max2: " + yMax
                + ", mCenterPointThresh: " + centerPointThresh);

        // Passes when the x spread and the y spread are each within centerPointThresh. For
        // example, x values 500, 560 and 540 give a spread of 60, which is at most 100, so the
        // check passes. With an empty array all bounds stay 0 and the result is true.
        return ((xMax - xMin) <= centerPointThresh) && ((yMax - yMin) <= centerPointThresh);
    }

    public void unregisterMmiReceiver() {
        Logger.info(MODULE_TAG, "unregisterMmiRegister");
        if (null != mMmiReceiver) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * A result of 0 means fail and 1 means pass. Either one is final only in test mode 0 or after
     * both sweeps have finished. Before that, and for the initial -1 set in onResume, the prompt
     * is shown instead. In model test, a failure sets result 3 and leaves the screen open. A pass
     * sets result 1 and finishes.
     */
    public void updateTestResult() {
        updateResultViews();

        if (0 == testResult.result && (0 == testMode || isAllGainReached())) {
            resultText.setText(R.string.test_failed);
            if (modelTest) {
                setResult(3);
            }
        } else if (1 == testResult.result && (0 == testMode || isAllGainReached())) {
            resultText.setText(R.string.test_suc);
            if (modelTest) {
                setResult(1);
                finish();
            }
        } else {
            resultText.setText(R.string.gyro_prompt);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.debug(MODULE_TAG, "onBackPressed");
        // Back press reports result code 4 to the caller.
        setResult(4);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_ois_vibrate_calibrate);
        getActionBar().setTitle(R.string.camera_ois_vibrate_title);

        // The intent must be parsed before initGainValue, because the tele flag picks which config
        // keys are read.
        parseIntent();

        initViews();
        initPreviewView();

        initGainValue();

        // The preview view must already exist here, because the manager is built on it together
        // with the capture callback.
        engineerCameraManager = new EngineerCameraManager(this, this.previewTextureView,
                null, null, captureCallback);
        engineerCameraManager.setCameraEventListener(sessionListener);
        engineerCameraManager.setOperationMode(36869);

        runOisCheck();

        startWorkThread();
    }

    @Override
    protected void onDestroy() {
        engineerCameraManager.release();
        engineerCameraManager = null;
        stopWorkThread();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        engineerCameraManager.pause();
        // Drops pending messages 1–3 so none of them run while paused.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        if (mmiTestMode) {
            unregisterMmiReceiver();
        }

        // These arrays are released here and rebuilt in onResume.
        gainSamplesX = null;
        gainSamplesY = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The byte -1 result is neither pass nor fail, so updateTestResult shows the prompt until
        // a real result arrives.
        testResult = new OisTestResult((byte)-1, 0, 0, 0, 0);
        // Each array holds one slot per gain step, (max - min) / gainStep, with integer division.
        // The defaults give (14200 - 10350) / 350 = 11. A gainStep of 0 throws
        // ArithmeticException.
        gainSamplesX = new int[(gainRangeX[1] - gainRangeX[0]) / gainStep];
        gainSamplesY = new int[(gainRangeY[1] - gainRangeY[0]) / gainStep];

        if (mmiTestMode) {
            registerMmiReceiver();
        }
        if (thirdCameraOisTest) { // third rear
            String thirdCameraId = Camera2Characteristics.getThirdOisCameraId();
            // The tele camera id arrives as a string. It is parsed for cameraId and passed
            // unchanged to the manager.
            cameraId = Integer.parseInt(thirdCameraId);
            engineerCameraManager.setCameraId(thirdCameraId);
        } else {
            cameraId = Camera2Characteristics.getRearCameraId();
            engineerCameraManager.setCameraId(Integer.toString(cameraId));
        }
        engineerCameraManager.resume();
    }
}
