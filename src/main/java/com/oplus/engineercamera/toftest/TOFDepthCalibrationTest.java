/*
 * Drives time-of-flight depth calibration from buttons or broadcasts. onCreate creates the working
 * directories under /sdcard, copies the calibration XML from assets if it is missing, and wires
 * four distance buttons that each ask TOFCamera for a burst of frames. A fifth button runs the
 * native calibration over the working directory; when that succeeds and the result file exists, it
 * copies the file into the persist bin path. The outcome is kept in the static sTestPass. While
 * the activity is resumed, a receiver maps broadcast actions onto the same buttons, the mode radio
 * group, or finish.
 */
package com.oplus.engineercamera.toftest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;
import java.io.IOException;

import app.camera.CaptureCallback;
import app.util2.CameraUtil;

import app.log.Logger;

public class TOFDepthCalibrationTest extends Activity {
    static final String TAG = TOFDepthCalibrationTest.class.getName();

    /**
     * Number of frames requested from captureTofDepthCamera by each distance button.
     */
    private static final int TOF_DEPTH_CALIBRATION_NUM = 13;
    /**
     * Distances in millimetres; they only set mDepthTestType for the capture-done toast and are
     * not passed to the camera.
     */
    private static final int DEPTH_400MM = 400;
    private static final int DEPTH_740MM = 740;
    private static final int DEPTH_1060MM = 1060;
    private static final int DEPTH_1400MM = 1400;

    private static final String TOF_DEPTH_CALIBRATION_PARAM = "TOFCalibrationAlgorithm.xml";
    /**
     * File checked after a zero calibration result and copied to TOF_DEPTH_CAM_BIN_PATH; if it is
     * absent, the run is marked failed.
     */
    private static final String TOF_DEPTH_CAM_RESULT_PATH = "/sdcard/tof_depth_calibrate/sunny_calibration.mp";
    private static final String TOF_DEPTH_CAM_BIN_PERSIST_PATH = "persist/camera/";
    private static final String TOF_DEPTH_CAM_BIN_PATH = TOF_DEPTH_CAM_BIN_PERSIST_PATH + "tof_cal.bin";
    private static final String SDCARD_TOF_DEPTH_CALIBRATE = "/sdcard/tof_depth_calibrate/";
    /**
     * Both frequency subdirectories are created in onCreate next to the base directory.
     */
    private static final String SDCARD_TOF_DEPTH_CALIBRATE_60HZ = "/sdcard/tof_depth_calibrate/60HZ";
    private static final String SDCARD_TOF_DEPTH_CALIBRATE_100HZ = "/sdcard/tof_depth_calibrate/100HZ";
    private static final String CHMOD_777 = "chmod 777";
    /**
     * -1 while a capture is pending or nothing has been calibrated yet, 1 after a successful
     * calibration whose result file exists, 0 otherwise. Each distance button resets it to -1.
     */
    public static int sTestPass = -1;

    TOFCamera mCameraManager = null;
    private TextureView mTextureView = null;
    private RadioGroup mModelayout = null;
    private Button mTofDepth400Test = null;
    private Button mTofDepth740Test = null;
    private Button mTofDepth1060Test = null;
    private Button mTofDepth1400Test = null;
    private Button mTofDepthCalibration = null;
    private RadioButton mTofWorkMode1 = null;
    /**
     * Updated by each distance button before capturing; read only by onCaptureDone for its toast.
     */
    int mDepthTestType = DEPTH_1400MM;
    /**
     * Kept so onPause can unregister the same instance; it is null whenever no receiver is
     * registered.
     */
    private MMIReceiver mMmiReceiver = null;

