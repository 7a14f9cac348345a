/*
 * Runs a camera focus test screen. It picks a camera and test distance from the launching intent,
 * loads SFR and lens parameters from config values and an optional XML file, opens a RAW preview
 * through EngineerCameraManager, and draws each converted frame in a GL view.
 * PreviewCaptureCallback records each result's exposure, DAC and timestamp and arms a capture.
 * ImageReaderCallback then uses the next RAW frame for exposure search, focus search, and finally
 * a DAC sweep around the peak that hands each dump to SfrCalculateService. parseIntent must run
 * before initView and before the camera opens, since both read mCameraId.
 */
package com.oplus.engineercamera.sfr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Range;
import android.util.Xml;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.utils.autofocus.ae.AeSpec;
import com.oplus.engineercamera.utils.autofocus.af.AfAlgoJNI;
import com.oplus.engineercamera.utils.autofocus.af.AfResult;
import com.oplus.engineercamera.utils.autofocus.af.ModuleDac;
import com.oplus.engineercamera.utils.autofocus.af.RoiSpec;

import app.gl.YuvRenderer;
import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CameraDefocus extends Activity {

    private static final String TAG = "CameraDefocus";

    /**
     * Ordinal of SfrFocusDistance set by parseIntent. The config branches test it against
     * DISTANCE_FAR and, for the front camera, DISTANCE_MICRO; any other value, INVALID included,
     * takes the near keys.
     */
    int mFocusDistanceType = SfrFocusDistance.DISTANCE_INVALID.ordinal();
    /**
     * Read only for the third rear camera, where 1 picks the zoomed key set; it is also forwarded
     * to SfrCalculateService with each sweep frame.
     */
    int mZoomOrderValue = 0;
    /**
     * Starts as the rear camera and is replaced in parseIntent only when a camera type is
     * resolved.
     */
    int mCameraId = Camera2Characteristics.getRearCameraId();
    /**
     * -1 until parseIntent resolves a type from camera_type, rear_order or front_order.
     */
    private int mCameraType = -1;
    /**
     * 1 equals CameraCharacteristics.LENS_FACING_BACK until onBeforePreview reads the real facing;
     * ImageReaderCallback rotates by 270 and flips only for LENS_FACING_FRONT, otherwise it
     * rotates by 90.
     */
    int mCameraFacing = 1;

    /**
     * Lens DAC that a preview result must report before its frame is used. It is set from the inf
     * or macro position in parseIntent, then by updateFocusDac during focus search, and by each
     * step of the sweep.
     */
    int mTargetAfDacValue = 100;
    /**
     * Seeded into mAfResult.mDeltaDAC at preview start; afterwards it is taken from the last entry
     * the native focus search leaves in that list.
     */
    int mDeltaAfDacValue = 5;
    private static final String CONFIG_NAME = "ITS_SFR_Param.xml";
    /**
     * DAC distance between sweep frames; replaced by fullSweepStep when the XML file has it.
     */
    int mStep = 5;
    /**
     * Total DAC span of the sweep, worked out once the preview reaches the peak; needRepeatTime is
     * this divided by mStep, rounded down.
     */
    int mLimit = 0;
    /**
     * Count of sweep frames already dumped, which is also the index of the current step: target =
     * mBeginRepeatingDacValue + repeatTimes * mStep.
     */
    int repeatTimes = 0;
    /**
     * DAC distance swept below the peak (fullSweepInfExtend); mMacroLimit on the next line is the
     * distance above it (fullSweepMacroExtend).
     */
    int mInfLimit = 100;
    int mMacroLimit = 100;
    private static final int MAX_IMAGE_COUNT = 3;
    // Save focus dac of preview capture request, only use for before dump yuv to check
    int mPreviewDacValue = 0;
    /**
     * Lens DAC bounds; the sweep setup in ImageReaderCallback uses the same 1 and 1023 as
     * literals.
     */
    private static final int MIN_DAC_VALUE = 1;
    private static final int MAX_DAC_VALUE = 1023;
    /**
     * First DAC of the sweep: the peak minus mInfLimit, raised to at least 1.
     */
    int mBeginRepeatingDacValue = MIN_DAC_VALUE;
    /**
     * Folder for every dump: YUV frames, frames marked ERROR and the sweep RAW files; onCreate
     * creates it if it is absent.
     */
    private static final String CAMERA_SFR_PATH = "/sdcard/camera_sfr/";
    // Indicate current capture frame number
    long mFrameNumber = 0;
    // The variable defining the number of repetitions：complete and integral parts of mLimit / mStep
    int needRepeatTime = 0;
    // Delta time in ae
    long mTargetDeltaTime = 0;
    // Save dump frame timestamp, indicate this dump yuv frame is captured by which moment
    long mDumpFrameTimeStamp = 0;
    // Save preview frame timestamp, indicate before dump yuv, preview frame moment
    long mPreviewFrameTimeStamp = 0;
    // Save preview exposure time, only use for before dump yuv preview
    Long mPreviewExposureTime = 0L;
    // Target exposure time is 10ms, can be overridden by exposureTime in the config file
    long mTargetExposureTime = 10000000;
    /**
     * Only seeded into mAeResult.ExposureRatio at preview start.
     */
    float mTargetExposureRatio = 1.0f;
    /**
     * Dump name built by PreviewCaptureCallback for the armed result; ImageReaderCallback writes
     * its YUV under the same name ending in .yuv.
     */
    String mRawPath = "";
    /**
     * Short camera code (R0, F0, R1, F1, R2 or R3) set in initConfigParams. It selects the XML
     * section and goes into the dump file names; it stays null for an unknown camera id.
     */
    String mCameraAbbreviation = null;

    /**
     * Set when the sweep begins. It keeps the peak setup from running twice, and it stops
     * PreviewCaptureCallback from forcing a peak for a fixed-focus sensor.
     */
    boolean mbShutterButtonClicked = false;
    // Is dumping preview frame, cannot dump repeat
    boolean mbPreviewDumping = false;
    // Whether the next preview frame may be captured
    boolean mbCaptureEnable = false;
    // Whether sensor is fix focus
    boolean mbFixFocus = false;
    // Is already get Peak DAC, will get Defocus repeating
    boolean mbAlreadyGetPeakDAC = false;

    /**
     * State handed to native code. mAeSpec holds dst_max and dst_min from XML, mAeResult and
     * mAfResult collect the per-step output lists, and mModuleDac carries the lens positions and
     * search steps.
     */
    AeSpec mAeSpec = new AeSpec();
    private RoiSpec mRoiSpec = new RoiSpec();
    AfResult mAfResult = new AfResult();
    AeResult mAeResult = new AeResult();
    private ModuleDac mModuleDac = new ModuleDac();

    /**
     * Receives the RAW frames from the override reader installed in onBeforePreview.
     */
    ImageReaderCallback mImageReaderCallback = new ImageReaderCallback(this);

    private YuvRenderer mRenderer = null;
    private TextureView mTextureView = null;
    /**
     * Created anew on each preview start by CameraStateCallback and torn down in onDestroy.
     */
    Handler mCalculateHandler = null;
    /**
     * Built in parseIntent and sent to SfrCalculateService with each sweep frame; its mDirectory,
     * mWidth and mHeight are rewritten for every frame sent.
     */
    SfrAlgoInput mSFRAlgoInput = null;
    private GLSurfaceView mGlSurfaceView = null;
    /**
     * AE fps ranges read in onBeforePreview; only the last entry is used.
     */
    Range[] mFpsRanges = null;
    HandlerThread mCalculateHandlerThread = null;
    EngineerCameraManager mEngineerCameraManager = null;
    /**
     * Vendor tags that read and write the lens DAC. Either one is null when the device does not
     * expose it: then the DAC is not read from results, or not set on requests.
     */
    CaptureResult.Key mGetPhysicalAfDacVendorTag = null;
    CaptureRequest.Key mSetPhysicalAfDacVendorTag = null;
    /**
     * Key lists cached from the first completed preview result; while either is null,
     * PreviewCaptureCallback repeats the vendor tag lookup.
     */
    List mCaptureRequestKeys = null;
    List mTotalCaptureResultKeys = null;

    /**
     * Callback for capture session.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new PreviewCaptureCallback(this);

    /**
     * Callback for observe camera state.
     */
    private CaptureCallback mOnCameraStateListener = new CameraStateCallback(this);

    /**
     * Hands a rotated frame to the renderer and asks for one redraw. Width and height must
     * describe the buffer after rotation, which is why ImageReaderCallback passes the reader's
     * height as the width.
     */
    final void displayYUV420pData(byte[] data, int width, int height) {
        mRenderer.updateFrame(data, width, height);
        mGlSurfaceView.requestRender();
    }

    /**
     * Maps the camera id to a short code and copies values from the matching section of the XML
     * file into the exposure target, mAeSpec, mModuleDac, mAfResult and the sweep step and limits.
     * A value that is not found keeps what it had, so the field defaults and the positions set in
     * parseIntent stay in force when the folder, file or section is absent.
     */
    private void initConfigParams(int cameraId, String configDirectory, String configName) {
        Logger.d(TAG, "initConfigParams, cameraId: " + cameraId + ", configDirectory: "
                + configDirectory + ", configName: " + configName);
        if (cameraId == Camera2Characteristics.getRearCameraId()) {
            mCameraAbbreviation = "R0";
        } else if (cameraId == Camera2Characteristics.getFrontCameraId()) {
            mCameraAbbreviation = "F0";
        } else if (cameraId == Camera2Characteristics.getSecondRearCameraId()) {
            mCameraAbbreviation = "R1";
        } else if (cameraId == Camera2Characteristics.getSecondFrontCameraId()) {
            mCameraAbbreviation = "F1";
        } else if (cameraId == Camera2Characteristics.getThirdRearCameraId()) {
            mCameraAbbreviation = "R2";
        } else if (cameraId == Camera2Characteristics.getFourthRearCameraId()) {
            mCameraAbbreviation = "R3";
        } else {
            // An id outside the six known cameras leaves mCameraAbbreviation null and loads
            // nothing; that null is later passed to the dump file name builder.
            Logger.e(TAG, "initConfigParams, error cameraId: " + cameraId);
            return;
        }
        File file = new File(configDirectory);
        if (!file.exists()) {
            Logger.e(TAG, "initConfigParams, cfg folder is not exist, so return");
            // The folder is created for later runs, but this run returns with the defaults.
            file.mkdir();
            return;
        }
        File configFile = new File(configDirectory, configName);
        if (!configFile.exists()) {
            Logger.e(TAG, "initConfigParams, load cfg file error, so return");
            return;
        }
        // try-with-resources closes the stream on every path, including a parse exception.
        try (FileInputStream inputStream = new FileInputStream(configFile)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, StandardCharsets.UTF_8.toString());
            int eventType = xmlPullParser.getEventType();
            boolean isNextTagCameraType = false;
            // Walks the parse events once and inspects only START_TAG. nextText moves the parser
            // to the element's end tag before next() is called at the bottom of the loop.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Get camera type attribute
                        String attr = xmlPullParser.getAttributeValue(null, "CameraType");
                        // An element with a CameraType attribute opens a section. The flag is true
                        // only when the attribute equals this camera's code, and it holds for all
                        // later elements until the next element that has the attribute. Example:
                        // with code R1, tags after CameraType="R0" are skipped and tags after
                        // CameraType="R1" are applied.
                        if (attr != null) {
                            Logger.d(TAG, "initConfigParams, mCameraAbbreviation: "
                                    + mCameraAbbreviation + ", attr: " + attr);
                            isNextTagCameraType = mCameraAbbreviation.equals(attr);
                        } else {
                            if (isNextTagCameraType) {
                                Logger.d(TAG, "initConfigParams, tagName: " + tagName);
                                switch (tagName) {
                                    case "exposureTime":
                                        float exposureTime = 0;
                                        // The file gives milliseconds; times 1,000,000 gives
                                        // nanoseconds, so 10 becomes 10000000, the same as the
                                        // field default. A bad number here is logged and the loop
                                        // goes on.
                                        try {
                                            exposureTime = Float.parseFloat(xmlPullParser.nextText());
                                            mTargetExposureTime = (long) (exposureTime * 1000000);
                                        } catch (Exception e) {
                                            Logger.e(TAG, "initConfigParams, " + e.toString());
                                        }
                                        break;
                                    case "dstMax":
                                        // The integer tags have no local catch. A non-numeric
                                        // value throws to the outer handler, which ends parsing:
                                        // tags after it are not read, and tags before it keep
                                        // their values.
                                        mAeSpec.dst_max = Integer.parseInt(xmlPullParser.nextText());
                                        break;
                                    case "dstMin":
                                        mAeSpec.dst_min = Integer.parseInt(xmlPullParser.nextText());
                                        break;
                                    case "afMethod":
                                        mModuleDac.mAfMethod = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "infDac":
                                        int infDac = Integer.parseInt(xmlPullParser.nextText());
                                        // Only a positive value replaces the position that
                                        // parseIntent read from Camera2Characteristics; zero or a
                                        // negative value keeps it. macroDac below follows the same
                                        // rule.
                                        if (infDac > 0) {
                                            mModuleDac.mInfDac = infDac;
                                        } else {
                                            Logger.d(TAG,
                                                    "initConfigParams, infDac is illegal, abandone it");
                                        }
                                        break;
                                    case "macroDac":
                                        int macroDac = Integer.parseInt(xmlPullParser.nextText());
                                        if (macroDac > 0) {
                                            mModuleDac.mMacroDac = macroDac;
                                        } else {
                                            Logger.d(TAG,
                                                    "initConfigParams, macroDac is illegal, abandone it");
                                        }
                                        break;
                                    case "infDirection":
                                        mModuleDac.mInfDirection = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "macroDirection":
                                        mModuleDac.mMacroDirection = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "fullSweepStep":
                                        mModuleDac.mFullSweepStep = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        // The same value also sets mStep, which drives the sweep
                                        // in ImageReaderCallback and the first raw file name built
                                        // at the end of parseIntent.
                                        mStep = mModuleDac.mFullSweepStep;
                                        break;
                                    case "infExtend":
                                        mModuleDac.mInfExtend = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "macroExtend":
                                        mModuleDac.mMacroExtend = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "infStep":
                                        mModuleDac.mInfStep = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "macroStep":
                                        mModuleDac.mMacroStep = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "infLargeStep":
                                        mModuleDac.mInfLargeStep = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "infSmallStep":
                                        mModuleDac.mInfSmallStep = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "macroLargeStep":
                                        mModuleDac.mMacroLargeStep = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "macrosmallStep":
                                        mModuleDac.mMacrosmallStep = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "numOfDecrease":
                                        // Stored on mAfResult, which is passed to the native focus
                                        // search in updateFocusDac.
                                        mAfResult.mNumOfDecrease = Integer.parseInt(
                                                xmlPullParser.nextText());
                                        break;
                                    case "fullSweepMacroExtend":
                                        // These two set how far the sweep reaches above (macro)
                                        // and below (inf) the peak DAC; the sweep setup in
                                        // ImageReaderCallback reads them.
                                        mMacroLimit = Integer.parseInt(xmlPullParser.nextText());
                                        break;
                                    case "fullSweepInfExtend":
                                        mInfLimit = Integer.parseInt(xmlPullParser.nextText());
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                Logger.d(TAG, "initConfigParams, break");
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            Logger.d(TAG, "initConfigureParams, e: " + e.toString());
        }
        Logger.d(TAG, "initConfigParams, mTargetExposureTime: " + mTargetExposureTime
                + ", dst max: " + mAeSpec.dst_max + ", dst min: " + mAeSpec.dst_min
                + ", mAfMethod: " + mModuleDac.mAfMethod + ", mInfDac: "
                + mModuleDac.mInfDac + ", mMacroDac: " + mModuleDac.mMacroDac
                + ", mInfDirection: " + mModuleDac.mInfDirection + ", mMacroDirection: "
                + mModuleDac.mMacroDirection + ", mFullSweepStep: " + mModuleDac.mFullSweepStep
                + ", mInfExtend: " + mModuleDac.mInfExtend + ", mMacroStep: "
                + mModuleDac.mMacroStep + ", mInfLargeStep: " + mModuleDac.mInfLargeStep
                + ", mInfSmallStep: " + mModuleDac.mInfSmallStep + ", mMacroLargeStep: "
                + mModuleDac.mMacroLargeStep + ", mMacrosmallStep: " + mModuleDac.mMacrosmallStep
                + ", mNumOfDecrease: " + mAfResult.mNumOfDecrease
                + ", mMacroLimit: " + mMacroLimit + "mInfLimit: " + mInfLimit);
    }

    /**
     * Builds the two display surfaces. The texture view goes into the preview layout and is handed
     * to EngineerCameraManager in onCreate; the GL view shows the frames converted in
     * ImageReaderCallback.
     */
    private void initView() {
        mTextureView = new EngineerCameraTextureView(this);

        FrameLayout preview = findViewById(R.id.preview_layout_id);
        int screenWidth = CameraUtil.getScreenWidth(this);
        // The GL view is sized 3:4 in portrait: its height is the width times 1.3333334, so a
        // 1080-pixel-wide screen gives 1080 x 1440, placed below a top margin. Only the GL view
        // receives these params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                screenWidth, (int) (screenWidth * 1.3333334f));
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
        ((EngineerCameraTextureView)mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView)mTextureView).setFoldingType(CameraUtil.getFoldingType());
        preview.addView(mTextureView);

        mGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        // OpenGL ES 3 context for YuvRenderer. With RENDERMODE_WHEN_DIRTY a frame is drawn only
        // when displayYUV420pData calls requestRender.
        mGlSurfaceView.setEGLContextClientVersion(3);
        mRenderer = new YuvRenderer(this);
        mGlSurfaceView.setRenderer(mRenderer);
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.setLayoutParams(params);

        TextView cameraName = findViewById(R.id.camera_name_id);
        String cameraTypeName = Camera2Characteristics.getCameraTypeName(mCameraId);
        // A null or empty type name shows as blank text. This reads mCameraId, so parseIntent must
        // already have run.
        cameraName.setText(TextUtils.isEmpty(cameraTypeName) ? "" : cameraTypeName);
    }

    /**
     * Runs one step of the native focus search on a dumped frame and moves the lens to the DAC it
     * proposes. The method reads the last entries of mAfResult.mCurrentDAC and mDeltaDAC, which
     * onBeforePreview seeds so that each list already holds an entry; parseInt throws if an entry
     * is not a number. PreviewCaptureCallback then waits for a result that reports the new DAC
     * before it arms the next capture.
     */
    final void updateFocusDac(String yuvPath, byte[] data, int width, int height) {
        Logger.d(TAG, "updateFocusDac, yuvPath: " + yuvPath + ", displayWidth: " + width
                + ", displayHeight: " + height);
        long current = System.currentTimeMillis();
        // Height is passed before width. Callers pass the rotated size, so the native call
        // receives the reader's original width and then height in these two places.
        AfAlgoJNI.getOptimalFocusDac(yuvPath, data, height, width, mRoiSpec,
                mModuleDac, mAfResult, 0);
        Logger.d(TAG, "updateFocusDac, getOptimalFocusDac time cost: " + (
                System.currentTimeMillis() - current));
        List<String> currentDAC = mAfResult.mCurrentDAC;
        mTargetAfDacValue = Integer.parseInt(currentDAC.get(currentDAC.size() - 1));
        List<String> deltaDAC = mAfResult.mDeltaDAC;
        mDeltaAfDacValue = Integer.parseInt(deltaDAC.get(deltaDAC.size() - 1));
        // Without the set-DAC tag the target still changes, but no lens command is sent from here.
        if (mSetPhysicalAfDacVendorTag != null) {
            mEngineerCameraManager.setFocusDac(mSetPhysicalAfDacVendorTag,
                    new int[]{mTargetAfDacValue});
            Logger.d(TAG, "updateFocusDac, physical id set preview dac value: "
                    + mTargetAfDacValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_sfr_test);
        File file = new File(CAMERA_SFR_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        parseIntent(getIntent());
        initView();

        mEngineerCameraManager = new EngineerCameraManager(this, mTextureView);
        // The state listener prepares each preview start, and the session callback sees every
        // completed preview result; both write into this activity's fields.
        mEngineerCameraManager.setCameraEventListener(mOnCameraStateListener);
        mEngineerCameraManager.setSessionCallback(mPreviewCallback);
        // Preview results are requested in YUV_420_888 with flash off; the RAW frames used by the
        // test come from the override reader that onBeforePreview installs.
        mEngineerCameraManager.setImageFormat(ImageFormat.YUV_420_888);
        mEngineerCameraManager.setFlashMode("off");
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.release();
            mEngineerCameraManager = null;
        }
        if (mCalculateHandler != null) {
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
        SfrCalculateService.sCaptureDone = -1;
        if (mEngineerCameraManager != null) {
            // The id from parseIntent is passed as a string before each resume.
            mEngineerCameraManager.setCameraId(Integer.toString(mCameraId));
            mEngineerCameraManager.resume();
        }
        if (mGlSurfaceView != null) {
            mGlSurfaceView.onResume();
        }
    }

    /**
     * Works out which camera to test and builds the SfrAlgoInput sent to SfrCalculateService. The
     * camera comes from camera_type, or else from rear_order and then front_order mapped to a
     * type; focus_distance and zoom_order pick which config keys are read. It also seeds the inf
     * and macro DAC, lets initConfigParams override them, and takes the starting mTargetAfDacValue
     * from them.
     */
    protected void parseIntent(Intent intent) {
        int focusDistanceType;
        mCameraType = intent.getIntExtra("camera_type", -1);
        // Without an explicit type, rear_order is tried before front_order; if neither resolves,
        // mCameraId stays the rear default. This path defaults to a far test, while an explicit
        // type defaults to INVALID, which the branches below treat as near.
        if (-1 == mCameraType) {
            int rearOrder = intent.getIntExtra("rear_order", -1);
            if (-1 == rearOrder) {
                int frontOrder = intent.getIntExtra("front_order", -1);
                if (-1 != frontOrder) {
                    mCameraType = Camera2Characteristics.getFrontCameraType(frontOrder);
                }
            } else {
                mCameraType = Camera2Characteristics.getRearCameraType(rearOrder);
            }
            if (-1 != mCameraType) {
                mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
            }
            focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
        } else {
            mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
            focusDistanceType = SfrFocusDistance.DISTANCE_INVALID.ordinal();
        }

        // focus_distance, when present, overrides the default chosen above.
        mFocusDistanceType = intent.getIntExtra("focus_distance", focusDistanceType);
        mZoomOrderValue = intent.getIntExtra("zoom_order", 0);
        Logger.d(TAG, "parseIntent, mCameraType: " + mCameraType + ", mFocusDistanceType: "
                + mFocusDistanceType + ", mZoomOrderValue: " + mZoomOrderValue);
        mSFRAlgoInput = new SfrAlgoInput();
        mSFRAlgoInput.mFolderPath = CAMERA_SFR_PATH;
        // Debug mode, camera type and bayer pattern apply to every branch. The bayer pattern is
        // also what ImageReaderCallback passes to raw2yuv and getAverageG; when the
        // characteristics are unavailable it is not assigned.
        mSFRAlgoInput.mDebugMode = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.debugmode");
        mSFRAlgoInput.mCameraType =
                Camera2Characteristics.getCameraTypeById(Integer.toString(mCameraId));
        CameraCharacteristics cameraCharacteristics =
                Camera2Characteristics.getCameraCharacteristics(mCameraId);
        if (cameraCharacteristics != null) {
            mSFRAlgoInput.mBayerPattern = cameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        } else {
            Logger.e(TAG, "parseIntent, cameraCharacteristics is null");
        }
        // Positions from Camera2Characteristics come first so that initConfigParams, called next,
        // can replace them with positive values from the XML file; the branches below then read
        // the result.
        mModuleDac.mInfDac = Camera2Characteristics.getInfPositionById(String.valueOf(mCameraId));
        mModuleDac.mMacroDac = Camera2Characteristics.getMacroPositionById(String.valueOf(mCameraId));
        initConfigParams(mCameraId, "/sdcard/camera_its_cfg/", CONFIG_NAME);
        Logger.d(TAG, "parseIntent, inf position: " + mModuleDac.mInfDac + ", macro position: "
                + mModuleDac.mMacroDac);

        // Each camera id has its own block of config keys. Far or near (the front camera also has
        // macro) picks ROI count and size, field spec and spatial frequency; FOV, offset, crop
        // size, box count and binary threshold are read per camera. Far starts the lens at the inf
        // DAC and near at the macro DAC.
        if (mCameraId == Camera2Characteristics.getRearCameraId()) {
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "rear_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.rear.far.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.rear.far.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.rear.far.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.rear.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.rear.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else {
                mSFRAlgoInput.mCameraName = "rear_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.rear.near.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.rear.near.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.rear.near.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.rear.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.rear.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }
            mSFRAlgoInput.mFov = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.rear.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.rear.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix(
                    "com.oplus.engineercamera.configure.rear.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.rear.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.rear.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.rear.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getFrontCameraId()) {
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "front_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.front.far.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.front.far.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.front.far.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.front.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.front.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else if (SfrFocusDistance.DISTANCE_MICRO.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "front_camera_macro";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.front.macro.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.front.macro.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.front.macro.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.front.macro.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.front.macro.spatialfrequency");
            } else {
                mSFRAlgoInput.mCameraName = "front_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.front.near.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.front.near.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.front.near.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.front.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.front.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }
            mSFRAlgoInput.mFov = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.front.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.front.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix(
                    "com.oplus.engineercamera.configure.front.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.front.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.front.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.front.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getSecondRearCameraId()) {
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "rear_second_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.second.rear.far.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.rear.far.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.rear.far.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.second.rear.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.second.rear.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else {
                mSFRAlgoInput.mCameraName = "rear_second_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.second.rear.near.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.rear.near.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.rear.near.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.second.rear.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.second.rear.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }
            mSFRAlgoInput.mFov = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.second.rear.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.second.rear.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix(
                    "com.oplus.engineercamera.configure.second.rear.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.second.rear.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.second.rear.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.second.rear.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getSecondFrontCameraId()) {
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "front_second_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.second.front.far.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.front.far.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.front.far.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.second.front.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.second.front.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else {
                mSFRAlgoInput.mCameraName = "front_second_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.second.front.near.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.front.near.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.front.near.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.second.front.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.second.front.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }
            mSFRAlgoInput.mFov = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.second.front.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.second.front.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix(
                    "com.oplus.engineercamera.configure.second.front.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.second.front.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.second.front.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.second.front.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getThirdRearCameraId()) {
            // zoom_order 1 selects the zoomed key set; in that case neither far nor near chooses a
            // starting DAC.
            if (1 == mZoomOrderValue) {
                if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                    mSFRAlgoInput.mCameraName = "rear_third_camera_zoom_second_far";
                    mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.third.rear.far.sfr.zoom.second.roi.count");
                    mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.roi.width");
                    mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.roi.height");
                    mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.fieldspec");
                    mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.spatialfrequency");
                } else {
                    mSFRAlgoInput.mCameraName = "rear_third_camera_zoom_second_near";
                    mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.third.rear.near.sfr.zoom.second.roi.count");
                    mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.roi.width");
                    mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.roi.height");
                    mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.fieldspec");
                    mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.spatialfrequency");
                }
            } else {
                if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                    mSFRAlgoInput.mCameraName = "rear_third_camera_far";
                    mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.third.rear.far.sfr.roi.count");
                    mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.roi.width");
                    mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.roi.height");
                    mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.fieldspec");
                    mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.spatialfrequency");
                    mTargetAfDacValue = mModuleDac.mInfDac;
                } else {
                    mSFRAlgoInput.mCameraName = "rear_third_camera_near";
                    mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.third.rear.near.sfr.roi.count");
                    mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.roi.width");
                    mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.roi.height");
                    mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.fieldspec");
                    mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.spatialfrequency");
                    mTargetAfDacValue = mModuleDac.mMacroDac;
                }
            }
            mSFRAlgoInput.mFov = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.third.rear.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.third.rear.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix(
                    "com.oplus.engineercamera.configure.third.rear.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.third.rear.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.third.rear.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.third.rear.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getFourthRearCameraId()) {
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "rear_fourth_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.fourth.rear.sfr.far.roi.count");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.fourth.rear.far.roi.height");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.fourth.rear.far.roi.width");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.fourth.rear.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.fourth.rear.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else {
                mSFRAlgoInput.mCameraName = "rear_fourth_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.fourth.rear.near.sfr.roi.count");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.fourth.rear.near.roi.height");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.fourth.rear.near.roi.width");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.fourth.rear.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.fourth.rear.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }
            mSFRAlgoInput.mFov = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.fourth.rear.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.fourth.rear.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix(
                    "com.oplus.engineercamera.configure.fourth.rear.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.fourth.rear.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.fourth.rear.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.fourth.rear.binarythreshold");
        } else {
            // An unknown id gets only this name; ROI and the other algorithm fields are not
            // assigned.
            Logger.d(TAG, "onCaptureAvailable, error mCameraId: " + mCameraId);
            mSFRAlgoInput.mCameraName = "unidentified_camera";
        }
        // repeatTimes is still 0 here, so the name ends in _0.raw, for example
        // /sdcard/camera_sfr/rear_camera_far_0.raw; ImageReaderCallback replaces it with the real
        // DAC for each sweep frame.
        mSFRAlgoInput.mDirectory = mSFRAlgoInput.mFolderPath + mSFRAlgoInput.mCameraName
                + "_" + mStep * repeatTimes + ".raw";
    }
}
