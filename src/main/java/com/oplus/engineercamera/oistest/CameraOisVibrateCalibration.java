/*
 * Runs an OIS vibration calibration for a rear camera. onCreate reads the launching intent to pick
 * the camera and preview size, loads per-camera thresholds from an XML file and gain ranges from
 * CameraConfig, works out the target focus DAC, then builds the camera manager and a worker
 * thread. During a run, updateOisParameterWithParallel steps the X and Y gains through their
 * ranges, and setOisCalibParams pushes them to the HAL through the shared preview request builder.
 * Results are appended to a per-camera CSV file and shown in text views. Instance and static
 * fields (testStage, testResult, counters, paths) are shared with the listener, handler and
 * callback objects built with this activity; onResume resets them and onPause clears them.
 */
package com.oplus.engineercamera.oistest;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.util.Xml;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.gl.YuvRenderer;
import app.log.Logger;
import app.result.OisTestResult;
import app.util2.AsyncRunner;
import app.util2.CameraUtil;
import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.utils.autofocus.ae.AeSpec;
import com.oplus.engineercamera.utils.autofocus.af.AfResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CameraOisVibrateCalibration extends Activity {
    private static final String TAG = "CameraOisVibrateCalibration";
    /**
     * A Range whose lower and upper bounds are both 60, so it asks for a fixed frame rate rather
     * than a span.
     */
    static final Range fpsRange = Range.create(60, 60);
    static final Size defaultPreviewSize = new Size(1280, 720);
    /**
     * The YUV frame the listener analyses (set with the preview size): one pixel per Bayer cell of
     * the RAW preview, so the arrow's fractions of it are fractions of the preview under the arrow
     * view.
     */
    static Size cropSize = null;
    /**
     * These start as shared roots. deleteOisPath, called from onCreate, adds the camera id to each
     * one, and createOisPath then points csvPath at oisResult.csv inside that folder.
     * writeCsvFiles opens csvPath as a file, so a FileWriter on the bare folder path fails with an
     * IOException that is only logged.
     */
    static String csvPath = "/sdcard/ois_its_test/";
    static String srDirPath = "/sdcard/ois_its_sr/";
    static String vibrateDirPath = "/sdcard/ois_its_vibrate/";

    /**
     * Built with this activity, so it can reach the package-visible fields below, such as the crop
     * size and the chart-centre ratios.
     */
    final OisVibrateImageListener mOisVibrateImageListener = new OisVibrateImageListener(this);
    /** Message 1 shows the result, 2 moves the arrow, 3 starts the next measurement. */
    CameraOisVibrateCalibrationHandler mCameraOisVibrateHandler = new CameraOisVibrateCalibrationHandler(this);

    String mCameraLabel = "";
    String mCameraAbbreviation = null;
    boolean mbEnabled = false;
    boolean mbActive = false;
    private boolean mbMmiTest = false;
    private boolean mbThirdCameraOisTest = false;
    private boolean mbModelTest = false;
    private boolean mbGainXCalibrated = false;
    private boolean mbGainYCalibrated = false;

    boolean mbReady = true;
    boolean mbRunning = true;
    boolean mbCalibrating = false;
    /**
     * mOisSrX and mOisSrY hold the latest measurement, and the Max fields hold the best one so
     * far. A value of -1 means no best has been recorded; updateResultViews shows the Max fields
     * only after both axes are calibrated.
     */
    double mOisSrX = 0;
    double mOisSrY = 0;
    double mMaxOisSrX = -1;
    double mMaxOisSrY = -1;
    float mMinScale = 0f;
    float mOffsetValue = 0f;
    float mScale = 1.0f;
    int mRetryCount = 0;
    int mAttemptCount = 0;
    int mLastIndex = -1;

    /**
     * Only a default: parseIntent replaces it with the configured preview size for the chosen
     * camera before anything uses it.
     */
    static Size previewSize = new Size(4096, 2304);

    /**
     * Each array is {first gain, last gain} and initGainValue may overwrite both. Because they are
     * static, values written by one instance stay in place for the next instance in the same
     * process.
     */
    private static int[] gainYRange = new int[] {8750, 12600};
    private static int[] gainXRange = new int[] {10350, 14200};

    /**
     * The sweep starts at each range's lower end. initGainValue sets these again after the
     * configured ranges are loaded.
     */
    int mVcmGainX = gainXRange[0];
    int mVcmGainY = gainYRange[0];
    int mVcmDelayX = 7;
    int mVcmDelayY = 7;
    int mMaxVcmGainX = -1;
    int mMaxVcmGainY = -1;
    int mMaxVcmDelayX = 7;
    int mMaxVcmDelayY = 7;

    /**
     * Overwritten by initGainValue from the main or tele configuration key.
     */
    int mSrThresh = 10;
    /**
     * Also sets how many gain samples onResume allocates. With the default ranges, (14200 - 10350)
     * / 350 = 11 slots for X and (12600 - 8750) / 350 = 11 for Y.
     */
    private int mGainStep = 350;
    int mMaxIndex = 5;

    /**
     * Static counters shared with the companion classes. onCreate and onPause reset frameCount and
     * repeatCount to 0, and onResume resets testStage to 0.
     */
    static int frameCount = 0;
    static int stepCount = 0;
    static int repeatCount = 0;
    static int testStage = 0;
    public static OisTestResult testResult = null;

    /**
     * The fallback target DAC. initOisTestInfo replaces it when the configured positions allow
     * interpolation, and the gravity compensation is added in both cases.
     */
    int mTargetAfDacValue = 359;
    private int mCenterPointThresh = 100;
    int mCameraId = Camera2Characteristics.getRearCameraId();
    private int mAddMacroDacGravityComp = 0;

    /**
     * switchOisOpenState sets index 0: 1 with OIS closed, and when open, 0 in stage 0 and 14 in
     * later stages. The defaults put 10000 in both gain slots and 6 in both delay slots until the
     * first update.
     */
    int[] oisCalibParams = new int[] {0, 0, 0, 0, 0, 10000, 10000, 6, 6};
    /**
     * One-slot placeholders. onResume replaces them with arrays sized by the ranges and step, and
     * onPause sets them to null.
     */
    int[] gainSamplesX = new int[] {0};
    int[] gainSamplesY = new int[] {0};

    long startTime = 0;
    long endTime = 0;

    // exposure time in nanoseconds
    long mTargetExposureTime = 10000000;
    long waitStart = 0;
    long waitEnd = 0;
    long waitTimeout = 0;
    long waitCount = 0;

    TextView gainResultView = null;
    TextView delayResultView = null;
    TextView srResultView = null;
    TextView resultView = null;
    TextureView previewTextureView = null;
    EngineerCameraManager cameraManager = null;
    OisCenterArrowView centerArrowView = null;
    private CameraOisVibrateCalibrationExitReceiver mReceiver = null;

    List itemsX = null;
    List itemsY = null;
    CaptureResult.Key lastResultKey = null;
    /**
     * Vendor request keys. The setters skip any key that is still null but still call
     * updatePreview.
     */
    CaptureRequest.Key requestKey;
    CaptureRequest.Key oisResultKey = null;
    CaptureRequest.Key calibParamKey = null;
    CaptureRequest.Key stateCtrlKey = null;
    private GLSurfaceView glSurfaceView = null;
    private YuvRenderer yuvRenderer = null;
    AeResult aeResult = new AeResult();
    AfResult afResult = new AfResult();
    AeSpec aeSpec = new AeSpec();
    OisCalibrationInfo calibrationInfo = new OisCalibrationInfo();
    CaptureResult.Key resultKey = null;

    /**
     * When this key is null, updateFocusDac only logs and leaves the lens alone.
     */
    CaptureRequest.Key physicalDacKey = null;

    /**
     * Runs on workThread's looper. It is created in startWorkThread and its looper is ended
     * through stopWorkThread.
     */
    CalibrationHandler calibrationHandler = null;
    private HandlerThread workThread = null;

    int counter = 0;

    /** Seconds left of the countdown before the measurement, as last shown. */
    long mRemainingSeconds = -1;
    /** The first sweep step settles for 120 frames like the first measurement, later ones for 15. */
    boolean firstSweep = true;
    /** A failed sweep is measured once more at the best gains before it counts as failed. */
    boolean retryEnabled = true;
    /** The camera's AF modes are only OFF: the lens needs no DAC. */
    boolean fixFocusSensor = false;
    boolean sfrAlgoStarted = false;

    /**
     * Set by the capture results once a frame shows the exposure and DAC asked for; the AE or AF
     * step runs on a frame from then on and clears it.
     */
    boolean pendingAlgo = false;
    int doAlgoDelayedNumber = 0;
    /** Sensor timestamps (ns) of the last capture result and of the frame being analysed. */
    long previewFrameTimeStamp = 0;
    long dumpFrameTimeStamp = 0;
    long frameNumber = 0;
    Long previewExposureTime = null;
    int previewDacValue = 0;
    int mainCameraDacValue = 0;
    /** The change of exposure (ns) of the last AE step, its ratio, and the DAC change logged with AF. */
    long deltaTime = 0;
    double exposureRatio = 1;
    int deltaDac = 0;
    /** The name of the frame the AE and AF steps work on (their dumps end in .yuv). */
    String rawDumpPath = "/sdcard/ois_its_test/preview.raw";
    String modelName = Build.MODEL;
    /** The RAW preview's Bayer order (SENSOR_INFO_COLOR_FILTER_ARRANGEMENT). */
    int rawPattern = 0;
    /** Where the chart's centre lies in the shown (turned) frame, as fractions of its size. */
    float centerRatioX = 0f;
    float centerRatioY = 0f;

    /**
     * Both callbacks are built in field initializers, before onCreate runs. cameraCallback is
     * registered as the camera event listener, and captureCallback goes to the
     * EngineerCameraManager constructor.
     */
    private CaptureCallback cameraCallback = new OisCalibrateCameraCallback(this);
    private CameraCaptureSession.CaptureCallback captureCallback = new CalibrateCaptureCallback(this);

    /**
     * Adds the camera TextureView to the preview layout and sets up the GL surface that draws the
     * analysed YUV frames. The GL surface draws only when onPreviewFrame asks it to.
     */
    private void initPreviewView() {
        FrameLayout previewParent;
        previewTextureView = new EngineerCameraTextureView(this);
        previewParent = (FrameLayout) findViewById(R.id.camera_preview_layout_vibrate);
        ((EngineerCameraTextureView) previewTextureView).setPreviewType(1);
        ((EngineerCameraTextureView) previewTextureView).setFoldingType(CameraUtil.getFoldingType());
        previewParent.addView(previewTextureView);

        int screenWidth = CameraUtil.getScreenWidth(this);
        // Portrait 9:16 box: a screen width of 1080 gives a height of 1080 * 16 / 9 = 1920. The
        // float cast matters, because 16 / 9 in integer maths is 1 and would give a square view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth,
                (int) (screenWidth * (16/(float) 9)));

        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        glSurfaceView.setVisibility(View.VISIBLE);
        glSurfaceView.setEGLContextClientVersion(3);
        yuvRenderer = new YuvRenderer(CameraOisVibrateCalibration.this);
        glSurfaceView.setRenderer(yuvRenderer);
        // In this mode a new frame appears only after requestRender, which onPreviewFrame calls
        // after each update.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.setLayoutParams(params);
    }

    /**
     * Each flag turns true only in updateOisParameterWithParallel, once that axis's gain reaches
     * the upper end of its range.
     */
    final boolean isCalibrationDone() {
        return mbGainXCalibrated && mbGainYCalibrated;
    }

    private void parseIntent(Intent intent) {
        // The tele action switches to the third rear camera. Any other action keeps the default
        // rear camera id from the field initializer.
        if ("com.oplus.engineercamera.action.CameraOisVibrateCalibration.TELE_VIBRATE".equals(intent.getAction())) {
            mCameraId = Camera2Characteristics.getThirdRearCameraId();
            previewSize = CameraConfig.getSize("com.oplus.engineercamera.configure.tele.ois.vibrate.calibration.its.preview.size");
        } else {
            previewSize = CameraConfig.getSize("com.oplus.engineercamera.configure.main.ois.vibrate.calibration.its.preview.size");
        }

        // Half of each dimension, one pixel per 2x2 Bayer cell. For example, a 4096x2304 preview
        // gives a 2048x1152 crop.
        cropSize = new Size(previewSize.getWidth() / 2, previewSize.getHeight() / 2);
        rawPattern = Camera2Characteristics.getColorFilterArrangement(mCameraId, 0);
        Logger.i(TAG, "parseIntent, mCameraId: " + mCameraId + ", previewSize: " + previewSize);
        // Must come after mCameraId is settled, because initConfigParams picks the R0 or R2
        // section from the camera id.
        initConfigParams(mCameraId, "/sdcard/camera_its_cfg/", "ITS_MULTICALIBRATE_OIS_Param.xml");
        mbMmiTest = intent.getBooleanExtra("mmi_test", false);
        // Derived from the camera id rather than the action, so it is true only when the tele
        // branch above was taken.
        mbThirdCameraOisTest = mCameraId == Camera2Characteristics.getThirdRearCameraId();
        mbModelTest = intent.getBooleanExtra("model_test", false);
        Logger.i(TAG, "parseIntent, mbMmiTest: " + mbMmiTest + ", mbThirdCameraOisTest: " + mbThirdCameraOisTest);
    }

    private void registerMmiReceiver() {
        Logger.d(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mReceiver = new CameraOisVibrateCalibrationExitReceiver(CameraOisVibrateCalibration.this);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Writes the array under oisResultKey on the shared preview request builder, and updatePreview
     * sends it. An exception from set is logged and the preview is still updated. The log line
     * prints the best-gain fields, not the array that was passed in.
     */
    final void sendOisResultToHal(int[] oisResult) {
        CaptureRequest.Builder builder = cameraManager.getPreviewRequestBuilder();

        if (oisResultKey != null) {
            try {
                builder.set(oisResultKey, oisResult);
            } catch (Exception e) {
                Logger.e(TAG, "sendOisResultToHal, e: " + e.toString());
            }
            Logger.d(TAG, "sendOisResultToHal, mMaxVcmGainX: " + mMaxVcmGainX
                    + ", mMaxVcmGainY: " + mMaxVcmGainY
                    + ", mMaxVcmDelayX: " + mMaxVcmDelayX
                    + ", mMaxVcmDelayY" + mMaxVcmDelayY);
        }

        cameraManager.updatePreview();
    }

    /**
     * Same path as sendOisResultToHal but for the calibration parameter array. It returns without
     * doing anything once onDestroy has set cameraManager to null.
     */
    final void setOisCalibParams(int[] calibParams) {
        if (cameraManager == null) {
            Logger.e(TAG, "setOisCalibParamerers, mEngineerCameraManager is null, so return");
            return;
        }
        CaptureRequest.Builder builder = cameraManager.getPreviewRequestBuilder();
        if (calibParamKey != null) {
            try {
                builder.set(calibParamKey, calibParams);
            } catch (Exception e) {
                Logger.e(TAG, "setOisCalibParamerers, e: " + e.toString());
            }
            // index 5 holds the y gain, index 6 the x gain
            Logger.d(TAG, "setOisCalibParamerers, oisCalibParamerers[GAIN_Y]: " + oisCalibParams[5]
                    + ", oisCalibParamerers[GAIN_X]: " + oisCalibParams[6]);

        }
        cameraManager.updatePreview();
    }

    private void setStateControlRequest(byte[] oisState) {
        if (cameraManager == null) {
            Logger.e(TAG, "setStateControlRequest, mEngineerCameraManager is null, so return");
            return;
        }
        CaptureRequest.Builder builder = cameraManager.getPreviewRequestBuilder();
        // The state byte is sent only when the resolved key's name contains the expected vendor
        // tag name.
        if ((stateCtrlKey != null) && (stateCtrlKey.getName().contains("com.oplus.engineercamera.ois.calibration.stateCtrl"))) {
            builder.set(stateCtrlKey, oisState);
            Logger.d(TAG, "setStateControlRequest, state control oisState[0]: " + oisState[0]);
        }
        cameraManager.updatePreview();
    }

    /**
     * Stage 0 with a pass shows only the latest SR pair and returns before any CSV write. Every
     * other call appends a CSV row, then keeps the result views hidden until both axes are
     * calibrated, and after that shows the best SR, gains and delays.
     */
    final void updateResultViews() {
        String result = null;
        if ((testStage == 0) && (1 == testResult.result)) {
            srResultView.setVisibility(View.VISIBLE);
            result = getString(R.string.gyro_sr_result_show, mOisSrX, mOisSrY);
            srResultView.setText(result);
            return;
        }
        boolean mbCalibratorDone = isCalibrationDone();
        // Written before the calibration check, so intermediate sweep steps also leave a row in
        // the report.
        writeCsvFiles(1);
        if (!mbCalibratorDone) {
            gainResultView.setVisibility(View.INVISIBLE);
            delayResultView.setVisibility(View.INVISIBLE);
            srResultView.setVisibility(View.INVISIBLE);
            return;
        }
        srResultView.setVisibility(View.VISIBLE);
        gainResultView.setVisibility(View.VISIBLE);
        delayResultView.setVisibility(View.VISIBLE);

        result = getString(R.string.gyro_sr_result_show, mMaxOisSrX, mMaxOisSrY);
        srResultView.setText(result);
        result = getString(R.string.gyro_gain_result_show, mMaxVcmGainX, mMaxVcmGainY);
        gainResultView.setText(result);
        result = getString(R.string.gyro_delay_result_show, mMaxVcmDelayX, mMaxVcmDelayY);
        delayResultView.setText(result);
    }

    /**
     * getLooper waits until the started thread has prepared its looper, so the handler is never
     * built on a null looper.
     */
    private void startWorkThread() {
        workThread = new HandlerThread("WorkThread");
        workThread.start();

        Looper looper = workThread.getLooper();
        calibrationHandler = new CalibrationHandler(looper);
    }

    /**
     * The quit is posted rather than called directly, so messages already queued on the worker run
     * first. join then blocks until the thread ends.
     */
    private void stopWorkThread() {
        calibrationHandler.post(new QuitLooperRunnable(this));
        try {
            workThread.join();
            workThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The state byte is 2 to open OIS and 1 to close it. The state request goes first and the
     * parameter array second, and each one calls updatePreview on its own.
     */
    final void switchOisOpenState(boolean isOpen) {
        Logger.i(TAG, "switchOisOpenState");
        byte[] oisState = new byte[1];

        if (isOpen) {
            oisState[0] = 2;
            if (testStage == 0) {
                oisCalibParams[0] = 0;
            } else {
                oisCalibParams[0] = 14;
            }
        } else {
            oisState[0] = 1;
            oisCalibParams[0] = 1;
        }
        setStateControlRequest(oisState);
        setOisCalibParams(oisCalibParams);
    }

    /**
     * Nothing is computed from the frame; the path and size are only logged. The fixed target DAC
     * is written through physicalDacKey and afResult.mbPeak is set.
     */
    final void updateFocusDac(String yuvPath, byte[] buffer, int srcWidth, int srcHeight) {
        Logger.i(TAG, "updateFocusDac" +
                ", yuvPath: " + yuvPath +
                ", displayWidth: " + srcWidth +
                ", displayHeight: " + srcHeight);

        if (physicalDacKey != null) {
            int[] rdata = {mTargetAfDacValue};
            cameraManager.setFocusDac(physicalDacKey, rdata);
            afResult.mbPeak = true;
            Logger.i(TAG, "updateFocusDac, physical id set preview dac value: " + mTargetAfDacValue);
        }
    }

    /**
     * Each call moves every uncalibrated axis on by one step and resets both delays to 7. For
     * example, X runs 10350, 10700 and so on to 14200 after 11 steps. The next call sees 14200 >=
     * 14200, copies mMaxVcmGainX in (still -1 if no best was recorded) and marks X calibrated.
     */
    final void updateOisParameterWithParallel() {
        mVcmDelayX = 7;
        mVcmDelayY = 7;

        if (!mbGainXCalibrated) {
            if (gainXRange[1] <= mVcmGainX) {
                mVcmGainX = mMaxVcmGainX;
                mbGainXCalibrated = true;
            } else if (gainXRange[0] <= mVcmGainX) {
                mVcmGainX += mGainStep;
            }
        }

        if (!mbGainYCalibrated) {
            if (gainYRange[1] <= mVcmGainY) {
                mVcmGainY = mMaxVcmGainY;
                mbGainYCalibrated = true;
            } else if (gainYRange[0] <= mVcmGainY) {
                mVcmGainY += mGainStep;
            } else {
                Logger.i(TAG, "updateOisParameterWithParallel, gain and delay has change completed");
            }
        }

        // layout: [5] gain y, [6] gain x, [7] delay y, [8] delay x
        if ((oisCalibParams != null) && (7 < oisCalibParams.length)) {
            oisCalibParams[5] = mVcmGainY;
            oisCalibParams[6] = mVcmGainX;
            oisCalibParams[7] = mVcmDelayY;
            oisCalibParams[8] = mVcmDelayX;
        }
        Logger.i(TAG, "updateOisParameterWithParallel" +
                ", mVcmGainX: " + mVcmGainX +
                ", mVcmGainY: " + mVcmGainY +
                ", mVcmDelayX: " + mVcmDelayX +
                ", mVcmDelayY: " + mVcmDelayY);
    }

    /**
     * Flag 0 truncates the file and writes the header, flag 1 appends one row, and any other flag
     * does nothing. I/O errors are logged and never thrown. The 18 header columns match the 18
     * values of the row in order, so a change to one needs the same change to the other.
     */
    final void writeCsvFiles(int flag) {
        String line = null;
        Logger.i(TAG, "writeCsvFiles: " + flag + ", mCsvPath: " + csvPath);
        switch (flag) {
            case 0: {
                BufferedWriter csvWriter = null;
                try {
                    // No append flag, so this replaces any earlier report at csvPath.
                    csvWriter = new BufferedWriter(new FileWriter(csvPath));
                    line = "SN, Date, Time, CameraInfPosition, CameraMacroPosition, DacValue,"
                            + " Ois_On_X, Ois_Off_X, Ois_On_Y, Ois_Off_Y, SR X, SR Y, Calib_Ois_X, Calib_Ois_Y,"
                            + " Calib_Sr_X, Calib_Sr_Y," + " Gain X, Gain Y" + "\n";
                    csvWriter.write(line);
                } catch (IOException e) {
                    Logger.e(TAG,  "writeCsvFiles, titleWriter writ, e: " + e);
                } finally {
                    if (csvWriter != null) {
                        try {
                            csvWriter.flush();
                            csvWriter.close();
                        } catch (IOException e) {
                            Logger.e(TAG, "writeCsvFiles, titleWriter close, e: " + e);
                        }
                    }
                }
            } break;
            case 1: {
                BufferedWriter csvWriter = null;
                try {
                    // Append mode, so each row is added after the header written by createOisPath.
                    csvWriter = new BufferedWriter(new FileWriter(csvPath, true));
                    line = calibrationInfo.sensorName +  ", " +
                            calibrationInfo.date + ", " +
                            calibrationInfo.time + ", " +
                            calibrationInfo.infPosition + ", " +
                            calibrationInfo.macroPosition + ", " +
                            mTargetAfDacValue + ", " +
                            calibrationInfo.oisOnX + ", " +
                            calibrationInfo.oisOffX + ", " +
                            calibrationInfo.oisOnY + ", " +
                            calibrationInfo.oisOffY + ", " +
                            mOisSrX + ", " +
                            mOisSrY + ", " +
                            calibrationInfo.calibOisX + ", " +
                            calibrationInfo.calibOisY + ", " +
                            mMaxOisSrX + ", " + mMaxOisSrY + ", " +
                            mMaxVcmGainX + ", " + mMaxVcmGainY + "\n";
                    csvWriter.write(line);
                } catch (IOException e) {
                    Logger.e(TAG, "writeCsvFiles, csvWriter write, e: " + e);
                } finally {
                    if (csvWriter != null) {
                        try {
                            csvWriter.flush();
                            csvWriter.close();
                        } catch (IOException e) {
                            Logger.e(TAG, "writeCsvFiles, csvWriter close, e: " + e);
                        }
                    }
                }
            }
            break;
            default: break;
        }
    }

    /**
     * Adds the configured macro gravity compensation once, after initOisTestInfo has chosen the
     * target DAC. A value of 0 leaves the target unchanged.
     */
    private void addTargetAfDacValue() {
        Logger.i(TAG, "addTargetAfDacValue, mTargetAfDacValue: " + mTargetAfDacValue);
        if (0 != mAddMacroDacGravityComp) {
            mTargetAfDacValue += mAddMacroDacGravityComp;
        }
        Logger.i(TAG, "addTargetAfDacValue, mAddMacroDacGravityComp: " + mAddMacroDacGravityComp
                + ", mTargetAfDacValue: " + mTargetAfDacValue);
    }

    /**
     * positions holds interleaved pairs: even indexes are x, odd indexes are y. The check fails
     * only when the x spread or the y spread exceeds mCenterPointThresh. An empty array passes.
     */
    final boolean checkCenterPoint(int[] positions) {
        int coorMinX = 0;
        int coorMinY = 0;
        int coorMaxX = 0;
        int coorMaxY = 0;

        // Example with the threshold 100: {100, 50, 180, 60, 90, 70} gives an x spread of 180 - 90
        // = 90 and a y spread of 70 - 50 = 20, so the check passes. Indexes 0 and 1 set both the
        // min and the max for their axis.
        for (int i = 0; i < positions.length; i++) {
            if (0 == i % 2) {   // x value
                if (i == 0) {
                    coorMinX = coorMaxX = positions[i];
                } else if (positions[i] > coorMaxX) {
                    coorMaxX = positions[i];
                } else if (positions[i] < coorMinX) {
                    coorMinX = positions[i];
                }
            } else {    // y value
                if (1 == i) {
                    coorMinY = coorMaxY = positions[i];
                } else if (positions[i] > coorMaxY) {
                    coorMaxY = positions[i];
                } else if (positions[i] < coorMinY) {
                    coorMinY = positions[i];
                }
            }
        }
        Logger.i(TAG, "checkCenterPoint, centerPoint coordinate value, min1: " + coorMinX + ", max1: " + coorMaxX +
                ", min2: " + coorMinY + ", max2\uff1a" + coorMaxY + ", mCenterPointThresh: " + mCenterPointThresh);
        // The comparison is strict, so a spread exactly equal to the threshold still passes.
        if (((coorMaxX - coorMinX) > mCenterPointThresh) || ((coorMaxY - coorMinY) > mCenterPointThresh)) {
            return false;
        }
        return true;
    }

    /**
     * Creates the per-camera report folder, starts a new CSV with only the header, and makes sure
     * the SR and vibrate dump folders exist. A failed mkdirs is not checked.
     */
    final void createOisPath() {
        Logger.i(TAG, "createOisPath");
        File dirFile;
        String curPath = "/sdcard/ois_its_test/" + mCameraId + "/";

        dirFile = new File(curPath);
        if (! dirFile.exists()) {
            dirFile.mkdirs();
        }

        // Must be set before writeCsvFiles(0), because at this point csvPath still names the
        // folder that deleteOisPath set.
        csvPath = curPath + "oisResult.csv";
        writeCsvFiles(0);

        // After deleteOisPath these paths already include the camera id, so the dump folders are
        // made per camera.
        dirFile = new File(srDirPath);
        if (! dirFile.exists()) {
            dirFile.mkdirs();
        }

        dirFile = new File(vibrateDirPath);
        if (! dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * Before each measurement: the first one starts the run's CSV report and dump folders.
     */
    final void prepareCalibrate() {
        if (testStage == 0) {
            createOisPath();
        }
    }

    /**
     * The three static paths are rewritten to per-camera folders first. Then
     * DeleteOldFilesRunnable, built with this activity, is handed to AsyncRunner.execute.
     */
    private void deleteOisPath() {
        Logger.i(TAG, "deleteOisPath");
        csvPath = "/sdcard/ois_its_test/" + mCameraId + "/";
        srDirPath = "/sdcard/ois_its_sr/" + mCameraId + "/";
        vibrateDirPath = "/sdcard/ois_its_vibrate/" + mCameraId + "/";

        AsyncRunner.execute(new DeleteOldFilesRunnable(this));
    }

    /**
     * The renderer keeps the latest frame, and requestRender is needed because the surface draws
     * only on demand.
     */
    final void onPreviewFrame(byte[] data, int width, int height) {
        yuvRenderer.updateFrame(data, width, height);
        glSurfaceView.requestRender();
    }

    /**
     * Logs the current and best gain, delay and SR for both axes in one line, X first.
     */
    final void dumpOisLog() {
        String content = "";
        content += "mOisSrX: " + mOisSrX;
        content += ", mVcmGainX: " + mVcmGainX;
        content += ", mVcmDelayX: " + mVcmDelayX;
        content += ", mMaxOisSrX: " + mMaxOisSrX;
        content += ", mMaxVcmGainX: " + mMaxVcmGainX;
        content += ", mMaxVcmDelayX: " + mMaxVcmDelayX;
        content += ", mOisSrY: " + mOisSrY;
        content += ", mVcmGainY: " + mVcmGainY;
        content += ", mVcmDelayY: " + mVcmDelayY;
        content += ", mMaxOisSrY: " + mMaxOisSrY;
        content += ", mMaxVcmGainY: " + mMaxVcmGainY;
        content += ", mMaxVcmDelayY: " + mMaxVcmDelayY;

        Logger.i(TAG, "dumpOisLog, " + content);
    }

    /**
     * The native call gets each axis's sample array, the range's lower end and the step. A result
     * of 0 or less leaves that axis's gain and parameter slot unchanged. The array is pushed
     * either way.
     */
    final void calculateOptimalGain() {
        int gainX = 0;
        int gainY = 0;

        gainX = CameraOisAlgorithmJni.getOptimalGainValue(gainSamplesX.length, gainSamplesX, gainXRange[0], mGainStep);
        if (gainX > 0) {
            oisCalibParams[6] = gainX;
            mVcmGainX = gainX;
        }

        gainY = CameraOisAlgorithmJni.getOptimalGainValue(gainSamplesY.length, gainSamplesY, gainYRange[0], mGainStep);
        if (gainY > 0) {
            oisCalibParams[5] = gainY;
            mVcmGainY = gainY;
        }

        Logger.i(TAG, "getOptimalGainValue" + ", gainX: " + gainX + ", gainY: " + gainY);
        setOisCalibParams(oisCalibParams);
    }

    /**
     * Reads the ITS_OIS_Param section of the XML file. An element with a CameraType attribute
     * decides whether the elements after it apply, by matching R0 or R2. A missing folder is
     * created and the defaults are kept; a missing file also keeps the defaults. A parse failure
     * is logged, and the values read before it remain.
     */
    private void initConfigParams(int cameraId, String path, String name) {
        Logger.i(TAG, "initConfigParams" +
                ", cameraId: " + cameraId +
                ", configDirectory: " + path +
                ", configName: " + name);

        int xmlEvent = -1;
        boolean mbTagOisParams = false;
        boolean mbCameraAbbreviation = false;

        // Any camera other than the rear or third rear camera gets no abbreviation, and the method
        // returns before reading any file.
        if (cameraId == Camera2Characteristics.getRearCameraId()) {
            mCameraAbbreviation = "R0";
        } else if (mCameraId == Camera2Characteristics.getThirdRearCameraId()) {
            mCameraAbbreviation = "R2";
        } else {
            Logger.e(TAG, "initConfigParams, error cameraId: " + cameraId);
            return;
        }

        File configDirectory = new File(path);
        if (! configDirectory.exists()) {
            Logger.e(TAG, "initConfigParams, config folder is not exist, so return");
            configDirectory.mkdir();
            return;
        }

        File configFile = new File(path, name);
        if (! configFile.exists()) {
            Logger.e(TAG, "initConfigParams, load config file error, so return");
            return;
        }

        try (InputStream inputStream = new FileInputStream(configFile)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, StandardCharsets.UTF_8.toString());
            xmlEvent = xmlPullParser.getEventType();
            while (xmlEvent != XmlPullParser.END_DOCUMENT) {
                String tagName = xmlPullParser.getName();
                if ("ITS_OIS_Param".equals(tagName)) {
                    // getName gives the tag name on both START_TAG and END_TAG, and null on text,
                    // so the flag turns on at the opening tag and off at the closing one.
                    mbTagOisParams = !mbTagOisParams;
                }
                if (xmlEvent == XmlPullParser.START_TAG && mbTagOisParams) {
                    String cameraAbbreviationAttr = xmlPullParser.getAttributeValue(null, "CameraType");
                    if (cameraAbbreviationAttr != null) {
                        Logger.i(TAG, "initConfigParams, mCameraAbbreviation: " + mCameraAbbreviation + ", attr: " + cameraAbbreviationAttr);
                        mbCameraAbbreviation = mCameraAbbreviation.equals(cameraAbbreviationAttr);
                    } else if (mbCameraAbbreviation) {
                        Logger.i(TAG, "initConfigParams, tagName: " + tagName);
                        switch(tagName) {
                            case "oisCenterPointThresh": {
                                // nextText moves to the element's END_TAG. A NumberFormatException
                                // from parseInt reaches the outer catch and stops parsing the rest
                                // of the file.
                                mCenterPointThresh = Integer.parseInt(xmlPullParser.nextText());
                            } break;
                            case "dstMax": {
                                aeSpec.dst_max = Integer.parseInt(xmlPullParser.nextText());
                            } break;
                            case "dstMin": {
                                aeSpec.dst_min = Integer.parseInt(xmlPullParser.nextText());
                            } break;
                            case "oisInfPosition": {
                                calibrationInfo.infPosition = Integer.parseInt(xmlPullParser.nextText());
                            } break;
                            case "oisMacroPosition": {
                                calibrationInfo.macroPosition = Integer.parseInt(xmlPullParser.nextText());
                            } break;
                            case "oisFitPosition": {
                                calibrationInfo.fitPosition = Integer.parseInt(xmlPullParser.nextText());
                            } break;
                            case "exposureTime": {
                                try {
                                    float exposureTime = Float.parseFloat(xmlPullParser.nextText());
                                    // The value is read in milliseconds: 12.5 becomes 12 500 000
                                    // ns. A bad value here is logged without stopping the parse.
                                    mTargetExposureTime = (long)(exposureTime * 1000000);
                                } catch (Exception e) {
                                    Logger.e(TAG, "initConfigParams, " + e.toString());
                                }
                            } break;
                            case "macroDacGravityComp": {
                                mAddMacroDacGravityComp = Integer.parseInt(xmlPullParser.nextText());
                            } break;
                            default: break;
                        }
                    } else {
                        Logger.i(TAG, "initConfigParams, continue");
                    }
                }
                xmlEvent = xmlPullParser.next();
            }
        } catch (Exception e) {
            Logger.e(TAG, "initConfigureParams, e: " + e.toString());
        }
        Logger.i(TAG, "initConfigParams" +
                ", mTargetExposureTime: " + mTargetExposureTime +
                ", dst max: " + aeSpec.dst_max +
                ", dst min: " + aeSpec.dst_min +
                ", CenterPointThresh: " + mCenterPointThresh +
                ", CameraInfPosition: " + calibrationInfo.infPosition +
                ", CameraMacroPosition: " + calibrationInfo.macroPosition +
                ", CameraFitPosition: " + calibrationInfo.fitPosition +
                ", mAddMacroDacGravityComp: " + mAddMacroDacGravityComp);
    }

    /**
     * The config array is {xMin, xMax, yMin, yMax}. With a missing or shorter array the static
     * ranges stay as they are. mGainStep must be positive, because onResume divides by it.
     */
    private void initGainValue() {
        int[] gainXYRanges = null;
        if (mbThirdCameraOisTest) {
            gainXYRanges = CameraConfig.getIntArray("com.oplus.engineercamera.configure.tele.ois.vibrate.calibrate.gain.range");
            mGainStep = CameraConfig.getInt("com.oplus.engineercamera.configure.tele.ois.vibrate.calibrate.gain.step");
            mSrThresh = CameraConfig.getInt("com.oplus.engineercamera.configure.tele.ois.sr.thresh");
        } else {
            gainXYRanges = CameraConfig.getIntArray("com.oplus.engineercamera.configure.ois.vibrate.calibrate.gain.range");
            mGainStep = CameraConfig.getInt("com.oplus.engineercamera.configure.ois.vibrate.calibrate.gain.step");
            mSrThresh = CameraConfig.getInt("com.oplus.engineercamera.configure.ois.sr.thresh");
        }
        if ((gainXYRanges != null) && (4 <= gainXYRanges.length)) {
            gainXRange[0] = gainXYRanges[0];
            gainXRange[1] = gainXYRanges[1];
            gainYRange[0] = gainXYRanges[2];
            gainYRange[1] = gainXYRanges[3];
        }

        // Reset after the ranges may have changed, so the sweep starts at the configured lower
        // ends.
        mVcmGainX = gainXRange[0];
        mVcmGainY = gainYRange[0];
        Logger.i(TAG, "initGainValue, mbThirdCameraOisTest: " + mbThirdCameraOisTest +
                ", gain x_min: " + gainXRange[0] +
                ", gain x_max: " + gainXRange[1] +
                ", gain y_min: " + gainYRange[0] +
                ", gain y_max: " + gainYRange[1] +
                ", gain step: " + mGainStep +
                ", sr thresh: " + mSrThresh);
    }

    private void initOisTestInfo(int cameraId) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        // Date and time are taken once, at creation, and every CSV row of this run carries them.
        calibrationInfo.date = dateFormat.format(System.currentTimeMillis());
        Logger.i(TAG, "initOisTestInfo, mCurrentTime:" + calibrationInfo.date);

        calibrationInfo.time = timeFormat.format(System.currentTimeMillis());
        Logger.i(TAG, "initOisTestInfo, mCurrentTime:" + calibrationInfo.time);

        byte[] name = Camera2Characteristics.getSensorName(cameraId);
        if (name != null) {
            // The sensor name bytes are decoded with the platform default charset.
            calibrationInfo.sensorName = new String(name);
            Logger.i(TAG, "initOisTestInfo, sensorName:" + calibrationInfo.sensorName);
        }
        calibrationInfo.infDac = Camera2Characteristics.getInfPositionById(String.valueOf(cameraId));
        calibrationInfo.macroDac = Camera2Characteristics.getMacroPositionById(String.valueOf(cameraId));
        // Worked example of the interpolation: inf 1000, macro 100, fit 200, macroDac 600, infDac
        // 200 gives (800*100*600 + 100*1000*200) / (200*900) = 68000000 / 180000, truncated to
        // 377. When fit equals macro the result is exactly macroDac, and when fit equals inf it is
        // exactly infDac. Without the positions (a fit position of 0, or equal inf and macro
        // positions) the default target DAC stays.
        long fitPosition = calibrationInfo.fitPosition;
        long macroPosition = calibrationInfo.macroPosition;
        long infPosition = calibrationInfo.infPosition;
        // interpolate the dac value for the fit position between the inf and macro calibration points
        if (fitPosition * (infPosition - macroPosition) != 0) {
            // The positions are longs, so the products are computed in 64-bit arithmetic. The cast
            // to int truncates toward zero.
            mTargetAfDacValue = (int) (((infPosition - fitPosition) * macroPosition * calibrationInfo.macroDac
                    + (fitPosition - macroPosition) * infPosition * calibrationInfo.infDac)
                    / (fitPosition * (infPosition - macroPosition)));
        }
        addTargetAfDacValue();
        Logger.i(TAG, "initOisTestInfo"+
                ", mTargetAfDacValue:" + mTargetAfDacValue+
                ", mCameraInfPosition:" + calibrationInfo.infPosition +
                ", mCameraMacroPosition:" + calibrationInfo.macroPosition +
                ", mCameraInfDac:" + calibrationInfo.infDac +
                ", mCameraMacroDac:" + calibrationInfo.macroDac);

        // Makes sure the shared report root exists before any per-camera folder is made under it.
        File curFile = new File("/sdcard/ois_its_test/");
        if (! curFile.exists()) {
            curFile.mkdirs();
        }
    }

    private void findViews() {
        centerArrowView = (OisCenterArrowView) findViewById(R.id.ois_center_arrow_view_vibrate);
        gainResultView = (TextView) findViewById(R.id.tv_gain_calibration);
        delayResultView = (TextView) findViewById(R.id.tv_delay_calibration);
        srResultView = (TextView) findViewById(R.id.tv_sr_calibration);
        resultView = (TextView) findViewById(R.id.tv_result_vibrate);
    }

    /**
     * A second call finds mReceiver null and does nothing.
     */
    public void unregisterMmiReceiver() {
        Logger.d(TAG, "unregisterMmiRegister");
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * A result of 0 or 1 counts only in stage 0 or after both axes are calibrated; anything else,
     * including the -1 set by onResume, shows the prompt. A model test returns 3 on failure and
     * stays open, or returns 1 on success and finishes.
     */
    public void updateTestResult() {
        updateResultViews();
        if ((((testResult.result == 0))) && ((testStage == 0) || (isCalibrationDone()))) {
            resultView.setText(R.string.test_failed);
            if (mbModelTest) {
                setResult(3);
            }
        } else if ((1 == testResult.result) && (testStage == 0 || isCalibrationDone())) {
            resultView.setText(R.string.test_suc);
            if (mbModelTest) {
                setResult(1);
                finish();
            }
        } else {
            resultView.setText(R.string.gyro_prompt);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.i(TAG, "onBackPressed");
        // Result code 4 tells the caller the run was left with back.
        setResult(4);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");

        setContentView(R.layout.activity_camera_ois_vibrate_calibrate);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.camera_ois_vibrate_title);

        // Order matters here. parseIntent sets the camera and flags that initGainValue and
        // deleteOisPath read, and initPreviewView builds the TextureView that the camera manager
        // constructor takes.
        parseIntent(getIntent());
        findViews();
        initPreviewView();
        initGainValue();

        cameraManager = new EngineerCameraManager(this, previewTextureView, null, null, captureCallback);
        cameraManager.setImageFormat(ImageFormat.YUV_420_888);
        cameraManager.setCameraEventListener(cameraCallback);
        cameraManager.setOperationMode(36869);
        deleteOisPath();
        startWorkThread();
        // Runs after parseIntent, so the inf, macro and fit positions from the XML are already
        // loaded for the DAC interpolation.
        initOisTestInfo(mCameraId);
        frameCount = 0;
        repeatCount = 0;
    }

    @Override
    protected void onDestroy() {
        // The camera is released before the worker stops, and cameraManager is set to null so
        // later calls to setOisCalibParams return early.
        cameraManager.release();
        cameraManager = null;
        stopWorkThread();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "onPause");
        cameraManager.pause();
        // Drops any pending result, arrow or next-measurement messages, so none of them runs while
        // paused.
        mCameraOisVibrateHandler.removeMessages(1);
        mCameraOisVibrateHandler.removeMessages(2);
        mCameraOisVibrateHandler.removeMessages(3);
        if (mbMmiTest) {
            unregisterMmiReceiver();
        }
        frameCount = 0;
        repeatCount = 0;
        // The sample arrays stay null until onResume allocates them again.
        gainSamplesX = null;
        gainSamplesY = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        // Each resume starts a new run at stage 0 with an undecided result (-1).
        testStage = 0;
        testResult = new OisTestResult((byte) -1, 0, 0, 0, 0);
        // Integer division drops any partial step: a span of 3900 with step 350 gives 11 slots.
        gainSamplesX = new int[(gainXRange[1] - gainXRange[0])/mGainStep];
        gainSamplesY = new int[(gainYRange[1] - gainYRange[0])/mGainStep];
        // Registered only in MMI mode, matching the unregister in onPause.
        if (mbMmiTest) {
            registerMmiReceiver();
        }
        // The tele run opens the third OIS camera id; otherwise the rear id is turned into the
        // string the manager expects.
        if (mbThirdCameraOisTest) {
            cameraManager.setCameraId(Camera2Characteristics.getThirdOisCameraId());
        } else {
            cameraManager.setCameraId(Integer.toString(Camera2Characteristics.getRearCameraId()));
        }
        cameraManager.resume();
    }
}
