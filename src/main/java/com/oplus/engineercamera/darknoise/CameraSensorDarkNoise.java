/*
 * Runs a dark-noise capture test for one camera, chosen by the launching intent's action, and
 * hands the saved raw frames to SensorDarkNoiseCalculateService for analysis. parseIntent picks
 * the camera and its base folder. updateCameraParams switches between two exposure and frame-rate
 * set-ups and sets the output subfolder. startCalculateService packs the capture details into a
 * service intent. The service stores each algorithm's result in the "whiteboard" preferences
 * through updateDarkNoiseResult, and getDarkNoiseResult folds the stored values into one overall
 * outcome; configuration flags, read once when the class loads, decide which algorithms count.
 */
package com.oplus.engineercamera.darknoise;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.util.Range;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.manualtest.CameraBaseActivity;

import java.io.File;
import java.util.ArrayList;

import app.camera.Camera2Characteristics;
import app.camera.CaptureAvailableListener;
import app.camera.CaptureCallback;
import app.config.CameraConfig;
import app.util2.CameraUtil;

import rf.AntennaTxParams;
import rf.BandInitListener;
import rf.RfBandManager;

import app.log.Logger;

public class CameraSensorDarkNoise extends CameraBaseActivity {
    private static final String FIRST_FRONT_CAMERA = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_FIRST_FRONT_CAMERA";
    private static final String FIRST_REAR_CAMERA = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_FIRST_REAR_CAMERA";
    private static final String FOURTH_REAR_CAMERA = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_FOURTH_REAR_CAMERA";
    private static final String SECOND_FRONT_CAMERA = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_SECOND_FRONT_CAMERA";
    private static final String SECOND_REAR_CAMERA = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_SECOND_REAR_CAMERA";
    private static final String SET_TN_PARAMETERS = "com.oplus.engineercamera.action.CameraSensorDarkNoise.SET_TN_PARAMS";
    private static final String THIRD_REAR_CAMERA = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_THIRD_REAR_CAMERA";
    /**
     * Fixed frame-rate ranges: updateCameraParams uses tnFpsRange for the TN/FPN/DPC phase and
     * dsnuFpsRange for the DSNU phase.
     */
    private static final Range dsnuFpsRange;
    private static final Range tnFpsRange;
    /**
     * The algorithm flags are static so that the static getDarkNoiseResult can read them without
     * an instance; the calculation service reads the same configuration keys on its own.
     */
    static boolean fpnAlgoSupport = false;
    private static boolean dsnuAlgoSupport = false;
    static boolean dpcAlgoSupport = false;
    static boolean tnAlgoSupport = false;
    private static boolean n78Support = false;
    public static int pendingCameraIndex = -1;
    public static int sessionCounter = 0;
    private SensorDarkNoiseReceiver darkNoiseReceiver = null;
    private String baseFolder = null;
    String currentOutputFolder = null;
    /**
     * parseIntent sets this when either a rear_order or a front_order extra is present. It decides
     * whether the shutter controls are hidden and whether a toast is shown when a calculation
     * starts.
     */
    private boolean hasOrderExtra = false;
    Handler handler;
    boolean mbTN = false;
    ArrayList picturePaths = null;
    int mPicNum = 0;
    private BandInitListener techCallback;
    RfBandManager rfTxManager = null;
    TextView reminderTextView = null;
    AntennaTxParams rfTxRequest = null;
    private CaptureCallback managerListener;
    private CaptureAvailableListener managerStateListener;

    static {
        // The flags are read from CameraConfig once, when the class is loaded, so this class does
        // not see later configuration changes.
        tnFpsRange = Range.create(15, 15);
        dsnuFpsRange = Range.create(4, 4);
        fpnAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.fpn.algo.support");
        dsnuAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.dsnu.algo.support");
        dpcAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.dpc.algo.support");
        tnAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.tn.algo.support");
        n78Support = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.n78.support");
    }

    /**
     * The listeners and the handler are created per instance and each is given this activity.
     * onCreate registers the two capture listeners with the camera manager, and onDestroy clears
     * the handler's queue.
     */
    public CameraSensorDarkNoise() {
        techCallback = new SensorInitCallback(this);
        managerListener = new SensorCaptureListener(this);
        handler = new SensorDarkNoiseHandler(this);
        managerStateListener = new SensorCaptureAvailableListener(this);
    }

