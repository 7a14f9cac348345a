/*
 * Runs a three-camera alignment check: on a capture request it locks the focus of the main, wide
 * and tele sensors to DAC values read from camera.xml, captures one raw frame from each sensor and
 * writes each frame as .raw and .bmp under the verification folder. On a calculation request, two
 * background threads each run a native alignment test, one for main with wide and one for main
 * with tele. Each thread posts its outcome to a third thread, which combines both into the shown
 * pass or fail text and into sTestPass. While the activity is resumed, broadcasts can press either
 * button or close it.
 */
package com.oplus.engineercamera.tripletest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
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
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

/**
 * Lifecycle: onCreate starts the handler threads, reads the frame sizes, picks normal or extension
 * folders from the launching action and loads camera.xml. onResume builds the raw readers and
 * starts the camera. onPause drops the receiver and resets capture and result state. onDestroy
 * stops the threads and frees the camera and the readers.
 */
public class EfficiencyTripleVerification extends Activity {
    private static final String TAG = "EfficiencyTripleVerification";

    /**
     * Copied from the app assets into the verification folder when it is missing there, then
     * passed to both native tests as szConfigFile.
     */
    private static final String TRIPLE_VERIFICATION_CONFIGURE = "AlignPreConfig.xml";
    /**
     * When the activity is started with the EXTENTION action, each _extention folder replaces its
     * plain counterpart. The verification folder receives the captured images and the config. The
     * calibration folders supply the stereo parameter bins, and the MW folder also supplies
     * camera.xml.
     */
    private static final String SDCARD_TRIPLE_VERIFICATION_PATH = "/sdcard/triple_verification/";
    private static final String SDCARD_TRIPLE_VERIFICATION_PATH_EXTENTION = "/sdcard/triple_verification_extention/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH = "/sdcard/triple_calibration_mw/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH_EXTENTION = "/sdcard/triple_calibration_mw_extention/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH = "/sdcard/triple_calibration_mt/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH_EXTENTION = "/sdcard/triple_calibration_mt_extention/";
    /**
     * These names are joined to a calibration folder. The _far tele file replaces
     * mtStereoParams.bin only in extension mode.
     */
    private static final String MW_STEREO_PARAMS_FILE = "mwStereoParams.bin";
    private static final String MT_STEREO_PARAMS_FILE = "mtStereoParams.bin";
    private static final String MT_STEREO_PARAMS_FILE_EXTENTION = "mtStereoParams_far.bin";

    /**
     * Bit depth given to raw2bmp for every sensor; when isMTKPlatform() is true it is also
     * requested through rawBppKey before capture.
     */
    private static final int IMAGE_PROCESSING_BITS = 10;
    private static final int IMAGE_PROCESSING_OUT_FORMAT = 0;

    /**
     * Capture state machine: UNASSIGNED is idle, the capture button sets ASSIGNING, and the next
     * completed preview frame applies the DAC values, moves to ASSIGNED and takes one picture;
     * onPause returns the state to UNASSIGNED.
     */
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;
    private static final int DAC_STATUS_UNASSIGNED = -1;

    /**
     * Image slots per reader; every listener closes its image after converting it, so a slot is
     * freed for the next capture.
     */
    private static final int MAX_IMAGE_COUNT = 3;

    /**
     * nAlignTestType for the main-tele test, chosen by mbMtExtentionVerification; the main-wide
     * test always sends 1.
     */
    private static final int VERIFICATION_TYPE_MAIN_TELE_EXTENTION = 2;
    private static final int VERIFICATION_TYPE_MAIN_TELE = 3;

    /**
     * MSG_CALCULATION goes to the wide and tele handlers; the two result codes go to the main
     * handler, which waits for both.
     */
    private static final int MSG_CALCULATION = 0;
    private static final int MSG_WIDE_RESULT = 1;
    private static final int MSG_TELE_RESULT = 2;

    /**
     * Test result: 1, pass; 0, fail; -1, unknown.
     */
    public static int sTestPass = -1;

    private TextureView mTextureView = null;

    EngineerCameraManager mCameraManager = null;
    /**
     * Starts UNASSIGNED, so preview frames trigger no capture until the capture button is pressed.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;

    /**
     * These stay 0 unless camera.xml supplies them. They are sent to the camera as a three-element
     * array in the order main, wide, tele, and to both native tests as AF codes.
     */
    int mMainCameraDacValue = 0;
    int mWideCameraDacValue = 0;
    int mTeleCameraDacValue = 0;
    /**
     * Only the main (6_0) and tele (6_3) cameras have OIS hall values in camera.xml; the main-wide
     * test sends tele OIS as 0 instead of these.
     */
    private int mMainCameraOisXHallValue = 0;
    private int mMainCameraOisYHallValue = 0;
    private int mTeleCameraOisXHallValue = 0;
    private int mTeleCameraOisYHallValue = 0;

