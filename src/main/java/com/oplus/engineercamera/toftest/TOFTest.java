/*
 * Runs a depth capture test on a camera preview and records a pass or fail result for each test
 * type. In onCreate it prepares the output folder and config file on external storage, builds the
 * preview view and the TOFCamera, and wires the mode radio buttons and the near and far buttons.
 * onResume reads the launching intent's action to choose the test type and frequency mode;
 * choosing a mode restarts the camera. Each capture writes frames into a folder for its test type,
 * and onCaptureDone then runs TOFDepthAccuracyPrecisionTest and stores the result in static flags.
 * In MMI mode the capture starts once the preview is done and the activity finishes after the
 * result; otherwise a toast shows the result.
 */
package com.oplus.engineercamera.toftest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CaptureRequest.Builder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;

import java.io.File;

import app.util2.CameraUtil;

import app.log.Logger;

import app.camera.CaptureCallback;

public class TOFTest extends Activity {
    /**
     * Log tag; it is the fully qualified class name, not the short name.
     */
    static final String TAG = TOFTest.class.getName();
    TOFCamera mCameraManager = null;
    private TextureView mTextureView = null;
    RadioGroup mModelayout = null;
    private Button mTofDepthNearTest = null;
    private Button mTofDepthFarTest = null;
    private RadioButton mTofWorkMode_60MHZ = null;
    private RadioButton mTofWorkMode_100MHZ = null;
    private RadioButton mTofWorkMode_mix = null;
    private MMIReceiver mMmiReceiver = null;
    /**
     * Capture folder prefix; the test type number and a slash are appended, so type 3 gives
     * "sdcard/tof_depth/TestType_3/". Unlike SDCARD_TOF_DEPTH_PATH, it has no leading slash.
     */
    public static final String TOF_DEPTH_FOLDER = "sdcard/tof_depth/TestType_";
    private static final String SDCARD_TOF_DEPTH_PATH = "/sdcard/tof_depth/";
    private static final String TOF_DEPTH_PARAM = "DepthPrecisionTestConfig.xml";
    /**
     * Number of frames requested by every captureTofCamera call in this class.
     */
    private static final int TOF_CAPTURE_NUM = 15;
    //success:1 fail:0 initial:-1
    public static int sTestNear60mhzPass = -1;
    public static int sTestNear100mhzPass = -1;
    public static int sTestFar60mhzPass = -1;
    public static int sTestFar100mhzPass = -1;
    /**
     * Test type codes. Each is used both in the capture folder name and as an argument to the
     * depth test. DEPTH_MIX has no pass flag of its own.
     */
    private static final int DEPTH_NEAR_60MHZ = 1;
    private static final int DEPTH_NEAR_100MHZ = 2;
    private static final int DEPTH_FAR_60MHZ = 3;
    private static final int DEPTH_FAR_100MHZ = 4;
    private static final int DEPTH_MIX = 5;
    /**
     * Set by the near and far buttons and by onResume, and read in onCaptureDone, so it must match
     * the capture that just finished.
     */
    int mDepthTestType = DEPTH_NEAR_100MHZ;
    /**
     * True only when onResume saw one of the four test actions. It makes onPreviewDone start a
     * capture and makes onCaptureDone finish the activity instead of showing a toast.
     */
    boolean mbMmiTest = false;

