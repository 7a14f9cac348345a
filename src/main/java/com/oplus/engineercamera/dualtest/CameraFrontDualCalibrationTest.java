/*
 * Runs a front dual-camera calibration test. The operator captures raw frame pairs at three
 * angles, a native routine computes stereo parameters from them, and the result is handed to the
 * camera HAL and confirmed through a capture-result status. Button clicks and matching broadcasts
 * set mCaptureAngle and trigger EngineerCameraManager captures. The two ImageReader listeners,
 * each on its own background thread, save each slot's frame as raw and bmp under the sdcard
 * folder. The first capture click only starts a DAC lock-in, which the preview callback finishes
 * before capturing. The calculation runs on a dedicated HandlerThread and, on success, arms a
 * status poll that the preview callback turns into the pass or fail marker file and UI text.
 */
package com.oplus.engineercamera.dualtest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.util.Xml;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.OplusHalClientJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.EngineerHalHelper;
import app.util2.WarningMessageFloatView;

import org.xmlpull.v1.XmlSerializer;

import app.log.Logger;

/**
 * Each instance is built in onCreate. It gets fresh image readers and the dual front camera id on
 * every onResume, and releases the camera and its threads in onDestroy.
 */
public class CameraFrontDualCalibrationTest extends Activity {
    private final static String TAG = "CameraFrontDualCalibrationTest";
    /**
     * Created in onCreate if absent; a failure while creating it is only logged.
     */
    private static final String ENGINEER_CAMERA_DUAL_CALIBRATION_PATH = "/data/engineercamera/";
    /**
     * Working folder for captured frames, the calibration config and input params, the native
     * routine's outputs and the pass/fail marker files. onCreate creates it if it is missing.
     */
    public static final String SDCARD_DUAL_CALIBRATION_PATH = "/sdcard/dual_calibration/";
    /**
     * createResultFile deletes both of these markers before creating one, so at most one of them
     * is left in the folder.
     */
    private static final String RESULT_FILE_PASS = "eeprompass.txt";
    private static final String RESULT_FILE_FAIL = "eepromfail.txt";
    /**
     * Reset to -1 when a calculation is started, set to 0 on any failure path and to 1 only when
     * the EEPROM write status reports success.
     */
    public static int sTestPass = -1;

    /**
     * This file and the configure file are copied from the assets folder only when absent, so an
     * edited copy on sdcard survives later launches.
     */
    private static final String INPUT_PARAMS = "inputparam.xml";
    private static final String CALIBRATION_CONFIGURE = "calibrationCfg.xml";
    private static final String ASSETS_DUAL_CALIBRATION_PARAM_FOLDER = "dual_camera_calibration_param";
    /**
     * Written by the native calibration into the sdcard folder, then copied to the persist
     * partition by the calculation handler.
     */
    private static final String STEREO_PARAMS_FILE = "stereoParams.bin";
    /**
     * These three values of mCaptureAngle are mapped by the image listeners to the -20, 0 and 20
     * suffixes of the saved file names.
     */
    private static final int TAKE_PICTURE_NEGATIVE = 1;
    private static final int TAKE_PICTURE_ZERO = 2;
    private static final int TAKE_PICTURE_POSITIVE = 3;
    private static final int DEFAULT_CAMERA_ID = 0;
    private static final String HANDLER_THREAD_NAME = "dual calibration calculate thread";
    /**
     * The calculation handler acts only on this message; any other what value is ignored.
     */
    private static final int MSG_CALCULATION = 0;
    /**
     * A DAC result array needs at least this many entries; entries 0 and 1 are taken as the main
     * and sub values.
     */
    private static final int AF_DAC_SIZE = 2;
    /**
     * Used both as the raw bits-per-pixel request value on one platform and as the bit depth given
     * to raw2bmp, so the two stay consistent.
     */
    private static final int IMAGE_PROCESSING_BITS = 10;

    /**
     * Two serial-number files that onPreviewDone reads out of persist, each with its sdcard and
     * data copy paths; the last constructor argument is passed through unchanged.
     */
    static final BackupFileInfo[] DUMP_FILE_INFO_MODEL_ARR = new BackupFileInfo[]{
            new BackupFileInfo("/mnt/vendor/persist/camera/front_camera_SN.bin",
                                "/sdcard/front_camera_SN.bin",
                                "/data/engineercamera/front_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/front_second_camera_SN.bin",
                                "/sdcard/front_second_camera_SN.bin",
                                "/data/engineercamera/front_second_camera_SN.bin", 17)};

    /**
     * Overwritten by initImageReader with the dual front camera id; onResume looks that id up
     * again for the manager.
     */
    private int mCameraId = DEFAULT_CAMERA_ID;

