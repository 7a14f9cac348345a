/*
 * Runs a factory calibration for a main camera paired with either a wide camera (type 8) or a tele
 * camera (type 11). It previews through one logical camera, captures RAW frames at three angles
 * from two physical sensors, and saves each frame as .raw and .bmp in a per-pairing sdcard
 * directory. The first capture press does not shoot; it waits for the next preview result to
 * report AF DAC and OIS values, saves them to camera.xml, locks AF to those DAC values and then
 * takes the deferred shot. Each delivered image counts down mCaptureCount, and the calculation
 * button posts the native calibration to the RGB background thread only when the count is zero. A
 * successful calculation stores its parameter file and requests an EEPROM write, and every later
 * preview result polls the write status to set sTestPass and return to engineer mode.
 */
package com.oplus.engineercamera.tripletest;

import android.app.Activity;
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
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.util.Xml;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.dualtest.CameraDualCalibrationJNI;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.OplusHalClientJNI;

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
import app.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlSerializer;

/**
 * CameraTripleCalibrationTest
 *
 * @Description Test Module for New Triple Camera Calibration Used Cam2.0
 */
public class CameraTripleCalibrationTest extends Activity {

    private static final String TAG = "CameraTripleCalibrationTest";

    /**
     * Buffer depth of each RAW ImageReader. Every listener call closes its image, which frees a
     * slot for the next capture.
     */
    private static final int MAX_IMAGE_COUNT = 3;
    /**
     * Passed to CameraUtil.dumpHalFilesAsync each time a preview completes. There is one entry per
     * rear camera, each with three paths and a numeric value that are handed over unchanged.
     */
    static final BackupFileInfo[] DUMP_FILE_INFO_MODEL_ARR = {
        new BackupFileInfo(
                "/mnt/vendor/persist/camera/rear_camera_SN.bin",
                "/sdcard/rear_camera_SN.bin",
                "/data/engineercamera/rear_camera_SN.bin",
                17),
        new BackupFileInfo(
                "/mnt/vendor/persist/camera/rear_second_camera_SN.bin",
                "/sdcard/rear_second_camera_SN.bin",
                "/data/engineercamera/rear_second_camera_SN.bin",
                17),
        new BackupFileInfo(
                "/mnt/vendor/persist/camera/rear_third_camera_SN.bin",
                "/sdcard/rear_third_camera_SN.bin",
                "/data/engineercamera/rear_third_camera_SN.bin",
                17)
    };
    EngineerCameraManager mCameraManager = null;
    /**
     * Progress of the one-time AF DAC read. It is UNASSIGNED until the first angle press,
     * ASSIGNING while waiting for the next preview result, and ASSIGNED afterwards. updateState
     * and onPause reset it, so a reopened or switched camera reads fresh values.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;

    private TextureView mTextureView = null;

    /**
     * Sizes read from CameraConfig in onCreate. The rear size feeds the main reader, the second
     * size the wide reader and the third size the tele reader. The second-supplier branch in
     * onBeforeOpenCamera can replace the first two.
     */
    Size mRearSize = null;
    Size mSecondRearSize = null;
    Size mThirdRearSize = null;
    /**
     * Dimensions of the main RAW reader and of the bitmap built from its frames.
     */
    int mMainPicWidth = 0, mMainPicHeight = 0;
    /**
     * Dimensions of the sub RAW reader. updateState sets them from the second size for type 8 and
     * from the third size for type 11.
     */
    int mWidePicWidth = 0, mWidePicHeight = 0;

    Button mCaptureL = null;
    Button mCaptureM = null;
    Button mCaptureR = null;
    Button mCalculationBtn = null;
    TextView mResultView = null;
    /**
     * Angle of the pending shot, written on the UI thread and read by both image listeners on
     * their own threads. It maps to a file index: negative to 1, zero to 0, positive to 2.
     */
    int mCaptureAngle = TAKE_PICTURE_NEGATIVE;
    /**
     * Filled from the first matching preview result and sent back in every later request through
     * mSetAfDacVendorTag. doCalculation passes the main value with either the wide or the tele
     * value. They stay 0 if the HAL reports no DAC array.
     */
    int mMainCameraDacValue = 0;
    int mWideCameraDacValue = 0;
    int mTeleCameraDacValue = 0;
    /**
     * Hall values copied from a result array of at least GET_OIS_HALL_SIZE entries, in the order
     * main X, main Y, tele X, tele Y. They are written to camera.xml and the main pair goes to the
     * calculation.
     */
    int mMainCameraOisXHallValue = 0;
    int mMainCameraOisYHallValue = 0;
    int mTeleCameraOisXHallValue = 0;
    int mTeleCameraOisYHallValue = 0;
    /**
     * INPUT_PARAMS and CALIBRATION_CONFIGURE are copied from the assets folder of the current
     * pairing only when missing from the working directory, then passed to the native calibration.
     */
    private static final String INPUT_PARAMS = "inputparam.xml";
    private static final String CALIBRATION_CONFIGURE = "calibrationCfg.xml";

    private MMIReceiver mMmiReceiver   = null;
    Activity mActivity = null;
    /**
     * Passed to raw2bmp with every conversion.
     */
    String errMsg = "";
    /**
     * mCameraId is the logical camera found by type. mCameraType is 8 for main plus wide, 11 for
     * main plus tele, and any other value takes the generic paths.
     */
    int mCameraId = 0;
    int mCameraType = 0;

    /**
     * The RGB thread runs the main image listener and doCalculation. The tele thread runs the sub
     * image listener, so the two RAW frames of one shot are written in parallel.
     */
    private HandlerThread mRgbBackgroundThread = null;
    Handler mRgbBackgroundHandler = null;
    private HandlerThread mTeleBackgroundThread = null;
    private Handler mTeleBackgroundHandler = null;

    private static final int MSG_CALCULATION = 0;

    private static final String ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER = "triple_camera_calibration_param_mw";
    private static final String ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER = "triple_camera_calibration_param_mt";
    /**
     * Working directory per pairing. Images, config copies, camera.xml, the result file and the
     * native output all go into the current one.
     */
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH = "/sdcard/triple_calibration_mw/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH = "/sdcard/triple_calibration_mt/";
    private static final String SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH = "/sdcard/triple_calibration/";
    /**
     * Created in onCreate if it does not exist yet.
     */
    private static final String PERSIST_TRIPLE_CALIBRATION_PATH = "/mnt/vendor/persist/camera/triple_calibration/";

