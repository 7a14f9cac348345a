/*
 * Runs a front dual-camera verification screen: it streams preview from the dual front logical
 * camera and takes RAW frames from its main and sub physical cameras, then runs a native alignment
 * check on the saved images. On resume, two RAW_SENSOR ImageReaders are attached to the two
 * physical ids; each turns its frame into a BMP under /sdcard/dual_verification/ on its own
 * background thread. The capture button, or a broadcast, marks the AF DAC state as assigning and
 * takes a picture, and the preview result callback then copies the DAC values from a vendor tag.
 * The calculation button posts a message to a calculate thread that calls doVerification; a return
 * of 0 means pass, which is shown on screen and stored in sTestPass. onCreate must set sizes,
 * manager and threads before onResume builds the readers.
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

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.WarningMessageFloatView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import app.log.Logger;

public class CameraFrontDualVerificationTest extends Activity {
    /**
     * Minimum length of the AF DAC array read from a result; index 0 is the main camera and index
     * 1 the sub camera.
     */
    private static final int AF_DAC_SIZE = 2;
    /**
     * DAC state starts UNASSIGNED, becomes ASSIGNING on a capture click, and becomes ASSIGNED
     * after the next completed result.
     */
    private static final int DAC_STATUS_ASSIGNED = 1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DEFAULT_CAMERA_ID = 0;
    private static final String DUAL_VERIFICATION_CONFIGURE = "AlignPreConfig.xml";
    private static final String HANDLER_THREAD_NAME = "dual verification calculate thread";
    /**
     * Used both as the raw bits-per-pixel requested on MTK and as the bit depth passed to raw2bmp,
     * so the two stay in step.
     */
    private static final int IMAGE_PROCESSING_BITS = 10;
    private static final int MSG_CALCULATION = 0;
    private static final String SDCARD_DUAL_VERIFICATION_PATH = "/sdcard/dual_verification/";
    private static final String STEREO_PARAMS_PATH = "/sdcard/dual_calibration/stereoParams.bin";
    private static final String TAG = "CameraFrontDualVerificationTest";
    /**
     * -1 means not run or pending, 1 means pass and 0 means fail; it is static, so its value
     * outlives this activity instance.
     */
    public static int sTestPass = -1;
    Activity mActivity = null;
    private Button mCalculation = null;
    Handler mCalculateHandler = null;
    private HandlerThread mCalculateHandlerThread = null;
    private Button mCapture = null;
    EngineerCameraManager mCameraManager = null;
    private int mCameraId = 0;
    List mCaptureRequestKeys = null;
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    private MMIReceiver mMmiReceiver = null;
    /**
     * Passed to each raw2bmp call and logged after the call returns.
     */
    String errMsg = "";
    ImageProcessingUtilJNI mImageProcessingUtilJNI;
    /**
     * Set by readAfDac from CameraParams.xml, overwritten from the capture result while assigning,
     * and sent both to the preview request and to doVerification.
     */
    int mMainCameraDacValue;
    private HandlerThread mRgbBackgroundThread;
    private Handler mRgbBackgroundHandler;
    private HandlerThread mTeleBackgroundThread;
    private Handler mTeleBackgroundHandler;
    TextView mResultView;
    private TextureView mTextureView;
    /**
     * Cached from the first completed result only; together with mCaptureRequestKeys it gates the
     * one-time vendor-tag lookup.
     */
    List mTotalCaptureResultKeys;
    int mSubCameraDacValue;
    CaptureRequest.Key mSetAfDacVendorTag;
    CaptureResult.Key mGetAfDacVendorTag;
    /**
     * Wide and tele sizes are read in onCreate and sized the readers and the raw2bmp conversions.
     */
    int mWidePicHeight;
    int mWidePicWidth;
    int mTelePicHeight;
    int mTelePicWidth;

    /**
     * Hooks that EngineerCameraManager calls around open, preview and capture; only the capture
     * and preview hooks change requests.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.d(TAG, "onBeforeCapture");
            if (ExternFunction.isMTKPlatform()) {
                // On MTK, requests 10-bit raw so that the frames match the bit depth raw2bmp later
                // assumes.
                builder.set(EngineerCameraMetaData.rawBppKey, new int[]{IMAGE_PROCESSING_BITS});
            }
        }

        @Override
        public void onBeforeOpenCamera(String cameraId) {
        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.d(TAG, "onBeforePreview");
            if (ExternFunction.isMTKPlatform()) {
                // Reloads the DAC values from the file each time preview starts, replacing any
                // values taken earlier from a capture result.
                readAfDac();
                List keys = builder.build().getKeys();
                // Looks up the set-DAC vendor tag by name among the request's keys; if the HAL
                // does not expose it, the tag is null and no DAC value is written.
                mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.af.set.dac.value");
                if (mSetAfDacVendorTag != null) {
                    try {
                        // Order is main then sub, matching the array layout read back in
                        // onCaptureCompleted.
                        builder.set(mSetAfDacVendorTag, new int[]{mMainCameraDacValue, mSubCameraDacValue});
                        Logger.d(TAG, "onBeforePreview, ois serve on");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.d(TAG, "onBeforePreview, mMainCameraDacValue: " + mMainCameraDacValue + ", mSubCameraDacValue: " + mSubCameraDacValue);
            }
        }

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.d(TAG, "onCaptureDone");
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.e(TAG, "onFailOpenCamera");
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.d(TAG, "onPreviewDone");
        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        }
    };

    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Runs once, on the first completed result: it caches the keys and resolves the
            // get-DAC tag; when the tag is missing, mGetAfDacVendorTag stays null and the DAC
            // values are never updated from results.
            if (mCaptureRequestKeys == null || mTotalCaptureResultKeys == null) {
                mCaptureRequestKeys = request.getKeys();
                mTotalCaptureResultKeys = result.getKeys();
                StringBuilder tipMessage = new StringBuilder();
                if (EngineerCameraMetaData.noneMatchCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                    tipMessage.append("com.oplus.af.dac.value");
                    tipMessage.append("\n");
                } else {
                    mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value");
                }
                // warn about vendor tags that the result does not provide
                if (!TextUtils.isEmpty(tipMessage)) {
                    WarningMessageFloatView floatView = new WarningMessageFloatView(getApplicationContext());
                    floatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                    floatView.setContent(tipMessage.toString());
                    floatView.show();
                }
            }
            // Reads the DAC only while a capture click has set ASSIGNING; an array of length 1
            // passes this test but is skipped by the length check below.
            if (mInitializedDacState == DAC_STATUS_ASSIGNING && mGetAfDacVendorTag != null && result.get(mGetAfDacVendorTag) != null && ((int[]) result.get(mGetAfDacVendorTag)).length > 0) {
                Logger.d(TAG, "onCaptureCompleted, contains set af dac key");
                int[] curDac = (int[]) result.get(mGetAfDacVendorTag);
                if (curDac.length >= AF_DAC_SIZE) {
                    mMainCameraDacValue = curDac[0];
                    mSubCameraDacValue = curDac[1];
                    Logger.d(TAG, "onCaptureCompleted, mMainCameraDacValue: " + mMainCameraDacValue + ", mSubCameraDacValue: " + mSubCameraDacValue);
                }
            }
            // Set after every result, so only the first completed result delivered after a capture
            // click can update the DAC values.
            mInitializedDacState = DAC_STATUS_ASSIGNED;
        }
    };

    private class MMIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "MMIReceiver, onReceive action: " + intent.getAction());
            // The receiver has no scheduler, so this runs on the main thread and can click buttons
            // directly.
            handleBroadcast(intent);
        }
    }

    /**
     * Creates the calculate thread and its handler lazily; calling it again reuses whichever
     * already exist.
     */
    private void initCaculateHandlerThread() {
        if (this.mCalculateHandlerThread == null) {
            this.mCalculateHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            this.mCalculateHandlerThread.start();
        }
        if (this.mCalculateHandler == null) {
            this.mCalculateHandler = new Handler(this.mCalculateHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_CALCULATION:
                            // The native verification blocks, so it runs here on the calculate
                            // thread and not on the UI thread.
                            final int focusStatus = doVerification();
                            // The test framework is told the outcome before the UI is updated; a
                            // status of 0 counts as pass.
                            EngineerCameraTest.notifyTestState(focusStatus == 0);
                            // View updates must run on the main thread, so both the text and
                            // sTestPass are set inside this runnable.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (focusStatus == 0) {
                                        sTestPass = 1;
                                        mResultView.setText(getResources().getString(R.string.pass));
                                    } else {
                                        sTestPass = 0;
                                        // A failure shows the native return code, for example
                                        // "Fail 3" when doVerification returns 3.
                                        mResultView.setText(getResources().getString(R.string.fail) + " " + focusStatus);
                                    }
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }
            };
        }
    }

    /**
     * Builds both readers and registers them with the manager; onResume calls it each time, before
     * the camera resumes.
     */
    private void initImageReader() {
        // Up to 3 images are buffered. Each image must be
        // closed, or the reader stops delivering frames once all three are held.
        ImageReader rgbImageReader = ImageReader.newInstance(this.mWidePicWidth, this.mWidePicHeight, ImageFormat.RAW_SENSOR, 3);
        // The readers belong to the front pair that onResume opens.
        this.mCameraId = Camera2Characteristics.getDualFrontCameraId();
        // Physical ids come from mCameraId chosen just above. Main feeds the RGB reader and sub
        // feeds the tele reader.
        String[] physicalCaemraIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(this.mCameraId));
        final String mainPhysicalId = Camera2Characteristics.getMainPhysicalId(physicalCaemraIds);
        final String subPhysicalId = Camera2Characteristics.getSubPhysicalId(physicalCaemraIds);
        // This listener runs on the RGB background thread, since mRgbBackgroundHandler is passed
        // as its handler.
        rgbImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.i(TAG, "onImageAvailable, rgbYuv image avaible listener");
                Image image = reader.acquireNextImage();
                if (image == null) {
                    Logger.d(TAG, "onImageAvailable, image is null, so return");
                    return;
                }
                // Copies only plane 0, which holds the whole RAW_SENSOR frame, into a byte array
                // sized to the bytes remaining.
                ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                int size = byteBuffer.remaining();
                byte[] yDateSource = new byte[size];
                byteBuffer.get(yDateSource, 0, size);
                // In androidTest mode the event is reported and the raw dump gets a "test_"
                // prefix; the BMP below is always written as RGB.bmp.
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(SDCARD_DUAL_VERIFICATION_PATH, "RGB.raw", mWidePicWidth, mWidePicHeight, "RGB.bmp");
                    CameraUtil.dumpPreview(yDateSource, "/sdcard/dual_verification/" + "test_" + "RGB.raw");
                } else {
                    CameraUtil.dumpPreview(yDateSource, "/sdcard/dual_verification/" + "RGB.raw");
                }
                // If the physical id is not numeric, the parse fails and the Bayer pattern is read
                // for camera 0.
                int cameraId = 0;
                try {
                    cameraId = Integer.parseInt(mainPhysicalId);
                } catch (NumberFormatException exp) {
                    Logger.e(TAG, "initImageReader, Exception：" + exp.getMessage());
                }
                int bayerPattern = Camera2Characteristics.getColorFilterArrangement(cameraId, 0);
                Logger.i(TAG, "initImageReader, cameraId: " + cameraId + ", RGB bayerPattern: " + bayerPattern);
                // Writes RGB.bmp, which doVerification later reads as the RGB input.
                mImageProcessingUtilJNI.raw2bmp(yDateSource, mWidePicWidth, mWidePicHeight, bayerPattern, IMAGE_PROCESSING_BITS, SDCARD_DUAL_VERIFICATION_PATH + "RGB.bmp", errMsg);

                // Closing the image frees one of the reader's three slots; an early return for a
                // null image has nothing to close.
                image.close();
                Logger.d(TAG, "onImageAvailable, rgbYuv errMsg: " + errMsg);
            }
        }, this.mRgbBackgroundHandler);
        // The tele reader mirrors the RGB one, but uses the sub physical id, the tele size and the
        // IR file names.
        ImageReader teleImageReader = ImageReader.newInstance(this.mTelePicWidth, this.mTelePicHeight, ImageFormat.RAW_SENSOR, 3);
        teleImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.i(TAG, "onImageAvailable, teleYuv image avaible listener");
                Image image = reader.acquireNextImage();
                if (image == null) {
                    Logger.d(TAG, "onImageAvailable, image is null, so return");
                    return;
                }
                ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                int size = byteBuffer.remaining();
                byte[] yDateSource = new byte[size];
                byteBuffer.get(yDateSource, 0, size);
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(SDCARD_DUAL_VERIFICATION_PATH, "IR.raw", mTelePicWidth, mTelePicHeight, "IR.bmp");
                    CameraUtil.dumpPreview(yDateSource, "/sdcard/dual_verification/" + "test_" + "IR.raw");
                } else {
                    CameraUtil.dumpPreview(yDateSource, "/sdcard/dual_verification/" + "IR.raw");
                }
                int cameraId = 0;
                try {
                    cameraId = Integer.parseInt(subPhysicalId);
                } catch (NumberFormatException exp) {
                    Logger.e(TAG, "initImageReader, Exception：" + exp.getMessage());
                }
                int bayerPattern = Camera2Characteristics.getColorFilterArrangement(cameraId, 0);
                Logger.i(TAG, "initImageReader, cameraId: " + cameraId + ", IR bayerPattern: " + bayerPattern);
                // Writes IR.bmp, which doVerification passes as the tele input.
                mImageProcessingUtilJNI.raw2bmp(yDateSource, mTelePicWidth, mTelePicHeight, bayerPattern, IMAGE_PROCESSING_BITS, SDCARD_DUAL_VERIFICATION_PATH + "IR.bmp", errMsg);

                image.close();
                Logger.d(TAG, "onImageAvailable, teleYuv errMsg: " + errMsg);
            }
        }, this.mTeleBackgroundHandler);
        // Binds each reader to its physical camera id; the third pair of slots is left empty.
        this.mCameraManager.setSlotReaders(mainPhysicalId, rgbImageReader, subPhysicalId, teleImageReader, null, null);
    }

    private void initTextureView() {
        this.mTextureView = new EngineerCameraTextureView(this);
        // The texture view is added to the layout's preview container; onCreate needs it before
        // the camera manager is built.
        FrameLayout cameraPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) this.mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) this.mTextureView).setFoldingType(CameraUtil.getFoldingType());
        cameraPreviewLayout.addView(this.mTextureView);
    }

    /**
     * Parses CameraParams.xml for Param elements named MainCameraDacValue or SubCameraDacValue;
     * for example, a Param element named MainCameraDacValue with text 300 sets mMainCameraDacValue
     * to 300. A missing file or a bad number is logged and leaves any value not yet read
     * unchanged.
     */
    final void readAfDac() {
        try (FileInputStream fs = new FileInputStream("/sdcard/dual_calibration/CameraParams.xml")) {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(fs, StandardCharsets.UTF_8.toString());

            // A Param element whose name is neither DAC key is skipped.
            for (int nextTagType = xmlParser.getEventType(); nextTagType != XmlPullParser.END_DOCUMENT; nextTagType = xmlParser.next()) {
                String tag = xmlParser.getName();
                if (nextTagType == XmlPullParser.START_TAG && "Param".equals(tag)) {
                    String attrValue = xmlParser.getAttributeValue((String) null, "name");
                    if ("MainCameraDacValue".equals(attrValue)) {
                        // nextText moves the parser to the end tag, so the loop's next() continues
                        // after this element.
                        this.mMainCameraDacValue = Integer.parseInt(xmlParser.nextText());
                    } else if ("SubCameraDacValue".equals(attrValue)) {
                        this.mSubCameraDacValue = Integer.parseInt(xmlParser.nextText());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "readAfDac exception", e);
        }
    }

    /**
     * Registered in onResume and removed in onPause, so the capture, calculation and exit actions
     * are handled only while the screen is in the foreground.
     */
    private void registerMmiReceiver() {
        Logger.d(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        this.mMmiReceiver = new MMIReceiver();
        registerReceiver(this.mMmiReceiver, filter);
    }

    /**
     * Feeds the native alignment test the two BMPs, the config, the stereo params file and the
     * current DAC values; the TOF fields point at the directory and the TOF image count is 0. It
     * returns the native status, where 0 means pass.
     */
    public int doVerification() {
        AlignPreInput alignPreInput = new AlignPreInput();
        alignPreInput.szRgb1CamFile = "/sdcard/dual_verification/RGB.bmp";
        alignPreInput.szTeleCamFile = "/sdcard/dual_verification/IR.bmp";
        alignPreInput.szTofCamFile = SDCARD_DUAL_VERIFICATION_PATH;
        alignPreInput.szDepthImgFile = SDCARD_DUAL_VERIFICATION_PATH;
        alignPreInput.szConfigFile = "/sdcard/dual_verification/AlignPreConfig.xml";
        alignPreInput.szReportPath = SDCARD_DUAL_VERIFICATION_PATH;
        alignPreInput.phoneID = ExternFunction.getSerialNo();
        alignPreInput.arrchCamStereoParams = "";
        alignPreInput.szCamStereoParamsBinFile = STEREO_PARAMS_PATH;
        alignPreInput.nTofImgCnt = 0;
        // Uses the DAC values held when calculation runs, so they reflect the latest file read or
        // capture result.
        alignPreInput.nRGB1AFCode = this.mMainCameraDacValue;
        alignPreInput.nTELEAFCode = this.mSubCameraDacValue;
        alignPreInput.nAlignTestType = 1;
        // Report fields are zeroed before the native call; this method returns only the status,
        // not the report.
        AlignPreReport alignPreReport = new AlignPreReport();
        alignPreReport.dDepthAccStd = 0.0;
        alignPreReport.dDepthAccAve = 0.0;
        alignPreReport.dDepthAccMax = 0.0;
        alignPreReport.dVdirectErrStd = 0.0;
        alignPreReport.dVdirectErrAve = 0.0;
        alignPreReport.dVdirectErrMax = 0.0;
        return new TOFTriVerificationJNI().AlignPrecisionTest(alignPreInput, alignPreReport);
    }

    /**
     * performClick runs the same listeners as a touch, so broadcast-driven capture and calculation
     * follow the same flow.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.d(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CAPTURE")) {
            mCapture.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CALCULATION")) {
            this.mCalculation.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_dual_verification_test);
        this.mActivity = this;
        this.mImageProcessingUtilJNI = new ImageProcessingUtilJNI();

        File resultDir = new File(SDCARD_DUAL_VERIFICATION_PATH);
        // Creates the output directory for dumps, BMPs, config and reports when it is absent.
        if (!resultDir.exists() || resultDir.isFile()) {
            resultDir.mkdirs();
        }

        // Copies the default config asset only when none exists, so a config already on the device
        // is kept.
        if (!new File("/sdcard/dual_verification/AlignPreConfig.xml").exists()) {
            CameraUtil.copyAssetToFile(this, "multi_camera_verification_align_param", "AlignPreConfig.xml", SDCARD_DUAL_VERIFICATION_PATH);
        }
        // These sizes must be set before onResume builds the readers from them.
        Size size = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.first.front.size");
        mWidePicWidth = size.getWidth();
        mWidePicHeight = size.getHeight();
        size = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.second.front.size");
        mTelePicWidth = size.getWidth();
        mTelePicHeight = size.getHeight();

        initTextureView();
        this.mResultView = (TextView) findViewById(R.id.dual_camera_verification_result);
        // The manager draws preview into mTextureView and reports preview results through
        // mPreviewCallback.
        this.mCameraManager = new EngineerCameraManager(this, this.mTextureView, null, null, this.mPreviewCallback);
        this.mCameraManager.setCameraEventListener(this.mOnCameraStateListener);
        this.mCameraManager.setOperationMode(36866);
        initCaculateHandlerThread();
        startBackgroundThread();
        this.mCapture = (Button) findViewById(R.id.tof_verificate_capture);
        this.mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks ASSIGNING so the next completed result copies the DAC values used by the
                // calculation.
                CameraFrontDualVerificationTest.this.mInitializedDacState = DAC_STATUS_ASSIGNING;
                // The JPEG goes to N.jpg, while the RAW frames arrive through the two image
                // readers.
                mCameraManager.takePicture(SDCARD_DUAL_VERIFICATION_PATH + "N.jpg");
            }
        });
        this.mCalculation = (Button) findViewById(R.id.tof_verificate_calculation);
        this.mCalculation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResultView.setText(getResources().getString(R.string.camera_verification_result));
                sTestPass = -1;
                // Drops a queued calculation that has not started, so repeated clicks leave at
                // most one waiting behind a running one.
                mCalculateHandler.removeMessages(MSG_CALCULATION);
                mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
            }
        });
        // Reads the test-mode settings from the launch intent.
        EngineerCameraTest.parseTestIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Stops the reader threads first, then the calculate thread; quitSafely lets messages
        // already due finish before the looper exits.
        stopBackgroundThread();
        if (this.mCalculateHandlerThread != null) {
            this.mCalculateHandlerThread.quitSafely();
            this.mCalculateHandlerThread = null;
            this.mCalculateHandler = null;
        }
        if (this.mCameraManager != null) {
            this.mCameraManager.release();
            this.mCameraManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver and pauses the camera, so broadcasts are not acted on while the
        // screen is hidden.
        super.onPause();
        unregisterMmiRegister();
        if (this.mCameraManager != null) {
            this.mCameraManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        if (this.mCameraManager != null) {
            initImageReader();
            this.mCameraManager.setCameraId(String.valueOf(Camera2Characteristics.getDualFrontCameraId()));
            this.mCameraManager.resume();
        }
    }

    /**
     * Each reader gets its own looper thread, so RGB and tele conversions do not wait on each
     * other.
     */
    public void startBackgroundThread() {
        Logger.i(TAG, "startDualBackgroundThread");
        this.mRgbBackgroundThread = new HandlerThread("CameraRgbBackground");
        this.mRgbBackgroundThread.start();
        this.mRgbBackgroundHandler = new Handler(this.mRgbBackgroundThread.getLooper());
        this.mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        this.mTeleBackgroundThread.start();
        this.mTeleBackgroundHandler = new Handler(this.mTeleBackgroundThread.getLooper());
    }

    /**
     * Nulls threads and handlers after quitting, so a second call does nothing.
     */
    public void stopBackgroundThread() {
        if (this.mRgbBackgroundThread != null) {
            Logger.i(TAG, "stopRgbBackgroundThread");
            this.mRgbBackgroundThread.quitSafely();
            this.mRgbBackgroundThread = null;
            this.mRgbBackgroundHandler = null;
        }
        if (this.mTeleBackgroundThread != null) {
            Logger.i(TAG, "stopTeleBackgroundThread");
            this.mTeleBackgroundThread.quitSafely();
            this.mTeleBackgroundThread = null;
            this.mTeleBackgroundHandler = null;
        }
    }

    /**
     * The null check makes a repeat call without a new registration a no-op.
     */
    public void unregisterMmiRegister() {
        Logger.d(TAG, "unregisterMmiRegister");
        if (this.mMmiReceiver != null) {
            unregisterReceiver(this.mMmiReceiver);
            this.mMmiReceiver = null;
        }
    }
}