    /**
     * Read once in onCreate from CameraConfig keys; they set the reader sizes and the width and
     * height given to raw2bmp.
     */
    private Size mRearSize = null;
    private Size mSecondRearSize = null;
    private Size mThirdRearSize = null;

    int mMainPicWidth = 0;
    int mMainPicHeight = 0;
    int mWidePicWidth = 0;
    int mWidePicHeight = 0;
    int mTelePicWidth = 0;
    int mTelePicHeight = 0;

    Button mCalculationButton = null;
    TextView mResultView = null;
    private MMIReceiver mMmiReceiver = null;
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;
    /**
     * Passed as the error-message argument of every raw2bmp call.
     */
    String errMsg = "";

    /**
     * Logical camera found by type in onCreate; the main, wide and tele physical ids and color
     * filter lookups are all derived from it.
     */
    int mCameraId = 0;
    Button mCaptureButton = null;

    /**
     * Written by the tele and wide threads, read on the main background thread in
     * showVerificationResult, and cleared in onPause.
     */
    boolean mbMainTeleFarPass = false;
    boolean mbMainWideNearPass = false;

    /**
     * Each reader's callbacks run on its own thread. The wide and tele threads also run the native
     * tests, so a calculation on one of them delays that reader's image callbacks.
     */
    private HandlerThread mMainBackgroundThread = null;
    Handler mMainBackgroundHandler = null;

    private HandlerThread mWideBackgroundThread = null;
    Handler mWideBackgroundHandler = null;

    private HandlerThread mTeleBackgroundThread = null;
    Handler mTeleBackgroundHandler = null;

    /**
     * Set on the main background thread, then read inside the runnable posted to the UI thread.
     */
    String mResultString = null;

    private ImageReader mMainImageReader = null;
    private ImageReader mWideImageReader = null;
    private ImageReader mTeleImageReader = null;

    /**
     * Mark which result message has arrived since the last combined result; both must be true
     * before a result is shown.
     */
    boolean mWideHasCalculated = false;
    boolean mTeleHasCalculated = false;

    /**
     * Found by name in the camera request keys; stays null when the device lacks the tag, and then
     * the DAC and AF-off settings are skipped.
     */
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    /**
     * Cached from the first completed preview frame; once both are non-null, the missing vendor
     * tag check is not repeated.
     */
    List mCaptureRequestKeys = null;
    List mTotalCaptureResultKeys = null;

    /**
     * Default to the plain folders; onCreate swaps these (and mMtStereoParamsFile) before anything
     * reads them.
     */
    String mSdcardTripleVerificationPath = SDCARD_TRIPLE_VERIFICATION_PATH;
    private String mSdcardTripleCalibrationMwPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH;
    private String mSdcardTripleCalibrationMtPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH;
    private String mMtStereoParamsFile = MT_STEREO_PARAMS_FILE;
    boolean mbMtExtentionVerification = false;

    /**
     * Receives the main sensor's raw frame after takePicture and turns it into main.bmp, which
     * both native tests read as their first image.
     */
    private ImageReader.OnImageAvailableListener mMainOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Logger.debug(TAG, "onImageAvailable, main raw start");
            // A null image leaves the method early, without writing files or calling setState.
            Image image = reader.acquireNextImage();
            if (image == null) {
                Logger.info(TAG, "onImageAvailable, image is null, so return");
                return;
            }

