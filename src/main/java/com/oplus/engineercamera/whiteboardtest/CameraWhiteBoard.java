/*
 * Runs a camera white-board test. It fixes focus at the lens's infinity DAC position and streams
 * RAW preview frames. It then adjusts the exposure time until the getAverageG AE routine marks its
 * result finished, saves one RAW frame and hands it to a calculation service. Intent extras and an
 * XML config, both read at creation, pick the camera, the starting exposure and the AE limits. The
 * camera manager's callbacks set up the session, the capture-result callback arms a capture flag
 * once exposure and DAC match their targets, and the image callback displays every frame and runs
 * one AE step per armed frame. All three callbacks share state through the activity's
 * package-private fields.
 */
package com.oplus.engineercamera.whiteboardtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.Xml;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.utils.autofocus.ae.AeSpec;

import app.gl.YuvRenderer;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;
import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CameraWhiteBoard extends Activity {
    private final static String TAG = "CameraWhiteBoard";

    private static final int MSG_FINISH = 0;
    /**
     * Base folder for the per-frame RAW file name built when a matching preview result arrives;
     * the image callback only uses that name after swapping its extension to .yuv.
     */
    private static final String CAMERA_WHITEBOARD_PATH = "/sdcard/whiteboard/";

    /**
     * Config file name, looked up in the ITS config folder both when parsing parameters and when
     * passed on to the calculation service.
     */
    private static final String WHITE_BOARD_CFG = "ITS_Whiteboard_Param.xml";
    /**
     * Buffer depth for both ImageReaders, so at most three images from one reader can be held at
     * once.
     */
    private static final int MAX_IMAGE_COUNT = 3;
    Context mContext = null;
    /**
     * Shared AE state: mAeResult collects the delta, exposure time and ratio lists and the
     * isFinish flag, and mAeSpec holds the dst_max and dst_min limits read from the config.
     */
    ImageReaderCallback mImageReaderCallback = new ImageReaderCallback(this);
    AeResult mAeResult = new AeResult();
    AeSpec mAeSpec = new AeSpec();
    private GLSurfaceView mGlSurfaceView = null;
    private YuvRenderer mRenderer = null;
    private TextureView mTextureView = null;
    /**
     * Vendor-tag keys below start out null. The first completed preview result fills them, and
     * onBeforePreview also fills the set and OIS tags from the preview builder; a null key means
     * the device does not offer that tag.
     */
    List mCaptureRequestKeys = null;
    CaptureRequest.Key<int[]> mSetAfDacVendorTag = null;
    CaptureRequest.Key<int[]> mSetPhysicalAfDacVendorTag = null;
    CaptureRequest.Key<byte[]> mOisControlStateTag = null;
    List mTotalCaptureResultKeys = null;
    CaptureResult.Key<int[]> mGetAfDacVendorTag = null;
    CaptureResult.Key<int[]> mGetPhysicalAfDacVendorTag = null;
    EngineerCameraManager mEngineerCameraManager = null;
    BreathLampController mBreathLampController = null;
    String mRawPath = "";
    String mFlashMode = "off";
    String mCameraAbbreviation = null;
    MainHandler mMainHandler = new MainHandler(this);
    Handler mCalculateHandler = null;
    HandlerThread mCalculateHandlerThread = null;
    /**
     * Frame number, sensor timestamp, requested exposure and lens DAC of the latest preview
     * result, written by the capture callback and read by the image callback to name files and
     * reject stale frames.
     */
    long mFrameNumber = 0;
    long mPreviewFrameTimeStamp = 0;
    long mDumpFrameTimeStamp = 0;
    long mTargetDeltaTime = 0;
    /**
     * Exposure time in nanoseconds, as camera2 expects; the default 10,000,000 is 10 ms. The
     * config can override it, and each unfinished AE step replaces it.
     */
    long mTargetExposureTime = 10000000;
    long mPreviewExposureTime = 0;
    float mTargetExposureRatio = 1.f;
    int mPreviewDacValue = 0;
    int mBayerPattern = 0;
    int mCameraFacing = CameraCharacteristics.LENS_FACING_BACK;
    int mCameraId = Camera2Characteristics.getRearCameraId();
    private int mCameraType = -1;
    /**
     * Lens DAC value for infinity focus; preview results must report this value (unless the lens
     * is fixed focus) before a frame is accepted for AE.
     */
    int mAfInfPositionDacValue = 0;
    long mAeTimeCostStart = 0;
    long mAeTimeCostEnd = 0;
    boolean mbFixFocus = false;
    boolean mbShutterButtonClicked = false;
    /**
     * Set by the capture callback when a result matches the targets and cleared by the image
     * callback before it handles the frame, so each arming allows one AE step.
     */
    boolean mbCaptureEnable = false;
    boolean mbManualTest = false;
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new PreviewCaptureCallback(this);
    private CaptureCallback mOnCameraStateListener = new WhiteBoardCaptureCallback(this);
    Range<Integer>[] mFpsRanges = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseIntent must run before initView, because initView shows the name of the camera that
        // parseIntent selects; the manager only gets that camera id later, in onResume.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.camera_whiteboard_test);

        File maxixTestPhotoFolder = new File(CameraConstants.whiteboardPath);
        if (!maxixTestPhotoFolder.exists()) {
            // The dump folder is created up front so later dumpPreview writes have a directory to
            // land in.
            maxixTestPhotoFolder.mkdirs();
        }
        parseIntent(getIntent());
        initView();
        mEngineerCameraManager = new EngineerCameraManager(mContext, mTextureView);
        mEngineerCameraManager.setCameraEventListener(mOnCameraStateListener);
        mEngineerCameraManager.setSessionCallback(mPreviewCallback);
        // The manager is configured for YUV capture with flash off; the RAW stream used by the
        // test is attached later, in onBeforePreview.
        mEngineerCameraManager.setImageFormat(ImageFormat.YUV_420_888);
        mEngineerCameraManager.setFlashMode(Parameters.FLASH_MODE_OFF);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.release();
            mEngineerCameraManager = null;
        }

        if (mCalculateHandler != null) {
            // Pending work on the calculation handler is dropped before its thread is quit, so no
            // queued task runs after the activity is gone.
            mCalculateHandler.removeCallbacksAndMessages(null);
            mCalculateHandler = null;
        }

        if (mCalculateHandlerThread != null) {
            mCalculateHandlerThread.quitSafely();
            mCalculateHandlerThread = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBreathLampController != null) {
            // Turns the breathing lamp off while paused; onPreviewDone turns it on again once
            // preview restarts.
            mBreathLampController.setBreathingLampState(false);
        }

        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.pause();
        }

        if (mGlSurfaceView != null) {
            mGlSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the service's static capture flag to -1 on every resume; the image callback sets
        // it to 1 only after the final RAW frame is handed to the service.
        WhiteBoardTestCalculateService.sCaptureDone = -1;
        // The breathing-lamp controller is only created when the selected camera is the one found
        // for camera type 19.
        if (mCameraId == Camera2Characteristics.findCameraIdByType(19)) {
            mBreathLampController = new BreathLampController(this);
        }

        if (mEngineerCameraManager != null) {
            // The camera id is pushed to the manager on each resume, before resume() opens the
            // camera.
            mEngineerCameraManager.setCameraId(Integer.toString(mCameraId));
            mEngineerCameraManager.resume();
        }

        if (mGlSurfaceView != null) {
            mGlSurfaceView.onResume();
        }
    }

    /**
     * Pushes a converted frame to the YUV renderer and asks for one redraw; since the GL view
     * renders only when dirty, nothing is drawn without this request.
     */
    final void displayYUV420pData(byte[] bytes, int width, int height) {
        mRenderer.updateFrame(bytes, width, height);
        mGlSurfaceView.requestRender();
    }

    /**
     * Maps the camera id to a short code (R0–R3, F0, F1), then reads the config XML for the
     * section whose CameraType attribute equals that code. An unknown id returns before any
     * parsing and leaves mCameraAbbreviation null. A missing folder is created and a missing file
     * returns; in both cases the default exposure and AE limits stay.
     */
    private void initConfigParams(int cameraId, String filePath, String fileName) {
        Logger.info(TAG, "initConfigParams, cameraId: " + cameraId + ", configDirectory: " + filePath
                + ", configName: " + fileName);
        if (cameraId == Camera2Characteristics.getRearCameraId()) {
            mCameraAbbreviation = "R0";
        } else if (cameraId == Camera2Characteristics.getFrontCameraId()) {
            mCameraAbbreviation = "F0";
        } else if (cameraId == Camera2Characteristics.getSecondRearCameraId()) {
            mCameraAbbreviation = "R1";
        } else if (cameraId == Camera2Characteristics.getSecondFrontCameraId()) {
            mCameraAbbreviation = "F1";
        } else if (cameraId == Camera2Characteristics.getThirdRearCameraId()){
            mCameraAbbreviation = "R2";
        } else if (cameraId == Camera2Characteristics.getFourthRearCameraId()){
            mCameraAbbreviation = "R3";
        } else {
            Logger.error(TAG, "initConfigParams, error cameraId: " + cameraId);
            return;
        }

        File configDir = new File(filePath);
        if (!configDir.exists()) {
            Logger.error(TAG, "initConfigParams, cfg folder is not exist, so return");
            configDir.mkdir();
            return;
        }

        File fileConfig = new File(filePath, fileName);
        if (!fileConfig.exists()) {
            Logger.error(TAG, "initConfigParams, load cfg file error, so return");
            return;
        }

        try (FileInputStream inputStream = new FileInputStream(fileConfig)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, StandardCharsets.UTF_8.toString());
            int eventType = parser.getEventType();
            // True while the parser is inside a section whose CameraType matches this camera; each
            // start tag carrying a CameraType attribute sets it again.
            boolean isGetParam = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String mName = parser.getAttributeValue(null, "CameraType");
                        if (mName != null) {
                            Logger.info(TAG, "initConfigParams, mCameraAbbreviation: " + mCameraAbbreviation +
                                    ", attr: " + mName);
                            if (mCameraAbbreviation.equals(mName)) {
                                isGetParam = true;
                            } else {
                                isGetParam = false;
                            }
                        } else if (!isGetParam) {
                            Logger.info(TAG, "initConfigParams, break");
                            break;
                        } else {
                            Logger.info(TAG, "initConfigParams, tagName: " + tagName);
                            if (tagName.equals("exposureTime")) {
                                try {
                                    // The config gives exposure in milliseconds, and multiplying
                                    // by 1,000,000 gives nanoseconds; for example, "33.3" becomes
                                    // 33,300,000. A bad value is logged here and the default is
                                    // kept, while parsing goes on.
                                    mTargetExposureTime = (long) (Float.parseFloat(parser.nextText()) * 1000000);
                                } catch (Exception e) {
                                    Logger.error(TAG, "initConfigParams, " +e.toString());
                                }
                            } else if (tagName.equals("dstMax")) {
                                // An unparsable dstMax or dstMin has no inner try, so the outer
                                // catch ends parsing and keeps whatever was read before it.
                                mAeSpec.dst_max = Integer.parseInt(parser.nextText());
                            } else if (tagName.equals("dstMin")) {
                                mAeSpec.dst_min = Integer.parseInt(parser.nextText());
                            }
                        }
                        break;
                }
                // nextText() has already moved the parser to the element's end tag, so next()
                // continues with the following sibling.
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.info(TAG, "initConfigureParams, e: " + e.toString());
        }
        Logger.info(TAG, "initConfigParams, mTargetExposureTime: " + mTargetExposureTime
                + ", dst max: " + mAeSpec.dst_max + ", dst min: " + mAeSpec.dst_min);
    }

    private void initView() {
        mTextureView = new EngineerCameraTextureView(mContext);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview_layout_id);
        int width = CameraUtil.getScreenWidth(mContext);
        // The preview is sized 4:3 in portrait to the screen width; for example, a 1080-pixel-wide
        // screen gives 1080 × 1.3333334 = 1440 pixels of height.
        int height = (int) (width * 1.3333334f);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(width, height);
        layoutparams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        frameLayout.addView(mTextureView);

        // The GL view shows the frames converted from RAW and takes the same layout as the texture
        // view; it renders only when displayYUV420pData requests it.
        mGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        mGlSurfaceView.setEGLContextClientVersion(3);
        mRenderer = new YuvRenderer(mContext);
        mGlSurfaceView.setRenderer(mRenderer);
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.setLayoutParams(layoutparams);

        TextView cameraNameView = findViewById(R.id.camera_name_id);
        String cameraName = Camera2Characteristics.getCameraTypeName(mCameraId);
        if (TextUtils.isEmpty(cameraName)) {
            cameraName = "";
        }
        cameraNameView.setText(cameraName);
    }

    /**
     * Finishes the activity when MSG_FINISH arrives. Because it holds the activity through a
     * WeakReference, a queued message does not keep the activity reachable, and the message is
     * ignored once the activity has been collected.
     */
    static class MainHandler extends Handler {
        private WeakReference mCameraWhiteBoard;

        public MainHandler(CameraWhiteBoard camera) {
            mCameraWhiteBoard = new WeakReference(camera);
        }

        public void handleMessage(Message msg) {
            CameraWhiteBoard cameraWhiteBoard = (CameraWhiteBoard) mCameraWhiteBoard.get();
            if (cameraWhiteBoard == null) {
                Logger.error(TAG, "handleMessage, cameraWhiteBoard is null, so return");
                return;
            }

            switch (msg.what) {
                case MSG_FINISH:
                    cameraWhiteBoard.finish();
                    break;
            }
        }
    }

    /**
     * Packs the RAW file path, geometry, bit depth, Bayer pattern and config path into a
     * serializable input and starts the calculation service. The RAW bytes go through the
     * service's static mRawData field rather than the intent, and the manual-test flag rides along
     * as an extra.
     */
    final void startWhiteBoardCalculateService(String cameraId, String flashMode, String inputRawPath,
                               int width, int height, int rawBits, int bayerPattern,
                               String intputConfigPath, byte[] rawBuffer) {
        Intent intent = new Intent(this, WhiteBoardTestCalculateService.class);
        Bundle b = new Bundle();
        WhiteBoardAlgoInput input = new WhiteBoardAlgoInput();
        input.mCameraId = cameraId;
        input.mFlashMode = flashMode;
        input.mPath = inputRawPath;
        input.mWidth = width;
        input.mHeight = height;
        input.mRawBits = rawBits;
        input.mBayerPattern = bayerPattern;
        input.mIntputConfigPath = intputConfigPath;
        WhiteBoardTestCalculateService.mRawData = rawBuffer;
        b.putSerializable("intent_extras_boundle", input);
        intent.putExtras(b);
        intent.putExtra("manual_whiteboard_test", mbManualTest);
        startService(intent);
    }

    /**
     * Chooses the camera by priority: an explicit camera_type, else rear_order, else front_order,
     * each turned into a type and then an id. If none is given, the rear camera id from the field
     * initializer stays. Afterwards it looks up the infinity DAC for that id and loads the config
     * parameters.
     */
    protected void parseIntent(Intent intent) {
        mbManualTest = intent.getBooleanExtra("manual_whiteboard_test", false);
        mCameraType = intent.getIntExtra("camera_type", -1);
        if (-1 != mCameraType) {
            mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
        } else {
            // no camera type given: derive it from the rear or front order
            int rearOrder = -1, frontOrder = -1;
            rearOrder = intent.getIntExtra("rear_order", -1);
            if (-1 != rearOrder) {
                mCameraType = Camera2Characteristics.getRearCameraType(rearOrder);
            } else {
                frontOrder = intent.getIntExtra("front_order", -1);
                if (-1 != frontOrder) {
                    mCameraType = Camera2Characteristics.getFrontCameraType(frontOrder);
                }
            }

            if (-1 != mCameraType) {
                mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
            }

        }
        mAfInfPositionDacValue = Camera2Characteristics.getInfPositionById(String.valueOf(mCameraId));
        initConfigParams(mCameraId, "/sdcard/camera_its_cfg/", WHITE_BOARD_CFG);
    }

    /**
     * Receives every preview capture result. It finds vendor tags once, records each frame's
     * metadata, and arms a single AE step when the frame used the target exposure and the lens sat
     * at infinity.
     */
    static class PreviewCaptureCallback extends CameraCaptureSession.CaptureCallback{
        final CameraWhiteBoard cameraWhiteBoard;

        PreviewCaptureCallback(CameraWhiteBoard cameraWhiteBoard) {
            this.cameraWhiteBoard = cameraWhiteBoard;
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Runs only until both key lists are filled, in practice on the first completed
            // result; it also starts the AE timer that the final toast reports.
            if (cameraWhiteBoard.mCaptureRequestKeys == null || cameraWhiteBoard.mTotalCaptureResultKeys == null) {
                cameraWhiteBoard.mCaptureRequestKeys = request.getKeys();
                cameraWhiteBoard.mTotalCaptureResultKeys = result.getKeys();
                StringBuilder mFailTagList = new StringBuilder();
                cameraWhiteBoard.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(cameraWhiteBoard.mCaptureRequestKeys, "com.oplus.af.set.dac.value");
                cameraWhiteBoard.mSetPhysicalAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(cameraWhiteBoard.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.af.dac.value");
                // A tag is reported missing only if neither the logical nor the physical variant
                // exists, since either one is enough.
                if (null == cameraWhiteBoard.mSetAfDacVendorTag) {
                    if (null == cameraWhiteBoard.mSetPhysicalAfDacVendorTag) {
                        mFailTagList.append("com.oplus.af.set.dac.value").append("\n");
                        mFailTagList.append("com.oplus.engineercamera.physical.set.af.dac.value").append("\n");
                    }
                }

                cameraWhiteBoard.mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(cameraWhiteBoard.mTotalCaptureResultKeys, "com.oplus.af.dac.value");
                cameraWhiteBoard.mGetPhysicalAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(cameraWhiteBoard.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.af.dac.value");
                if (null == cameraWhiteBoard.mGetAfDacVendorTag) {
                    if (null == cameraWhiteBoard.mGetPhysicalAfDacVendorTag) {
                        mFailTagList.append("com.oplus.af.dac.value").append("\n");
                        mFailTagList.append("com.oplus.engineercamera.physical.get.af.dac.value").append("\n");
                    }
                }

                // The OIS control tag is only required when the configuration flag says OIS is
                // supported.
                if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
                    if (EngineerCameraMetaData.noneMatchCaptureRequest(cameraWhiteBoard.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                        mFailTagList.append("com.oplus.engineercamera.ois.calibration.stateCtrl").append("\n");
                    } else {
                        cameraWhiteBoard.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(cameraWhiteBoard.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
                    }
                }

                // Missing tags are shown in a floating warning, but the test carries on.
                if (!TextUtils.isEmpty(mFailTagList)) {
                    WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(cameraWhiteBoard.mContext);
                    warningMessageFloatView.setTitle(cameraWhiteBoard.getString(R.string.lack_vendor_tag_tip));
                    warningMessageFloatView.setContent(mFailTagList.toString());
                    warningMessageFloatView.show();
                }

                cameraWhiteBoard.mAeTimeCostStart = System.currentTimeMillis();
            }

            int aeMode = request.get(CaptureRequest.CONTROL_AE_MODE);
            int afMode = request.get(CaptureRequest.CONTROL_AF_MODE);
            int iso = request.get(CaptureRequest.SENSOR_SENSITIVITY);
            cameraWhiteBoard.mFrameNumber = result.getFrameNumber();
            cameraWhiteBoard.mPreviewFrameTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            // Exposure is read from the request rather than the result, so the comparison below
            // checks what was asked for; mTargetExposureTime must match it exactly in nanoseconds.
            cameraWhiteBoard.mPreviewExposureTime = request.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
            if (null != cameraWhiteBoard.mGetAfDacVendorTag && null != result.get(cameraWhiteBoard.mGetAfDacVendorTag) && ((int []) result.get(cameraWhiteBoard.mGetAfDacVendorTag)).length > 0) {
                cameraWhiteBoard.mPreviewDacValue = ((int []) result.get(cameraWhiteBoard.mGetAfDacVendorTag))[0];
            } else {
                Logger.error(TAG, "onCaptureCompleted, get preview dac value error");
            }

            // When the physical DAC tag is present its value overrides the logical one read just
            // above; each missing tag logs its own error.
            if (null != cameraWhiteBoard.mGetPhysicalAfDacVendorTag && null != result.get(cameraWhiteBoard.mGetPhysicalAfDacVendorTag) && ((int []) result.get(cameraWhiteBoard.mGetPhysicalAfDacVendorTag)).length > 0) {
                cameraWhiteBoard.mPreviewDacValue = ((int []) result.get(cameraWhiteBoard.mGetPhysicalAfDacVendorTag))[0];
            } else {
                Logger.error(TAG, "onCaptureCompleted, get preview dac value error");
            }

            Logger.info(TAG, "onCaptureCompleted, mFrameNumber: " + cameraWhiteBoard.mFrameNumber + ", aeMode: "
                    + aeMode + ", afMode: " + afMode + ", iso: " + iso + ", mPreviewFrameTimeStamp: "
                    + cameraWhiteBoard.mPreviewFrameTimeStamp + ", mPreviewExposureTime: " + cameraWhiteBoard.mPreviewExposureTime
                    + ", mTargetExposureTime: " + cameraWhiteBoard.mTargetExposureTime + ", "
                    + "mPreviewDacValue: " + cameraWhiteBoard.mPreviewDacValue + ", mAfInfPositionDacValue: "
                    + cameraWhiteBoard.mAfInfPositionDacValue);
            // Arms capture only while AE is unfinished, the requested exposure equals the target,
            // and the DAC equals the infinity position; a fixed-focus lens skips the DAC check.
            // The RAW file name built here embeds this frame's number, exposure and DAC.
            if (!cameraWhiteBoard.mAeResult.isFinish && cameraWhiteBoard.mPreviewExposureTime == cameraWhiteBoard.mTargetExposureTime &&
                    (cameraWhiteBoard.mPreviewDacValue == cameraWhiteBoard.mAfInfPositionDacValue || cameraWhiteBoard.mbFixFocus)) {
                cameraWhiteBoard.mRawPath = CameraUtil.buildFileName(CAMERA_WHITEBOARD_PATH, cameraWhiteBoard.mCameraAbbreviation,
                        cameraWhiteBoard.mFrameNumber, cameraWhiteBoard.mPreviewExposureTime, cameraWhiteBoard.mPreviewDacValue, null, ".raw");
                cameraWhiteBoard.mbCaptureEnable = true;
            }
        }
    }

    /**
     * Camera-manager callbacks. onBeforeOpenCamera sets the YUV capture reader and onBeforePreview
     * builds the RAW preview stream and fixed manual settings; the remaining callbacks, apart from
     * the lamp and torch step in onPreviewDone, only log.
     */
    static class WhiteBoardCaptureCallback implements CaptureCallback {
        final CameraWhiteBoard cameraWhiteBoard;

        WhiteBoardCaptureCallback(CameraWhiteBoard cameraWhiteBoard) {
            this.cameraWhiteBoard = cameraWhiteBoard;
        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder previewBuilder) {
            Logger.debug(TAG, "onBeforePreview");
            if (cameraWhiteBoard.mCameraId == Camera2Characteristics.getFrontCameraId()) {
                WindowManager.LayoutParams layoutParams = cameraWhiteBoard.getWindow().getAttributes();
                // For the front camera the screen brightness is set to 0, so the display adds no
                // light to the scene.
                layoutParams.screenBrightness = 0;
                cameraWhiteBoard.getWindow().setAttributes(layoutParams);
            }

            // Records a -1 result for this camera and flash mode before the test starts.
            WhiteBoardTestCalculateService.setResult(cameraWhiteBoard.mContext, cameraId, cameraWhiteBoard.mFlashMode, -1);
            // Any earlier calculation thread is quit before a new one replaces it, so reopening
            // preview leaves no older thread running.
            if (cameraWhiteBoard.mCalculateHandlerThread != null) {
                cameraWhiteBoard.mCalculateHandlerThread.quitSafely();
            }
            cameraWhiteBoard.mCalculateHandlerThread = new HandlerThread(TAG);
            cameraWhiteBoard.mCalculateHandlerThread.start();
            cameraWhiteBoard.mCalculateHandler = new Handler(cameraWhiteBoard.mCalculateHandlerThread.getLooper());
            List<Size> cameraCustomRawSizes = Camera2Characteristics.getCustomRawSizes(Integer.parseInt(cameraId));
            // The first custom RAW size sets the RAW preview stream; the manager then uses this
            // reader in place of its normal preview output.
            Size previewRawSize = new Size(cameraCustomRawSizes.get(0).getWidth(), cameraCustomRawSizes.get(0).getHeight());
            Logger.info(TAG, "onBeforePreview, preview raw size: " + previewRawSize.getWidth() + " x " + previewRawSize.getHeight());
            ImageReader imageReader = ImageReader.newInstance(previewRawSize.getWidth(), previewRawSize.getHeight(),
                    ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
            imageReader.setOnImageAvailableListener(cameraWhiteBoard.mImageReaderCallback, null);
            cameraWhiteBoard.mEngineerCameraManager.setPreviewOverrideReader(imageReader);
            CameraCharacteristics characteristics = Camera2Characteristics.getCameraCharacteristics(cameraWhiteBoard.mCameraId);
            if (characteristics != null) {
                cameraWhiteBoard.mBayerPattern = characteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
                cameraWhiteBoard.mCameraFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                cameraWhiteBoard.mFpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                Logger.info(TAG, "onBeforePreview, fpsRanges: " + Arrays.toString(cameraWhiteBoard.mFpsRanges));
                // The FPS range is pinned to a single value, the upper bound of the last listed
                // range; for example, a last range of [15, 30] becomes [30, 30].
                Range<Integer> fpsRangeEx = Range.create(cameraWhiteBoard.mFpsRanges[cameraWhiteBoard.mFpsRanges.length - 1].getUpper(), cameraWhiteBoard.mFpsRanges[cameraWhiteBoard.mFpsRanges.length - 1].getUpper());
                cameraWhiteBoard.mEngineerCameraManager.setFpsRange(fpsRangeEx);
            }

            // Seeds the AE lists with the starting delta, exposure and ratio. The image callback
            // reads their last entries for each next step, and the final toast subtracts this
            // first entry from the count.
            cameraWhiteBoard.mAeResult.DeltaTime.add("" + cameraWhiteBoard.mTargetDeltaTime);
            cameraWhiteBoard.mAeResult.ExposureTime.add("" + cameraWhiteBoard.mTargetExposureTime);
            cameraWhiteBoard.mAeResult.ExposureRatio.add("" + cameraWhiteBoard.mTargetExposureRatio);
            cameraWhiteBoard.mEngineerCameraManager.setExposureTime(cameraWhiteBoard.mTargetExposureTime);
            cameraWhiteBoard.mEngineerCameraManager.setIso(100);
            int [] focusAvailableModes = Camera2Characteristics.getSupportedFocusModes(cameraWhiteBoard.mCameraId);
            // A lens whose only AF mode is OFF is treated as fixed focus, which lets the capture
            // callback skip the DAC match.
            if (focusAvailableModes != null && focusAvailableModes.length == 1 && focusAvailableModes[0] == CaptureRequest.CONTROL_AF_MODE_OFF) {
                cameraWhiteBoard.mbFixFocus = true;
                Toast.makeText(cameraWhiteBoard.mContext, cameraWhiteBoard.getString(R.string.camera_fix_focus), Toast.LENGTH_SHORT).show();
                Logger.info(TAG, "onBeforePreview, cameraId: " + cameraId + ", is fix focus sensor");
            }

            List keys = previewBuilder.build().getKeys();
            if (!cameraWhiteBoard.mbFixFocus) {
                cameraWhiteBoard.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.af.set.dac.value");
                cameraWhiteBoard.mSetPhysicalAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.physical.set.af.dac.value");
                // For an AF-capable lens, AF is turned off and the infinity DAC is written through
                // the physical tag when it exists, otherwise through the logical one; without
                // either tag, focus is left as requested.
                if (cameraWhiteBoard.mSetPhysicalAfDacVendorTag != null) {
                    previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    previewBuilder.set(cameraWhiteBoard.mSetPhysicalAfDacVendorTag, new int[]{cameraWhiteBoard.mAfInfPositionDacValue});
                } else if (cameraWhiteBoard.mSetAfDacVendorTag != null) {
                    previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    previewBuilder.set(cameraWhiteBoard.mSetAfDacVendorTag, new int[]{cameraWhiteBoard.mAfInfPositionDacValue});
                }
            }

            // OIS ON/OFF
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
                cameraWhiteBoard.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
                if (null != cameraWhiteBoard.mOisControlStateTag) {
                    try {
                        // Writes 1 to the OIS control tag, which the log records as OIS off; a
                        // failure is printed and preview goes on.
                        previewBuilder.set(cameraWhiteBoard.mOisControlStateTag, new byte[] {1});
                        Logger.debug(TAG, "onBeforePreview, ois off");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder previewBuilder) {
            Logger.info(TAG, "onBeforeCapture");
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder previewBuilder) {
            Logger.info(TAG, "onPreviewDone");
            // Only when a breathing-lamp controller exists does preview start the lamp and switch
            // the flash to torch mode.
            if (cameraWhiteBoard.mBreathLampController != null) {
                cameraWhiteBoard.mBreathLampController.setBreathingLampState(true);
                if (cameraWhiteBoard.mEngineerCameraManager != null) {
                    cameraWhiteBoard.mEngineerCameraManager.setFlashMode(Parameters.FLASH_MODE_TORCH);
                }
            }
        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder previewBuilder) {
            Logger.info(TAG, "onVideoDone");
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder previewBuilder) {
            Logger.info(TAG, "onCaptureDone");
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder previewBuilder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforeVideo");
        }

        @Override
        public void onBeforeOpenCamera(String cameraId) {
            Logger.info(TAG, "onBeforeOpenCamera");
            // The capture reader uses the last size in the JPEG size list, in YUV format; the test
            // itself reads frames only from the RAW preview reader.
            List<Size> photoSizes = Camera2Characteristics.getEngineerCameraJpegSizes(Integer.parseInt(cameraId));
            Size captureSize = photoSizes.get(photoSizes.size() - 1);
            Logger.info(TAG, "onBeforeOpenCamera, capture yuv size: " + captureSize.getWidth() + " x " + captureSize.getHeight());
            ImageReader imageReader = ImageReader.newInstance(captureSize.getWidth(), captureSize.getHeight(),
                    ImageFormat.YUV_420_888, MAX_IMAGE_COUNT);
            cameraWhiteBoard.mEngineerCameraManager.setImageReader(imageReader);
        }
    }

    /**
     * Handles every RAW preview frame. It converts the frame to YUV and displays it. While AE is
     * unfinished and capture is armed, it runs one AE step; once AE finishes, it saves the frame
     * as RAW once, starts the service and closes the activity.
     */
    static class ImageReaderCallback implements ImageReader.OnImageAvailableListener{
        final CameraWhiteBoard cameraWhiteBoard;

        ImageReaderCallback(CameraWhiteBoard cameraWhiteBoard) {
            this.cameraWhiteBoard = cameraWhiteBoard;
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            long timeStart = System.currentTimeMillis();
            Image image = imageReader.acquireNextImage();
            cameraWhiteBoard.mDumpFrameTimeStamp = image.getTimestamp();
            Logger.info(TAG, "onImageAvailable, mDumpFrameTimeStamp: " + cameraWhiteBoard.mDumpFrameTimeStamp);
            // RAW geometry comes from the reader, and the bit depth is fixed at 10 for both
            // conversion and the service.
            int rawWidth = imageReader.getWidth();
            int rawHeight = imageReader.getHeight();
            int rawBits = 10;
            String yuvPath = cameraWhiteBoard.mRawPath.replace(".raw", ".yuv");
            Size previewYuvSize;
            // The YUV target is the medium photo size when the RAW frame exceeds the large size in
            // both width and height, otherwise the small size.
            if ((CameraConstants.photoSizeLarge.getWidth() < rawWidth) && (CameraConstants.photoSizeLarge.getHeight() < rawHeight)) {
                previewYuvSize = CameraConstants.photoSizeMedium;
            } else {
                previewYuvSize = CameraConstants.photoSizeSmall;
            }
            // Resize raw to medium/small size
            int yuvWidth = previewYuvSize.getWidth();
            int yuvHeight = previewYuvSize.getHeight();
            // A 4:2:0 frame holds 1.5 bytes per pixel; for example, 1000 × 750 gives 1,125,000
            // bytes.
            int yuvSize = (yuvWidth * yuvHeight) * 3 / 2;
            Logger.info(TAG, "onImageAvailable, yuvWidth: " + yuvWidth + ", yuvHeight: " + yuvHeight);
            Image.Plane[] planes = image.getPlanes();
            int rawLen = planes[0].getBuffer().remaining();
            byte[] rawSrc = new byte[rawLen];
            // The RAW plane is copied out before the image is closed, which frees the reader slot
            // for the next frame while the copy stays usable below.
            planes[0].getBuffer().get(rawSrc, 0, rawLen);
            image.close();
            byte[] yuv420pData = new byte[] {};
            yuv420pData = ImageProcessingUtilJNI.raw2yuv(rawSrc, rawWidth, rawHeight, rawBits,
                    cameraWhiteBoard.mBayerPattern, "",ImageFormat.NV21, "", yuvWidth, yuvHeight);
            byte[] mirrorYuv420pData;
            if (cameraWhiteBoard.mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                // front camera: rotate, then mirror for display
                byte[] rotateYuv420pData = new byte[yuvSize];
                ImageProcessingUtilJNI.YUV420pRotateY(rotateYuv420pData, yuv420pData, yuvWidth, yuvHeight, 270);
                mirrorYuv420pData = new byte[yuvSize];
                ImageProcessingUtilJNI.YUV420pFlipY(mirrorYuv420pData, rotateYuv420pData, yuvHeight, yuvWidth, 1);
                cameraWhiteBoard.displayYUV420pData(mirrorYuv420pData, yuvHeight, yuvWidth);
            } else {
                mirrorYuv420pData = new byte[yuvSize];
                ImageProcessingUtilJNI.YUV420pRotateY(mirrorYuv420pData, yuv420pData, yuvWidth, yuvHeight, 90);
                cameraWhiteBoard.displayYUV420pData(mirrorYuv420pData, yuvHeight, yuvWidth);
            }

            Logger.info(TAG, "onImageAvailable, mTargetExposureTime: " + cameraWhiteBoard.mTargetExposureTime + ", mAeResult.isFinish: " + cameraWhiteBoard.mAeResult.isFinish);
            if (!cameraWhiteBoard.mAeResult.isFinish) {
                if (cameraWhiteBoard.mbCaptureEnable) {
                    // The flag is cleared before checking the frame, so a rejected frame waits for
                    // the next matching capture result to arm capture again.
                    cameraWhiteBoard.mbCaptureEnable = false;
                    // A RAW frame whose timestamp predates the armed preview result was exposed
                    // before the settings took effect. It is saved with an ERROR marker and
                    // skipped for AE.
                    if (cameraWhiteBoard.mDumpFrameTimeStamp < cameraWhiteBoard.mPreviewFrameTimeStamp) {
                        CameraUtil.dumpPreview(mirrorYuv420pData, CameraUtil.buildFileName(CameraConstants.whiteboardPath,
                                cameraWhiteBoard.mCameraAbbreviation, cameraWhiteBoard.mFrameNumber, cameraWhiteBoard.mPreviewExposureTime,
                                cameraWhiteBoard.mPreviewDacValue, "ERROR", ".yuv"));
                        Logger.error(TAG, "onImageAvailable, ae algo, mPreviewFrameTimeStamp: " + cameraWhiteBoard.mPreviewFrameTimeStamp +
                                ", mDumpFrameTimeStamp:" + cameraWhiteBoard.mDumpFrameTimeStamp);
                        return;
                    }

                    CameraUtil.dumpPreview(mirrorYuv420pData, yuvPath);
                    // Saves the frame and runs one AE step on it, which may append new targets to
                    // mAeResult or set isFinish.
                    AeAverageGJNI.getAverageG(yuvPath, mirrorYuv420pData, cameraWhiteBoard.mAeResult, yuvWidth, yuvHeight,
                            cameraWhiteBoard.mBayerPattern, cameraWhiteBoard.mAeSpec, 64, 0);
                    if (!cameraWhiteBoard.mAeResult.isFinish) {
                        // When AE is not yet done, the newest delta and exposure entries become
                        // the targets, and the new exposure goes to the camera so a later result
                        // can match it.
                        cameraWhiteBoard.mTargetDeltaTime = Long.parseLong((String) cameraWhiteBoard.mAeResult.DeltaTime.get(cameraWhiteBoard.mAeResult.DeltaTime.size() - 1));
                        cameraWhiteBoard.mTargetExposureTime = Long.parseLong((String) cameraWhiteBoard.mAeResult.ExposureTime.get(cameraWhiteBoard.mAeResult.ExposureTime.size() - 1));
                        cameraWhiteBoard.mEngineerCameraManager.setExposureTime(cameraWhiteBoard.mTargetExposureTime);
                    }
                }
            } else {
                // After AE finishes, the first frame that arrives is the one saved;
                // mbShutterButtonClicked stops later frames from saving again.
                if (!cameraWhiteBoard.mbShutterButtonClicked) {
                    cameraWhiteBoard.mbShutterButtonClicked = true;
                    String whiteboardPath = CameraConstants.whiteboardPath;
                    if (cameraWhiteBoard.mbManualTest) {
                        // Manual runs save into a subfolder named by camera type and current time,
                        // so each run keeps its own files.
                        whiteboardPath = whiteboardPath + Camera2Characteristics.getCameraTypeName(cameraWhiteBoard.mCameraId) + File.separator + CameraUtil.getCurrentTimeString() + File.separator;
                        new File(whiteboardPath).mkdirs();
                    }

                    whiteboardPath += CameraUtil.getPictureFileName(cameraWhiteBoard.mCameraId, cameraWhiteBoard.mFlashMode, ".raw");
                    CameraUtil.dumpPreview(rawSrc, whiteboardPath);
                    cameraWhiteBoard.mAeTimeCostEnd = System.currentTimeMillis();
                    // Repeat count is the exposure list size minus the seeded entry; the time runs
                    // from the first preview result to now.
                    String logMessage = "Ae algo repeat times: " + (cameraWhiteBoard.mAeResult.ExposureTime.size() - 1) +"\nAe Af algo total time cost: "
                            + (cameraWhiteBoard.mAeTimeCostEnd - cameraWhiteBoard.mAeTimeCostStart) + "ms";
                    Toast.makeText(cameraWhiteBoard.mContext, logMessage, Toast.LENGTH_LONG).show();
                    Logger.info(TAG, "onImageAvailable, " + logMessage);
                    cameraWhiteBoard.startWhiteBoardCalculateService(String.valueOf(cameraWhiteBoard.mCameraId), cameraWhiteBoard.mFlashMode, whiteboardPath,
                            rawWidth, rawHeight, rawBits, cameraWhiteBoard.mBayerPattern, "/sdcard/camera_its_cfg/" + WHITE_BOARD_CFG, rawSrc);
                    // The capture-done flag is set after the service starts, and finishing is
                    // posted to the main handler rather than called here.
                    WhiteBoardTestCalculateService.sCaptureDone = 1;
                    Message msg = cameraWhiteBoard.mMainHandler.obtainMessage(MSG_FINISH);
                    cameraWhiteBoard.mMainHandler.sendEmptyMessage(msg.what);
                }
            }

            Logger.info(TAG, "onImageAvailable, total time cost: " + (System.currentTimeMillis() - timeStart));
        }
    }
}
