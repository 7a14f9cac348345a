/*
 * Runs a dual-camera alignment check as an Activity. Pressing capture fixes focus with DAC values
 * from the calibration XML and grabs one raw frame from each physical camera of the dual rear
 * camera. The frames go through two ImageReaders, are dumped as .raw and converted to RGB.bmp and
 * IR.bmp. Pressing calculation posts a message to a worker thread, which passes those bitmaps, the
 * config file and the stereo parameters to the native AlignPrecisionTest and shows pass or fail.
 * Broadcasts can press either button or close the screen, so capture has to run before calculation
 * for the bitmaps to exist.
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
import com.oplus.engineercamera.toftest.AlignPreInput;
import com.oplus.engineercamera.toftest.AlignPreReport;
import com.oplus.engineercamera.toftest.TOFTriVerificationJNI;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;

import app.config.CameraConfig;

import app.util2.EngineerCameraTest;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

public class CameraDualVerificationTest extends Activity {
    private static final String TAG = "CameraDualVerificationTest";

    /**
     * Working directory for the raw dumps, the bitmaps, the config file and the native report;
     * onCreate creates it if it is absent.
     */
    private static final String SDCARD_DUAL_VERIFICATION_PATH = "/sdcard/dual_verification/";
    /**
     * Copied from assets in onCreate only when it is missing, then given to the native test as
     * szConfigFile.
     */
    private static final String DUAL_VERIFICATION_CONFIGURE = "AlignPreConfig.xml";
    /**
     * Passed to the native test as szCamStereoParamsBinFile; this class never checks that the file
     * exists.
     */
    private static final String STEREO_PARAMS_PATH = "/sdcard/dual_calibration/stereoParams.bin";

    private static final String HANDLER_THREAD_NAME = "dual verification calculate thread";
    /**
     * The only message the calculation handler acts on; other values fall through to the default
     * case and do nothing.
     */
    private static final int MSG_CALCULATION = 0;
    /**
     * Replaced in initImageReader by the dual camera id before the manager is told which camera to
     * open.
     */
    private static final int DEFAULT_CAMERA_ID = 0;
    private TextureView mTextureView = null;

    /**
     * Output-format argument for raw2bmp; it stays 10 unless the raw12 platform flag in onCreate
     * sets it to 12.
     */
    int mImageProcessingOutFormat = 10;
    EngineerCameraManager mCameraManager = null;

    //DAC
    private static final int AF_DAC_SIZE = 2;
    /**
     * DAC readback states: the capture click sets ASSIGNING, and the next completed result moves
     * it to ASSIGNED whether or not values were found. Nothing sets it back to UNASSIGNED.
     */
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED  = 1;
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    /**
     * Main and sub lens DAC values. readAfDac loads them from XML, every preview and capture
     * request sends them, a capture result may overwrite them, and doVerification passes them as
     * AF codes. They stay 0 if none of these sources supplies a value.
     */
    int mMainCameraDacValue = 0;
    int mSubCameraDacValue = 0;

    //Picture
    int mMainPicWidth = 0;
    /**
     * Sizes from CameraConfig, used both to create the ImageReaders and to tell raw2bmp the frame
     * dimensions.
     */
    int mMainPicHeight = 0;
    int mSubPicWidth = 0;
    int mSubPicHeight = 0;

    /**
     * Both buttons are also pressed through performClick from handleBroadcast, so remote and
     * manual runs share one code path.
     */
    private Button mCapture = null;
    private Button mCalculation = null;
    TextView mResultView = null;
    private MMIReceiver mMmiReceiver = null;

    Handler mCalculateHandler = null;
    private HandlerThread mCalculateHandlerThread = null;
    Activity mActivity = null;

    /**
     * Static result flag: -1 while pending (reset on each calculation), 1 on pass, 0 on fail. Only
     * the UI thread writes it.
     */
    static public int sTestPass = -1;

    /**
     RGB error msg
    */
    String errMsg = "";

    /**
     * Logical camera id chosen in initImageReader and given to the manager in onResume.
     */
    private int mCameraId = DEFAULT_CAMERA_ID;
    /**
     Image format convert JNI
    */
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;

    // RGB ImageReader callback.
    private HandlerThread mRgbBackgroundThread = null;
    /**
     * Each ImageReader delivers its callbacks on its own thread, so the raw-to-bitmap conversion
     * of one camera does not wait for the other.
     */
    private Handler mRgbBackgroundHandler = null;

    // IR ImageReader callback.
    private HandlerThread mTeleBackgroundThread = null;
    private Handler mTeleBackgroundHandler = null;

    /**
     * Key lists cached from the first completed frame; null means the vendor-tag check has not run
     * yet, so it runs once per Activity instance.
     */
    List mCaptureRequestKeys = null;
    List mTotalCaptureResultKeys = null;

    //com.oplus.af.set.dac.value
    CaptureRequest.Key mSetAfDacVendorTag = null;
    /**
     * Vendor keys looked up by name among the request's keys; each stays null when the camera does
     * not list it, and then DAC or OIS control is skipped.
     */
    CaptureRequest.Key mOisControlStateTag = null;
    CaptureResult.Key mGetAfDacVendorTag = null;

    /**
     * Hooks the manager calls around preview and capture so the request builders can be adjusted
     * before they are submitted.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        }

        @Override
        public void onBeforeOpenCamera(String cameraId) {

        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onBeforeCapture");
            builder.build().getKeys();
            if (mSetAfDacVendorTag != null) {
                try {
                    // AF is turned off so the lens position comes only from the DAC tag, written
                    // as {main, sub}, the same order used when reading results back. A failure is
                    // caught and logged, so the capture proceeds without fixed focus.
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    builder.set(mSetAfDacVendorTag, new int[]{mMainCameraDacValue, mSubCameraDacValue});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, "onBeforeCapture, mMainCameraDacValue: "
                    + mMainCameraDacValue + ", mSubCameraDacValue: " + mSubCameraDacValue);
            }
            // MTK platform: request raw10 capture
            if (ExternFunction.isMTKPlatform()) {
                builder.set(EngineerCameraMetaData.rawBppKey, new int[]{10});
            }
        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onBeforePreview");
            // Reloading the XML before each preview means values read back from an earlier capture
            // can be replaced by the file's values.
            readAfDac();
            List keys = builder.build().getKeys();
            // Resolved here so that onBeforeCapture, which only checks for null, can reuse the key
            // without searching again.
            mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(keys,
                "com.oplus.af.set.dac.value");
            if (mSetAfDacVendorTag != null) {
                try {
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    builder.set(mSetAfDacVendorTag, new int[]{mMainCameraDacValue, mSubCameraDacValue});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, "onBeforePreview, mMainCameraDacValue: "
                    + mMainCameraDacValue + ", mSubCameraDacValue: " + mSubCameraDacValue);
            }

            // add ois support
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
                mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys,
                    "com.oplus.engineercamera.ois.calibration.stateCtrl");
                if (mOisControlStateTag != null) {
                    try {
                        // Runs only when the OIS config flag is on and the camera lists the
                        // stateCtrl key; a failure is logged and the preview continues.
                        mCameraManager.setOisState(mOisControlStateTag, (byte) 3);
                        Logger.debug(TAG, "onBeforePreview, ois serve on");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onCaptureDone");
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onPreviewDone");
        }
    };

    /**
     * Preview result callback: it checks the vendor tags once and, after a capture click, reads
     * the DAC values back.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback =
            new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            // Runs on the first completed result only, because the keys assigned here stop it from
            // running again.
            if (mCaptureRequestKeys == null || mTotalCaptureResultKeys == null) {
                mCaptureRequestKeys = request.getKeys();
                mTotalCaptureResultKeys = result.getKeys();
                StringBuilder lackData = new StringBuilder();

                // add ois support
                if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
                    // Each missing tag name is appended on its own line, so the warning lists all
                    // absent tags at once.
                    if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                        lackData.append("com.oplus.engineercamera.ois.calibration.stateCtrl").append("\n");
                    } else {
                        mOisControlStateTag = EngineerCameraMetaData.
                            findAnyCaptureRequest(mCaptureRequestKeys,
                                "com.oplus.engineercamera.ois.calibration.stateCtrl");
                    }
                }
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                    "com.oplus.af.set.dac.value")) {
                    lackData.append("com.oplus.af.set.dac.value").
                        append("\n");
                } else {
                    mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(
                        mCaptureRequestKeys, "com.oplus.af.set.dac.value");
                }

                // Shows the floating warning only if at least one tag was missing.
                if (!TextUtils.isEmpty(lackData)) {
                    WarningMessageFloatView view = new WarningMessageFloatView(getApplicationContext());
                    view.setTitle(getString(R.string.lack_vendor_tag_tip));
                    view.setContent(lackData.toString());
                    view.show();
                }
            }

            // Runs only after a capture click, on the first completed result seen while the state
            // is ASSIGNING.
            if (mInitializedDacState == DAC_STATUS_ASSIGNING) {
                mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(result.getKeys(), "com.oplus.af.dac.value");
                if (mInitializedDacState == DAC_STATUS_ASSIGNING && mGetAfDacVendorTag != null) {
                    if (result.get(mGetAfDacVendorTag) != null
                            && ((int[]) result.get(mGetAfDacVendorTag)).length > 0) {
                        Logger.debug(TAG, "onCaptureCompleted, contains set af dac key");
                        int[] afDacValue = (int[]) result.get(mGetAfDacVendorTag);
                        // Needs at least two entries. For example, {312, 298} sets main to 312 and
                        // sub to 298. A shorter array leaves both values unchanged, yet the state
                        // still becomes ASSIGNED.
                        if (afDacValue.length >= AF_DAC_SIZE) {
                            mMainCameraDacValue = afDacValue[0];
                            mSubCameraDacValue = afDacValue[1];
                            Logger.debug(TAG, "onCaptureCompleted, mMainCameraDacValue: "
                                    + mMainCameraDacValue + ", mSubCameraDacValue: "
                                    + mSubCameraDacValue);
                        }
                    }
                }
                // Set unconditionally, so each capture click reads the DAC values back at most
                // once.
                mInitializedDacState = DAC_STATUS_ASSIGNED;
            }
        }
    };

    /**
     * Lazily creates one worker thread and its handler. The null checks make repeated calls reuse
     * them, and onDestroy nulls both.
     */
    private void initCaculateHandlerThread() {
        if (mCalculateHandlerThread == null) {
            mCalculateHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            mCalculateHandlerThread.start();
        }
        if (mCalculateHandler == null) {
            mCalculateHandler = new Handler(mCalculateHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case MSG_CALCULATION:
                        // The native verification runs here, off the UI thread. A return of 0
                        // counts as pass; any other code is shown after the fail text.
                        final int doVerification = doVerification();
                        EngineerCameraTest.notifyTestState(doVerification == 0);
                        // The TextView and sTestPass are updated on the UI thread, because views
                        // must not be touched from the worker thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (doVerification == 0) {
                                    sTestPass = 1;
                                    mResultView.setText(getResources().getString(R.string.pass));
                                } else {
                                    sTestPass = 0;
                                    mResultView.setText(getResources().getString(R.string.fail)
                                            + " " + doVerification);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                    }
                }
            };
        }
    }

    /**
     * Called on every onResume. Builds two RAW_SENSOR readers holding up to three images each,
     * picks the dual camera and its physical ids, and registers the readers with the manager. It
     * must run before setCameraId because it sets mCameraId.
     */
    private void initImageReader() {
        ImageReader rgbYuvImageReader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight,
             ImageFormat.RAW_SENSOR, 3);
        //Find Dual Camera ID
        mCameraId = CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support") ? Camera2Characteristics.findCameraIdByType(12) : Camera2Characteristics.getDualRearCameraId();
        // The main physical id feeds the RGB reader and the sub id feeds the IR reader; the
        // listeners below capture both ids.
        String[] physicalCameraIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
        final String mainId = Camera2Characteristics.getMainPhysicalId(physicalCameraIds);
        final String subId = Camera2Characteristics.getSubPhysicalId(physicalCameraIds);
        rgbYuvImageReader.setOnImageAvailableListener(
             new ImageReader.OnImageAvailableListener() {
             @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.info(TAG, "onImageAvailable, rgbYuv image avaible listener");
                // acquireNextImage returns null when no new image is queued, so the callback just
                // returns.
                Image image = reader.acquireNextImage();
                if (image == null) {
                    Logger.debug(TAG, "onImageAvailable, image is null, so return");
                    return;
                }
                // Only plane 0 is copied, since RAW_SENSOR images have a single plane. The copy
                // lets the same bytes go to the dump and to the native conversion.
                ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                byte[] data = new byte[byteBuffer.remaining()];
                byteBuffer.get(data, 0, data.length);
                // save RGB.raw
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(SDCARD_DUAL_VERIFICATION_PATH,
                        "RGB.raw", mMainPicWidth, mMainPicHeight, "RGB.bmp");
                    CameraUtil.dumpPreview(data, SDCARD_DUAL_VERIFICATION_PATH
                            + "test_" + "RGB.raw");
                } else {
                    CameraUtil.dumpPreview(data, SDCARD_DUAL_VERIFICATION_PATH + "RGB.raw");
                }

                // save RGB.bmp
                int rgbCameraId = 0;
                // Parses the main id for the color-filter lookup; a non-numeric id is logged and
                // falls back to 0.
                try {
                    rgbCameraId = Integer.parseInt(mainId);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "initImageReader, Exception：" + e.getMessage());
                }
                int rgbBayerPattern = Camera2Characteristics.getColorFilterArrangement(rgbCameraId, 0);
                Logger.info(TAG, "initImageReader, cameraId: " + rgbCameraId + ", RGB bayerPattern: " + rgbBayerPattern);

                // Writes RGB.bmp at the main picture size, the exact file doVerification passes as
                // szRgb1CamFile.
                mImageProcessingUtilJNI.raw2bmp(data, mMainPicWidth, mMainPicHeight, rgbBayerPattern, mImageProcessingOutFormat,
                    SDCARD_DUAL_VERIFICATION_PATH + "RGB.bmp", errMsg);
                // Closing returns the buffer to the reader; without it, acquiring beyond the
                // three-image limit would fail.
                image.close();
                mCameraManager.setState(1);
                Logger.debug(TAG, "onImageAvailable, rgbYuv errMsg: " + errMsg);
            }
        }, mRgbBackgroundHandler);

        // init tele camera imagereader.
        ImageReader irYuvImageReader = ImageReader.newInstance(mSubPicWidth, mSubPicHeight,
                ImageFormat.RAW_SENSOR, 3);
        irYuvImageReader.setOnImageAvailableListener(
                new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.info(TAG, "onImageAvailable, teleYuv image avaible listener");
                Image image = reader.acquireNextImage();
                if (image == null) {
                    Logger.debug(TAG, "onImageAvailable, image is null, so return");
                    return;
                }
                ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                byte[] data = new byte[byteBuffer.remaining()];
                byteBuffer.get(data, 0, data.length);

                // save IR.raw
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(SDCARD_DUAL_VERIFICATION_PATH,
                        "IR.raw", mSubPicWidth, mSubPicHeight, "IR.bmp");
                    CameraUtil.dumpPreview(data, SDCARD_DUAL_VERIFICATION_PATH
                            + "test_" + "IR.raw");
                } else {
                    CameraUtil.dumpPreview(data, SDCARD_DUAL_VERIFICATION_PATH + "IR.raw");
                }

                // save IR.bmp
                int irCameraId = 0;
                try {
                    irCameraId = Integer.parseInt(subId);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "initImageReader, Exception：" + e.getMessage());
                }
                int irBayerPattern = Camera2Characteristics.getColorFilterArrangement(irCameraId, 0);
                Logger.info(TAG, "initImageReader, cameraId: " + irCameraId + ", IR bayerPattern: " + irBayerPattern);

                // Writes IR.bmp, which doVerification passes as szTeleCamFile.
                mImageProcessingUtilJNI.raw2bmp(data, mSubPicWidth, mSubPicHeight, irBayerPattern, mImageProcessingOutFormat,
                    SDCARD_DUAL_VERIFICATION_PATH + "IR.bmp", errMsg);
                image.close();
                mCameraManager.setState(1);
                Logger.debug(TAG, "onImageAvailable, teleYuv errMsg: " + errMsg);
            }
        }, mTeleBackgroundHandler);

        // Main id and reader first, then sub id and reader; the last two arguments are passed as
        // null.
        mCameraManager.setSlotReaders(mainId, rgbYuvImageReader, subId, irYuvImageReader, null, null);
        Logger.info(TAG, "initImageReader, mainId: " + mainId
                + ", subId: " + subId);
    }

    /**
     * Must run before the manager is constructed, because onCreate passes mTextureView to it.
     */
    private void initTextureView() {
        // InitTextureView & Camera control parameters
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout layout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        layout.addView(mTextureView);
    }

    /**
     * Pull-parses CameraParams.xml from the dual calibration folder. For example, <Param
     * name="MainCameraDacValue">350</Param> sets the main value to 350. If a name repeats, the
     * later one wins. A missing file or non-numeric text is caught and logged, and values parsed
     * before the error are kept.
     */
    final void readAfDac() {
        final String calibrationParam = "/sdcard/dual_calibration/CameraParams.xml";
        final String mainCameraDacValue = "MainCameraDacValue";
        final String subCameraDacValue = "SubCameraDacValue";
        try (FileInputStream is = new FileInputStream(calibrationParam)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, StandardCharsets.UTF_8.toString());
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for non-tag events; the "Param".equals check handles that.
                String nodeName = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("Param".equals(nodeName)) {
                        String name = parser.getAttributeValue(null, "name");
                        if (mainCameraDacValue.equals(name)) {
                            // nextText leaves the parser on the END_TAG, so the following next()
                            // moves past the element.
                            mMainCameraDacValue = Integer.parseInt(parser.nextText());
                        } else if (subCameraDacValue.equals(name)) {
                            mSubCameraDacValue = Integer.parseInt(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.error(TAG, "readAfDac exception", e);
        }
    }

    /**
     * register mmi receiver.
     */
    private void registerMmiReceiver() {
        Logger.debug(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CALCULATION");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver();
        registerReceiver(mMmiReceiver, intentFilter);
    }

    /**
     * Builds the native input from fixed paths, the serial number as phone id and the current DAC
     * values as AF codes, with the TOF image count set to 0. It returns the native code, where 0
     * means pass. The bitmaps must already exist from a capture.
     */
    public int doVerification() {
        AlignPreInput inputParam = new AlignPreInput();
        inputParam.szRgb1CamFile = SDCARD_DUAL_VERIFICATION_PATH + "RGB.bmp";
        inputParam.szTeleCamFile = SDCARD_DUAL_VERIFICATION_PATH + "IR.bmp";
        // The TOF and depth fields are set to the directory path itself.
        inputParam.szTofCamFile = SDCARD_DUAL_VERIFICATION_PATH;
        inputParam.szDepthImgFile = SDCARD_DUAL_VERIFICATION_PATH;
        inputParam.szConfigFile = SDCARD_DUAL_VERIFICATION_PATH + DUAL_VERIFICATION_CONFIGURE;
        inputParam.szReportPath = SDCARD_DUAL_VERIFICATION_PATH;
        inputParam.phoneID = ExternFunction.getSerialNo();
        inputParam.arrchCamStereoParams = "";
        inputParam.szCamStereoParamsBinFile = STEREO_PARAMS_PATH;
        inputParam.nTofImgCnt = 0;
        inputParam.nRGB1AFCode = mMainCameraDacValue;
        inputParam.nTELEAFCode = mSubCameraDacValue;
        inputParam.nAlignTestType = 1;

        // The report fields are zeroed before the native call receives the report object.
        AlignPreReport report = new AlignPreReport();
        report.dDepthAccStd = 0;
        report.dDepthAccAve = 0;
        report.dDepthAccMax = 0;
        report.dVdirectErrStd = 0;
        report.dVdirectErrAve = 0;
        report.dVdirectErrMax = 0;

        TOFTriVerificationJNI jni = new TOFTriVerificationJNI();
        return jni.AlignPrecisionTest(inputParam, report);
    }

    /**
     * Maps each action onto the same button handlers a user would press; any other action is
     * ignored.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CAPTURE")) {
            mCapture.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CALCULATION")) {
            mCalculation.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
             finish();
        }
    }

    /**
     * The order matters: the directory and config must exist first, the sizes must be read before
     * onResume builds the readers, the texture view must exist before the manager, and the threads
     * must be running before any reader callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_dual_verification_test);
        mActivity = this;

        mImageProcessingUtilJNI = new ImageProcessingUtilJNI();

        File dualVerificationDir = new File(SDCARD_DUAL_VERIFICATION_PATH);
        if (!dualVerificationDir.exists() || dualVerificationDir.isFile()) {
            dualVerificationDir.mkdirs();
        }

        // Copies the asset only when the file is missing, so an edited config on storage is kept.
        if (!(new File(SDCARD_DUAL_VERIFICATION_PATH + DUAL_VERIFICATION_CONFIGURE)).exists()) {
             CameraUtil.copyAssetToFile(this, "multi_camera_verification_align_param",
                                       DUAL_VERIFICATION_CONFIGURE, SDCARD_DUAL_VERIFICATION_PATH);
        }

        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.platform.use.raw12")) {
            mImageProcessingOutFormat = 12;
        }

        // Calibration Width & Height parameters
        Size calibrationSize = CameraConfig.getSize(
            "com.oplus.engineercamera.configure.calibration.rear.size");
        mMainPicWidth = calibrationSize.getWidth();
        mMainPicHeight = calibrationSize.getHeight();
        Size secondCalibrationSize = CameraConfig.getSize(
            "com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mSubPicWidth = secondCalibrationSize.getWidth();
        mSubPicHeight = secondCalibrationSize.getHeight();

        initTextureView();

        mResultView = (TextView) findViewById(R.id.dual_camera_verification_result);
        mCameraManager = new EngineerCameraManager(this, mTextureView,
            null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);
        mCameraManager.setOperationMode(36865);

        initCaculateHandlerThread();
        startBackgroundThread();

        mCapture = (Button) findViewById(R.id.tof_verificate_capture);
        mCapture.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                  // Arms the DAC readback before taking the picture, so the next completed result
                  // supplies the values used in the calculation.
                  mInitializedDacState = DAC_STATUS_ASSIGNING;
                  mCameraManager.takePicture(SDCARD_DUAL_VERIFICATION_PATH + "N.jpg");
                }
        });
        mCalculation = (Button) findViewById(R.id.tof_verificate_calculation);
        mCalculation.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                  // Clears the previous result. removeMessages drops a queued run that has not
                  // started, so repeated taps queue at most one more calculation; a run in
                  // progress still finishes.
                  mResultView.setText(getResources().getString(R.string.camera_verification_result));
                  sTestPass = -1;
                  mCalculateHandler.removeMessages(MSG_CALCULATION);
                  mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
                }
        });
        EngineerCameraTest.parseTestIntent(getIntent());
    }

    /**
     * quitSafely lets work that is already due finish before each thread stops. The handlers are
     * nulled, and the camera manager is released last.
     */
    @Override
    protected void onDestroy() {
        stopBackgroundThread();
        if (mCalculateHandlerThread != null) {
            mCalculateHandlerThread.quitSafely();
            mCalculateHandlerThread = null;
            mCalculateHandler = null;
        }
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiRegister();
        if (mCameraManager != null) {
            mCameraManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        if (mCameraManager != null) {
            initImageReader();
            mCameraManager.setCameraId(Integer.toString(mCameraId));
            mCameraManager.resume();
        }
    }

    /**
     * Start Camera background thread.
     */
    public void startBackgroundThread() {
        Logger.info(TAG, "startDualBackgroundThread");
        mRgbBackgroundThread = new HandlerThread("CameraRgbBackground");
        mRgbBackgroundThread.start();
        mRgbBackgroundHandler = new Handler(mRgbBackgroundThread.getLooper());

        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new Handler(mTeleBackgroundThread.getLooper());
    }

    /**
     * Stop Camera background thread.
     */
    public void stopBackgroundThread() {
        if (mRgbBackgroundThread != null) {
            Logger.info(TAG, "stopRgbBackgroundThread");
            mRgbBackgroundThread.quitSafely();
            mRgbBackgroundThread = null;
            mRgbBackgroundHandler = null;
        }
        if (mTeleBackgroundThread != null) {
            Logger.info(TAG, "stopTeleBackgroundThread");
            mTeleBackgroundThread.quitSafely();
            mTeleBackgroundThread = null;
            mTeleBackgroundHandler = null;
        }
    }

    /**
     * The null check and reset let this run again without passing an already removed receiver to
     * unregisterReceiver.
     */
    public void unregisterMmiRegister() {
        Logger.debug(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Inner receiver that forwards every matching broadcast to handleBroadcast on the main thread.
     */
    class MMIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           Logger.debug(TAG, "MMIReceiver, onReceive action: " + intent.getAction());
           handleBroadcast(intent);
        }
    }
};