    /**
     * Only the checked event (b true) acts, so switching buttons restarts the camera once, for the
     * newly checked mode.
     */
    private void initTOFModeView() {
        mModelayout = findViewById(R.id.mode_group);
        mTofWorkMode_60MHZ = findViewById(R.id.tof_mode1);
        mTofWorkMode_60MHZ.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b) {
                setTOFCameraMode(32790);
            }
        });
        mTofWorkMode_100MHZ = findViewById(R.id.tof_mode2);
        mTofWorkMode_100MHZ.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b) {
                setTOFCameraMode(32789);
            }
        });
        mTofWorkMode_mix = findViewById(R.id.tof_mode3);
        mTofWorkMode_mix.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b) {
                setTOFCameraMode(32791);
            }
        });
    }

    /**
     * Must run before TOFCamera is constructed, because the constructor receives mTextureView.
     */
    private void initTextureView() {
        FrameLayout layout = findViewById(R.id.camera_preview_layout);
        mTextureView = new EngineerCameraTextureView(this);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(3);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        layout.addView(mTextureView);
    }

    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeOpenCamera(String cameraId) {
        }

        @Override
        public void onFailOpenCamera(String cameraId, Builder builder) {
            Logger.e(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforePreview(String cameraId, Builder builder) {
            Logger.debug(TAG, "onBeforePreview");
        }

        @Override
        public void onBeforeCapture(String cameraId, Builder builder) {
            Logger.debug(TAG, "onBeforeCapture");
        }

        @Override
        public void onCaptureDone(String cameraId, Builder builder) {
            // ret 0 maps to pass 1, and any other value maps to 0. For example, type 3 with ret 0
            // sets sTestFar60mhzPass to 1. DEPTH_MIX matches no case, so no flag changes, but the
            // toast still appears.
            Logger.debug(TAG, "onCaptureDone, mDepthTestType: " + mDepthTestType);
            TOFDepthAccuracyPrecisionTest tofTest = new TOFDepthAccuracyPrecisionTest();
            // The test gets the device serial number, the shared folder as both input and output
            // directory, the config file, and the current test type.
            String serial_num = ExternFunction.getSerialNo();
            int ret = tofTest.TOFDepthAccuracyPrecisionTest(serial_num,
                    SDCARD_TOF_DEPTH_PATH, SDCARD_TOF_DEPTH_PATH + TOF_DEPTH_PARAM,
                    mDepthTestType, SDCARD_TOF_DEPTH_PATH);
            int pass = ((ret == 0) ? 1 : 0);
            switch (mDepthTestType) {
                case DEPTH_NEAR_60MHZ:
                    sTestNear60mhzPass = pass;
                    break;
                case DEPTH_NEAR_100MHZ:
                    sTestNear100mhzPass = pass;
                    break;
                case DEPTH_FAR_60MHZ:
                    sTestFar60mhzPass = pass;
                    break;
                case DEPTH_FAR_100MHZ:
                    sTestFar100mhzPass = pass;
                    break;
            }
            // The flags are static, so results remain readable after this activity finishes.
            if (mbMmiTest) {
                finish();
            } else {
                String text = (pass==1) ? getResources().getString(R.string.pass)
                        : getResources().getString(R.string.fail);
                Toast.makeText(getApplication(), text, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBeforeVideo(String cameraId, Builder builder) {
        }

        @Override
        public void onVideoDone(String cameraId, Builder builder) {
        }

        // Runs after each preview completes, including after every setTOFCameraMode restart, so
        // MMI mode may start more than one capture.
        @Override
        public void onPreviewDone(String cameraId, Builder builder) {

            Logger.debug(TAG, "onPreviewDone");
            if (mbMmiTest) {
                mCameraManager.captureTofCamera(TOF_DEPTH_FOLDER + mDepthTestType + "/", TOF_CAPTURE_NUM);
            }
        }
    };

    /**
     * Called in onResume and paired with unregisterMmiRegister in onPause, so the receiver is live
     * only while the activity is in the foreground.
     */
    private void registerMmiReceiver() {
        Logger.debug(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver();
        this.registerReceiver(mMmiReceiver, intentFilter);
    }

    class MMIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "MMIReceiver, onReceive action: " + intent.getAction());
            handleBroadcast(intent);
        }
    };

    /**
     * The mode is set before the stop and reopen, so the reopened camera starts in the new mode.
     */
    final void setTOFCameraMode(int mode) {
        mCameraManager.setCameraFrequencyMode(mode);
        mCameraManager.stopCamera();
        mCameraManager.openCamera();
    }

    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "handleBroadcast, action: " + action);
        // TextUtils.equals handles a null action without throwing.
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_tof_test);
        // Creates the folder when the path is missing or names a regular file.
        File file = new File(SDCARD_TOF_DEPTH_PATH);
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
        }
        // The config is copied from assets only when absent, so an existing file on storage is
        // left as is.
        File param = new File(SDCARD_TOF_DEPTH_PATH + TOF_DEPTH_PARAM);
        if (!param.exists()) {
            CameraUtil.copyAssetToFile(TOFTest.this, "tof_depth_param",
                    TOF_DEPTH_PARAM, SDCARD_TOF_DEPTH_PATH);
        }
        // The views must exist before TOFCamera is built and before the button handlers read
        // mModelayout.
        initTOFModeView();
        initTextureView();
        mCameraManager = new TOFCamera(this, mTextureView);
        mCameraManager.setOnCameraStateListener(mOnCameraStateListener);
        mCameraManager.setTestType(4);
        mTofDepthNearTest = findViewById(R.id.tof_depth_near_test);
        mTofDepthNearTest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Anything other than mode1 or mode2, including mode3 or no selection, runs as
                // DEPTH_MIX.
                if (mModelayout.getCheckedRadioButtonId() == R.id.tof_mode1) {
                    mDepthTestType = DEPTH_NEAR_60MHZ;
                } else if (mModelayout.getCheckedRadioButtonId() == R.id.tof_mode2) {
                    mDepthTestType = DEPTH_NEAR_100MHZ;
                } else {
                    mDepthTestType = DEPTH_MIX;
                }
                // The result arrives later through onCaptureDone, which reads mDepthTestType as
                // set here.
                mCameraManager.captureTofCamera(TOF_DEPTH_FOLDER + mDepthTestType + "/", TOF_CAPTURE_NUM);
            }
        });

        mTofDepthFarTest = findViewById(R.id.tof_depth_far_test);
        mTofDepthFarTest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mModelayout.getCheckedRadioButtonId() == R.id.tof_mode1) {
                    mDepthTestType = DEPTH_FAR_60MHZ;
                } else if (mModelayout.getCheckedRadioButtonId() == R.id.tof_mode2) {
                    mDepthTestType = DEPTH_FAR_100MHZ;
                } else {
                    mDepthTestType = DEPTH_MIX;
                }
                mCameraManager.captureTofCamera(TOF_DEPTH_FOLDER + mDepthTestType + "/", TOF_CAPTURE_NUM);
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
        super.onPause();
        Logger.i(TAG, "onPause");
        // The receiver is dropped first; the null check on mCameraManager guards against pausing
        // before onCreate has built it.
        unregisterMmiRegister();
        if (mCameraManager != null) {
            mCameraManager.stopCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        registerMmiReceiver();
        // The camera id is set before any setTOFCameraMode below reopens the camera.
        mCameraManager.setCameraId(3);
        // The launching intent's action selects the test. A different intent's action only takes
        // effect if getIntent is updated.
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if("com.oplus.engineercamera.action.TOFTest.TOF_DEPTH_NEAR_60MHZ".equals(action)) {
                mDepthTestType = DEPTH_NEAR_60MHZ;
                setTOFCameraMode(32790);
                mbMmiTest = true;
            } else if("com.oplus.engineercamera.action.TOFTest.TOF_DEPTH_NEAR_100MHZ".equals(action)) {
                mDepthTestType = DEPTH_NEAR_100MHZ;
                setTOFCameraMode(32789);
                mbMmiTest = true;
            } else if("com.oplus.engineercamera.action.TOFTest.TOF_DEPTH_FAR_60MHZ".equals(action)) {
                mDepthTestType = DEPTH_FAR_60MHZ;
                // This is the only place all four flags are reset to -1, and it happens only for
                // the far 60MHZ action.
                sTestNear60mhzPass = -1;
                sTestNear100mhzPass = -1;
                sTestFar60mhzPass = -1;
                sTestFar100mhzPass = -1;
                setTOFCameraMode(32790);
                mbMmiTest = true;
            } else if("com.oplus.engineercamera.action.TOFTest.TOF_DEPTH_FAR_100MHZ".equals(action)) {
                mDepthTestType = DEPTH_FAR_100MHZ;
                setTOFCameraMode(32789);
                mbMmiTest = true;
            } else {
                // Plain launch: mode3 gives 32791, mode1 gives 32790, and any other selection,
                // including none, gives 32789. The type always resets to DEPTH_NEAR_100MHZ.
                mDepthTestType = DEPTH_NEAR_100MHZ;
                int checkedId = mModelayout.getCheckedRadioButtonId();
                setTOFCameraMode(checkedId == R.id.tof_mode1 ? 32790
                        : (checkedId == R.id.tof_mode3 ? 32791 : 32789));
                mbMmiTest = false;
            }
            Logger.i(TAG, "onResume, action: " + action + ", mDepthTestType: " + mDepthTestType);
        }
    }

    public void unregisterMmiRegister() {
        Logger.debug(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            this.unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }
}