    private static final String MT_STEREO_PARAMS_FILE = "mtStereoParams.bin";
    /**
     * Switched by updateState to the MW or MT directory. Other camera types keep whatever
     * directory was set before.
     */
    String mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH;

    private RadioGroup mCameraSelector = null;
    private static final int TAKE_PICTURE_NEGATIVE = 1;
    private static final int TAKE_PICTURE_ZERO = 2;
    private static final int TAKE_PICTURE_POSITIVE = 3;
    // For Calculation
    private static final int CALCULATION_TYPE_MAIN_WIDE = 0;
    private static final int CALCULATION_TYPE_MAIN_TELE = 1;
    private static final int CALCULATION_TYPE_OTHERS = 2;
    /**
     * Bit depth given to raw2bmp and, on MTK platforms, requested as the RAW bits per pixel, so
     * the converter reads the same depth the sensor delivers.
     */
    private static final int IMAGE_PROCESSING_BITS = 10;
    private static final int IMAGE_PROCESSING_OUT_FORMAT = 0;
    /**
     * Set by doCalculation after it requests the EEPROM write. While it is true, every preview
     * result checks the write status until a final code clears it.
     */
    boolean mbInWritingEeprom = false;
    /**
     * Images still expected in this round. resetCaptureState sets it to TAKE_CAPTURE_NUM and every
     * delivered image decrements it. Calculation runs only at exactly zero.
     */
    AtomicInteger mCaptureCount = new AtomicInteger(0);

    private ImageReader mMainImageReader = null;
    private ImageReader mSubImageReader = null;
    /**
     * For example, if each of the three angle shots delivers one main and one sub image, six
     * decrements bring the count from 6 to 0.
     */
    private static final int TAKE_CAPTURE_NUM = 6;

    /**
     * Test verdict: -1 while pending or recalculating, 1 after a confirmed EEPROM write, 0 on a
     * calculation or write failure. It is static, so it outlives this activity instance.
     */
    public static int sTestPass = -1;
    /**
     * Vendor keys are found by name in the request or result key lists. When the HAL lacks a key,
     * the field stays null and the step that uses it is skipped.
     */
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    CaptureRequest.Key mRequestWriteEepromTag = null;
    /**
     * Key lists cached from the first completed preview. Being null is what makes vendor key
     * discovery run only once.
     */
    List mCaptureRequestKeys = null;
    CaptureResult.Key mGetOisHallTag = null;
    CaptureResult.Key mGetAfDacVendorTag = null;
    CaptureResult.Key mResultWriteEepromTag = null;
    List mTotalCaptureResultKeys = null;
    private static final String W_DISTORTION_PARAMS_FILE = "distortionParams.bin";
    private static final String MW_STEREO_PARAMS_FILE = "mwStereoParams.bin";
    /**
     * Minimum array lengths accepted from the DAC result (main, wide, tele) and the OIS hall
     * result (four axes). Shorter arrays are logged and leave the stored values unchanged.
     */
    private static final int GET_AF_DAC_SIZE = 3;
    private static final int GET_OIS_HALL_SIZE = 4;