    // init before capture
    private static final int DAC_STATUS_UNASSIGNED = -1;
    /**
     * DAC lock state: UNASSIGNED until the first capture click, ASSIGNING until the next completed
     * preview frame reads the DAC values, then ASSIGNED for the rest of the activity's life, after
     * which clicks capture directly.
     */
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    EngineerCameraManager mCameraManager = null;
    /**
     * Advanced from UNASSIGNED by the capture buttons on the UI thread, and from ASSIGNING by
     * mPreviewCallback.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;

    private TextureView mTextureView = null;

    // byte image to bitmap
    int mWidePicWidth = 0;
    /**
     * Read from CameraConfig in onCreate and used both to create the main-slot reader and to
     * convert its raw frames.
     */
    int mWidePicHeight = 0;

    /**
     * Same role as the wide size, for the sub-slot reader.
     */
    int mTelePicWidth = 0;
    int mTelePicHeight = 0;

    private Button mCaptureL = null;
    private Button mCaptureM = null;
    private Button mCaptureR = null;
    private Button mCalculation = null;

    TextView mResultView = null;

    /**
     * Set by each capture click; the readers read it when frames arrive to pick the file names.
     */
    int mCaptureAngle = TAKE_PICTURE_NEGATIVE;
    /**
     * Read once from a capture result, then fixed into the preview and capture requests and passed
     * to the calculation. Both stay 0 if the result tag is absent.
     */
    int mMainCameraDacValue = 0;
    int mSubCameraDacValue = 0;

    private MMIReceiver mMmiReceiver = null;
    /**
     * Runs the native calibration off the UI thread; created once in initCaculateHandlerThread.
     */
    Handler mCalculateHandler = null;
    private HandlerThread mCalculateHandlerThread = null;
    Activity mActivity = null;
    String errMsg = "";
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;
    private HandlerThread mRgbBackgroundThread = null;
    private Handler mRgbBackgroundHandler = null;

    private HandlerThread mTeleBackgroundThread = null;
    private Handler mTeleBackgroundHandler = null;

    /**
     * Set once the stereo file has been handed over and the EEPROM request sent. While true, every
     * completed preview frame checks the write status in its result.
     */
    boolean mbEepromWriting = false;
    /**
     * Preview request builder saved in onPreviewDone; setTag writes the EEPROM request into it.
     */
    CaptureRequest.Builder mCaptureRequestBuilder = null;
    /**
     * EEPROM request key used by setTag; stays null until onPreviewDone finds it in a preview
     * request.
     */
    CaptureRequest.Key mKey = null;

    /**
     * Key lists cached from the first completed frame. While either is null the vendor-tag check
     * in mPreviewCallback runs, so it runs once.
     */
    List mCaptureRequestKeys = null;
    List mTotalCaptureResultKeys = null;
    /**
     * Vendor keys found in the request and result key lists; whichever stays null disables the
     * step that needs it.
     */
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureResult.Key mGetAfDacVendorTag = null;
    CaptureRequest.Key mRequestWriteEepromTag = null;
    CaptureResult.Key mResultWriteEepromTag = null;

