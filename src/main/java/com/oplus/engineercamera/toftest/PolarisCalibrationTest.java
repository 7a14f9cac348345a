/*
 * Runs a ToF calibration screen. On create it builds a working tree under /sdcard/tof_polaris,
 * seeds it with XML configs from assets and a stereo parameter bin from the persist folder, and,
 * when a complete set of dual-calibration captures exists under /sdcard/tof_calibration, copies
 * that set into the rawdata_gec tree on an AsyncTask. Three spinners choose frequency, resolution
 * and mode, and changing frequency or mode stops, clears and reopens the camera through
 * mCameraManager. Preview frames are decoded on their own HandlerThread and shown in mImageView.
 * The capture button requests a burst of frames, whose dump is then copied to sdcard, and the
 * calibrate button runs the native calibration for A and then A+B, storing the outcome in the
 * static sTestPass. Broadcasts received between onResume and onPause drive the same spinners and
 * buttons.
 */
package com.oplus.engineercamera.toftest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.OplusHalClientJNI;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;
import app.util2.WarningMessageFloatView;

import app.log.Logger;

/**
 * Polaris ToF calibration function test.
 */
public class PolarisCalibrationTest extends Activity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "PolarisCalibrationTest";
    /**
     * The leading slash lets this be appended directly to a mode root, e.g. SDCARD_POLARIS_ROOT_A
     * + RAW_DATA_GEC gives /sdcard/tof_polaris/A/rawdata_gec.
     */
    private static final String RAW_DATA_GEC = "/rawdata_gec";
    /**
     * Source side of the capture dump copy in onCaptureDone, where currentDumpPath is appended
     * directly, so the trailing slash is required.
     */
    public static final String PERSIST_POLARIS_PATH = "/data/vendor/camera/tof_polaris/";
    private static final String ASSETS_TOF_CALIBRATION_PARAM_FOLDER = "tof_polaris_calibration_param";
    /**
     * Copied from the persist folder into both mode roots in onCreate, and also passed as the last
     * path argument of each tofCalibration call.
     */
    private static final String TOF_CALIBRATION_PARAM_BIN = "stereoParams.bin";
    /**
     * Config for mode "a"; calibration() picks the A+B config for every other mode string.
     */
    private static final String TOF_CALIBRATION_PARAMA = "ToFCalibrationConfig_A.xml";
    private static final String TOF_CALIBRATION_PARAMAB = "ToFCalibrationConfig_A+B.xml";
    private static final String TOF_CALIBRATION_REPORT = "ToFCalibrationReport.csv";
    private static final String BIN_SUFFIX = ".bin";
    /**
     * Root of the sdcard working tree. It ends in a slash because mode names and currentDumpPath
     * are concatenated onto it with no separator.
     */
    private static final String SDCARD_POLARIS_ROOT = "/sdcard/tof_polaris/";
    /**
     * The mode roots have no trailing slash, so every caller adds "/" itself.
     */
    private static final String SDCARD_POLARIS_ROOT_A = SDCARD_POLARIS_ROOT + "A";
    private static final String SDCARD_POLARIS_ROOT_A_B = SDCARD_POLARIS_ROOT + "A+B";
    /**
     * Persist folder that supplies stereoParams.bin on create and receives
     * tof_cal_oplus_<mode>.bin after a successful calibration. It is created with mkdirs if
     * missing.
     */
    private static final String TOF_PERSIST_PARAM_BIN_PATH = "/mnt/vendor/persist/camera/tof/";
    /**
     * Frame count passed to captureTofDepthCamera on each capture.
     */
    private static final int TOF_DEPTH_CALIBRATION_NUM = 13;
    /**
     * Source tree of dual-calibration data, validated by needCopy and mirrored by copyFolder.
     */
    public static final String SDCARD_TOF_CALIBRATION_PATH = "/sdcard/tof_calibration/";
    private static final String SDCARD_TOF_CALIBRATION_PATH_A =
            SDCARD_TOF_CALIBRATION_PATH + "A";
    private static final String SDCARD_TOF_CALIBRATION_PATH_AB =
            SDCARD_TOF_CALIBRATION_PATH + "A+B";
    private static final String TOF_CALIBRATION_BIN_PERSIST_PATH = "data/vendor/camera/";
    /**
     * Base name of the calibration result, e.g. tof_cal_oplus_a.bin in the mode folder and in the
     * persist folder.
     */
    private static final String TOF_CALIBRATION_RESULT = "tof_cal_oplus";
    // pass or fail flag
    public static int sTestPass = -1;
    private static final String CHMOD_777 = "chmod 777";
    // camera manager
    TOFCameraPolaris mCameraManager = null;
    // texture used for preview
    private TextureView mTextureView = null;
    /**
     * Both buttons are kept as fields so handleBroadcast can trigger them with performClick.
     */
    private Button mCECCaptureBtn = null;
    private Button mCalibrateBtn = null;
    /**
     * Non-null only while registered, which lets unregisterMmiRegister run safely twice.
     */
    private MMIReceiver mMmiReceiver = null;
    /**
     * Frequency spinner. Its position indexes mFrequencyArr and picks the frequency mode in both
     * onItemSelected and the capture button.
     */
    Spinner mSpinner1 = null;
    private Spinner mSpinner2 = null;
    private Spinner mSpinner3 = null;
    /**
     * The order is significant: positions 0, 1 and 2 map to the mode values in the two switches,
     * and the names become dump folder names.
     */
    private String[] mFrequencyArr = {"15MHZ", "60MHZ", "120MHZ"};
    /**
     * The only resolution offered. initPicPath hardcodes "VGA", so the folders it creates match
     * the _VGA suffix capture() builds from this spinner.
     */
    private String[] mResolutionArr = {"VGA"};
    /**
     * Position 0 (A) sets the mode vendor tag to 0 and position 1 (A+B) sets it to 1, matching the
     * folder names under the sdcard roots.
     */
    private String[] mModeArr = {"A", "A+B"};
    ImageView mImageView = null;
    private boolean isSpinner1Init = true;
    /**
     * The first selection callback for spinner3 only updates the vendor tag map and skips the
     * camera restart. Every later selection restarts the camera.
     */
    private boolean isSpinner3Init = true;
    /**
     * Both builders are rebuilt by capture() and read later in onCaptureDone, so a second capture
     * started before the first finishes changes where the first one's dump is copied.
     */
    StringBuilder currentCaptureType = new StringBuilder();
    StringBuilder currentDumpPath = new StringBuilder();
    /**
     * Background thread that turns raw preview bytes into bitmaps so decoding stays off the UI
     * thread.
     */
    private HandlerThread mDecodeBitmapHandlerThread = null;
    private static final int MSG_DECODE_BITMAP = 1000;
    Handler mDecodeBitmapHandler = null;

    /**
     * Filled in onCreate and passed as the first argument of every tofCalibration call.
     */
    private String mSerialNo = "";
    /**
     * Non-cancelable progress dialog shown by MyTask while the calibration data is copied.
     */
    AlertDialog mCopyDialog = null;
    /**
     * Set by copyFolder on the background thread, then read and cleared in onPostExecute to pick
     * the success message.
     */
    boolean copyFolder = false;
    // tag use to judge whether key list has been set
    List mTotalCaptureResultKeys = null;
    // vendor tag
    CaptureResult.Key mTOFDepthVendorTag = null;
    /**
     * Posts each preview frame to the decode handler. onCreate creates that handler before this
     * callback is handed to the camera manager.
     */
    private TOFCameraPolaris.TOFCameraPreviewCallBack mOnTOFCameraPreviewCallBack =
            new TOFCameraPolaris.TOFCameraPreviewCallBack() {
                @Override
                public void onPreviewCaptureCompleted(byte[] data) {
                    // The handler is the message target and the raw byte array is carried in obj
                    // for handleMessage to cast back.
                    Message message = Message.obtain(mDecodeBitmapHandler, MSG_DECODE_BITMAP, data);
                    mDecodeBitmapHandler.sendMessage(message);
                }
            };
    /**
     * Camera lifecycle hooks. Only onCaptureDone and onPreviewDone do more than log.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeCapture(String path, CaptureRequest.Builder builder) {
            Logger.verbose(TAG, "onBeforeCapture");
        }

        @Override
        public void onCaptureDone(String path, CaptureRequest.Builder builder) {
            Logger.verbose(TAG, "onCaptureDone");
            // Mirrors the dump for the capture just made, e.g.
            // /data/vendor/camera/tof_polaris/A/rawdata_cec/60MHZ_VGA to
            // /sdcard/tof_polaris/A/rawdata_cec/60MHZ_VGA.
            CameraUtil.copyDirectory(PERSIST_POLARIS_PATH + currentDumpPath,
                    SDCARD_POLARIS_ROOT + currentDumpPath);
            Toast.makeText(getApplication(), PERSIST_POLARIS_PATH + currentDumpPath, Toast.LENGTH_LONG).show();
            Toast.makeText(getApplication(), String.valueOf(currentCaptureType) + " capture success",
                            Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBeforePreview(String path, CaptureRequest.Builder builder) {
            Logger.verbose(TAG, "onBeforePreview");
        }

        @Override
        public void onPreviewDone(String path, CaptureRequest.Builder builder) {
            Logger.verbose(TAG, "onPreviewDone");
            // The keys of the built request are checked by name for the three vendor tags this
            // screen writes.
            List lists = builder.build().getKeys();
            StringBuilder tempStringBuilder = new StringBuilder();
            // Each missing tag is added on its own line, so the warning lists every absent tag at
            // once.
            if (EngineerCameraMetaData.noneMatchCaptureRequest(lists, "com.oplus.tofF.setabaera")) {
                tempStringBuilder.append("com.oplus.tofF.setabaera");
                tempStringBuilder.append("\n");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(lists,
                    "com.oplus.engineercamera.tof.tri.calibration.status")) {
                tempStringBuilder.append("com.oplus.engineercamera.tof.tri.calibration.status");
                tempStringBuilder.append("\n");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(lists, "com.oplus.engineercamera.tof.engmode")) {
                tempStringBuilder.append("com.oplus.engineercamera.tof.engmode");
                tempStringBuilder.append("\n");
            }
            // The floating warning appears only when at least one tag is missing.
            if (!TextUtils.isEmpty(tempStringBuilder)) {
                WarningMessageFloatView warningMessageFloatView
                        = new WarningMessageFloatView(getApplicationContext());
                warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(tempStringBuilder.toString());
                warningMessageFloatView.show();
            }
        }

        @Override
        public void onBeforeVideo(String path, CaptureRequest.Builder builder) {
            Logger.verbose(TAG, "onBeforeVideo");
        }

        @Override
        public void onVideoDone(String path, CaptureRequest.Builder builder) {
            Logger.verbose(TAG, "onVideoDone");
        }

        @Override
        public void onBeforeOpenCamera(String path) {
            Logger.debug(TAG, "onBeforeOpenCamera");
        }

        @Override
        public void onFailOpenCamera(String path, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }
    };

    /**
     * Installed by capture(). It checks once for the depth calibration result tag and then logs
     * that tag's value for each completed frame.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
            // use when key list never has been set
            if (mTotalCaptureResultKeys == null) {
                // The keys are cached from the first result. Because the field is then non-null,
                // the lookup and the warning run once per activity instance.
                mTotalCaptureResultKeys = result.getKeys();
                StringBuilder tempStringBuilder = new StringBuilder();
                if (EngineerCameraMetaData.noneMatchCaptureResult(mTotalCaptureResultKeys,
                        "com.oplus.engineercamera.tof.depth.calibration")) {
                    tempStringBuilder.append("com.oplus.engineercamera.tof.depth.calibration");
                    tempStringBuilder.append("\n");
                } else {
                    // The key stays null when the tag is absent, which disables the per-frame
                    // logging below.
                    mTOFDepthVendorTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys,
                            "com.oplus.engineercamera.tof.depth.calibration");
                }
                if (!TextUtils.isEmpty(tempStringBuilder)) {
                    WarningMessageFloatView warningMessageFloatView
                            = new WarningMessageFloatView(getApplicationContext());
                    warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                    warningMessageFloatView.setContent(tempStringBuilder.toString());
                    warningMessageFloatView.show();
                }
            }
            if (mTOFDepthVendorTag != null) {
                // The value is read as an int array and only its first element is logged. A null
                // or empty value is skipped.
                if (result.get(mTOFDepthVendorTag) != null
                        && ((int[]) result.get(mTOFDepthVendorTag)).length > 0) {
                    Logger.verbose(TAG, "onCaptureCompleted, tof cap mode's vendortag value: "
                            + ((int[]) result.get(mTOFDepthVendorTag))[0]);
                }
            }
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                                        CaptureResult partialResult) {
            Logger.debug(TAG, "onCaptureProgressed");
        }
    };

    /**
     * Guarded by null checks so repeated calls reuse the thread and handler. It must run before
     * any preview frame is delivered.
     */
    private void initDecodeBitmapHandlerThread() {
        if (mDecodeBitmapHandlerThread == null) {
            mDecodeBitmapHandlerThread = new HandlerThread("decode bitmap");
            mDecodeBitmapHandlerThread.start();
        }
        if (mDecodeBitmapHandler == null) {
            mDecodeBitmapHandler = new Handler(mDecodeBitmapHandlerThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (MSG_DECODE_BITMAP == msg.what) {
                        try {
                            // The raw buffer is always interpreted as 1280x480, whatever
                            // resolution is selected.
                            Bitmap bitmap = CameraUtil.rawToBitmap((byte[]) msg.obj, 1280, 480);
                            Matrix matrix = new Matrix();
                            // With a 90-degree matrix, createBitmap over the full 1280x480 area
                            // returns a 480x1280 bitmap.
                            matrix.setRotate(90);
                            int viewWidth = 1280;
                            int viewHeight = 480;
                            final Bitmap newbitMap = Bitmap.createBitmap(bitmap, 0, 0,
                                    viewWidth, viewHeight, matrix, true);
                            // ImageView may only be changed on the UI thread, so the finished
                            // bitmap is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mImageView.setImageBitmap(newbitMap);
                                }
                            });
                        } catch (Exception e) {
                            // Any decode failure drops that one frame and leaves the previous
                            // image on screen.
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
    }

    final void capture() {
        // The two builders are always filled together, so both are cleared together before reuse.
        if (currentCaptureType.length() > 0) {
            currentCaptureType.delete(0, currentCaptureType.length());
            currentDumpPath.delete(0, currentDumpPath.length());
        }
        // For spinner1 60MHZ, spinner2 VGA and spinner3 A, the type becomes "60MHZ A" and the dump
        // path becomes "A/rawdata_cec/60MHZ_VGA".
        currentCaptureType.append(mSpinner1.getSelectedItem()).append(" ")
                .append(mSpinner3.getSelectedItem());
        currentDumpPath.append(mSpinner3.getSelectedItem()).append("/")
                .append("rawdata_cec").append("/");
        currentDumpPath.append(mSpinner1.getSelectedItem()).append("_")
                .append(mSpinner2.getSelectedItem());
        // The preview callback is set before the burst so the results of the capture frames reach
        // mPreviewCallback.
        mCameraManager.setPreviewCallback(mPreviewCallback);
        mCameraManager.captureTofDepthCamera(TOF_DEPTH_CALIBRATION_NUM);
    }

    /**
     * Runs the native calibration synchronously on the calling thread. On success it copies the
     * result bin into the persist folder; sTestPass ends at 1 only when the native call returns 0
     * and the result bin exists.
     */
    final void calibration(String path, String mode) {
        final TOFCalibrationOplusJNI tofCalibrationOplusJNI = new TOFCalibrationOplusJNI();
        int res = 0;
        if ("a".equals(mode)) {
            Toast.makeText(getApplication(), "Calibrating for A, please wait", Toast.LENGTH_LONG).show();
            // The mode folder is passed as both the second and third arguments; the config, report
            // and stereo bin paths are all inside it.
            res = tofCalibrationOplusJNI.tofCalibration(mSerialNo,
                    path,
                    path,
                    path + "/" + TOF_CALIBRATION_PARAMA,
                    path + "/" + TOF_CALIBRATION_REPORT,
                    path + "/" + TOF_CALIBRATION_PARAM_BIN
            );
        } else {
            Toast.makeText(getApplication(), "Calibrating for A+B, please wait", Toast.LENGTH_LONG).show();
            res = tofCalibrationOplusJNI.tofCalibration(mSerialNo,
                    path,
                    path,
                    path + "/" + TOF_CALIBRATION_PARAMAB,
                    path + "/" + TOF_CALIBRATION_REPORT,
                    path + "/" + TOF_CALIBRATION_PARAM_BIN
            );
        }
        Toast.makeText(getApplication(), "TOF calibrate result: " + res, Toast.LENGTH_LONG).show();
        // A return of 0 is treated as success; any other code sets sTestPass to 0 and skips the
        // persist copy.
        if (res == 0) {
            sTestPass = 1;
            // For path /sdcard/tof_polaris/A and mode "a", this checks
            // /sdcard/tof_polaris/A/tof_cal_oplus_a.bin.
            File file = new File(path
                    + "/" + TOF_CALIBRATION_RESULT
                    + "_" + mode + BIN_SUFFIX);
            // Without the result bin, the pass set just above is turned back into a fail before
            // anything is written.
            if (!file.exists()) {
                Logger.error(TAG, "calibration, result bin is not exist, so return");
                sTestPass = 0;
                Toast.makeText(getApplication(), "Calibration result bin is not exist, " +
                                "save result to persist failed",
                        Toast.LENGTH_LONG).show();
                return;
            }
            File file2 = new File(TOF_PERSIST_PARAM_BIN_PATH);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            // For mode "a+b" this gives /mnt/vendor/persist/camera/tof/tof_cal_oplus_a+b.bin.
            String dstPath = TOF_PERSIST_PARAM_BIN_PATH + TOF_CALIBRATION_RESULT;
            if ("a".equals(mode)) {
                dstPath += "_a";
            } else {
                dstPath += "_a+b";
            }
            dstPath += BIN_SUFFIX;
            File file3 = new File(dstPath);
            // An empty destination file is created first, and a creation failure is only printed,
            // so the write below is still attempted.
            if (!file3.exists()) {
                try {
                    file3.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String srcPath = path
                    + "/"
                    + TOF_CALIBRATION_RESULT
                    + "_" + mode
                    + BIN_SUFFIX;
            // The first write path goes through the HAL client singleton; its boolean result
            // decides whether the fallback runs.
            boolean ret = CameraUtil.writeFileToPersist(OplusHalClientJNI
                    .getInstance(), srcPath, dstPath);
            if (!ret) {
                // Fallback: the bin is read into memory and saved through EngineerHalHelper under
                // a tof/ relative name. If the read returns null, nothing is saved and only the
                // log records it.
                byte[] bytes = CameraUtil.readFileToBytes(srcPath);
                String msg = "onClick, tof cal bin the bytes is null";
                if (bytes != null) {
                    EngineerHalHelper.saveVendorFile("tof/tof_cal_oplus_"
                            + mode + BIN_SUFFIX, bytes);
                    msg = "onClick, save tof_cal_oplus.bin success";
                }
                Logger.debug(TAG, msg);
            }
        } else {
            sTestPass = 0;
        }
    }

    /**
     * Creates 24 leaf folders: 2 modes times 4 groups (rawdata_cec and rawdata_gec/0, 20, -20)
     * times 3 frequencies, e.g. /sdcard/tof_polaris/A+B/rawdata_gec/-20/120MHZ_VGA. These match
     * the folders capture() and copyFolder write to.
     */
    private void initPicPath() {
        for (String mode : mModeArr) {
            for (String s : mFrequencyArr) {
                File file = new File(SDCARD_POLARIS_ROOT + mode + "/rawdata_cec"
                        + "/" + s + "_" + "VGA");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            for (String s : mFrequencyArr) {
                File file = new File(SDCARD_POLARIS_ROOT + mode + RAW_DATA_GEC + "/0" + "/"
                        + s + "_" + "VGA");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            for (String s : mFrequencyArr) {
                File file = new File(SDCARD_POLARIS_ROOT + mode + RAW_DATA_GEC + "/20" + "/"
                        + s + "_" + "VGA");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            for (String s : mFrequencyArr) {
                File file = new File(SDCARD_POLARIS_ROOT + mode + RAW_DATA_GEC + "/-20" + "/"
                        + s + "_" + "VGA");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
    }

    /**
     * The texture view is built in code and added to the layout. It must exist before the camera
     * manager is constructed in onCreate.
     */
    private void initTextureView() {
        FrameLayout cameraPreviewLayout = findViewById(R.id.camera_preview_layout);
        mTextureView = new EngineerCameraTextureView(this);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(3);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        cameraPreviewLayout.addView(mTextureView);
    }

    /**
     * Binds the image view and both buttons. It runs after the camera manager exists because the
     * click handlers use it.
     */
    private void initView() {
        mImageView = findViewById(R.id.camera_tof_preview_view);
        mCECCaptureBtn = findViewById(R.id.btn_cec_capture);
        mCECCaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frequency mode and vendor tag value are set just before each capture so the
                // burst uses the current spinner choice. For position 1 (60MHZ), 32789 and 1020
                // are passed.
                switch (mSpinner1.getSelectedItemPosition()) {
                    case 0: {
                        mCameraManager.setCameraFrequencyMode(32808);
                        mCameraManager.setVendorTag("com.oplus.engineercamera.tof.depth.calibration", 620);
                        break;
                    }
                    case 1: {
                        mCameraManager.setCameraFrequencyMode(32789);
                        mCameraManager.setVendorTag("com.oplus.engineercamera.tof.depth.calibration", 1020);
                        break;
                    }
                    case 2: {
                        mCameraManager.setCameraFrequencyMode(32790);
                        mCameraManager.setVendorTag("com.oplus.engineercamera.tof.depth.calibration", 1420);
                        break;
                    }
                    default:
                        break;
                }
                // capture() runs even in the default branch, which keeps whatever mode and tag
                // were set last.
                capture();
            }
        });
        mCalibrateBtn = findViewById(R.id.btn_calibrate);
        mCalibrateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A and A+B calibrate one after the other on the UI thread. Each call overwrites
                // sTestPass, so A's result is saved first.
                calibration(SDCARD_POLARIS_ROOT_A, "a");
                int passA = sTestPass;
                calibration(SDCARD_POLARIS_ROOT_A_B, "a+b");
                // Combines the two results: A=1 and A+B=0 gives 0, A=0 and A+B=1 gives 0, and only
                // A=1 with A+B=1 leaves 1.
                if (passA != 1) {
                    sTestPass = passA;
                }
            }
        });
    }

    /**
     * Only adapters are set here. Selection listeners are attached in onResume, so no selection
     * callback fires during creation.
     */
    private void initSpinner() {
        mSpinner1 = findViewById(R.id.spinner1);
        mSpinner2 = findViewById(R.id.spinner2);
        mSpinner3 = findViewById(R.id.spinner3);

        ArrayAdapter<String> tempArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mFrequencyArr);
        tempArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner1.setAdapter(tempArrayAdapter);

        tempArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mResolutionArr);
        tempArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner2.setAdapter(tempArrayAdapter);


        tempArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mModeArr);
        tempArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner3.setAdapter(tempArrayAdapter);
    }

    /**
     * Returns true only when A/0 exists and every subfolder of all six position folders (A and
     * A+B, each at 0, 20, -20) has at least one entry. Plain files are ignored, and a position
     * folder with no subfolders passes.
     */
    private boolean needCopy() {
        String noCopyMessage = null;
        // The existence of A/0 gates the whole check. Without it, the method returns false and no
        // copy dialog appears.
        if (new File(SDCARD_TOF_CALIBRATION_PATH_A + "/" + "0/").exists()) {
            File file = new File(SDCARD_TOF_CALIBRATION_PATH_A + "/" + "0/");
            for (File subFile : file.listFiles()) {
                if (subFile.isDirectory() && subFile.list().length == 0) {
                    noCopyMessage = "file of dual calibration is not complete, " +
                            "subpath is: A area; zero position";
                    Logger.error(TAG, noCopyMessage);
                    return false;
                }
            }
            file = new File(SDCARD_TOF_CALIBRATION_PATH_A + "/20/");
            // listFiles returns null when the folder does not exist, which is reported as a
            // missing path.
            if (file.listFiles() == null) {
                Logger.error(TAG, "dual calibration path is no exist");
                return false;
            }
            for (File subFile : file.listFiles()) {
                if (subFile.isDirectory() && subFile.list().length == 0) {
                    noCopyMessage = "file of dual calibration is not complete, " +
                            "subpath is: A area; positive position";
                    Logger.error(TAG, noCopyMessage);
                    return false;
                }
            }
            file = new File(SDCARD_TOF_CALIBRATION_PATH_A + "/-20/");
            if (file.listFiles() == null) {
                Logger.error(TAG, "dual calibration path is no exist");
                return false;
            }
            for (File subFile : file.listFiles()) {
                if (subFile.isDirectory() && subFile.list().length == 0) {
                    noCopyMessage = "file of dual calibration is not complete, " +
                            "subpath is: A area; negative position";
                    Logger.error(TAG, noCopyMessage);
                    return false;
                }
            }

            file = new File(SDCARD_TOF_CALIBRATION_PATH_AB + "/" + "0/");
            if (file.listFiles() == null) {
                Logger.error(TAG, "dual calibration path is no exist");
                return false;
            }
            for (File subFile : file.listFiles()) {
                if (subFile.isDirectory() && subFile.list().length == 0) {
                    noCopyMessage = "file of dual calibration is not complete, " +
                            "subpath is: AB area; zero position";
                    Logger.error(TAG, noCopyMessage);
                    return false;
                }
            }
            file = new File(SDCARD_TOF_CALIBRATION_PATH_AB + "/20/");
            if (file.listFiles() == null) {
                Logger.error(TAG, "dual calibration path is no exist");
                return false;
            }
            for (File subFile : file.listFiles()) {
                if (subFile.isDirectory() && subFile.list().length == 0) {
                    noCopyMessage = "file of dual calibration is not complete, " +
                            "subpath is: AB area; positive position";
                    Logger.error(TAG, noCopyMessage);
                    return false;
                }
            }
            file = new File(SDCARD_TOF_CALIBRATION_PATH_AB + "/-20/");
            if (file.listFiles() == null) {
                Logger.error(TAG, "dual calibration path is no exist");
                return false;
            }
            for (File subFile : file.listFiles()) {
                if (subFile.isDirectory() && subFile.list().length == 0) {
                    noCopyMessage = "file of dual calibration is not complete, " +
                            "subpath is: AB area; negative position";
                    Logger.error(TAG, noCopyMessage);
                    return false;
                }
            }
        } else {
            noCopyMessage = "dual calibration path is no exist";
            Logger.error(TAG, noCopyMessage);
            return false;
        }
        return true;
    }

    /**
     * Runs on MyTask's background thread and maps each position folder, e.g.
     * /sdcard/tof_calibration/A/20 to /sdcard/tof_polaris/A/rawdata_gec/20.
     */
    final void copyFolder() {
        // The flag is set before copying so onPostExecute shows the success message once the task
        // finishes.
        copyFolder = true;
        CameraUtil.copyDirectory(SDCARD_TOF_CALIBRATION_PATH_A + "/0",
                SDCARD_POLARIS_ROOT_A + RAW_DATA_GEC + "/0");
        CameraUtil.copyDirectory(SDCARD_TOF_CALIBRATION_PATH_A + "/20",
                SDCARD_POLARIS_ROOT_A + RAW_DATA_GEC + "/20");
        CameraUtil.copyDirectory(SDCARD_TOF_CALIBRATION_PATH_A + "/-20",
                SDCARD_POLARIS_ROOT_A + RAW_DATA_GEC + "/-20");
        CameraUtil.copyDirectory(SDCARD_TOF_CALIBRATION_PATH_AB + "/0",
                SDCARD_POLARIS_ROOT_A_B + RAW_DATA_GEC + "/0");
        CameraUtil.copyDirectory(SDCARD_TOF_CALIBRATION_PATH_AB + "/20",
                SDCARD_POLARIS_ROOT_A_B + RAW_DATA_GEC + "/20");
        CameraUtil.copyDirectory(SDCARD_TOF_CALIBRATION_PATH_AB + "/-20",
                SDCARD_POLARIS_ROOT_A_B + RAW_DATA_GEC + "/-20");
    }

    /**
     * Maps each broadcast action to a spinner selection, a button click or finish. Spinner changes
     * then run through the same onItemSelected logic as a touch, and performClick runs the button
     * listeners synchronously. Unknown actions are ignored.
     */
    protected void handleBroadcast(Intent mMmiReceiver) {
        String action = mMmiReceiver.getAction();
        Logger.verbose(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_calibration_15mhz")) {
            mSpinner1.setSelection(0);
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_calibration_60mhz")) {
            mSpinner1.setSelection(1);
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_calibration_120mhz")) {
            mSpinner1.setSelection(2);
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_calibration_mode_a")) {
            mSpinner3.setSelection(0);
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_calibration_mode_ab")) {
            mSpinner3.setSelection(1);
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_calibration_cec_capture")) {
            mCECCaptureBtn.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_calibration_calibrate")) {
            mCalibrateBtn.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_calibration_exit")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the texture view and other widgets are looked up further
        // down.
        setContentView(R.layout.camera_polaris_tof_test);
        // Read once here and reused by every calibration run of this instance.
        mSerialNo = ExternFunction.getSerialNo();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.copy_calibration_data));
        builder.setCancelable(false);
        mCopyDialog = builder.create();
        // The folders are created first so the asset and bin copies below have a target directory.
        initPicPath();
        // Copied only when absent, so a config already present on sdcard is never overwritten.
        if (!new File(SDCARD_POLARIS_ROOT_A + "/" + TOF_CALIBRATION_PARAMA).exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TOF_CALIBRATION_PARAM_FOLDER,
                    TOF_CALIBRATION_PARAMA, SDCARD_POLARIS_ROOT_A + "/");
        }
        if (!new File(SDCARD_POLARIS_ROOT_A_B + "/" + TOF_CALIBRATION_PARAMAB).exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TOF_CALIBRATION_PARAM_FOLDER,
                    TOF_CALIBRATION_PARAMAB, SDCARD_POLARIS_ROOT_A_B + "/");
        }
        // The same persist stereo bin seeds both mode folders, each only if its copy is missing.
        String persistFile = TOF_PERSIST_PARAM_BIN_PATH + TOF_CALIBRATION_PARAM_BIN;
        if (!new File(SDCARD_POLARIS_ROOT_A + "/" + TOF_CALIBRATION_PARAM_BIN).exists()) {
            CameraUtil.copyFileSafe(persistFile, SDCARD_POLARIS_ROOT_A + "/" + TOF_CALIBRATION_PARAM_BIN);
        }
        if (!new File(SDCARD_POLARIS_ROOT_A_B + "/" + TOF_CALIBRATION_PARAM_BIN).exists()) {
            CameraUtil.copyFileSafe(persistFile, SDCARD_POLARIS_ROOT_A_B + "/" + TOF_CALIBRATION_PARAM_BIN);
        }
        // The decode handler must exist before the preview callback is registered with the camera
        // manager below.
        initDecodeBitmapHandlerThread();
        initTextureView();
        mCameraManager = new TOFCameraPolaris(this, mTextureView);
        mCameraManager.setCameraId(1);
        mCameraManager.setIsVGA(true);
        mCameraManager.setOnTOFCameraPreviewCallBack(mOnTOFCameraPreviewCallBack);
        mCameraManager.setCameraFrequencyMode(32794);
        mCameraManager.setOnCameraStateListener(mOnCameraStateListener);
        // The initial mode tag value 0 matches spinner3's default position 0 (A).
        mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 0);
        // The copy runs asynchronously, so initView and initSpinner continue while the dialog is
        // showing.
        if (needCopy()) {
            new MyTask().execute();
        }
        initView();
        initSpinner();
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground copies, and onPostExecute
     * sets the success message if the flag is set and then dismisses the dialog.
     */
    class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            copyFolder();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (copyFolder) {
                mCopyDialog.setMessage(getResources().getString(R.string.copy_calibration_data_success));
                copyFolder = false;
            }
            mCopyDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPreExecute() {
            mCopyDialog.show();
        }

        @Override
        protected void onCancelled() {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestory");
        if (mDecodeBitmapHandlerThread != null) {
            // quitSafely lets decode messages already queued finish before the looper stops.
            mDecodeBitmapHandlerThread.quitSafely();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner2 falls into the final else and returns without restarting the camera.
        if (R.id.spinner1 == parent.getId()) {
            switch (position) {
                case 0: {
                    mCameraManager.setCameraFrequencyMode(32808);
                    break;
                }
                case 1: {
                    mCameraManager.setCameraFrequencyMode(32789);
                    break;
                }
                case 2: {
                    mCameraManager.setCameraFrequencyMode(32790);
                    break;
                }
                default:
                    break;
            }
        } else if (R.id.spinner3 == parent.getId()) {
            // The mode tag is updated on every selection, including the first one that isInit
            // skips.
            if (position == 0) {
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 0);
            } else {
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 1);
            }
            if (isSpinner3Init) {
                isSpinner3Init = false;
                return ;
            }
        } else {
            return;
        }
        // The restart stops the camera, clears vendor tags and opens it again so the new frequency
        // or mode applies. This is the only openCamera call in this class.
        mCameraManager.stopCamera();
        mCameraManager.clearVendorTag();
        mCameraManager.openCamera();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
        // The calibration-status and engmode tags are reset to 0 before the camera stops, undoing
        // the values set in onResume.
        mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.status", 0);
        mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.engmode", 0);
        mCameraManager.stopCamera();
        // Unregistering here means broadcasts are handled only while the activity is resumed.
        unregisterMmiRegister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        // Both engineering tags are set to 1 for the camera session that the selection callbacks
        // open.
        mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.status", 1);
        mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.engmode", 1);
        registerMmiReceiver();
        // The listeners are attached on every resume rather than in onCreate, so selection
        // callbacks begin only after the first resume.
        mSpinner1.setOnItemSelectedListener(this);
        mSpinner2.setOnItemSelectedListener(this);
        mSpinner3.setOnItemSelectedListener(this);
    }

    /**
     * Registers one new receiver for the eight actions handleBroadcast understands; onPause
     * releases it.
     */
    private void registerMmiReceiver() {
        Logger.verbose(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.polaris_calibration_15mhz");
        filter.addAction("com.oplus.engineercamera.action.polaris_calibration_60mhz");
        filter.addAction("com.oplus.engineercamera.action.polaris_calibration_120mhz");
        filter.addAction("com.oplus.engineercamera.action.polaris_calibration_mode_a");
        filter.addAction("com.oplus.engineercamera.action.polaris_calibration_mode_ab");
        filter.addAction("com.oplus.engineercamera.action.polaris_calibration_cec_capture");
        filter.addAction("com.oplus.engineercamera.action.polaris_calibration_calibrate");
        filter.addAction("com.oplus.engineercamera.action.polaris_calibration_exit");
        mMmiReceiver = new MMIReceiver();
        registerReceiver(mMmiReceiver, filter);
    }

    // unregister receiver, related with registerMmiReceiver
    public void unregisterMmiRegister() {
        // Safe to call when nothing is registered, because the field is nulled after
        // unregistering.
        Logger.verbose(TAG, "unregisterMmiRegister");
        if (null != mMmiReceiver) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch the
     * spinners and buttons directly.
     */
    class MMIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.verbose(TAG, "MMIReceiver, onReceive action: " + intent.getAction());
            handleBroadcast(intent);
        }
    }
}