    /**
     * Runs on the RGB background thread for each main sensor RAW frame.
     */
    private ImageReader.OnImageAvailableListener mMainOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Logger.debug(TAG, "onImageAvailable, main raw start");
            String fileName = "";
            String fileNameBmp = "";
            // acquireNextImage returns null when no new image is queued. In that case nothing is
            // written and mCaptureCount is not decremented.
            Image image = imageReader.acquireNextImage();
            if (image == null) {
                Logger.info(TAG, "onImageAvailable, image is null, so return");
                return;
            }
            // RAW_SENSOR images have a single plane, so the whole frame is copied from plane 0
            // into a byte array before the image is closed.
            android.media.Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            byte[] rawImg = new byte[buffer.remaining()];
            buffer.get(rawImg, 0, rawImg.length);
            // the zero angle is file index 0, negative is 1, positive is 2
            switch (mCaptureAngle) {
                case TAKE_PICTURE_NEGATIVE:
                    fileName = "main_1.raw";
                    fileNameBmp = "main_1.bmp";
                    break;
                case TAKE_PICTURE_ZERO:
                    fileName = "main_0.raw";
                    fileNameBmp = "main_0.bmp";
                    break;
                case TAKE_PICTURE_POSITIVE:
                    fileName = "main_2.raw";
                    fileNameBmp = "main_2.bmp";
                    break;
                default:
                    break;
            }
            // The raw bytes are always dumped under the angle's name. The bitmap is then built
            // from the same array or handed off to the test harness.
            CameraUtil.dumpPreview(rawImg, mSdcardTripleCalibrationPath + fileName);
            // Under an instrumented test, conversion is skipped and the harness is told the
            // directory, file names and main dimensions instead.
            if (EngineerCameraTest.androidTest) {
                EngineerCameraTest.notifyEvent(mSdcardTripleCalibrationPath, fileName,
                        mMainPicWidth, mMainPicHeight, fileNameBmp);
                Logger.info(TAG, "onImageAvailable, use the raw of produce line instead");
            } else {
                // The colour filter arrangement of the main physical sensor tells raw2bmp how the
                // Bayer pattern is laid out.
                int rawPattern = Camera2Characteristics.getColorFilterArrangement(
                        Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(mCameraId)),
                        0);
                ImageProcessingUtilJNI.raw2bmp(rawImg, mMainPicWidth, mMainPicHeight, rawPattern,
                        IMAGE_PROCESSING_BITS, mSdcardTripleCalibrationPath + fileNameBmp, errMsg);
            }
            // The image is closed before the state changes. Otherwise the reader could run out of
            // its MAX_IMAGE_COUNT buffers.
            image.close();
            // State 1 is what checkCameraDeviceState requires, so the angle buttons accept presses
            // again after each delivered frame.
            mCameraManager.setState(1);
            onCaptureDone();
            Logger.info(TAG, "onImageAvailable, main raw end");
        }
    };

    /**
     * Runs on the tele background thread for each RAW frame of the second physical sensor, which
     * is wide or tele depending on mCameraType.
     */
    private ImageReader.OnImageAvailableListener mSubOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Logger.debug(TAG, "onImageAvailable, sub raw start");
            String fileName = "";
            String fileNameBmp = "";
            Image image = imageReader.acquireNextImage();
            if (image == null) {
                Logger.info(TAG, "onImageAvailable, image is null, so return");
                return;
            }
            android.media.Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            byte[] rawImg = new byte[buffer.remaining()];
            buffer.get(rawImg, 0, rawImg.length);
            // The file prefix follows the pairing, wide for type 8 and tele for type 11, with the
            // same angle-to-index mapping as the main listener.
            if (8 == mCameraType) {
                switch (mCaptureAngle) {
                    case TAKE_PICTURE_NEGATIVE:
                        fileName = "wide_1.raw";
                        fileNameBmp = "wide_1.bmp";
                        break;
                    case TAKE_PICTURE_ZERO:
                        fileName = "wide_0.raw";
                        fileNameBmp = "wide_0.bmp";
                        break;
                    case TAKE_PICTURE_POSITIVE:
                        fileName = "wide_2.raw";
                        fileNameBmp = "wide_2.bmp";
                        break;
                    default:
                        break;
                }
            } else if (11 == mCameraType) {
                switch (mCaptureAngle) {
                    case TAKE_PICTURE_NEGATIVE:
                        fileName = "tele_1.raw";
                        fileNameBmp = "tele_1.bmp";
                        break;
                    case TAKE_PICTURE_ZERO:
                        fileName = "tele_0.raw";
                        fileNameBmp = "tele_0.bmp";
                        break;
                    case TAKE_PICTURE_POSITIVE:
                        fileName = "tele_2.raw";
                        fileNameBmp = "tele_2.bmp";
                        break;
                    default:
                        break;
                }
            }
            CameraUtil.dumpPreview(rawImg, mSdcardTripleCalibrationPath + fileName);
            if (EngineerCameraTest.androidTest) {
                EngineerCameraTest.notifyEvent(mSdcardTripleCalibrationPath, fileName,
                        mWidePicWidth, mWidePicHeight, fileNameBmp);
                Logger.info(TAG, "onImageAvailable, use the raw of produce line instead ");
            } else {
                // The CFA is read from the sub physical id, and the sub reader's dimensions are
                // used for the bitmap.
                int rawPattern = Camera2Characteristics.getColorFilterArrangement(
                        Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(mCameraId)),
                        0);
                ImageProcessingUtilJNI.raw2bmp(rawImg, mWidePicWidth, mWidePicHeight, rawPattern,
                        IMAGE_PROCESSING_BITS, mSdcardTripleCalibrationPath + fileNameBmp, errMsg);
            }
            image.close();
            mCameraManager.setState(1);
            onCaptureDone();
            Logger.info(TAG, "onImageAvailable, sub raw end");
        }
    };

    /**
     * Callbacks from EngineerCameraManager around camera open, capture and preview. They adjust
     * sizes and request keys and trigger the HAL file dump.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {

        @Override
        public void onBeforeOpenCamera(String cameraId) {
            Logger.debug(TAG, "onBeforeOpenCamera, camera type: " + mCameraType
                    + ", in fact cameraId: " + cameraId);
            // When a second-supplier sensor name is configured, the sensor's reported name decides
            // whether the alternate sizes apply. An absent or empty setting leaves the sizes
            // unchanged.
            String secondSupply = CameraConfig.getString(
                    "com.oplus.engineercamera.configure.calibration.secondsupply.sensorname");
            if (secondSupply != null && secondSupply.length() > 0) {
                // if the sensor of this camera is the second supplier's one,
                // switch to the second supplier's picture sizes
                byte[] sensorNameByteArray = Camera2Characteristics
                        .getSensorName(Integer.parseInt(cameraId));
                if (sensorNameByteArray == null) {
                    // Returning here keeps the sizes chosen in onCreate and updateState.
                    Logger.error(TAG, "onBeforeOpenCamera, sensorNameByteArray is null, so return");
                    return;
                }
                String namesString = new String(sensorNameByteArray, StandardCharsets.UTF_8);
                Logger.debug(TAG, "onBeforeOpenCamera, namesString: " + namesString);
                String[] namesStringArray = namesString.split(";");
                for (int i = 0; i < namesStringArray.length; i++) {
                    namesStringArray[i] = namesStringArray[i].replace("\0", "");
                    namesStringArray[i] = namesStringArray[i].replace(" ", "");
                    Logger.debug(TAG, "onBeforeOpenCamera, namesStringArray: " + namesStringArray[i]);
                }
                if (secondSupply.equals(namesStringArray[0])) {
                    // Only the main and wide sizes have second-supplier entries. The tele width
                    // still comes from mThirdRearSize.
                    mRearSize = CameraConfig.getSize(
                            "com.oplus.engineercamera.configure.calibration.rear_2nd.size");
                    mSecondRearSize = CameraConfig.getSize(
                            "com.oplus.engineercamera.configure.calibrate.second.rear_2nd.size");
                    mMainPicWidth = mRearSize.getWidth();
                    mMainPicHeight = mRearSize.getHeight();
                    if (11 == mCameraType) {
                        mWidePicWidth = mThirdRearSize.getWidth();
                        mWidePicHeight = mThirdRearSize.getHeight();
                    } else if (8 == mCameraType) {
                        mWidePicWidth = mSecondRearSize.getWidth();
                        mWidePicHeight = mSecondRearSize.getHeight();
                    }
                    // The readers are rebuilt so their buffers match the new dimensions before the
                    // camera finishes opening.
                    initImageReader();
                    Logger.debug(TAG, "onBeforeOpenCamera, 2nd supply width: " + mWidePicWidth
                            + ", height: " + mWidePicHeight);
                }
            }
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG,"onBeforeCapture");
            // Keys are read from a built request because the builder itself does not list them.
            // The DAC key is looked up again for every capture.
            List captureRequestKeys = builder.build().getKeys();
            mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(captureRequestKeys,
                    "com.oplus.af.set.dac.value");
            if (mSetAfDacVendorTag != null) {
                try {
                    // AF is switched off so the lens stays at the three DAC positions read at the
                    // start instead of refocusing between angles.
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    builder.set(mSetAfDacVendorTag, new int[]{mMainCameraDacValue,
                            mWideCameraDacValue, mTeleCameraDacValue});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info(TAG, "onBeforeCapture, set dac");
            }
            // On MTK platforms the RAW bit depth is requested explicitly to match the
            // IMAGE_PROCESSING_BITS used by raw2bmp.
            if (ExternFunction.isMTKPlatform()) {
                builder.set(EngineerCameraMetaData.rawBppKey, new int[]{IMAGE_PROCESSING_BITS});
            }
            mCameraManager.updatePreview();
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onCaptureDone");
        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforePreview");
            List captureRequestKeys = builder.build().getKeys();
            // If the OIS calibration control key exists, value 3 is sent through setOisState
            // before preview starts.
            mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(captureRequestKeys,
                    "com.oplus.engineercamera.ois.calibration.stateCtrl");
            if (mOisControlStateTag != null) {
                try {
                    mCameraManager.setOisState(mOisControlStateTag, (byte) 3);
                    Logger.info(TAG, "onBeforePreview, ois serve on");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onPreviewDone");
            // The persist SN files listed in DUMP_FILE_INFO_MODEL_ARR are dumped off the calling
            // thread each time a preview is done.
            CameraUtil.dumpHalFilesAsync(DUMP_FILE_INFO_MODEL_ARR);
        }

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        }
    };

    /**
     * Receives every repeating preview result. It does three things: one-time vendor key
     * discovery, the deferred DAC read and first shot, and EEPROM write status polling.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                CaptureRequest request, TotalCaptureResult result) {
            // Runs only on the first result. Each vendor tag the HAL lacks adds one line to a
            // warning shown in a floating view, and each tag it has is kept for later use.
            if (mCaptureRequestKeys == null || mTotalCaptureResultKeys == null) {
                mCaptureRequestKeys = request.getKeys();
                mTotalCaptureResultKeys = result.getKeys();
                StringBuilder sb = new StringBuilder();
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                    "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                    sb.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                    sb.append("\n");
                } else {
                    mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.engineercamera.ois.calibration.stateCtrl");
                }
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                    "com.oplus.engineercamera.eeprom.dualcam.calibration.mode")) {
                    sb.append("com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                    sb.append("\n");
                } else {
                    mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                }
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                    "com.oplus.af.set.dac.value")) {
                    sb.append("com.oplus.af.set.dac.value");
                    sb.append("\n");
                } else {
                    mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.af.set.dac.value");
                }
                if (EngineerCameraMetaData.noneMatchCaptureResult(mTotalCaptureResultKeys,
                    "com.oplus.af.dac.value")) {
                    sb.append("com.oplus.af.dac.value");
                    sb.append("\n");
                } else {
                    mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys,
                        "com.oplus.af.dac.value");
                }
                if (!TextUtils.isEmpty(sb)) {
                    WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(getApplicationContext());
                    warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                    warningMessageFloatView.setContent(sb.toString());
                    warningMessageFloatView.show();
                }
            }
            // Consumes exactly one result after the first angle press. The state becomes ASSIGNED
            // even if the result carries no DAC or OIS array, in which case the previous values,
            // initially 0, are used.
            if (mInitializedDacState == DAC_STATUS_ASSIGNING) {
                if (mGetAfDacVendorTag != null && result.get(mGetAfDacVendorTag) != null &&
                    ((int[])result.get(mGetAfDacVendorTag)).length > 0) {
                    Logger.info(TAG, "onCaptureCompleted, contains set af dac key");
                    int[] afDacValue = (int[]) result.get(mGetAfDacVendorTag);
                    // For example, {120, 340, 560} gives main 120, wide 340 and tele 560. A
                    // two-entry array is rejected and leaves all three unchanged.
                    if (afDacValue.length >= GET_AF_DAC_SIZE) {
                        mMainCameraDacValue = afDacValue[0];
                        mWideCameraDacValue = afDacValue[1];
                        mTeleCameraDacValue = afDacValue[2];
                        Logger.info(TAG, "onCaptureCompleted, get af dac mMainCameraDacValue: " + mMainCameraDacValue
                            + ", mWideCameraDacValue: " + mWideCameraDacValue + ", mTeleCameraDacValue: " + mTeleCameraDacValue);
                    } else {
                        Logger.error(TAG, "onCaptureCompleted, get af dac exception, afDacValue: "
                            + Arrays.toString(afDacValue));
                    }
                }
                if (mGetOisHallTag != null && result.get(mGetOisHallTag) != null &&
                    ((int[])result.get(mGetOisHallTag)).length > 0) {
                    Logger.info(TAG, "onCaptureCompleted, contains ois hall key");
                    int[] oisHallValue = (int[]) result.get(mGetOisHallTag);
                    if (oisHallValue.length >= GET_OIS_HALL_SIZE) {
                        mMainCameraOisXHallValue = oisHallValue[0];
                        mMainCameraOisYHallValue = oisHallValue[1];
                        mTeleCameraOisXHallValue = oisHallValue[2];
                        mTeleCameraOisYHallValue = oisHallValue[3];
                        Logger.info(TAG, "onCaptureCompleted, ois is: " + mMainCameraOisXHallValue
                            + ", , " + mMainCameraOisYHallValue + ", " + mTeleCameraOisXHallValue + ", " + mTeleCameraOisYHallValue);
                    } else {
                        Logger.error(TAG, "onCaptureCompleted, get ois hall exception, oisHallValue: "
                            + Arrays.toString(oisHallValue));
                    }
                }
                // Set before the picture is requested, so later results skip this block and the
                // deferred shot is taken only once.
                mInitializedDacState = DAC_STATUS_ASSIGNED;
                // camera.xml records the values just read: ids 4_x for the wide pairing and 5_x
                // for the tele pairing.
                if (mCameraType == 8) {
                    saveCamera4Params();
                } else if (mCameraType == 11) {
                    saveCamera5Params();
                }
                // AF is locked on the repeating preview request as well, so the deferred shot and
                // all later ones use the same lens position.
                CaptureRequest.Builder builder = mCameraManager.getPreviewRequestBuilder();
                if (mSetAfDacVendorTag != null) {
                    try {
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        builder.set(mSetAfDacVendorTag, new int[] { mMainCameraDacValue, mWideCameraDacValue,
                                mTeleCameraDacValue });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mCameraManager.updatePreview();
                // This is the shot the first press deferred. It uses the mCaptureAngle that press
                // set.
                mCameraManager.takePicture(CameraUtil.getNewJpegPath());
            }
            // The result key is found on every frame while waiting. Status codes other than 2, 3
            // or 4 leave the flag set, so polling continues on the next frame.
            if (mbInWritingEeprom) {
                mResultWriteEepromTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys,
                    "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                if (mResultWriteEepromTag != null && result.get(mResultWriteEepromTag) != null &&
                    ((int[])result.get(mResultWriteEepromTag)).length > 0) {
                    int writeEepromTagStatus = ((int[])result.get(mResultWriteEepromTag))[0];
                    // status 2 means success, 3 and 4 mean failure
                    if (2 == writeEepromTagStatus) {
                        mbInWritingEeprom = false;
                        // The result file and sTestPass are written on the camera thread, and the
                        // UI text and return to engineer mode run on the UI thread.
                        CameraUtil.createResultFile(mSdcardTripleCalibrationPath, true);
                        sTestPass = 1;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mResultView.setText(getResources().getString(R.string.pass));
                                CameraUtil.launchEngineerMode(mActivity);
                            }
                        });
                    } else if (3 == writeEepromTagStatus || 4 == writeEepromTagStatus) {
                        mbInWritingEeprom = false;
                        CameraUtil.createResultFile(mSdcardTripleCalibrationPath, false);
                        sTestPass = 0;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mResultView.setText(getResources().getString(R.string.fail));
                                CameraUtil.launchEngineerMode(mActivity);
                            }
                        });
                    }
                    Logger.debug(TAG, "onCaptureCompleted, status: " + writeEepromTagStatus +
                        ", mbInWritingEeprom: " + mbInWritingEeprom);
                }
            }
        }
    };

    /**
     * Called once per image from either listener thread.
     */
    final synchronized void onCaptureDone() {
        Logger.debug(TAG, "onCaptureDone, mCaptureCount: " + mCaptureCount.get());
        mCaptureCount.decrementAndGet();
    }

    /**
     * Starts a new capture round: it expects TAKE_CAPTURE_NUM images and re-enables the three
     * angle buttons. It runs at creation and on every pairing switch.
     */
    final void resetCaptureState() {
        Logger.debug(TAG, "resetCaptureState");
        mCaptureCount.set(TAKE_CAPTURE_NUM);
        mCaptureL.setEnabled(true);
        mCaptureM.setEnabled(true);
        mCaptureR.setEnabled(true);
    }

    /**
     * Ready means a manager exists and it is in state 1, which the image listeners restore after
     * each frame.
     */
    final boolean checkCameraDeviceState() {
        return mCameraManager != null && mCameraManager.getState() == 1 ?
            true : false;
    }

    /**
     * The preview is added as type 2 with the device folding type, inside the layout's
     * camera_preview_layout container.
     */
    private void initTextureView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout framelayout = (FrameLayout)findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView)mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView)mTextureView).setFoldingType(CameraUtil.getFoldingType());
        framelayout.addView(mTextureView);
    }

    private void initialView() {
        mCameraSelector = (RadioGroup)findViewById(R.id.camera_selector);
        if (8 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_mw);
        } else if (11 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_mt);
        }
        mCameraSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checked) {
                mCameraManager.closeCamera();
                if (R.id.open_camera_mw == checked) {
                    mCameraType = 8;
                } else if (R.id.open_camera_mt == checked) {
                    mCameraType = 11;
                }
                // With physical id support, type 12 is used to find the logical camera. Otherwise
                // the pairing type itself is used.
                int cameraType = CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support")
                        ? 12 : mCameraType;
                mCameraId = Camera2Characteristics.findCameraIdByType(cameraType);
                updateState();
                resetCaptureState();
                initImageReader();
                mCameraManager.openCamera(String.valueOf(mCameraId));
            }
        });

        mResultView = (TextView)findViewById(R.id.tri_camera_calibration_result);
        mCaptureL = (Button)findViewById(R.id.triple_calibration_left_capture);
        mCaptureM = (Button)findViewById(R.id.triple_calibration_middle_capture);
        mCaptureR = (Button)findViewById(R.id.triple_calibration_right_capture);
        mCalculationBtn = (Button)findViewById(R.id.triple_calibration_calculation);
        mCaptureL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presses are ignored while the camera is not in state 1, such as between a shot
                // and its delivered image.
                if (!checkCameraDeviceState()) {
                    Logger.debug(TAG, "CaptureL, onClick, camera state is error, so return");
                    return;
                }
                // Each angle button is disabled after use, so each angle is captured once per
                // round until resetCaptureState.
                mCaptureL.setEnabled(false);
                mCaptureAngle = TAKE_PICTURE_NEGATIVE;
                // The first press of a session only arms the DAC read, and the preview callback
                // takes this angle's picture. Later presses shoot directly.
                if (mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                    mInitializedDacState = DAC_STATUS_ASSIGNING;
                } else {
                    mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                }
            }
        });
        mCaptureM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkCameraDeviceState()) {
                    Logger.debug(TAG, "CaptureM, onClick, camera state is error, so return");
                    return;
                }
                mCaptureM.setEnabled(false);
                mCaptureAngle = TAKE_PICTURE_ZERO;
                if (mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                    mInitializedDacState = DAC_STATUS_ASSIGNING;
                } else {
                    mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                }
            }
        });
        mCaptureR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkCameraDeviceState()) {
                    Logger.debug(TAG, "CaptureR, onClick, camera state is error, so return");
                    return;
                }
                mCaptureR.setEnabled(false);
                mCaptureAngle = TAKE_PICTURE_POSITIVE;
                if (mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                    mInitializedDacState = DAC_STATUS_ASSIGNING;
                } else {
                    mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                }
            }
        });
        mCalculationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calculation waits until mCaptureCount reaches 0, meaning every expected image
                // has been written.
                if (mCaptureCount.get() != 0) {
                    Logger.debug(TAG, "Calculation, onClick, Capture not completed, so return");
                    return;
                }
                mCalculationBtn.setEnabled(false);
                mResultView.setText(getResources().getString(R.string.camera_calibration_result));
                sTestPass = -1;
                // Any queued calculation message is removed first, so repeated triggers run at
                // most one more calculation.
                mRgbBackgroundHandler.removeMessages(MSG_CALCULATION);
                Message msg = mRgbBackgroundHandler.obtainMessage();
                msg.what = MSG_CALCULATION;
                // For example, mCameraType 11 gives CALCULATION_TYPE_MAIN_TELE (1), and any type
                // other than 8 or 11 gives CALCULATION_TYPE_OTHERS.
                msg.obj = 8 == mCameraType ? CALCULATION_TYPE_MAIN_WIDE
                        : (11 == mCameraType ? CALCULATION_TYPE_MAIN_TELE : CALCULATION_TYPE_OTHERS);
                mRgbBackgroundHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_new_triple_calibration_test);

        startBackgroundThread();
        mActivity = this;
        File file = new File(PERSIST_TRIPLE_CALIBRATION_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        mRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mSecondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");

        mThirdRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");
        mMainPicWidth = mRearSize.getWidth();
        mMainPicHeight = mRearSize.getHeight();
        mWidePicWidth = mSecondRearSize.getWidth();
        mWidePicHeight = mSecondRearSize.getHeight();

        initTextureView();
        mCameraManager = new EngineerCameraManager(this, mTextureView, null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);
        // Operation mode 32802 is set on the manager before any camera is opened.
        mCameraManager.setOperationMode(32802);
        Intent intent = getIntent();
        mCameraType = intent.getIntExtra("camera_type", 8);
        int cameraType = CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support")
                ? 12 : mCameraType;
        mCameraId = Camera2Characteristics.findCameraIdByType(cameraType);
        // initialView pre-selects the radio button for the pairing before updateState prepares
        // that pairing's directory and config files.
        initialView();
        updateState();
        resetCaptureState();
        EngineerCameraTest.parseTestIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        stopBackgroundThread();
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        if (mMainImageReader != null) {
            mMainImageReader.close();
            mMainImageReader = null;
        }
        if (mSubImageReader != null) {
            mSubImageReader.close();
            mSubImageReader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        if (mCameraManager != null) {
            initImageReader();
            mCameraManager.setCameraId(String.valueOf(mCameraId));
            mCameraManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiRegister();
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        if (mCameraManager != null) {
            mCameraManager.closeCamera();
        }
    }

    /**
     * Chooses the sub reader size, working directory and asset folder for the pairing. The two
     * parameter files are copied only when absent, so files already on sdcard are kept.
     */
    public void updateState() {
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        String paramPath = "";
        if (11 == mCameraType) {
            mWidePicWidth = mThirdRearSize.getWidth();
            mWidePicHeight = mThirdRearSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH;
            paramPath = ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER;
        } else if (8 == mCameraType) {
            mWidePicWidth = mSecondRearSize.getWidth();
            mWidePicHeight = mSecondRearSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH;
            paramPath = ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER;
        } else {
            // Types other than 8 and 11 keep the current directory and only make sure it exists,
            // without copying any assets.
            ensureTripleCalibrationDirectoryExist();
            return;
        }
        ensureTripleCalibrationDirectoryExist();
        File calibrationCfgFile = new File(mSdcardTripleCalibrationPath + CALIBRATION_CONFIGURE);
        if (!calibrationCfgFile.exists()) {
            CameraUtil.copyAssetToFile(this, paramPath,
                    CALIBRATION_CONFIGURE, mSdcardTripleCalibrationPath);
        }
        File inputParamsFile = new File(mSdcardTripleCalibrationPath
                + INPUT_PARAMS);
        if (inputParamsFile.exists()) {
            return;
        }
        CameraUtil.copyAssetToFile(this, paramPath,
                INPUT_PARAMS, mSdcardTripleCalibrationPath);
    }

    private void ensureTripleCalibrationDirectoryExist() {
        File cacheFolder = new File(mSdcardTripleCalibrationPath);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
    }

    /**
     * Both readers are closed and recreated as RAW_SENSOR at the current sizes. The main reader
     * delivers on the RGB thread and the sub reader on the tele thread.
     */
    final void initImageReader() {
        if (mMainImageReader != null) {
            mMainImageReader.close();
            mMainImageReader = null;
        }
        if (mSubImageReader != null) {
            mSubImageReader.close();
            mSubImageReader = null;
        }
        mMainImageReader = ImageReader.newInstance(mMainPicWidth,
                mMainPicHeight, ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mMainImageReader.setOnImageAvailableListener(mMainOnImageAvailableListener, mRgbBackgroundHandler);
        mSubImageReader = ImageReader.newInstance(mWidePicWidth,
                mWidePicHeight, ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mSubImageReader.setOnImageAvailableListener(mSubOnImageAvailableListener, mTeleBackgroundHandler);
        String[] physicalCameraIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
        String mainPhysicalCameraId = Camera2Characteristics.getMainPhysicalId(physicalCameraIds);
        // For type 8 the sub reader goes into the second slot. For type 11 it goes into the third
        // slot and falls back to the sub physical id when no third id is found. Other types create
        // readers without binding them.
        if (8 == mCameraType) {
            String subPhysicalCameraId = Camera2Characteristics.getSubPhysicalId(physicalCameraIds);
            mCameraManager.setSlotReaders(
                    mainPhysicalCameraId, mMainImageReader,
                    subPhysicalCameraId, mSubImageReader,
                    null, null);
        } else if (11 == mCameraType) {
            String thirdPhysicalCameraId = Camera2Characteristics.getThirdPhysicalId(physicalCameraIds);
            if (thirdPhysicalCameraId == null) {
                thirdPhysicalCameraId = Camera2Characteristics.getSubPhysicalId(physicalCameraIds);
            }
            mCameraManager.setSlotReaders(
                    mainPhysicalCameraId, mMainImageReader,
                    null, null,
                    thirdPhysicalCameraId, mSubImageReader);
        }
    }

    /**
     * Registers one action for each angle, both calculation actions and exit. MMIReceiver turns
     * them into button clicks or finish.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_ZERO_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_POSITIVE_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION");
        intentFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver(this);
        registerReceiver(mMmiReceiver, intentFilter);
    }

    public void unregisterMmiRegister() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    // For Calculation
    final void doCalculation(int calibType) {
        CameraDualCalibrationJNI dualCameraCalibrationNative = new CameraDualCalibrationJNI();
        // configure file and input file for pictures
        String configurePath = mSdcardTripleCalibrationPath + CALIBRATION_CONFIGURE;
        String inputParamsPath = mSdcardTripleCalibrationPath + INPUT_PARAMS;
        String mainImagePath = mSdcardTripleCalibrationPath;
        String subImagePath = mSdcardTripleCalibrationPath;
        float[] ois;
        int[] dac;
        int calWidth = 0;
        int calHeight = 0;
        switch (calibType) {
            // For both pairings, ois carries the main hall X and Y values and dac carries main
            // plus wide or main plus tele. calWidth and calHeight are 2. For other types the
            // arrays are null and both numbers are 0.
            case CALCULATION_TYPE_MAIN_WIDE:
                ois = new float[] { mMainCameraOisXHallValue, mMainCameraOisYHallValue };
                dac = new int[] { mMainCameraDacValue, mWideCameraDacValue };
                calWidth = 2;
                calHeight = 2;
                break;
            case CALCULATION_TYPE_MAIN_TELE:
                ois = new float[] { mMainCameraOisXHallValue, mMainCameraOisYHallValue };
                dac = new int[] { mMainCameraDacValue, mTeleCameraDacValue };
                calWidth = 2;
                calHeight = 2;
                break;
            default:
                ois = null;
                dac = null;
                calWidth = 0;
                calHeight = 0;
                break;
        }
        // A return value of 0 is success. Any other value is shown on screen as the fail type.
        int result = dualCameraCalibrationNative.DoCalibrationWithRetCode(configurePath,
                inputParamsPath, mainImagePath, subImagePath, ois, calWidth, dac, calHeight,
                mSdcardTripleCalibrationPath);
        Logger.debug(TAG, "doCalculation, calibType: " + calibType + ", result: " + result);
        // On success the parameter file is copied from its sdcard directory into persist. If that
        // fails, its bytes are stored as a vendor file. Then an EEPROM write with data type 11, 12
        // or 13 is requested for wide, tele or the other case.
        if (result == 0) {
            if (calibType == CALCULATION_TYPE_MAIN_WIDE) {
                boolean mwBinWriteSuccess = CameraUtil.writeFileToPersist(
                        OplusHalClientJNI.getInstance(),
                        SDCARD_TRIPLE_CALIBRATION_MW_PATH + MW_STEREO_PARAMS_FILE,
                        "/mnt/vendor/persist/camera/" + MW_STEREO_PARAMS_FILE);
                Logger.debug(TAG, "doCalculation, mwBinWriteSuccess: " + mwBinWriteSuccess);
                if (!mwBinWriteSuccess) {
                    // writing to persist failed, save the file read from sdcard
                    // as a vendor file instead.
                    byte[] bufImage = CameraUtil.readFileToBytes(SDCARD_TRIPLE_CALIBRATION_MW_PATH + MW_STEREO_PARAMS_FILE);
                    if (bufImage != null) {
                        EngineerHalHelper.saveVendorFile(MW_STEREO_PARAMS_FILE, bufImage);
                    } else {
                        Logger.debug(TAG, "doCalculation, error, img is null");
                    }
                }
                writeBin2Eeprom(new int[]{11});
            } else if (calibType == CALCULATION_TYPE_MAIN_TELE) {
                boolean mtBinWriteSuccess = CameraUtil.writeFileToPersist(
                        OplusHalClientJNI.getInstance(),
                        SDCARD_TRIPLE_CALIBRATION_MT_PATH + MT_STEREO_PARAMS_FILE,
                        "/mnt/vendor/persist/camera/" + MT_STEREO_PARAMS_FILE);
                Logger.debug(TAG, "doCalculation, mtBinWriteSuccess: " + mtBinWriteSuccess);
                if (!mtBinWriteSuccess) {
                    // writing to persist failed, save the file read from sdcard
                    // as a vendor file instead.
                    byte[] bufImage = CameraUtil.readFileToBytes(mSdcardTripleCalibrationPath + MT_STEREO_PARAMS_FILE);
                    if (bufImage != null) {
                        EngineerHalHelper.saveVendorFile(MT_STEREO_PARAMS_FILE, bufImage);
                    } else {
                        Logger.debug(TAG, "doCalculation, error, img is null");
                    }
                }
                writeBin2Eeprom(new int[]{12});
            } else if (calibType == CALCULATION_TYPE_OTHERS) {
                boolean wideDistortionBinWriteSuccess = CameraUtil
                        .writeFileToPersist(OplusHalClientJNI.getInstance(),
                                SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH + W_DISTORTION_PARAMS_FILE,
                                "/mnt/vendor/persist/camera/" + W_DISTORTION_PARAMS_FILE);
                Logger.debug(TAG, "doCalculation, wideDistortionBinWriteSuccess: "
                        + wideDistortionBinWriteSuccess);
                if (!wideDistortionBinWriteSuccess) {
                    // writing to persist failed, save the file read from sdcard
                    // as a vendor file instead.
                    byte[] bufImage = CameraUtil.readFileToBytes(mSdcardTripleCalibrationPath + W_DISTORTION_PARAMS_FILE);
                    if (bufImage != null) {
                        EngineerHalHelper.saveVendorFile(W_DISTORTION_PARAMS_FILE, bufImage);
                    } else {
                        Logger.debug(TAG, "doCalculation, error, img is null");
                    }
                }
                writeBin2Eeprom(new int[]{13});
            }
            // Polling starts only after the write request has been placed on the preview request.
            mbInWritingEeprom = true;
        } else {
            Logger.debug(TAG, "handleMessage, caculate failed");
        }
        // The test harness learns only whether the calculation succeeded; the EEPROM outcome
        // arrives later through the preview results.
        EngineerCameraTest.notifyTestState(result == 0 ? true : false);
        // Only a failure is shown here. Success is reported once the preview results confirm the
        // EEPROM write.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != 0) {
                    sTestPass = 0;
                    mResultView.setText(getResources().getString(R.string.fail) + ", calibType: "
                            + calibType + "， fail type: " + result);
                    CameraUtil.launchEngineerMode(mActivity);
                }
            }
        });
    }
    /**
     * Puts the data type on the repeating preview request and calls updatePreview, so the
     * following frames carry the write request. Without the vendor key, only the preview is
     * refreshed.
     */
    private void writeBin2Eeprom(int[] dataType) {
        Logger.debug(TAG, "writeBin2Eeprom dataType: " + Arrays.toString(dataType));
        CaptureRequest.Builder builder = mCameraManager.getPreviewRequestBuilder();
        if (mRequestWriteEepromTag != null) {
            try {
                builder.set(mRequestWriteEepromTag, dataType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info(TAG, "writeBin2Eeprom, success");
        }
        mCameraManager.updatePreview();
    }

    // for camera.xml
    public void saveCamera4Params() {
        try {
            FileOutputStream fos = null;
            XmlSerializer serializer = null;
            File file = null;
            //create file
            file = new File(mSdcardTripleCalibrationPath, "camera.xml");
            if (!file.exists()) {
                try {
                    //create new file
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //initialize FileOutputStream object
            fos = new FileOutputStream(file);
            //create XmlSerializer object
            serializer = Xml.newSerializer();
            serializer.setOutput(fos, StandardCharsets.UTF_8.toString());
            serializer.startDocument(StandardCharsets.UTF_8.toString(), Boolean.valueOf(true));
            serializer.startTag(null, "Cameras");
            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "4_0");
            serializer.startTag(null, "AfDac");
            serializer.text(mMainCameraDacValue + "");
            serializer.endTag(null, "AfDac");
            serializer.startTag(null, "OisX");
            serializer.text(mMainCameraOisXHallValue + "");
            serializer.endTag(null, "OisX");
            serializer.startTag(null, "OisY");
            serializer.text(mMainCameraOisYHallValue + "");
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");
            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "4_2");
            serializer.startTag(null, "AfDac");
            serializer.text(mWideCameraDacValue + "");
            serializer.endTag(null, "AfDac");
            serializer.startTag(null, "OisX");
            serializer.text("0");
            serializer.endTag(null, "OisX");
            serializer.startTag(null, "OisY");
            serializer.text("0");
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");
            serializer.endTag(null, "Cameras");
            serializer.endDocument();
            //close file
            fos.close();
        }
        catch (Exception e) {
            Logger.exception(TAG, "saveCamera4Params", e);
        }
    }

    /**
     * Same layout as saveCamera4Params, with ids 5_0 for the main camera and 5_3 for the tele
     * camera, including the tele hall X and Y values.
     */
    public void saveCamera5Params() {
        try {
            FileOutputStream fos = null;
            XmlSerializer serializer = null;
            File file = null;
            //create file
            file = new File(mSdcardTripleCalibrationPath, "camera.xml");
            if (!file.exists()) {
                try {
                    //create new file
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //initialize FileOutputStream object
            fos = new FileOutputStream(file);
            //create XmlSerializer object
            serializer = Xml.newSerializer();
            serializer.setOutput(fos, StandardCharsets.UTF_8.toString());
            serializer.startDocument(StandardCharsets.UTF_8.toString(), Boolean.valueOf(true));
            serializer.startTag(null, "Cameras");
            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "5_0");
            serializer.startTag(null, "AfDac");
            serializer.text(mMainCameraDacValue + "");
            serializer.endTag(null, "AfDac");
            serializer.startTag(null, "OisX");
            serializer.text(mMainCameraOisXHallValue + "");
            serializer.endTag(null, "OisX");
            serializer.startTag(null, "OisY");
            serializer.text(mMainCameraOisYHallValue + "");
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");
            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "5_3");
            serializer.startTag(null, "AfDac");
            serializer.text(mTeleCameraDacValue + "");
            serializer.endTag(null, "AfDac");
            serializer.startTag(null, "OisX");
            serializer.text(mTeleCameraOisXHallValue + "");
            serializer.endTag(null, "OisX");
            serializer.startTag(null, "OisY");
            serializer.text(mTeleCameraOisYHallValue + "");
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");
            serializer.endTag(null, "Cameras");
            serializer.endDocument();
            //close file
            fos.close();
        }
        catch (Exception e) {
            Logger.exception(TAG, "saveCamera5Params", e);
        }
    }

    /**
     * Both handlers map MSG_CALCULATION to doCalculation. The calculation button posts only to the
     * RGB handler, while the tele handler serves the sub reader's callbacks.
     */
    public void startBackgroundThread() {
        Logger.debug(TAG, "startDualBackgroundThread");
        mRgbBackgroundThread = new HandlerThread("CameraRgbBackground");
        mRgbBackgroundThread.start();
        mRgbBackgroundHandler = new Handler(mRgbBackgroundThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CALCULATION:
                        doCalculation((Integer) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new Handler(mTeleBackgroundThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CALCULATION:
                        doCalculation((Integer) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * quitSafely lets messages already due finish before the looper stops. The handler fields are
     * then cleared.
     */
    public void stopBackgroundThread() {
        if (mRgbBackgroundThread != null) {
            Logger.debug(TAG, "stopRgbBackgroundThread");
            mRgbBackgroundThread.quitSafely();
            mRgbBackgroundThread = null;
            mRgbBackgroundHandler = null;
        }
        if (mTeleBackgroundThread != null) {
            Logger.debug(TAG, "stopTeleBackgroundThread");
            mTeleBackgroundThread.quitSafely();
            mTeleBackgroundThread = null;
            mTeleBackgroundHandler = null;
        }
    }
}