    /**
     * Returns the sensor's colour filter arrangement, which callers pass on as pattern_type.
     * Without characteristics it falls back to 0, the value camera2 uses for RGGB.
     */
    final int getPatternType(int cameraIndex) {
        CameraCharacteristics cameraCharacteristics = Camera2Characteristics.getCameraCharacteristics(cameraIndex);
        if (cameraCharacteristics == null) {
            Logger.e("CameraSensorDarkNoise", "getPatterType, cameraCharacteristics is null, so return");
            return 0;
        }

        return cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
    }

    /**
     * Listens for the TN-parameter action and the shutter action. It is called from onResume and
     * paired with unregisterMmiReceiver in onPause, so the receiver exists only between those two
     * calls.
     */
    private void registerMmiReceiver() {
        Logger.d("CameraSensorDarkNoise", "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(SET_TN_PARAMETERS);
        filter.addAction("com.oplus.engineercamera.action.SHUTTER");
        darkNoiseReceiver = new SensorDarkNoiseReceiver(this);
        registerReceiver(darkNoiseReceiver, filter);
    }

    /**
     * The extra keys must match the ones SensorDarkNoiseCalculateService reads, where a missing
     * int defaults to 0. picturePathList travels as a Serializable ArrayList and is read back with
     * getSerializableExtra.
     */
    final void startCalculateService(int algoType, int cameraId, int width, int height, int patternType, ArrayList picturePathList, String inputConfig, String outputFolder) {
        // The toast appears only for order-driven runs.
        if (hasOrderExtra) {
            Toast.makeText(getApplicationContext(), Camera2Characteristics.getCameraTypeName(mCameraId) + this.getResources().getString(R.string.camera_dark_noise_tips), Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent(getApplicationContext(), SensorDarkNoiseCalculateService.class);
        intent.putExtra("camera_id", cameraId);
        intent.putExtra("algo_type", algoType);
        intent.putExtra("pattern_type", patternType);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("picture_path", picturePathList);
        intent.putExtra("input_config", inputConfig);
        intent.putExtra("output_folder", outputFolder);
        startService(intent);
    }

    /**
     * Nulling the field makes a repeated call a no-op instead of a second unregisterReceiver.
     */
    private void unregisterMmiReceiver() {
        Logger.d("CameraSensorDarkNoise", "unregisterMmiRegister");
        if (darkNoiseReceiver != null) {
            unregisterReceiver(darkNoiseReceiver);
        }

        darkNoiseReceiver = null;
    }

    /**
     * Sets one of two capture phases at ISO 1600 and points currentOutputFolder at that phase's
     * subfolder. When true, the exposure is 66000000 ns at a fixed 15 fps, a frame time of about
     * 66.7 ms. Otherwise it is 233000000 ns at a fixed 4 fps, a 250 ms frame time. For example,
     * baseFolder ".../first_rear_camera" gives ".../first_rear_camera/TN_FPN_DPC/".
     */
    final void updateCameraParams(boolean isTnFnpPhase) {
        StringBuilder subPath = null;
        if (isTnFnpPhase) {
            mEngineerCameraManager.setExposureTime(66000000);
            mEngineerCameraManager.setFpsRange(tnFpsRange);
            subPath = new StringBuilder();
            subPath.append(baseFolder).append("/TN_FPN_DPC/");
            currentOutputFolder = subPath.toString();
        }
        else {
            mEngineerCameraManager.setExposureTime(233000000);
            mEngineerCameraManager.setFpsRange(dsnuFpsRange);
            subPath = new StringBuilder();
            subPath.append(baseFolder).append("/DSNU/");
            currentOutputFolder = subPath.toString();
        }

        mEngineerCameraManager.setIso(1600);
        // mkdir creates only the last level, so this step relies on parseIntent having already
        // created baseFolder.
        File outputFolder = new File(currentOutputFolder);
        if (!outputFolder.exists()) {
            outputFolder.mkdir();
        }

        // The values are read back from the preview request builder only to log them. For example,
        // 66000000 ns divided by 1000000 logs as 66 ms.
        CaptureRequest.Builder requestBuilder = mEngineerCameraManager.getPreviewRequestBuilder();
        Range targetFpsRange = requestBuilder.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
        Long exposureTimeNs = requestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        long exposureTimeMs = exposureTimeNs / 1000000L;
        Logger.i("CameraSensorDarkNoise", "updateCameraParams, fpsRange: " + targetFpsRange.toString() + ", exposureTime: " + exposureTimeMs + "ms");
    }

    /**
     * Stores one algorithm's result under the key "cameraId algoType", so camera 2 with algoType 3
     * gives "2 3". The algo types are 0 TN, 1 FPN, 2 DPC and 3 DSNU, and apply() writes
     * asynchronously.
     */
    public static void updateDarkNoiseResult(Context context, int cameraId, int algoType, int resultType) {
        String resultKey = cameraId + " " + algoType;
        context.getSharedPreferences("whiteboard", Context.MODE_PRIVATE).edit().putInt(resultKey, resultType).apply();
        Logger.i("CameraSensorDarkNoise", "updateDarkNoiseResult, resultKey: " + resultKey + ", resultValue: " + resultType);
    }

    /**
     * Returns 1 only when every algorithm enabled by the static flags has a stored value of
     * exactly 1. A missing key reads as -1 and, like any other value, forces 0, while disabled
     * algorithms are ignored, so with every flag off the result is 1. For example, with TN and FPN
     * enabled, "5 0" holding 1 and "5 1" absent, camera 5 gets 0.
     */
    public static int getDarkNoiseResult(Context context, int cameraId) {
        int resultType = 0;
        String resultKeyTN = cameraId + " " + 0;
        String resultKeyFPN = cameraId + " " + 1;
        String resultKeyDPC = cameraId + " " + 2;
        String resultKeyDSNU = cameraId + " " + 3;
        SharedPreferences sharedPreferences = context.getSharedPreferences("whiteboard", Context.MODE_PRIVATE);
        int resultTypeTN = sharedPreferences.getInt(resultKeyTN, -1);
        int resultTypeFPN = sharedPreferences.getInt(resultKeyFPN, -1);
        int resultTypeDPC = sharedPreferences.getInt(resultKeyDPC, -1);
        int resultTypeDSNU = sharedPreferences.getInt(resultKeyDSNU, -1);
        // Starts at 1, and each enabled algorithm whose value is not 1 clears it.
        resultType = 1;
        if (dpcAlgoSupport && 1 != resultTypeDPC) {
            resultType = 0;
        }

        if (fpnAlgoSupport && 1 != resultTypeFPN) {
            resultType = 0;
        }

        if (dsnuAlgoSupport && 1 != resultTypeDSNU) {
            resultType = 0;
        }

        if (tnAlgoSupport && 1 != resultTypeTN) {
            resultType = 0;
        }

        Logger.i("CameraSensorDarkNoise", "getDarkNoiseResult, cameraId: " + cameraId + ", sTnAlgoSupport: " + tnAlgoSupport + " TNResultValue: " + resultTypeTN + ", sFpnAlgoSupport: " + fpnAlgoSupport + ", FPNResultValue: " + resultTypeFPN + ", sDpcAlgoSupport: " + dpcAlgoSupport + ", DPCResultValue: " + resultTypeDPC + ", mDsnuAlgoSupport: " + dsnuAlgoSupport + ", DSNUResultValue: " + resultTypeDSNU + ", resultValue: " + resultType);
        return resultType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraUtil.hideSystemUi(getWindow());
        hideButton();
        if (mEngineerCameraManager != null) {
            // The calculate service reads the saved files as raw
            // data.
            mEngineerCameraManager.setImageFormat(ImageFormat.RAW_SENSOR);
            // Both listeners were built in the constructor and carry this activity.
            mEngineerCameraManager.setCameraEventListener(managerListener);
            mEngineerCameraManager.setOperationMode(32810);
            mEngineerCameraManager.setStateListener(managerStateListener);
        }

        // The index is static and outlives instances, so it is reset here and again on every
        // resume.
        pendingCameraIndex = -1;
        picturePaths = new ArrayList();
        // hasOrderExtra is set only by parseIntent. When it is false, the shutter button and
        // camera name are made fully transparent, not removed.
        if (!hasOrderExtra) {
            mShutterButton.setAlpha(0.0f);
            mCameraNameTextView.setAlpha(0.0f);
        }

        reminderTextView = ((TextView)findViewById(R.id.reminder));
        // The RF band manager is obtained only when the n78 flag is set. Otherwise rfTxManager
        // stays null and onDestroy skips its release.
        if (n78Support) {
            rfTxManager = RfBandManager.getInstance(this);
            rfTxManager.setInitListener(techCallback);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("CameraSensorDarkNoise", "onDestroy");
        // The camera is released before super.onDestroy, and the field is nulled so the null
        // checks elsewhere skip it.
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.release();
            mEngineerCameraManager = null;
        }

        if (handler != null) {
            // Passing null removes every pending callback and message, so none are delivered after
            // teardown.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (rfTxManager != null) {
            rfTxManager.release();
            rfTxManager = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        pendingCameraIndex = -1;
    }

    @Override
    protected void onShutterClick(View view) {
        Logger.d("CameraSensorDarkNoise", "onShutterClick, mCameraId: " + mCameraId);
        if (mEngineerCameraManager != null) {
            // Manual shutter captures are written to the root folder, not to baseFolder or
            // currentOutputFolder.
            String picturePath = "/sdcard/camera_dark_noise/" + CameraUtil.getPictureFileName(mCameraId, "off", ".raw");
            mEngineerCameraManager.takePicture(picturePath);
        }
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        String action = intent.getAction();
        baseFolder = "/sdcard/camera_dark_noise/";
        StringBuilder builder;
        if (FIRST_REAR_CAMERA.equals(action)) {
            mCameraId = Camera2Characteristics.getRearCameraId();
            builder = new StringBuilder();
            builder.append(baseFolder).append("first_rear_camera");
            baseFolder = builder.toString();
        }
        else if (SECOND_REAR_CAMERA.equals(action)) {
            mCameraId = Camera2Characteristics.getSecondRearCameraId();
            builder = new StringBuilder();
            builder.append(baseFolder).append("second_rear_camera");
            baseFolder = builder.toString();
        }
        else if (THIRD_REAR_CAMERA.equals(action)) {
            mCameraId = Camera2Characteristics.getThirdRearCameraId();
            builder = new StringBuilder();
            builder.append(baseFolder).append("third_rear_camera");
            baseFolder = builder.toString();
        }
        else if (FOURTH_REAR_CAMERA.equals(action)) {
            mCameraId = Camera2Characteristics.getFourthRearCameraId();
            builder = new StringBuilder();
            builder.append(baseFolder).append("fourth_rear_camera");
            baseFolder = builder.toString();
        }
        else if (FIRST_FRONT_CAMERA.equals(action)) {
            mCameraId = Camera2Characteristics.getFrontCameraId();
            builder = new StringBuilder();
            builder.append(baseFolder).append("first_front_camera");
            baseFolder = builder.toString();
        }
        else if (SECOND_FRONT_CAMERA.equals(action)) {
            mCameraId = Camera2Characteristics.getSecondFrontCameraId();
            builder = new StringBuilder();
            builder.append(baseFolder).append("second_front_camera");
            baseFolder = builder.toString();
        }
        else {
            Logger.e("CameraSensorDarkNoise", "parseIntent, error intent");
        }

        // Any value other than -1 in either extra marks the run as order-driven.
        int rearOrder = intent.getIntExtra("rear_order", -1);
        int frontOrder = intent.getIntExtra("front_order", -1);
        if (-1 != rearOrder || -1 != frontOrder) {
            hasOrderExtra = true;
        }

        // mkdirs creates the root along with any missing parents, so the single-level mkdir on
        // baseFolder below has a parent to create into.
        File darkNoiseFolder = new File("/sdcard/camera_dark_noise/");
        if (!darkNoiseFolder.exists()) {
            darkNoiseFolder.mkdirs();
        }

        File itemFolder = new File(baseFolder);
        if (!itemFolder.exists()) {
            itemFolder.mkdir();
        }

        // With the low-brightness flag set, a run on either front camera sets the window's screen
        // brightness to 0.0, the lowest value.
        boolean isSupportLowBrightness = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.lowbrightness.support");
        if (isSupportLowBrightness && (mCameraId == Camera2Characteristics.getFrontCameraId() || mCameraId == Camera2Characteristics.getSecondFrontCameraId())) {
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.screenBrightness = 0.0f;
            this.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    protected void updateShutterButtonIcon(Button button) {
        Logger.d("CameraSensorDarkNoise", "updateShutterButtonIcon");
        button.setEnabled(true);
    }
}