    /**
     * Camera event hooks for EngineerCameraManager. Only the before-capture and preview-done hooks
     * change state; the others log or do nothing.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {

        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {

        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforeCapture");

            // Builds the request only to read its key list; the DAC values are applied only if the
            // request exposes the set-DAC vendor tag.
            final List vendorList = builder.build().getKeys();
            mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(vendorList, "com.oplus.af.set.dac.value");
            if (null != mSetAfDacVendorTag) {
                try {
                    // Autofocus is switched off so the fixed DAC pair decides focus for both
                    // cameras during the capture. An exception while setting either value is
                    // printed and the capture goes on.
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    int[] value = {mMainCameraDacValue, mSubCameraDacValue};
                    builder.set(mSetAfDacVendorTag, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info(TAG, "onBeforeCapture, mMainCameraDacValue: " + mMainCameraDacValue +
                        ", mSubCameraDacValue: " + mSubCameraDacValue);
            }

            // On this platform the request asks for IMAGE_PROCESSING_BITS per raw pixel, the same
            // depth raw2bmp later assumes.
            if(ExternFunction.isMTKPlatform()){
                builder.set(EngineerCameraMetaData.rawBppKey,
                        new int[]{IMAGE_PROCESSING_BITS});
            }

            mCameraManager.updatePreview();
        }

        @Override
        public void onBeforeOpenCamera(String cameraId) {

        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforePreview");
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onPreviewDone");

            // Keeps this builder so setTag can add the EEPROM request later. mKey is only replaced
            // when the tag is found, so a value found earlier survives a preview without it.
            mCaptureRequestBuilder = builder;
            final List vendorList = builder.build().getKeys();
            mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(vendorList,
                    "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            if (null != mRequestWriteEepromTag) {
                mKey = mRequestWriteEepromTag;
            }

            Logger.debug(TAG, "onPreviewDone, OplusHalClientJNI.connect and copy sn");
            // Copies the two serial-number files out of persist through the HAL client; if that
            // reports failure, an asynchronous dump of the same list is started instead.
            boolean copyStatus =
                    CameraUtil.readFilesFromPersist(OplusHalClientJNI.getInstance(), DUMP_FILE_INFO_MODEL_ARR);
            if(!copyStatus){
                Logger.info(TAG, "onPreviewDone, use engineermode hidl");
                CameraUtil.dumpHalFilesAsync(DUMP_FILE_INFO_MODEL_ARR);
            }
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onCaptureDone");
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }
    };

    /**
     * Deletes both markers first so only the requested one remains. Example:
     * createResultFile(true) after an earlier failure removes eepromfail.txt and creates
     * eeprompass.txt. A failure to create the file is only logged or printed.
     */
    final void createResultFile(boolean isPass) {
        String fileCreatPath = null;
        String passFileDelete = SDCARD_DUAL_CALIBRATION_PATH + RESULT_FILE_PASS;
        File nPassthFile = new File(passFileDelete);
        if (nPassthFile.exists()) {
            Logger.debug(TAG,"createResultFile, delete file " + passFileDelete);
            nPassthFile.delete();
        }

        String failFileDelete = SDCARD_DUAL_CALIBRATION_PATH + RESULT_FILE_FAIL;
        File nFailthFile = new File(failFileDelete);
        if (nFailthFile.exists()) {
            Logger.debug(TAG,"createResultFile, delete file " + failFileDelete);
            nFailthFile.delete();
        }

        Logger.debug(TAG, "createResultFile, create file is " + isPass);
        if (isPass) {
            fileCreatPath = SDCARD_DUAL_CALIBRATION_PATH + RESULT_FILE_PASS;
        } else {
            fileCreatPath = SDCARD_DUAL_CALIBRATION_PATH + RESULT_FILE_FAIL;
        }
        try {
            File file = new File(fileCreatPath);
            file.createNewFile();
            boolean isExits = file.exists();
            if (!isExits) {
                Logger.debug(TAG,"createResultFile, create file failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the thread and handler only when they are null, so repeated calls reuse them.
     * Because the handler uses that thread's looper, calculations run one at a time in the order
     * queued.
     */
    private void initCaculateHandlerThread() {
        if (null == mCalculateHandlerThread) {
            mCalculateHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            mCalculateHandlerThread.start();
        }
        if (null == mCalculateHandler) {
            mCalculateHandler = new Handler(mCalculateHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what != MSG_CALCULATION) {
                        return;
                    }
                    CameraDualCalibrationJNI cameraDualCalibrationJNI = new CameraDualCalibrationJNI();
                    // Both arrays go to the native routine with their lengths. DACdistance carries
                    // the locked main and sub DAC values, for example {312, 298}, or {0, 0} if
                    // they were never read.
                    float PXsize[] = {1.0f, 2.0f};
                    int DACdistance[] = {0, 0};
                    DACdistance[0] = mMainCameraDacValue;
                    DACdistance[1] = mSubCameraDacValue;
                    String cfgpath = SDCARD_DUAL_CALIBRATION_PATH + CALIBRATION_CONFIGURE;
                    String inputparampath = SDCARD_DUAL_CALIBRATION_PATH + INPUT_PARAMS;
                    String outputparampath = SDCARD_DUAL_CALIBRATION_PATH;
                    String picpath = SDCARD_DUAL_CALIBRATION_PATH;
                    String outputlogpath = SDCARD_DUAL_CALIBRATION_PATH;
                    // Reads the config, the input params and the saved frames from the sdcard
                    // folder, and writes its outputs and log back there. A return of 0 is success;
                    // any other value is shown to the operator.
                    int ret = CameraDualCalibrationJNI.DoCalibrationWithRetCode(cfgpath, inputparampath, outputparampath,
                            picpath, PXsize, PXsize.length, DACdistance, DACdistance.length, outputlogpath);

                    if (ret == 0) {
                        Logger.debug(TAG, "handleMessage, saved by EngineerHidlHelper");

                        // First tries to copy the stereo file to persist through the HAL client.
                        // If that reports failure, the file's bytes are read and saved through
                        // EngineerHalHelper; a missing file turns ret into -1, so the run is
                        // reported as failed.
                        boolean copyStatus = CameraUtil.writeFileToPersist(OplusHalClientJNI.getInstance(),
                                "/sdcard/dual_calibration/stereoParams.bin",
                                "/mnt/vendor/persist/camera/front_dual_calibration/stereoParams.bin");

                        if(!copyStatus){
                            Logger.debug(TAG, "handleMessage, use EngineerHidlHelper");
                            byte[] img = CameraUtil.readFileToBytes("/sdcard/dual_calibration/" + STEREO_PARAMS_FILE);
                            if(null == img){
                                Logger.error(TAG, "handleMessage, error, img is null");
                                ret = -1;
                            }else{
                                EngineerHalHelper.saveVendorFile("front_dual_calibration/" + STEREO_PARAMS_FILE, img);

                                // Either successful copy path sets the EEPROM request and arms
                                // mbEepromWriting; the pass verdict then waits for the status in a
                                // later capture result.
                                setTag();
                                mbEepromWriting = true;
                            }
                        }else{
                            setTag();
                            mbEepromWriting = true;
                        }
                    } else {
                        Logger.debug(TAG, "handleMessage, caculate failed");
                    }
                    // Reports the outcome of the calculation and copy, not of the EEPROM write,
                    // which arrives later through the preview callback.
                    EngineerCameraTest.notifyTestState(ret == 0);
                    final int finalRet = ret;
                    // Only failures are handled here; on success the UI waits for
                    // mPreviewCallback. Example: ret 5 sets sTestPass to 0, writes eepromfail.txt,
                    // shows the fail text followed by 5, and launches engineer mode.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalRet != 0) {
                                sTestPass = 0;
                                createResultFile(false);
                                mResultView.setText(getResources().getString(R.string.fail) + " " + finalRet);
                                CameraUtil.launchEngineerMode(mActivity);
                            }
                        }
                    });
                }
            };
        }
    }

    /**
     * Called on every onResume, so each resume builds two new readers and registers them with the
     * manager. Both take RAW_SENSOR frames, buffer at most three, and are sized from the
     * configured wide and tele dimensions.
     */
    private void initImageReader() {
        ImageReader rgbImageReader = ImageReader.newInstance(mWidePicWidth, mWidePicHeight,
                ImageFormat.RAW_SENSOR, 3);

        // The readers belong to the front pair that onResume opens.
        mCameraId = Camera2Characteristics.getDualFrontCameraId();

        // The main and sub physical ids decide which slot each reader serves and whose color
        // filter arrangement is used to convert its frames.
        String[] physicIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
        String mainId = Camera2Characteristics.getMainPhysicalId(physicIds);
        String subId = Camera2Characteristics.getSubPhysicalId(physicIds);

        rgbImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Logger.debug(TAG, "onImageAvailable, rgbYuv image avaible listener");
                Image mImage = imageReader.acquireNextImage();
                String resultStr = "";
                String yuvName = "", yuvFile = "";
                if (mImage == null) {
                    resultStr = "onImageAvailable, rgbYuv image is null, so return";
                    Logger.info(TAG, resultStr);
                    return;
                }

                // Copies plane 0 into an array so the frame can be dumped and converted before the
                // image is closed.
                ByteBuffer buf = mImage.getPlanes()[0].getBuffer();
                byte[] img = new byte[buf.remaining()];
                buf.get(img, 0, img.length);

                // Names come from the angle current when the frame arrives. Example: angle 2 gives
                // RGB_0.raw and RGB_0.bmp. Any other angle value leaves both names empty.
                if (mCaptureAngle == TAKE_PICTURE_NEGATIVE) {
                    yuvName = "RGB_-20.raw";
                    yuvFile = "RGB_-20.bmp";
                } else if (mCaptureAngle == TAKE_PICTURE_ZERO) {
                    yuvName = "RGB_0.raw";
                    yuvFile = "RGB_0.bmp";
                } else if (mCaptureAngle == TAKE_PICTURE_POSITIVE) {
                    yuvName = "RGB_20.raw";
                    yuvFile = "RGB_20.bmp";
                }
                // Under androidTest the unprefixed raw name is reported first; then only the raw
                // dump gets a test_ prefix. Example: test_RGB_0.raw is written beside RGB_0.bmp.
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(SDCARD_DUAL_CALIBRATION_PATH, yuvName,
                            mWidePicWidth, mWidePicHeight, yuvFile);
                    yuvName = "test_" + yuvName;
                }
                CameraUtil.dumpPreview(img, SDCARD_DUAL_CALIBRATION_PATH + yuvName);

                // A non-numeric main id is logged and leaves cameraId at 0, so camera 0's filter
                // arrangement is used for conversion.
                int cameraId = 0;
                try {
                    cameraId = Integer.parseInt(mainId);
                }catch (NumberFormatException e) {
                    Logger.error(TAG,"initImageReader, Exception："+e.getMessage());
                }
                int rgbBayerPattern = Camera2Characteristics.getColorFilterArrangement(cameraId, 0);
                Logger.debug(TAG, "initImageReader, mbNewCalibAlgo cameraId: " + cameraId +
                        ", RGB bayerPattern: " + rgbBayerPattern);
                // Converts the copied raw data to a bmp using IMAGE_PROCESSING_BITS as depth and
                // the main sensor's filter arrangement.
                ImageProcessingUtilJNI.raw2bmp(img, mWidePicWidth, mWidePicHeight,
                                               rgbBayerPattern,
                                               IMAGE_PROCESSING_BITS,
                                               SDCARD_DUAL_CALIBRATION_PATH + yuvFile, errMsg);
                mImage.close();

                // Each reader calls setState(1) once its frame has been saved and converted.
                mCameraManager.setState(1);
                resultStr = "onImageAvailable, rgbYuv errMsg: " + errMsg;
                Logger.info(TAG, resultStr);
            }
        }, mRgbBackgroundHandler);

        // Mirrors the main reader for the sub slot, with IR_ file names, the sub id's filter
        // arrangement, the tele size and the tele thread.
        ImageReader teleImageReader = ImageReader.newInstance(mTelePicWidth, mTelePicHeight,
                ImageFormat.RAW_SENSOR, 3);
        teleImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Logger.debug(TAG, "onImageAvailable, teleYuv image avaible listener");
                Image mImage = imageReader.acquireNextImage();
                String resultStr = "";
                String yuvName = "", yuvFile = "";
                if (mImage == null) {
                    resultStr = "onImageAvailable, teleYuv image is null, so return";
                    Logger.info(TAG, resultStr);
                    return;
                }

                ByteBuffer buf = mImage.getPlanes()[0].getBuffer();
                byte[] img = new byte[buf.remaining()];
                buf.get(img, 0, img.length);

                if (mCaptureAngle == TAKE_PICTURE_NEGATIVE) {
                    yuvName = "IR_-20.raw";
                    yuvFile = "IR_-20.bmp";
                } else if (mCaptureAngle == TAKE_PICTURE_ZERO) {
                    yuvName = "IR_0.raw";
                    yuvFile = "IR_0.bmp";
                } else if (mCaptureAngle == TAKE_PICTURE_POSITIVE) {
                    yuvName = "IR_20.raw";
                    yuvFile = "IR_20.bmp";
                }
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(SDCARD_DUAL_CALIBRATION_PATH, yuvName,
                            mTelePicWidth, mTelePicHeight, yuvFile);
                    yuvName = "test_" + yuvName;
                }
                CameraUtil.dumpPreview(img, SDCARD_DUAL_CALIBRATION_PATH + yuvName);

                int cameraId = 0;
                try {
                    cameraId = Integer.parseInt(subId);
                }catch (NumberFormatException e) {
                    Logger.error(TAG,"initImageReader, Exception："+e.getMessage());
                }
                int irBayerPattern = Camera2Characteristics.getColorFilterArrangement(cameraId, 0);
                Logger.debug(TAG, "initImageReader, cameraId: " + cameraId + ", RGB bayerPattern: " + irBayerPattern);
                ImageProcessingUtilJNI.raw2bmp(img, mTelePicWidth, mTelePicHeight,
                                               irBayerPattern,
                                               IMAGE_PROCESSING_BITS,
                                               SDCARD_DUAL_CALIBRATION_PATH + yuvFile, errMsg);
                mImage.close();
                mCameraManager.setState(1);
                resultStr = "onImageAvailable, teleYuv errMsg: " + errMsg;
                Logger.info(TAG, resultStr);
            }
        }, mTeleBackgroundHandler);

        // Gives the wide reader to the main id and the tele reader to the sub id; the two trailing
        // slots stay empty.
        mCameraManager.setSlotReaders(mainId, rgbImageReader, subId, teleImageReader, null, null);
    }

    private void initTextureView() {
        // The custom texture view is set up before it is added to the preview layout.
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout mPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        mPreviewLayout.addView(mTextureView);
    }

    /**
     * Called from onResume and undone in onPause, so broadcasts reach the activity only between
     * those two calls. handleBroadcast maps each action to a button.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_CALIBRATION_NEGATIVE_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_CALIBRATION_ZERO_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_CALIBRATION_POSITIVE_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_CALIBRATION_CALCULATION");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver();
        registerReceiver(mMmiReceiver, intentFilter);
    }

    /**
     * Writes the locked DAC pair to CameraParams.xml each time the values are read. Example for
     * {312, 298}: a Params root with two Param elements named MainCameraDacValue and
     * SubCameraDacValue holding 312 and 298. Errors are only logged.
     */
    final void saveAfDac() {
        try (FileOutputStream fos = new FileOutputStream(
                new File(SDCARD_DUAL_CALIBRATION_PATH, "CameraParams.xml"))) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, StandardCharsets.UTF_8.toString());
            serializer.startDocument(StandardCharsets.UTF_8.toString(), true);
            serializer.startTag(null, "Params");
            serializer.startTag(null, "Param");
            serializer.attribute(null, "name", "MainCameraDacValue");
            serializer.text(String.valueOf(mMainCameraDacValue));
            serializer.endTag(null, "Param");
            serializer.startTag(null, "Param");
            serializer.attribute(null, "name", "SubCameraDacValue");
            serializer.text(String.valueOf(mSubCameraDacValue));
            serializer.endTag(null, "Param");
            serializer.endTag(null, "Params");
            serializer.endDocument();
        } catch(Exception e) {
            Logger.exception(TAG, "saveAfDac exception", e);
        }
    }

    /**
     * Runs for each completed preview frame. It checks the vendor tags once, finishes a pending
     * DAC lock-in, and polls the EEPROM write status while mbEepromWriting is set.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            if (null == mCaptureRequestKeys || null == mTotalCaptureResultKeys) {
                mCaptureRequestKeys = request.getKeys();
                mTotalCaptureResultKeys = result.getKeys();

                StringBuilder message = new StringBuilder();

                // Each missing tag name is added to the message; each tag that is present is
                // cached for the later steps.
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.engineercamera.eeprom.dualcam.calibration.mode")) {
                    message.append("com.oplus.engineercamera.eeprom.dualcam.calibration.mode").append("\n");
                } else {
                    mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                            "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                }

                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                    message.append("com.oplus.af.set.dac.value").append("\n");
                } else {
                    mSetAfDacVendorTag =
                            EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.af.set.dac.value");
                }

                if (EngineerCameraMetaData.noneMatchCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                    message.append("com.oplus.af.dac.value").append("\n");
                } else {
                    mGetAfDacVendorTag =
                            EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value");
                }
                // TextUtils.isEmpty looks at the builder's length, so the warning shows only when
                // at least one tag is absent.
                if (!TextUtils.isEmpty(message)) {
                    WarningMessageFloatView messageFloatView = new WarningMessageFloatView(getApplicationContext());
                    messageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                    messageFloatView.setContent(message.toString());
                    messageFloatView.show();
                }
            }

            // Entered on the first frame after the first capture click. DAC values are taken only
            // when the result array has at least AF_DAC_SIZE entries; otherwise the current
            // values, initially 0, are kept.
            if (mInitializedDacState == DAC_STATUS_ASSIGNING) {
                if (null != mGetAfDacVendorTag) {
                    if (result.get(mGetAfDacVendorTag) != null && ((int[]) result.get(mGetAfDacVendorTag)).length > 0) {
                        Logger.info(TAG, "onCaptureCompleted, contains set af dac key");
                        int[] value = (int[]) result.get(mGetAfDacVendorTag);
                        if (value.length >= AF_DAC_SIZE) {
                            mMainCameraDacValue = value[0];
                            mSubCameraDacValue = value[1];
                            saveAfDac();
                            Logger.info(TAG, "onCaptureCompleted, mMainCameraDacValue: " + mMainCameraDacValue +
                                    ", mSubCameraDacValue: " + mSubCameraDacValue);
                        }
                    }
                }
                // Marked assigned even when no DAC value was read, so this block runs only once.
                mInitializedDacState = DAC_STATUS_ASSIGNED;

                // The DAC pair is fixed into the preview request with autofocus off, then the
                // capture deferred by the first click is taken to a new JPEG path from CameraUtil
                // rather than to the L, M or R file that later clicks use.
                CaptureRequest.Builder builder = mCameraManager.getPreviewRequestBuilder();
                final List vendorList = builder.build().getKeys();
                if (null != mSetAfDacVendorTag) {
                    try {
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        int[] value = {mMainCameraDacValue, mSubCameraDacValue};
                        builder.set(mSetAfDacVendorTag, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.info(TAG, "onCaptureCompleted, mMainCameraDacValue: " + mMainCameraDacValue +
                            ", mSubCameraDacValue: " + mSubCameraDacValue);
                }
                mCameraManager.updatePreview();

                mCameraManager.takePicture(CameraUtil.getNewJpegPath());
            }

            if (mbEepromWriting) {
                // While writing, the key is looked up on every frame from the cached result keys.
                mResultWriteEepromTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys,
                        "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                if (mResultWriteEepromTag != null && null != result.get(mResultWriteEepromTag) && ((int[]) result.get(mResultWriteEepromTag)).length > 0) {
                    int writeEepromStatus = ((int[]) result.get(mResultWriteEepromTag))[0];
                    // Status 2 ends polling with a pass and status 3 or 4 ends it with a fail. Any
                    // other status leaves mbEepromWriting set, so the next frame checks again.
                    if (2 == writeEepromStatus) {
                        mbEepromWriting = false;
                        sTestPass = 1;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createResultFile(true);
                                mResultView.setText(getResources().getString(R.string.pass));
                                CameraUtil.launchEngineerMode(mActivity);
                            }
                        });
                    } else if (3 == writeEepromStatus || 4 == writeEepromStatus) {
                        mbEepromWriting = false;
                        sTestPass = 0;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createResultFile(false);
                                mResultView.setText(getResources().getString(R.string.fail));
                                CameraUtil.launchEngineerMode(mActivity);
                            }
                        });
                    }
                    Logger.debug(TAG,"onCaptureCompleted, status: " + writeEepromStatus + ",mbEepromWriting: " + mbEepromWriting);
                }
            }
        }
    };

    /**
     * Sets the EEPROM request key to {10} on the saved preview builder and updates the preview. If
     * the builder or key is missing it only logs; any exception is printed.
     */
    final void setTag() {
        try {
            if (null != mCaptureRequestBuilder && null != mKey) {
                Logger.info(TAG, "setTag");
                mCaptureRequestBuilder.set(mKey, new int[]{10});
                mCameraManager.updatePreview();
            } else {
                Logger.info(TAG, "setTag null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a broadcast act like a tap: each capture or calculation action clicks the matching
     * button, so the same DAC-state and queuing logic applies. A receiver registered without a
     * handler runs on the main thread, where performClick must run.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "handleBroadcast, action: " + action);
        Button btn;
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_NEGATIVE_CAPTURE")) {
            btn = mCaptureL;
            btn.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_ZERO_CAPTURE")) {
            btn = mCaptureM;
            btn.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_POSITIVE_CAPTURE")) {
            btn = mCaptureR;
            btn.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_CALCULATION")) {
            btn = mCalculation;
            btn.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            // exit needs no action here
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: folders and asset copies exist before any calculation, picture sizes
        // are read before onResume builds the readers, and the camera manager and calculation
        // handler exist before the buttons that use them are wired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_dual_calibration_test);

        mActivity = this;
        mImageProcessingUtilJNI = new ImageProcessingUtilJNI();
        mCalculation = (Button) findViewById(R.id.tof_calibrate_calculation);

        File fileDir = new File(SDCARD_DUAL_CALIBRATION_PATH);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        try {
            File dataFileDir = new File(ENGINEER_CAMERA_DUAL_CALIBRATION_PATH);
            if (!dataFileDir.exists()) {
                dataFileDir.mkdirs();
            }
        }catch(Exception ex){
            Logger.error(TAG, "onCreate, create after sale parameter path failed");
        }

        File file = new File(SDCARD_DUAL_CALIBRATION_PATH + CALIBRATION_CONFIGURE);
        if (!file.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_DUAL_CALIBRATION_PARAM_FOLDER,
                    CALIBRATION_CONFIGURE, SDCARD_DUAL_CALIBRATION_PATH);
        }
        file = new File(SDCARD_DUAL_CALIBRATION_PATH + INPUT_PARAMS);
        if (!file.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_DUAL_CALIBRATION_PARAM_FOLDER,
                    INPUT_PARAMS, SDCARD_DUAL_CALIBRATION_PATH);
        }

        // Both sizes must be configured; they set the reader sizes and the dimensions given to
        // raw2bmp.
        Size size = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.first.front.size");
        mWidePicWidth = size.getWidth();
        mWidePicHeight = size.getHeight();
        size = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.second.front.size");
        mTelePicWidth = size.getWidth();
        mTelePicHeight = size.getHeight();

        initTextureView();

        mResultView = (TextView) findViewById(R.id.tri_camera_calibration_result);
        mCameraManager = new EngineerCameraManager(this, mTextureView, null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);
        // The mode value is passed to the manager unchanged.
        mCameraManager.setOperationMode(36866);

        initCaculateHandlerThread();

        // The reader threads start once here, while the readers themselves are rebuilt on each
        // resume.
        startBackgroundThread();
        mCaptureL = (Button) findViewById(R.id.tof_calibrate_left_capture);
        mCaptureL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug(TAG,"CaptureL, onClick ");
                mCaptureAngle = TAKE_PICTURE_NEGATIVE;
                // The first click on any capture button only starts the DAC lock-in;
                // mPreviewCallback then takes that picture itself.
                if(mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                    mInitializedDacState = DAC_STATUS_ASSIGNING;
                } else {
                    mCameraManager.takePicture(SDCARD_DUAL_CALIBRATION_PATH + "L.jpg");
                }
            }
        });

        mCaptureM = (Button) findViewById(R.id.tof_calibrate_middle_capture);
        mCaptureM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug(TAG,"CaptureM, onClick ");
                mCaptureAngle = TAKE_PICTURE_ZERO;
                if(mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                    mInitializedDacState = DAC_STATUS_ASSIGNING;
                } else {
                    mCameraManager.takePicture(SDCARD_DUAL_CALIBRATION_PATH + "M.jpg");
                }
            }
        });

        mCaptureR = (Button) findViewById(R.id.tof_calibrate_right_capture);
        mCaptureR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug(TAG,"CaptureR, onClick ");
                mCaptureAngle = TAKE_PICTURE_POSITIVE;
                if(mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                    mInitializedDacState = DAC_STATUS_ASSIGNING;
                } else {
                    mCameraManager.takePicture(SDCARD_DUAL_CALIBRATION_PATH + "R.jpg");
                }
            }
        });

        mCalculation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG,"Calculation, onClick ");
                mResultView.setText(getResources().getString(R.string.camera_calibration_result));
                sTestPass = -1;
                // Removing any queued message first means rapid clicks leave at most one
                // calculation waiting; a run already in progress is not cancelled.
                mCalculateHandler.removeMessages(MSG_CALCULATION);
                mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
            }
        });

        // A fail marker exists from launch until a pass is confirmed.
        createResultFile(false);

        EngineerCameraTest.parseTestIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        mMainHandler.removeCallbacksAndMessages(null);
        // The reader threads and the calculation thread quit after their pending messages, and the
        // camera manager is released before the superclass call.
        stopBackgroundThread();
        if (null != mCalculateHandlerThread) {
            mCalculateHandlerThread.quitSafely();
            mCalculateHandlerThread = null;
        }
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();
        // Broadcasts stop before the camera pauses.
        unregisterMmiRegister();

        if (mCameraManager != null) {
            mCameraManager.pause();
        }
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        registerMmiReceiver();

        if (mCameraManager != null) {
            // New readers are created and registered before the camera id is set and the camera
            // resumes.
            initImageReader();
            int cameraId = Camera2Characteristics.getDualFrontCameraId();
            mCameraManager.setCameraId(String.valueOf(cameraId));
            mCameraManager.resume();
        }
    }

    /**
     * Each slot gets its own thread, so the two raw conversions neither block each other nor the
     * UI thread.
     */
    public void startBackgroundThread() {
        Logger.debug(TAG, "startDualBackgroundThread");
        // RGB
        mRgbBackgroundThread = new HandlerThread("CameraRgbBackground");
        mRgbBackgroundThread.start();
        mRgbBackgroundHandler = new Handler(mRgbBackgroundThread.getLooper());
        // TELE
        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new Handler(mTeleBackgroundThread.getLooper());
    }

    /**
     * Clears the handlers as well as the threads, so a second call does nothing.
     */
    public void stopBackgroundThread() {
        if (null != mRgbBackgroundThread) {
            Logger.debug(TAG, "stopRgbBackgroundThread");
            mRgbBackgroundThread.quitSafely();
            mRgbBackgroundThread = null;
            mRgbBackgroundHandler = null;
        }

        if (null != mTeleBackgroundThread) {
            Logger.debug(TAG, "stopTeleBackgroundThread");
            mTeleBackgroundThread.quitSafely();
            mTeleBackgroundThread = null;
            mTeleBackgroundHandler = null;
        }
    }

    /**
     * Clearing the field makes a second call a no-op instead of unregistering twice.
     */
    public void unregisterMmiRegister() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (null != mMmiReceiver) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Forwards every action in the registered filter to handleBroadcast.
     */
    class MMIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "MMIReceiver, onReceive action: " + intent.getAction());
            handleBroadcast(intent);
        }
    }
}