    /**
     * Only tof_mode1 has a listener: checking it selects 32795, and anything that unchecks it,
     * such as checking tof_mode2 in the same group, selects 32794.
     */
    private void initTOFModeView() {
        mModelayout = (RadioGroup) findViewById(R.id.mode_group);
        mTofWorkMode1 = (RadioButton) findViewById(R.id.tof_mode1);
        mTofWorkMode1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCameraManager.setCameraFrequencyMode(isChecked ? 32795 : 32794);
            }
        });
    }

    private void initTextureView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        mTextureView = new EngineerCameraTextureView(this);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(3);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        frameLayout.addView(mTextureView);
    }

    /**
     * Called from each onResume and paired with unregisterMmiRegister in onPause, so at most one
     * receiver is registered at a time.
     */
    private void registerMmiReceiver() {
        Logger.debug(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_60MHZ");
        filter.addAction("com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_100MHZ");
        filter.addAction("com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_1400MM_SHUTTER");
        filter.addAction("com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_1060MM_SHUTTER");
        filter.addAction("com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_740MM_SHUTTER");
        filter.addAction("com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_400MM_SHUTTER");
        filter.addAction("com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver();
        registerReceiver(mMmiReceiver, filter);
    }
    /**
     * Shutter and calculation actions use performClick, so they run exactly the button listeners
     * and make the same state changes as a tap. The frequency actions check a radio button and
     * reach the camera through tof_mode1's listener. Unmatched actions are ignored, and
     * TextUtils.equals tolerates a null action.
     */
    protected void handleBroadcast(Intent intent) {
        final String action = intent.getAction();
        Logger.debug(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_400MM_SHUTTER")) {
            mTofDepth400Test.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_740MM_SHUTTER")) {
            mTofDepth740Test.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_1060MM_SHUTTER")) {
            mTofDepth1060Test.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_1400MM_SHUTTER")) {
            mTofDepth1400Test.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_60MHZ")) {
            mModelayout.check(R.id.tof_mode1);
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_100MHZ")) {
            mModelayout.check(R.id.tof_mode2);
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_CALCULATION")) {
            mTofDepthCalibration.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * for capture image
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {

        @Override
        public void onBeforeOpenCamera(String cameraId) {
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.e(TAG, "onFailOpenCamera");

        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onBeforeCapture");
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onCaptureDone");
            if (mCameraManager != null) {
                mCameraManager.stopCamera();
            }
            Toast.makeText(TOFDepthCalibrationTest.this.getApplication(), "tof depth " + mDepthTestType +
                    "mm capture success", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onBeforePreview");
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onPreviewDone");
        }

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {

        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {

        }

    };
    /**
     * The directories are created only when they are absent, and the XML is copied only when it is
     * missing, so an existing copy in the directory is not overwritten.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_tof_depth_calibrate_test);
        File tofPath = new File(SDCARD_TOF_DEPTH_CALIBRATE);
        if (!tofPath.exists() || tofPath.isFile()) {
            tofPath.mkdirs();
        }
        File oneHundredPhase = new File(SDCARD_TOF_DEPTH_CALIBRATE_60HZ);
        if (!oneHundredPhase .exists() || oneHundredPhase.isFile()) {
            oneHundredPhase.mkdirs();
        }
        File fiftyPhase = new File(SDCARD_TOF_DEPTH_CALIBRATE_100HZ);
        if (!fiftyPhase .exists() || fiftyPhase.isFile()) {
            fiftyPhase.mkdirs();
        }
        File xmlFile = new File(SDCARD_TOF_DEPTH_CALIBRATE + TOF_DEPTH_CALIBRATION_PARAM);
        if (!xmlFile.exists()) {
            CameraUtil.copyAssetToFile(this, "tof_depth_calibration_param", TOF_DEPTH_CALIBRATION_PARAM,
                    SDCARD_TOF_DEPTH_CALIBRATE);
        }
        initTOFModeView();
        initTextureView();
        // The camera is created after initTextureView because it takes the texture view.
        mCameraManager = new TOFCamera((Activity) this, mTextureView);
        // Starts in 32794, the same mode that unchecking tof_mode1 selects.
        mCameraManager.setCameraFrequencyMode(32794);
        mCameraManager.setOnCameraStateListener(mOnCameraStateListener);
        mTofDepth400Test = (Button) findViewById(R.id.tof_depth_400_test);
        mTofDepth400Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting sTestPass before capturing keeps an earlier calibration result from
                // being reported for this new run.
                mDepthTestType = DEPTH_400MM;
                sTestPass = -1;
                mCameraManager.captureTofDepthCamera(TOF_DEPTH_CALIBRATION_NUM);
            }
        });

        mTofDepth740Test = (Button) findViewById(R.id.tof_depth_740_test);
        mTofDepth740Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDepthTestType = DEPTH_740MM;
                sTestPass = -1;
                mCameraManager.captureTofDepthCamera(TOF_DEPTH_CALIBRATION_NUM);
            }
        });

        mTofDepth1060Test = (Button) findViewById(R.id.tof_depth_1060_test);
        mTofDepth1060Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDepthTestType = DEPTH_1060MM;
                sTestPass = -1;
                mCameraManager.captureTofDepthCamera(TOF_DEPTH_CALIBRATION_NUM);
            }
        });

        mTofDepth1400Test = (Button) findViewById(R.id.tof_depth_1400_test);
        mTofDepth1400Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDepthTestType = DEPTH_1400MM;
                sTestPass = -1;
                mCameraManager.captureTofDepthCamera(TOF_DEPTH_CALIBRATION_NUM);
            }
        });

        mTofDepthCalibration = (Button) findViewById(R.id.tof_depth_calibration);
        mTofDepthCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TOFDepthCalibrationJNI depthCalibration = new TOFDepthCalibrationJNI();
                // The same directory is passed for all four paths, so inputs and outputs share the
                // working directory.
                int result = TOFDepthCalibrationJNI.TOFDepthCalibrationTest(SDCARD_TOF_DEPTH_CALIBRATE,
                        SDCARD_TOF_DEPTH_CALIBRATE, SDCARD_TOF_DEPTH_CALIBRATE, SDCARD_TOF_DEPTH_CALIBRATE);
                Toast.makeText(TOFDepthCalibrationTest.this.getApplication(),
                        "tof depth calibrate reslut: " + result, Toast.LENGTH_LONG).show();

                // A zero result counts as a pass only if the result file exists; otherwise
                // sTestPass becomes 0 and the copy is skipped.
                if (0 == result) {
                    sTestPass = 1;
                    File depthCalibrationResult = new File(TOF_DEPTH_CAM_RESULT_PATH);
                    if (!depthCalibrationResult.exists()) {
                        Logger.e(TAG, "onClick, depthCalibrationResult is not exist, so return");
                        sTestPass = 0;
                        return;
                    }
                    // The persist directory and an empty bin file are created if they are missing,
                    // before copying. An IOException from createNewFile is printed and the copy is
                    // still attempted.
                    File bin = new File(TOF_DEPTH_CAM_BIN_PERSIST_PATH);
                    if (!bin.exists()) {
                        bin.mkdirs();
                    }
                    File blob = new File(TOF_DEPTH_CAM_BIN_PATH);
                    if (!blob.exists()) {
                        try {
                            blob.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    CameraUtil.copyFileSafe(TOF_DEPTH_CAM_RESULT_PATH, TOF_DEPTH_CAM_BIN_PATH);

                } else {
                    sTestPass = 0;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestory");
    }
    @Override
    protected void onPause() {
        // Unregistering here means broadcasts are handled only while the activity is resumed.
        super.onPause();
        Logger.i(TAG, "onPause");
        unregisterMmiRegister();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        registerMmiReceiver();
        if (mCameraManager != null) {
            // Unlike the preview test, resume only selects camera id 3; the camera is opened by
            // the capture calls.
            mCameraManager.setCameraId(3);
        }
    }
    public void unregisterMmiRegister() {
        Logger.debug(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * A non-static inner class, so it can call the activity's handleBroadcast. Registered without
     * a handler, so it receives on the main thread and can click views directly.
     */
    class MMIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "MMIReceiver, onReceive action: " + intent.getAction());
            handleBroadcast(intent);
        }
    }

}