            // Copies all remaining bytes of plane 0, which holds the RAW_SENSOR data despite the
            // array's name.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpegArray = new byte[buffer.remaining()];
            buffer.get(jpegArray, 0, jpegArray.length);
            // The color filter arrangement of the main physical camera is passed as raw2bmp's
            // rotate argument.
            int rotate = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getMainPhysicalIdNumber(
                    Integer.toString(mCameraId)), 0);
            // Writes the unconverted bytes first, then the 10-bit conversion, both under the
            // current verification folder.
            CameraUtil.dumpPreview(jpegArray, mSdcardTripleVerificationPath + "main.raw");
            ImageProcessingUtilJNI.raw2bmp(jpegArray, mMainPicWidth, mMainPicHeight, rotate, IMAGE_PROCESSING_BITS,
                    mSdcardTripleVerificationPath + "main.bmp", errMsg);
            // Closed only after both files are written, because the copied array, not the image,
            // is used by the conversion.
            image.close();

            // All three listeners make this same call once their image is written.
            mCameraManager.setState(1);
            Logger.info(TAG, "onImageAvailable, main raw end");
        }
    };

    /**
     * Same steps as the main listener, but uses the sub physical camera's filter arrangement and
     * the wide size, and writes wide.raw and wide.bmp.
     */
    private ImageReader.OnImageAvailableListener mWideOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Logger.debug(TAG, "onImageAvailable, wide raw start");
            Image image = reader.acquireNextImage();
            if (image == null) {
                Logger.error(TAG, "onImageAvailable, image is null, so return");
                return;
            }

            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpegArray = new byte[buffer.remaining()];
            buffer.get(jpegArray, 0, jpegArray.length);
            int rotate = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getSubPhysicalIdNumber(
                    Integer.toString(mCameraId)), 0);
            CameraUtil.dumpPreview(jpegArray, mSdcardTripleVerificationPath + "wide.raw");
            ImageProcessingUtilJNI.raw2bmp(jpegArray, mWidePicWidth, mWidePicHeight, rotate, IMAGE_PROCESSING_BITS,
                    mSdcardTripleVerificationPath + "wide.bmp", errMsg);
            image.close();

            mCameraManager.setState(1);
            Logger.info(TAG, "onImageAvailable, wide raw end");
        }
    };

    /**
     * Same steps for the third physical camera; tele.bmp is the second image of the main-tele
     * test.
     */
    private ImageReader.OnImageAvailableListener mTeleOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Logger.debug(TAG, "onImageAvailable, tele raw start");
            Image image = reader.acquireNextImage();
            if (image == null) {
                Logger.error(TAG, "onImageAvailable, image is null, so return");
                return;
            }

            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpegArray = new byte[buffer.remaining()];
            buffer.get(jpegArray, 0, jpegArray.length);
            int rotate = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getThirdPhysicalIdNumber(
                    Integer.toString(mCameraId)), 0);

            CameraUtil.dumpPreview(jpegArray, mSdcardTripleVerificationPath + "tele.raw");
            ImageProcessingUtilJNI.raw2bmp(jpegArray, mTelePicWidth, mTelePicHeight, rotate, IMAGE_PROCESSING_BITS,
                    mSdcardTripleVerificationPath + "tele.bmp", errMsg);
            image.close();

            mCameraManager.setState(1);
            Logger.info(TAG, "onImageAvailable, tele raw end");
        }
    };

    /**
     * Hooks the manager calls around opening, preview and capture; only the preview and capture
     * hooks change requests.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeOpenCamera(String id) {
            Logger.debug(TAG, "onBeforeOpenCamera");
        }

        @Override
        public void onBeforePreview(String id, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforePreview");

            // build() is called only to read which keys the builder can carry.
            List vendorTags = builder.build().getKeys();
            mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(vendorTags,
                    "com.oplus.engineercamera.ois.calibration.stateCtrl");
            // Without the OIS state tag, preview starts with no OIS setting.
            if (mOisControlStateTag == null) {
                return;
            }

            try {
                // Writes 3 to the OIS state tag; the log records it as OIS serve on, and any
                // exception is printed while preview continues.
                mCameraManager.setOisState(mOisControlStateTag, (byte) 3);
                Logger.info(TAG, "onBeforePreview, ois serve on");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailOpenCamera(String id, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onCaptureDone(String id, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onCaptureDone");
        }

        @Override
        public void onPreviewDone(String id, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onPreviewDone");
        }

        @Override
        public void onBeforeCapture(String id, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforeCapture, mMainCameraDacValue: "
                    + mMainCameraDacValue + ", mWideCameraDacValue: " + mWideCameraDacValue +
                    ", mTeleCameraDacValue: " + mTeleCameraDacValue);
            // The tag is looked up again from this builder, so the DAC setting works even if the
            // preview callback has not cached it yet.
            List vendorTags = builder.build().getKeys();
            mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(vendorTags,
                    "com.oplus.af.set.dac.value");
            if (mSetAfDacVendorTag != null) {
                try {
                    // With AF off, the lens position comes from the request and not from
                    // autofocus, so the DAC values below take effect.
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    // The array order main, wide, tele must match the order used in the preview
                    // callback and in the AF codes sent to the tests.
                    builder.set(mSetAfDacVendorTag, new int[] {mMainCameraDacValue,
                                mWideCameraDacValue, mTeleCameraDacValue});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info(TAG, "onBeforeCapture, tag: com.oplus.af.set.dac.value");
            }

            // On isMTKPlatform() devices, the raw bit depth is requested so the captured data
            // matches the 10 bits raw2bmp is told to expect.
            if (ExternFunction.isMTKPlatform()) {
                builder.set(EngineerCameraMetaData.rawBppKey,
                        new int[] {IMAGE_PROCESSING_BITS});
            }
            // Pushes the modified builder to the repeating preview before the capture is taken.
            mCameraManager.updatePreview();

            try {
                // Blocks the calling thread for 500 ms after updatePreview, before onBeforeCapture
                // returns; an interrupt only prints its trace.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBeforeVideo(String id, CaptureRequest.Builder builder) {
        }

        @Override
        public void onVideoDone(String id, CaptureRequest.Builder builder) {
        }
    };

    /**
     * Runs for every preview frame: on the first frame it checks vendor tag support, and while a
     * capture is pending it triggers it.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                TotalCaptureResult result) {
            Logger.debug(TAG, "onCaptureCompleted, mInitializedDacState: " + mInitializedDacState);
            // Runs only until both key lists are cached, which is normally the first frame after
            // the camera starts.
            if ((mCaptureRequestKeys == null) || (mTotalCaptureResultKeys == null)) {
                mCaptureRequestKeys = request.getKeys();
                mTotalCaptureResultKeys = result.getKeys();

                // Collect the vendor tags the device does not support
                StringBuilder vendorTags = new StringBuilder();
                // Each missing tag is added to the warning text with a newline; each supported tag
                // is cached for later requests.
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                    vendorTags.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                    vendorTags.append("\n");
                } else {
                    mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                            "com.oplus.engineercamera.ois.calibration.stateCtrl");
                }

                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.af.set.dac.value")) {
                    vendorTags.append("com.oplus.af.set.dac.value");
                    vendorTags.append("\n");
                } else {
                    mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                            "com.oplus.af.set.dac.value");
                }

                // A floating warning lists the missing tags; the test still runs, just without the
                // missing settings.
                if (!TextUtils.isEmpty(vendorTags)) {
                    WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(
                            getApplicationContext());
                    warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                    warningMessageFloatView.setContent(vendorTags.toString());
                    warningMessageFloatView.show();
                }
            }

            // Switching to ASSIGNED first ensures that only one picture is taken per button press,
            // even though this runs for every frame.
            if (mInitializedDacState == DAC_STATUS_ASSIGNING) {
                mInitializedDacState = DAC_STATUS_ASSIGNED;
                // The DAC values go on the manager's preview builder, so later preview frames also
                // keep the fixed focus.
                CaptureRequest.Builder requestBuilder = mCameraManager.getPreviewRequestBuilder();
                if (mSetAfDacVendorTag != null) {
                    try {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_OFF);
                        requestBuilder.set(mSetAfDacVendorTag,
                                new int[] {mMainCameraDacValue, mWideCameraDacValue,
                                mTeleCameraDacValue});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.info(TAG, "onCaptureCompleted, tag: com.oplus.af.set.dac.value");
                }
                mCameraManager.updatePreview();
                // Only one capture is started here; the raw frames reach the three image listeners
                // through the readers set in initImageReader.
                mCameraManager.takePicture(CameraUtil.getNewJpegPath());
            }
        }
    };

    /**
     * Creates one RAW_SENSOR reader per sensor, sized from the configured calibration sizes, and
     * hands them to the camera manager keyed by physical camera id.
     */
    private void initImageReader() {
        mMainImageReader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight,
                ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        // Each listener is bound to its own background handler, so the three conversions can run
        // in parallel.
        mMainImageReader.setOnImageAvailableListener(mMainOnImageAvailableListener,
                mMainBackgroundHandler);

        mWideImageReader = ImageReader.newInstance(mWidePicWidth, mWidePicHeight,
                ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mWideImageReader.setOnImageAvailableListener(mWideOnImageAvailableListener,
                mWideBackgroundHandler);

        mTeleImageReader = ImageReader.newInstance(mTelePicWidth, mTelePicHeight,
                ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mTeleImageReader.setOnImageAvailableListener(mTeleOnImageAvailableListener,
                mTeleBackgroundHandler);

        // Physical ids of the logical camera; the main, sub and third helpers pick which one feeds
        // each reader.
        String[] physicalCameraIds = Camera2Characteristics
                .getPhysicalCameraIds(Integer.toString(mCameraId));
        String mainCameraId = Camera2Characteristics.getMainPhysicalId(physicalCameraIds);
        String wideCameraId = Camera2Characteristics.getSubPhysicalId(physicalCameraIds);
        String teleCameraId = Camera2Characteristics.getThirdPhysicalId(physicalCameraIds);
        mCameraManager.setSlotReaders(mainCameraId, mMainImageReader, wideCameraId, mWideImageReader,
                teleCameraId, mTeleImageReader);
    }

    /**
     * Puts the texture view into the preview layout and wires the two buttons, which broadcasts
     * can also press.
     */
    private void initialView() {
        mTextureView = new EngineerCameraTextureView(this);

        FrameLayout fl = (FrameLayout) findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        fl.addView(mTextureView);

        mResultView = (TextView) findViewById(R.id.efficiency_triple_verification_result);

        mCaptureButton = (Button) findViewById(R.id.efficiency_triple_verification_capture);
        mCalculationButton = (Button) findViewById(
            R.id.efficiency_triple_verification_calculation);
        // A capture press only arms the state machine; the picture is taken on the next completed
        // preview frame.
        mCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInitializedDacState = DAC_STATUS_ASSIGNING;
            }
        });
        // A calculation press resets the shown text and sTestPass to -1 (unknown), then starts
        // both native tests on their own threads.
        mCalculationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResultView.setText(getResources().getString(R.string.camera_verification_result));
                sTestPass = -1;

                // Pending calculation messages are dropped first, so repeated presses queue at
                // most one more run per thread; a run in progress still finishes.
                mWideBackgroundHandler.removeMessages(MSG_CALCULATION);
                mWideBackgroundHandler.sendEmptyMessage(MSG_CALCULATION);

                mTeleBackgroundHandler.removeMessages(MSG_CALCULATION);
                mTeleBackgroundHandler.sendEmptyMessage(MSG_CALCULATION);
            }
        });
    }

    /**
     * Registers for the capture, calculation and exit actions; it is paired with
     * unregisterMmiRegister in onPause.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver(this);
        registerReceiver(mMmiReceiver, filter);
    }

    /**
     * Runs on the main background thread once both tests have reported. It picks pass only when
     * both flags are true: near true and far false gives "verification failed" and sTestPass 0.
     */
    final void showVerificationResult() {
        if (mbMainWideNearPass && mbMainTeleFarPass) {
            sTestPass = 1;
            mResultString = getResources().getString(R.string.pass);
        } else {
            mResultString = "verification failed";
            sTestPass = 0;
        }

        Logger.debug(TAG, "showVerificationResult, mbMainWideNearPass: " + mbMainWideNearPass
                + ", mbMainTeleFarPass: " + mbMainTeleFarPass);
        // The result text is set through runOnUiThread because this method does not run on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mResultView.setText(mResultString);
            }
        });
    }

    /**
     * Fills the native input for the main-tele test from main.bmp, tele.bmp, the config and the
     * tele stereo bin, with the AF codes and OIS hall values from camera.xml. It returns the
     * native result, and the tele thread treats 0 as a pass.
     */
    public int doMainTeleTripleVerification() {
        AlignPreInput alignPreInput = new AlignPreInput();

        alignPreInput.szRgb1CamFile = mSdcardTripleVerificationPath + "main.bmp";

        // The wide image slot gets only the folder path, since this pairing uses no wide image.
        alignPreInput.szRgb2camFile = mSdcardTripleVerificationPath;
        alignPreInput.szTeleCamFile = mSdcardTripleVerificationPath + "tele.bmp";

        alignPreInput.szDepthImgFile = mSdcardTripleVerificationPath;
        alignPreInput.szConfigFile = mSdcardTripleVerificationPath + TRIPLE_VERIFICATION_CONFIGURE;
        alignPreInput.szReportPath = mSdcardTripleVerificationPath;

        alignPreInput.phoneID = ExternFunction.getSerialNo();
        alignPreInput.arrchCamStereoParams = "";
        // Normal mode reads /sdcard/triple_calibration_mt/mtStereoParams.bin; extension mode reads
        // /sdcard/triple_calibration_mt_extention/mtStereoParams_far.bin.
        alignPreInput.szCamStereoParamsBinFile = mSdcardTripleCalibrationMtPath + mMtStereoParamsFile;
        alignPreInput.nTofImgCnt = 0;
        alignPreInput.nRGB1AFCode = mMainCameraDacValue;
        alignPreInput.nRGB2AFCode = mWideCameraDacValue;
        alignPreInput.nTELEAFCode = mTeleCameraDacValue;
        alignPreInput.RGB1OIS_x = mMainCameraOisXHallValue;
        alignPreInput.RGB1OIS_y = mMainCameraOisYHallValue;
        alignPreInput.teleOIS_x = mTeleCameraOisXHallValue;
        alignPreInput.teleOIS_y = mTeleCameraOisYHallValue;
        Logger.debug(TAG, "doMainTeleTripleVerification, mbMtExtentionVerification: "
                + mbMtExtentionVerification);
        // Extension mode sends type 2; otherwise it sends type 3.
        alignPreInput.nAlignTestType = mbMtExtentionVerification ? VERIFICATION_TYPE_MAIN_TELE_EXTENTION :
                VERIFICATION_TYPE_MAIN_TELE;

        // The report starts zeroed and is passed to the native call; only the return value is used
        // afterwards.
        AlignPreReport alignPreReport = new AlignPreReport();
        alignPreReport.dDepthAccStd = 0.0;
        alignPreReport.dDepthAccAve = 0.0;
        alignPreReport.dDepthAccMax = 0.0;
        alignPreReport.dVdirectErrStd = 0.0;
        alignPreReport.dVdirectErrAve = 0.0;
        alignPreReport.dVdirectErrMax = 0.0;
        return new CameraTripleVerificationJNI().AlignPrecisionTest(alignPreInput,
                alignPreReport);
    }

    /**
     * Builds the main-wide input from main.bmp, wide.bmp and the MW stereo bin. Tele OIS is fixed
     * at 0 and the test type at 1, and the native result is returned, where 0 means pass to the
     * wide thread.
     */
    public int doMainWideTripleVerification() {
        AlignPreInput alignPreInput = new AlignPreInput();

        alignPreInput.szRgb1CamFile = mSdcardTripleVerificationPath + "main.bmp";
        alignPreInput.szRgb2camFile = mSdcardTripleVerificationPath + "wide.bmp";
        // The tele image slot gets only the folder path, since this pairing uses no tele image.
        alignPreInput.szTeleCamFile = mSdcardTripleVerificationPath;

        alignPreInput.szDepthImgFile = mSdcardTripleVerificationPath;
        alignPreInput.szConfigFile = mSdcardTripleVerificationPath + TRIPLE_VERIFICATION_CONFIGURE;
        alignPreInput.szReportPath = mSdcardTripleVerificationPath;

        alignPreInput.phoneID = ExternFunction.getSerialNo();
        alignPreInput.arrchCamStereoParams = "";
        alignPreInput.szCamStereoParamsBinFile = mSdcardTripleCalibrationMwPath + MW_STEREO_PARAMS_FILE;
        alignPreInput.nTofImgCnt = 0;
        alignPreInput.nRGB1AFCode = mMainCameraDacValue;
        alignPreInput.nRGB2AFCode = mWideCameraDacValue;
        alignPreInput.nTELEAFCode = mTeleCameraDacValue;
        alignPreInput.RGB1OIS_x = mMainCameraOisXHallValue;
        alignPreInput.RGB1OIS_y = mMainCameraOisYHallValue;
        alignPreInput.teleOIS_x = 0;
        alignPreInput.teleOIS_y = 0;
        alignPreInput.nAlignTestType = 1;

        AlignPreReport alignPreReport = new AlignPreReport();
        alignPreReport.dDepthAccStd = 0.0;
        alignPreReport.dDepthAccAve = 0.0;
        alignPreReport.dDepthAccMax = 0.0;
        alignPreReport.dVdirectErrStd = 0.0;
        alignPreReport.dVdirectErrAve = 0.0;
        alignPreReport.dVdirectErrMax = 0.0;
        return new CameraTripleVerificationJNI().AlignPrecisionTest(alignPreInput,
                alignPreReport);
    }

    /**
     * The order matters here: the threads exist before any handler is used, the sizes are read
     * before the readers are built in onResume, and the view exists before the camera manager that
     * takes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_efficiency_triple_verification);

        startBackgroundThread();
        mImageProcessingUtilJNI = new ImageProcessingUtilJNI();

        mRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mSecondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mThirdRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");

        // Any missing size config would stop onCreate here, before the view or camera is set up.
        mMainPicWidth = mRearSize.getWidth();
        mMainPicHeight = mRearSize.getHeight();
        mWidePicWidth = mSecondRearSize.getWidth();
        mWidePicHeight = mSecondRearSize.getHeight();
        mTelePicWidth = mThirdRearSize.getWidth();
        mTelePicHeight = mThirdRearSize.getHeight();

        initialView();

        // Only the preview callback is given at construction; the event listener is attached right
        // after.
        mCameraManager = new EngineerCameraManager(this, mTextureView,
                null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);

        mCameraManager.setOperationMode(32804);

        // The launching action picks the mode, and that branch's setOperationMode call is the one
        // left in effect. The path swaps happen before the folder creation, config copy and
        // readCameraParams below, so all of these use the chosen folders.
        if ("com.oplus.engineercamera.action.EfficiencyTripleVerification.EXTENTION".equals(
                getIntent().getAction())) {
            mbMtExtentionVerification = true;
            mSdcardTripleCalibrationMwPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH_EXTENTION;
            mSdcardTripleCalibrationMtPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH_EXTENTION;
            mSdcardTripleVerificationPath = SDCARD_TRIPLE_VERIFICATION_PATH_EXTENTION;
            mMtStereoParamsFile = MT_STEREO_PARAMS_FILE_EXTENTION;
            mCameraManager.setOperationMode(36873);
        } else {
            mCameraManager.setOperationMode(32804);
        }

        // Finds the logical camera by type; its physical ids drive the readers and the color
        // filter lookups.
        mCameraId = Camera2Characteristics.findCameraIdByType(12);

        // Creates the verification folder so the config copy and the image dumps have somewhere to
        // write.
        File file = new File(mSdcardTripleVerificationPath);
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
        }

        File cfgFile = new File(mSdcardTripleVerificationPath + TRIPLE_VERIFICATION_CONFIGURE);
        // The asset is copied only when no config exists, so an existing config file in the folder
        // is kept.
        if (!cfgFile.exists()) {
            CameraUtil.copyAssetToFile(this, "triple_camera_verification_param",
                    TRIPLE_VERIFICATION_CONFIGURE, mSdcardTripleVerificationPath);
        }
        // Runs last, after the MW calibration folder has been chosen, because camera.xml is read
        // from that folder.
        readCameraParams();
    }

    @Override
    protected void onDestroy() {
        // The threads stop before the camera is released; quitSafely still runs messages that are
        // already due.
        stopBackgroundThread();

        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }

        if (mMainImageReader != null) {
            mMainImageReader.close();
            mMainImageReader = null;
        }

        if (mWideImageReader != null) {
            mWideImageReader.close();
            mWideImageReader = null;
        }

        if (mTeleImageReader != null) {
            mTeleImageReader.close();
            mTeleImageReader = null;
        }
        super.onDestroy();
    }

    /**
     * Resets all capture and result state so that nothing armed or half-finished carries over to
     * the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterMmiRegister();
        // Dropping back to UNASSIGNED means a capture that was armed but not yet taken will not
        // fire after resume.
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        mWideHasCalculated = false;
        mTeleHasCalculated = false;
        mbMainWideNearPass = false;
        mbMainTeleFarPass = false;

        if (mCameraManager != null) {
            mCameraManager.pause();
        }
    }

    /**
     * Broadcasts are handled only between onResume and onPause, since the receiver is registered
     * here and removed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerMmiReceiver();
        if (mCameraManager != null) {
            // The readers are built and handed to the manager before the camera id is set and the
            // camera is resumed.
            initImageReader();
            mCameraManager.setCameraId(String.valueOf(mCameraId));
            mCameraManager.resume();
        }
    }

    /**
     * Pulls the focus DAC and OIS hall values from camera.xml in the MW calibration folder. Each
     * AfDac, OisX or OisY element is assigned to the camera named by the nearest earlier Camera
     * id. For example, Camera id 6_2 followed by AfDac 250 sets mWideCameraDacValue to 250.
     */
    public void readCameraParams() {
        File xmlFile = new File(mSdcardTripleCalibrationMwPath, "camera.xml");
        // Try-with-resources closes the stream. A missing file throws, is logged, and leaves every
        // value at its previous value.
        try (InputStream is = new FileInputStream(xmlFile)) {
            String cameraId = null;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, StandardCharsets.UTF_8.toString());

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The Cameras root tag is skipped; any other unknown tag is ignored by the
                        // chain below.
                        if (!"Cameras".equals(nodeName)) {
                            if ("Camera".equals(nodeName)) {
                                // The remembered id applies to every following value tag until the
                                // next Camera tag.
                                cameraId = parser.getAttributeValue(null, "id");
                            } else if ("AfDac".equals(nodeName)) {
                                // Ids other than 6_0, 6_2 and 6_3 are ignored; the wide id is read
                                // only for AfDac.
                                if ("6_0".equals(cameraId)) {
                                    mMainCameraDacValue = Integer.parseInt(parser.nextText());
                                } else if ("6_2".equals(cameraId)) {
                                    mWideCameraDacValue = Integer.parseInt(parser.nextText());
                                } else if ("6_3".equals(cameraId)) {
                                    mTeleCameraDacValue = Integer.parseInt(parser.nextText());
                                }
                            } else if ("OisX".equals(nodeName)) {
                                if ("6_0".equals(cameraId)) {
                                    mMainCameraOisXHallValue = Integer.parseInt(parser.nextText());
                                } else if ("6_3".equals(cameraId)) {
                                    mTeleCameraOisXHallValue = Integer.parseInt(parser.nextText());
                                }
                            } else if ("OisY".equals(nodeName)) {
                                if ("6_0".equals(cameraId)) {
                                    mMainCameraOisYHallValue = Integer.parseInt(parser.nextText());
                                } else if ("6_3".equals(cameraId)) {
                                    mTeleCameraOisYHallValue = Integer.parseInt(parser.nextText());
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // After nextText the parser is on the value's end tag, so next() moves on to the
                // following element.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A non-numeric value ends the parse here; values assigned before the error are kept.
            Logger.logException(TAG, "readCameraParams", e);
        }
    }

    /**
     * Creates the three handler threads and their handlers; it must run before initImageReader or
     * any button press uses the handlers.
     */
    public void startBackgroundThread() {
        Logger.debug(TAG, "startBackgroundThread");
        mMainBackgroundThread = new HandlerThread("CameraMainBackground");
        mMainBackgroundThread.start();
        // Collects the two test outcomes. If the wide message comes first, only mWideHasCalculated
        // is set and nothing is shown; when the tele message follows, both flags are cleared and
        // the result is shown once.
        mMainBackgroundHandler = new Handler(mMainBackgroundThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_WIDE_RESULT:
                        mWideHasCalculated = true;
                        break;
                    case MSG_TELE_RESULT:
                        mTeleHasCalculated = true;
                        break;
                    default:
                        break;
                }

                if (mTeleHasCalculated && mWideHasCalculated) {
                    mTeleHasCalculated = false;
                    mWideHasCalculated = false;
                    showVerificationResult();
                }
            }
        };

        mWideBackgroundThread = new HandlerThread("CameraWideBackground");
        mWideBackgroundThread.start();
        // Does the main-wide part of a calculation and reports back to the main handler.
        mWideBackgroundHandler = new Handler(mWideBackgroundThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == MSG_CALCULATION) {
                    // In extension mode the main-wide test is not run and counts as passed, so the
                    // outcome depends only on the main-tele test.
                    mbMainWideNearPass = mbMtExtentionVerification ? true
                            : doMainWideTripleVerification() == 0;
                    mMainBackgroundHandler.sendEmptyMessage(MSG_WIDE_RESULT);
                    Logger.debug(TAG, "handleMessage, mbMainWideNearPass: " + mbMainWideNearPass);
                }
            }
        };

        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        // Does the main-tele part of a calculation; it runs in both modes.
        mTeleBackgroundHandler = new Handler(mTeleBackgroundThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == MSG_CALCULATION) {
                    mbMainTeleFarPass = doMainTeleTripleVerification() == 0;
                    mMainBackgroundHandler.sendEmptyMessage(MSG_TELE_RESULT);
                    Logger.debug(TAG, "handleMessage, mbMainTeleFarPass: " + mbMainTeleFarPass);
                }
            }
        };
    }

    /**
     * Quits each thread and nulls it and its handler; a thread that was never started is skipped.
     */
    public void stopBackgroundThread() {
        if (mMainBackgroundThread != null) {
            Logger.debug(TAG, "stopRgbBackgroundThread");
            mMainBackgroundThread.quitSafely();
            mMainBackgroundThread = null;
            mMainBackgroundHandler = null;
        }

        if (mWideBackgroundThread != null) {
            Logger.debug(TAG, "stopWideBackgroundThread");
            mWideBackgroundThread.quitSafely();
            mWideBackgroundThread = null;
            mWideBackgroundHandler = null;
        }

        if (mTeleBackgroundThread != null) {
            Logger.debug(TAG, "stopTeleBackgroundThread");
            mTeleBackgroundThread.quitSafely();
            mTeleBackgroundThread = null;
            mTeleBackgroundHandler = null;
        }
    }

    /**
     * The null check makes a second call a no-op; the field is cleared so that onResume registers
     * a new receiver.
     */
    public void unregisterMmiRegister() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Turns the three broadcast actions into button clicks or finish on the activity it was
     * created with.
     */
    static class MMIReceiver extends BroadcastReceiver {
        final EfficiencyTripleVerification mActivity;

        MMIReceiver(EfficiencyTripleVerification verification) {
            super();
            this.mActivity = verification;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("EfficiencyTripleVerification", "onReceive, action: " + action);
            Button button;
            // The capture action presses the capture button, so it follows the same path as a tap.
            if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE".equals(action)) {
                button = this.mActivity.mCaptureButton;
            } else {
                // An exit action finishes the activity; any other action is ignored.
                if (!"com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION".equals(action)) {
                    if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
                        this.mActivity.finish();
                    }
                    return;
                }
                button = this.mActivity.mCalculationButton;
            }
            // performClick runs the button's click listener, which arms a capture or starts the
            // calculation.
            button.performClick();
        }
    }
}
