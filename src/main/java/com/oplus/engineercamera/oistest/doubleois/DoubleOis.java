/*
 * Runs a dual optical image stabilizer gyro-gain test as an Activity. The intent action picks one
 * of five modes (LS, SS, RZ, LS_SS, SECOND_LS_SS), and each mode has its own config attributes,
 * image names and CSV report. Each run measures a still stage, an OIS-off stage and an OIS-on
 * stage, and doSrCalculate or doSrCalculateRz turns the blur or angle values into a suppression
 * ratio in dB that is checked against a configured threshold. When the ratio fails in LS, SS or RZ
 * mode, doCalibrate sweeps gyro gains and keeps the best sample: a four-phase spiral over X and Y,
 * or a linear sweep over Rz. Each gain or result reaches the camera as the seven-int
 * mOisCaliResults array set on a vendor request key, followed by a preview update, and timed steps
 * are posted to mMainHandler as MSG_SR_RESET.
 */
package com.oplus.engineercamera.oistest.doubleois;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.util.Xml;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import app.calib.CameraStateVerifier;
import app.camera.Camera2Characteristics;
import app.camera.CaptureAvailableListener;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.camera.CaptureCallback;
import app.util2.CameraUtil;
import app.result.TestResult;
import app.util2.WarningMessageFloatView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import app.log.Logger;

/**
 * All run state lives in instance fields, many of them package-private, and the preview callback,
 * handler, receiver and camera adapters are each built with this Activity, so those fields are the
 * shared state of the whole test.
 */
public class DoubleOis extends Activity {
    private static final String TAG = "DoubleOis";

    /**
     * Replaced in onResume by a fresh object with result OIS_RESULT_INIT (-1) and zero ratios, and
     * set to null in onPause, so its contents are only valid while the Activity is resumed; result
     * holds -1, RESULT_GYROGAIN_FAIL or RESULT_GYROGAIN_SUCCESS.
     */
    public static TestResult mTestResult;

    // ois algo
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;
    /**
     * Created in onCreate; sendOisResultToHal and switchOisOpenState return early while it is
     * still null.
     */
    EngineerCameraManager mCameraManager = null;
    private TextureView mTextureView = null;
    TextView mGyroGainTV = null; // Gyro Gain show
    TextView mSrCalibrationTV = null; // Sr calibration show
    TextView mOisResult = null; // Ois result show
    private TextView mCurrentStateTv = null; // Show current test state
    final PreviewImageAvailableCallback mPreviewImageAvailableCallback =
            new PreviewImageAvailableCallback(this);
    /**
     * Receives MSG_UPDATE_TEXTVIEW for UI refreshes, and MSG_SR_RESET, which is posted 500 or 2000
     * ms ahead after each new gain set or OIS state change.
     */
    Handler mMainHandler = new MainHandler(this);
    /**
     * Registered in onResume and unregistered and nulled in onPause, so it exists only while the
     * Activity is resumed.
     */
    private MMIReceiver mMmiReceiver = null;
    OisAlgoOutput mOisAlgoOutput = null; // ois para out to ois algo
    OisAlgoInput mOisAlgoInput = null; // ois para in form ois algo
    private String mAction = null; // intent action
    /**
     * Picked in onCreate from the intent action; saveEndDataToReport compares it with the
     * *_REPORT_PATH constants to choose the CSV header and row layout.
     */
    private String mReportPath = null; // for save result
    /**
     * Written as the ERRORMSG column; when a run passes through doSrCalculate without a message it
     * stays null and is written as the text null.
     */
    private String mErrorMsg = null; // if calibError ,ErrorMsg
    /**
     * Set once in onCreate from the start time, with three spaces between date and time, and
     * written as the TIME column.
     */
    private String mCurDate = null; // Save time for fill in report
    boolean mbStartCapture = false; // Capture flag
    /**
     * Raised by updateOisParameterWithParallel once the Rz gain reaches mInitialGainZ +
     * mGainRange; after that doCalibrate stops rescheduling and falls through to Fail unless the
     * pass rule already held.
     */
    private boolean mbGainRzTestCompleted = false;
    /**
     * Raised at each end point of a run in Fail, doSrCalculate and doSrCalculateRz (pass, zero
     * initial gain, or the final OIS-on result).
     */
    boolean mCanCloseCamera = false;
    /**
     * Phase flags of updateOisParameterWithSpiral, raised in the order mbFixedY, mbFixedX,
     * mbFixedThinY, mbFixedThinX; doCalibrate only judges pass or fail once mbFixedThinX is true.
     */
    private boolean mbFixedThinX = false; // calibrate completed when mbFixedThinX==true
    private boolean mbFixedThinY = false;
    /**
     * True on the first call of each spiral phase, when the baseline blur and the range limit are
     * recorded instead of compared; every phase end sets it back to true.
     */
    private boolean mbFirstGain = true; // first time get gain and the mbFixed
    private boolean mbFixedX = false;
    private boolean mbFixedY = false;
    // ois param
    private double mStaticValueX = 0.0, mStaticValueY = 0.0, mOisOffX = 0.0, mOisOffY = 0.0,
            mOisOnX = 0.0, mOisOnY = 0.0, mMaxOisSrX = 0.0,
            mMaxOisSrY = 0.0, mMaxOisOnBlurX = 0.0, mMaxOisOnBlurY = 0.0,
            mRMSBlur = 0.0, mMinRMSBlur = 1000.0, mOisStillThresh = 0.0, mOisOffXThresh = 0.0,
            mOisOffYThresh = 0.0, mStaticAngle = 0.0, mOisOffAngle = 0.0,
            mOisOnAngle = 0.0, mMaxOisSrRz = 0.0, mMaxOisOnBlurRz = 0.0;
    /**
     * Latest measurement of blur X/Y or rotation angle, copied into the OIS-on fields by
     * defineOnAndCalcSr; the mOisSr* fields hold the most recent ratios in dB.
     */
    double mAngle = 0.0, mBlurValueX = 0.0, mBlurValueY = 0.0, mOisSrX = 0.0, mOisSrY = 0.0,
            mOisSrRz = 0.0;
    long mRemainSeconds = 0;
    private long mStartTime = 0;
    long mEndTime = 0;
    /**
     * Loaded by initConfigureParams; the magnification comes from rotation_magnification in RZ
     * mode and from rolling_magnification otherwise.
     */
    float mAlgorithmMagnification = 0, mLowThreshRation = 0, mHighThreshRation = 0;
    /**
     * mCameraId is passed to the camera manager as a string in onResume; mMainCameraDacValue is
     * copied to mStillDac during the still stage and written to the STILL_DAC column.
     */
    int mCameraId = 0, mMainCameraDacValue = 0, mStillDac = 0;
    private int mStaticLux = 0,
            mOisOffLux = 0, mOisOnLux = 0, mMaxOisOnLuxX = 0, mMaxOisOnLuxY = 0,
            mMaxOisOnLuxRz = 0, mOisSrThresh = 0;
    private int mVcmGainX = 0, mVcmGainY = 0, mVcmGainRz = 0;
    private int mMaxVcmGainX = 0, mMaxVcmGainY = 0, mMaxVcmGainRz = 0;
    /**
     * mCurrentState holds a CALIBRATION_* value, and doSrCalculate* moves it from OIS off to OIS
     * on; mTestState is TEST_STATE_SR for the first ratio check, TEST_STATE_CALIBRATION during a
     * gain sweep and TEST_STATE_LAST after a sweep passes.
     */
    int mCurrentState = 0, mTestState = 0, mCurrentGyroGainMode = MODE_GYROGAIN_CLOSE, mLux = 0,
            mInitialGainX = 0, mInitialGainY = 0;
    /**
     * Only the RZ branch of initConfigureParams loads it; if it is zero, an RZ run that fails its
     * first check ends at once instead of sweeping.
     */
    private int mInitialGainZ = 0;
    /**
     * The defaults 50 and 10 stay in effect when the config file gives no range for the mode,
     * while both step sizes default to 0.
     */
    private int mGainRange = 50, mGainRangeThin = 10,
            mGainRangeStep = 0, mGainRangeThinStep = 0, mGainRangeMax = 0, mSrRise = 0;
    /**
     * Seven slots sent to the camera: 0 and 1 hold the LS gains X and Y, 2 to 4 the SS gains X, Y
     * and Rz, 5 the mode value and 6 the result slot, which onCreate sets to GAIN_DEFAULT.
     */
    int[] mOisCaliResults = {0, 0, 0, 0, 0, 0, 0};
    /**
     * mData is the latest frame buffer; doCalibrate keeps a reference to the best sample's buffer
     * in mMaxData, and Fail saves that buffer.
     */
    byte[] mData, mMaxData;
    List mTotalCaptureResultKeys = null;
    List mCaptureRequestKeys = null;
    CaptureResult.Key mGetAfDac = null;
    CaptureRequest.Key mSetAfDac = null;
    CaptureResult.Key mDoubleOisCalibrationInitial = null;

    /**
     * Every extension here is four characters long, which saveImage relies on when it strips
     * PNG.length() characters from a .yuv or .raw name.
     */
    private static final String PNG = ".png";
    private static final String BMP = ".bmp";
    private static final String YUV = ".yuv";
    private static final String RAW = ".raw";
    /**
     * Images, reports and DoubleOisParams.xml all live under this directory, which onCreate
     * creates when it is missing.
     */
    private static final String PATH = "/sdcard/double_ois/";
    private static final String LS_ON = "/sdcard/double_ois/ls_on";
    private static final String LS_SS_ON = "/sdcard/double_ois/ls_ss_on";
    private static final String LS_OFF = "/sdcard/double_ois/ls_off";
    private static final String LS_STILL = "/sdcard/double_ois/ls_still";
    private static final String LS_SS_OFF = "/sdcard/double_ois/ls_ss_off";
    private static final String LS_SS_STILL = "/sdcard/double_ois/ls_ss_still";
    private static final String LS_ON_MAX = "/sdcard/double_ois/ls_on_max";
    private static final String LS_REPORT_PATH = "/sdcard/double_ois/LS_Report.csv";
    private static final String LS_SS_REPORT_PATH = "/sdcard/double_ois/LS_SS_Report.csv";

    private static final String SS_ON = "/sdcard/double_ois/ss_on";
    private static final String SS_OFF = "/sdcard/double_ois/ss_off";
    private static final String SS_STILL = "/sdcard/double_ois/ss_still";
    private static final String SS_ON_MAX = "/sdcard/double_ois/ss_on_max";
    private static final String SS_REPORT_PATH = "/sdcard/double_ois/SS_Report.csv";
    private static final String RZ_ON = "/sdcard/double_ois/rz_on";
    private static final String RZ_OFF = "/sdcard/double_ois/rz_off";
    private static final String RZ_STILL = "/sdcard/double_ois/rz_still";
    private static final String RZ_ON_MAX = "/sdcard/double_ois/rz_on_max";
    private static final String RZ_REPORT_PATH = "/sdcard/double_ois/RZ_Report.csv";

    // time for count down
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private static final long MILLIS_IN_FUTURE = 3000;
    /**
     * The two message codes posted to mMainHandler by this class.
     */
    private static final int MSG_UPDATE_TEXTVIEW = 1;
    private static final int MSG_SR_RESET = 2;
    private static final int REMINDING_TIME = 0;
    /**
     * A sweep stops after two rises: two successive RMS blur increases in the spiral, or two Rz
     * samples that fail to beat a maximum already at threshold. The spiral then steps back two
     * steps.
     */
    private static final int SR_RISE_LIMIT = 2;
    /**
     * Ratios in dB are stored in TestResult as truncated hundredths; for example 18.347 dB becomes
     * 1834.
     */
    private static final int MAGNIFY_100_TIMES = 100;

    /**
     * Mode values are also written to the mode slot of mOisCaliResults. SECOND_LS_SS is sent as
     * MODE_GYROGAIN_LS_SS, and Fail sends CLOSE (0).
     */
    private static final int MODE_GYROGAIN_CLOSE = 0;
    private static final int MODE_GYROGAIN_LS = 1;
    private static final int MODE_GYROGAIN_SS = 2;
    private static final int MODE_GYROGAIN_RZ = 3;
    private static final int MODE_GYROGAIN_LS_SS = 4;
    private static final int MODE_GYROGAIN_SECOND_LS_SS = 5;

    /**
     * Starting TestResult contents: ratios of 0 and a result of -1, which is neither pass nor
     * fail.
     */
    private static final int OIS_SR_INIT = 0;
    private static final int OIS_RESULT_INIT = -1;

    /**
     * Values of mTestState; saveImage uses TEST_STATE_SR to tell first-check images from
     * calibration images.
     */
    private static final int TEST_STATE_SR = 0;
    private static final int TEST_STATE_CALIBRATION = 1;
    private static final int TEST_STATE_LAST = 2;

    private static final int GAIN_DEFAULT = 0;
    // ois result index
    private static final int MODE_GYROGAIN = 5;
    private static final int RESULT_GYROGAIN = 6;
    private static final int RESULT_GYROGAIN_FAIL = 0;
    private static final int RESULT_GYROGAIN_SUCCESS = 1;

    /**
     * Gain slots of mOisCaliResults; the Rz gain shares the same array at index 4.
     */
    private static final int LS_GYROGAIN_X = 0;
    private static final int LS_GYROGAIN_Y = 1;
    private static final int SS_GYROGAIN_X = 2;
    private static final int SS_GYROGAIN_Y = 3;
    private static final int SS_GYROGAIN_RZ = 4;

    // State for ois
    private static final byte OIS_STATE_LS_ON = 10;
    private static final byte OIS_STATE_LS_OFF = 11;
    /**
     * Byte written to the stateCtrl request key by switchOisOpenState; each mode has a pair whose
     * units digit is 0 for OIS on and 1 for OIS off.
     */
    private static final byte OIS_STATE_SS_ON = 20;
    private static final byte OIS_STATE_SS_OFF = 21;
    private static final byte OIS_STATE_LS_SS_ON = 30;
    private static final byte OIS_STATE_LS_SS_OFF = 31;
    private static final byte OIS_STATE_RZ_ON = 40;
    private static final byte OIS_STATE_RZ_OFF = 41;

    private static final int STILL_DAC_LOCATE = 1;
    private static final int STILL_BLUR_LUX_LOCATE = 16;
    private static final int STILL_BLUR_Y_LOCATE = 18;
    private static final int STILL_BLUR_X_LOCATE = 19;

    /**
     * Capture size requested in onCreate for RZ raw captures.
     */
    private static final int IMAGE_WIDTH = 4096;
    private static final int IMAGE_HEIGHT = 3072;
    private static final int IMAGE_PROCESSING_OUT_FORMAT = 0;

    private static final long EXPOSURE_TIME = 167000000;

    /**
     * 500 ms between calibration samples; 2000 ms after OIS is switched on in the OIS-off stage.
     */
    private static final int MSG_RESET_DELAY_SHORT = 500;
    private static final int MSG_RESET_DELAY_LONG = 2000;

    /**
     * Config file read from PATH. The tag names below select its elements, and each element
     * carries per-mode attributes such as ls, ss, ls_ss and rz.
     */
    private static final String DOUBLEOIS_CFG = "DoubleOisParams.xml";
    private static final String TAG_SR_THRESH = "sr_thresh";
    private static final String TAG_MAGNIFICATION = "magnification";
    private static final String TAG_STILL_OFF_BLUR_VALUE_THRESH = "still_off_blur_value_thresh";
    private static final String TAG_STEP = "step";
    private static final String TAG_RANGE = "range";
    private static final String TAG_INITIAL_GAIN = "initial_gain";
    private static final String TAG_ALGO = "algo";
    private static final String RZ = "rz";

    /**
     * Values of mCurrentState.
     */
    private static final int CALIBRATION_STILL = 0;
    private static final int CALIBRATION_VIBRATE_OIS_OFF = 1;
    private static final int CALIBRATION_VIBRATE_OIS_ON = 2;

    /**
     * The preview callback goes to the camera manager constructor and the state adapter to
     * setCameraEventListener for every mode, while the capture listener is attached only in RZ
     * mode.
     */
    private CaptureAvailableListener mCaptureAvailableCallback = new CaptureAvailableAdapter(this); // capture
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new PreviewCaptureCallback(this); // preview
    private CaptureCallback mOnCameraStateListener = new CameraStateAdapter(this); // camera state listener

    /**
     * Ends a run as failed. The mode slot is cleared to MODE_GYROGAIN_CLOSE and the array is sent
     * under the gyrogain label, then the result and message are set and a UI refresh is posted.
     * The report is rewritten and the best calibration frame is saved under a name chosen from the
     * current mode and state, and finally mCanCloseCamera is raised.
     */
    final void Fail(String errorMsg) {
        mOisCaliResults[MODE_GYROGAIN] = MODE_GYROGAIN_CLOSE;
        sendOisResultToHal("com.oplus.engineercamera.double.ois.calibration.gyrogain");
        mTestResult.result = RESULT_GYROGAIN_FAIL;
        mErrorMsg = errorMsg;
        mMainHandler.sendEmptyMessage(MSG_UPDATE_TEXTVIEW);
        // The end time is set before the report so SPENDTIME is this time minus the start time
        // taken in onCreate.
        mEndTime = System.currentTimeMillis();
        saveEndDataToReport();
        // mMaxData stays null until doCalibrate records a best sample, so a failure during the
        // first check saves no image here.
        if (mMaxData != null) {
            saveImage(mMaxData);
        }
        mCanCloseCamera = true;
    }

    /**
     * Copies the latest lux and blur or angle into the OIS-on fields and recomputes the ratio
     * against the stored still and OIS-off baselines; doCalibrate reads these fields, so this must
     * run first for each sample. XY: SR = 20·log10((off−still)/(on−still)); for example still 1,
     * off 11 and on 2 give 20·log10(10) = 20 dB.
     */
    final void defineOnAndCalcSr() {
        mOisOnLux = mLux;
        if (MODE_GYROGAIN_RZ != mCurrentGyroGainMode) {
            mOisOnY = mBlurValueY;
            mOisOnX = mBlurValueX;

            // Only the numerator is cast to float, so the division and logarithm run in double; an
            // on value equal to the still value divides by zero and gives an infinite or NaN
            // ratio.
            mOisSrX = 20 * Math.log10((float) (mOisOffX - mStaticValueX)
                    / (mOisOnX - mStaticValueX));
            mOisSrY = 20 * Math.log10((float) (mOisOffY - mStaticValueY)
                    / (mOisOnY - mStaticValueY));
        } else {
            mOisOnAngle = mAngle;

            // The Rz ratio ignores the still angle: −20·log10(on/off). For example, an off angle
            // of 4 and an on angle of 0.4 give 20 dB.
            mOisSrRz = -20 * Math.log10((float) mOisOnAngle / mOisOffAngle);
        }
    }

    // calibrate
    final void doCalibrate() {
        // RZ branch: keeps the highest Rz ratio with its gain, angle, lux and frame. mSrRise
        // counts samples that fail to beat that maximum once it has reached mOisSrThresh, and
        // resets when a new maximum at or above the threshold appears. With threshold 15 and
        // ratios 10, 16, 15, 14: 10 is below the threshold and not counted, 16 resets the count,
        // 15 makes it 1 and 14 makes it 2, so the run passes with the gain used for 16.
        if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
            if (mMaxOisSrRz < mOisSrRz) {
                mMaxOisSrRz = mOisSrRz;
                mMaxVcmGainRz = mVcmGainRz;
                mMaxOisOnBlurRz = mOisOnAngle;
                mMaxOisOnLuxRz = mOisOnLux;
                mMaxData = mData;

                if (mOisSrRz >= mOisSrThresh) { // sr reach sr, so not record the rise and drop
                    mSrRise = 0;
                }
            } else if (mMaxOisSrRz >= mOisSrThresh) {
                mSrRise++;
            }
            // Logs before the gain advances, so the line shows the gain that produced this sample.
            dumpOisLog();

            // Advances the Rz gain for the next sample before the pass check, so a pass reports
            // mMaxVcmGainRz and not the advanced gain.
            updateOisParameterWithParallel();

            // compare
            if (mMaxOisSrRz >= mOisSrThresh
                    && mSrRise >= SR_RISE_LIMIT) { // test complete, and test pass
                Logger.d(TAG, "doCalibrate, test completed and test pass");
                mTestResult.srRz = (int) (mMaxOisSrRz * MAGNIFY_100_TIMES);
                mTestResult.gainRz = mMaxVcmGainRz;
                mOisCaliResults[SS_GYROGAIN_RZ] = mMaxVcmGainRz;
                mTestState = TEST_STATE_LAST;
                // Sent under the gyrogainresult label with slot 4 holding the best Rz gain; this
                // path does not raise mCanCloseCamera.
                sendOisResultToHal("com.oplus.engineercamera.double.ois.calibration.gyrogainresult");
                mMainHandler.sendEmptyMessageDelayed(MSG_SR_RESET, MSG_RESET_DELAY_SHORT);
                mErrorMsg = "gyrogain result success";
                return;
            } else if (!mbGainRzTestCompleted) {
                sendOisResultToHal("com.oplus.engineercamera.double.ois.calibration.gyrogain");
                mMainHandler.removeMessages(MSG_SR_RESET);
                mMainHandler.sendEmptyMessageDelayed(MSG_SR_RESET, MSG_RESET_DELAY_SHORT);
                return;
            }
        } else if (MODE_GYROGAIN_LS == mCurrentGyroGainMode
                || MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
            // LS and SS: the winner is the sample with the lowest RMS blur sqrt(onX²+onY²), not
            // the highest ratio. mMinRMSBlur starts at 1000, so the first sample below that is
            // taken; for example, on blur 3 and 4 give an RMS of 5.
            double RMSBlur = Math.sqrt(mOisOnX * mOisOnX + mOisOnY * mOisOnY);
            Logger.d(TAG, "doCalibrate, RMSBlur: " + RMSBlur + ", mMinRMSBlur: " + mMinRMSBlur);

            // update compare parameter
            if (RMSBlur < mMinRMSBlur) {
                // These mMax* values belong to the lowest-blur sample, so the ratios stored here
                // need not be the largest seen.
                mMaxOisSrX = mOisSrX;
                mMaxVcmGainX = mVcmGainX;
                mMaxOisOnBlurX = mOisOnX;
                mMaxOisOnLuxX = mOisOnLux;
                mMaxOisSrY = mOisSrY;
                mMaxVcmGainY = mVcmGainY;
                mMaxOisOnBlurY = mOisOnY;
                mMaxOisOnLuxY = mOisOnLux;

                mMinRMSBlur = RMSBlur;
                mMaxData = mData;
            }
            dumpOisLog();

            // Writes the next X/Y gains into mOisCaliResults; the send below applies them.
            updateOisParameterWithSpiral();
            dumpOisLogSpiral();

            // Until the last spiral phase ends, each step sends the new gains and posts the next
            // sample 500 ms later.
            if (!mbFixedThinX) {
                sendOisResultToHal("com.oplus.engineercamera.double.ois.calibration.gyrogain");
            }
            if (!mbFixedThinX) {
                mMainHandler.removeMessages(MSG_SR_RESET);
                mMainHandler.sendEmptyMessageDelayed(MSG_SR_RESET, MSG_RESET_DELAY_SHORT);
                return;
            }

            // compare
            if (TEST_STATE_CALIBRATION == mTestState) {
                if (mMaxOisSrX >= mOisSrThresh && mMaxOisSrY >= mOisSrThresh) { // test pass
                    Logger.d(TAG, "doCalibrate, test completed and test pass");
                    mTestResult.srX = (int) (mMaxOisSrX * MAGNIFY_100_TIMES);
                    mTestResult.srY = (int) (mMaxOisSrY * MAGNIFY_100_TIMES);
                    mTestResult.gainX = mMaxVcmGainX;
                    mTestResult.gainY = mMaxVcmGainY;

                    // The best gains go to the LS or SS slots of the array before the final send
                    // under the gyrogainresult label.
                    if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
                        mOisCaliResults[LS_GYROGAIN_X] = mMaxVcmGainX;
                        mOisCaliResults[LS_GYROGAIN_Y] = mMaxVcmGainY;
                    } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
                        mOisCaliResults[SS_GYROGAIN_X] = mMaxVcmGainX;
                        mOisCaliResults[SS_GYROGAIN_Y] = mMaxVcmGainY;
                    }
                    mTestState = TEST_STATE_LAST;
                    sendOisResultToHal("com.oplus.engineercamera.double.ois.calibration.gyrogainresult");
                    mMainHandler.sendEmptyMessageDelayed(MSG_SR_RESET, MSG_RESET_DELAY_SHORT);
                    mErrorMsg = "gyrogain result success";
                    return;
                }
            }
        } else {
            // LS_SS, SECOND_LS_SS and CLOSE modes do no gain sweep, so doCalibrate returns without
            // action for them.
            return;
        }

        // Reached when an LS/SS spiral ends without both ratios at threshold, or when the Rz sweep
        // completes without meeting the pass rule.
        Logger.d(TAG, "onImageAvailable, test completed and test fail");
        Fail("gyro gain result fail");
    }

    // sr update and calc
    final void doSrCalculate(double OisOnX, double OisOnY, int lux) {
        // Handles one XY measurement of the first ratio check, branching on mCurrentState; this
        // method never moves the state from still to OIS off.
        switch (mCurrentState) {
            case CALIBRATION_STILL:
                // Either still blur above mOisStillThresh fails the run. Only LS_SS mode stores
                // the still baseline and DAC here; LS, SS and SECOND_LS_SS take them from the
                // LS_SS report loaded in onCreate.
                if (OisOnX > mOisStillThresh || OisOnY > mOisStillThresh) {
                    Fail("still thresh compare fail");
                    return;
                }
                // backup thin still data
                if (MODE_GYROGAIN_LS_SS == mCurrentGyroGainMode) {
                    mStaticValueX = OisOnX;
                    mStaticValueY = OisOnY;
                    mStaticLux = lux;
                    mStillDac = mMainCameraDacValue;
                }
                break;
            case CALIBRATION_VIBRATE_OIS_OFF:
                // Both OIS-off blurs must reach their per-axis thresholds. The off values are then
                // kept, the state moves to OIS on, OIS is switched on, every pending handler
                // message is dropped and the next step is posted after 2000 ms.
                if (OisOnX < mOisOffXThresh || OisOnY < mOisOffYThresh) {
                    Fail("off thresh compare fail");
                    return;
                }
                mOisOffX = OisOnX;
                mOisOffY = OisOnY;
                mOisOffLux = lux;
                mCurrentState = CALIBRATION_VIBRATE_OIS_ON;
                switchOisOpenState(true);
                mMainHandler.removeCallbacksAndMessages(null);
                mMainHandler.sendEmptyMessageDelayed(MSG_SR_RESET, MSG_RESET_DELAY_LONG);
                break;
            case CALIBRATION_VIBRATE_OIS_ON:
                mOisOnX = OisOnX;
                mOisOnY = OisOnY;
                mOisOnLux = lux;
                // Same dB formula as defineOnAndCalcSr, and a pass needs both axes at or above the
                // threshold. For example, still 1, off 9 and on 3 give 20·log10(8/2) ≈ 12.04 dB,
                // stored as 1204.
                mOisSrX = 20 * Math.log10(
                        (float) (mOisOffX - mStaticValueX) / (mOisOnX - mStaticValueX));
                mOisSrY = 20 * Math.log10(
                        (float) (mOisOffY - mStaticValueY) / (mOisOnY - mStaticValueY));
                mTestResult.result = (mOisSrX >= mOisSrThresh && mOisSrY >= mOisSrThresh)
                        ? (byte) RESULT_GYROGAIN_SUCCESS : (byte) RESULT_GYROGAIN_FAIL;
                mTestResult.srX = (int) (mOisSrX * MAGNIFY_100_TIMES);
                mTestResult.srY = (int) (mOisSrY * MAGNIFY_100_TIMES);
                Logger.d(TAG, "doSrCalculate, " + "mOisSrX: " + mOisSrX + "," + "mOisSrY: "
                        + mOisSrY);

                // if the test fail, use max gain to calibration, if it is pass, set pass directly
                if ((MODE_GYROGAIN_LS == mCurrentGyroGainMode
                        || MODE_GYROGAIN_SS == mCurrentGyroGainMode)) {
                    if (RESULT_GYROGAIN_FAIL == (int) mTestResult.result) {
                        Logger.d(TAG, "doSrCalculate, begin calibrate");

                        // With a zero initial gain there is no range to sweep from, so the run
                        // ends with the result still fail and this message in the report.
                        if (mInitialGainX == 0 || mInitialGainY == 0) {
                            Logger.d(TAG, "doSrCalculate, fail with 0 initial gain");
                            mErrorMsg = "Initial gain was 0";
                            mMainHandler.sendEmptyMessage(MSG_UPDATE_TEXTVIEW);
                            mEndTime = System.currentTimeMillis();
                            saveEndDataToReport();
                            mCanCloseCamera = true;
                            return;
                        }

                        // The first calibration sample uses X at the bottom of its range and Y
                        // unchanged; for example, initial gains 100/120 with range 50 give 50/120,
                        // and the spiral's first step then moves X to 50 + step.
                        setGain(mInitialGainX - mGainRange, mInitialGainY);

                        mTestState = TEST_STATE_CALIBRATION;
                        sendOisResultToHal(
                                "com.oplus.engineercamera.double.ois.calibration.gyrogain");
                        mMainHandler.sendEmptyMessageDelayed(MSG_SR_RESET, MSG_RESET_DELAY_SHORT);
                    } else if (RESULT_GYROGAIN_SUCCESS == (int) mTestResult.result) {
                        mEndTime = System.currentTimeMillis();
                        saveEndDataToReport();
                        mCanCloseCamera = true;
                    }
                } else {
                    mEndTime = System.currentTimeMillis();
                    saveEndDataToReport();
                    mCanCloseCamera = true;
                }
                // Posted after every OIS-on outcome, including the start of a calibration sweep.
                mMainHandler.sendEmptyMessage(MSG_UPDATE_TEXTVIEW);
                break;
        }
    }

    // calc sr for rz
    final void doSrCalculateRz(double OisOnAngle, int lux) {
        // Rz version of doSrCalculate using a rotation angle. The still stage stores the baseline
        // angle, lux and DAC without a threshold check, and the OIS-off angle must reach
        // mOisOffXThresh, which is loaded from the rz attribute.
        switch (mCurrentState) {
            case CALIBRATION_STILL:
                mStaticAngle = OisOnAngle;
                mStaticLux = lux;
                mStillDac = mMainCameraDacValue;
                break;
            case CALIBRATION_VIBRATE_OIS_OFF:
                if (OisOnAngle < mOisOffXThresh) {
                    Fail("off thresh compare fail");
                    return;
                }
                mOisOffAngle = OisOnAngle;
                mOisOffLux = lux;
                mCurrentState = CALIBRATION_VIBRATE_OIS_ON;
                switchOisOpenState(true);
                mMainHandler.removeCallbacksAndMessages(null);
                mMainHandler.sendEmptyMessageDelayed(MSG_SR_RESET, MSG_RESET_DELAY_LONG);
                break;
            case CALIBRATION_VIBRATE_OIS_ON:
                mOisOnAngle = OisOnAngle;
                mOisOnLux = lux;

                // SR = −20·log10(on/off); for example, off 5 and on 1 give about 13.98 dB, stored
                // as 1397.
                mOisSrRz = -20 * Math.log10((float) OisOnAngle / mOisOffAngle);
                mTestResult.result = mOisSrRz >= mOisSrThresh
                        ? (byte) RESULT_GYROGAIN_SUCCESS : (byte) RESULT_GYROGAIN_FAIL;
                mTestResult.srRz = (int) (mOisSrRz * MAGNIFY_100_TIMES);
                mMainHandler.sendEmptyMessage(MSG_UPDATE_TEXTVIEW);
                Logger.d(TAG, "doSrCalculate, " + "mOisSrRz: " + mOisSrRz);

                // if the test fail, use max gain to calibration, if it is pass, set pass directly
                if (RESULT_GYROGAIN_FAIL == (int) mTestResult.result) {
                    Logger.d(TAG, "doSrCalculate, begin calibrate");

                    // A zero mInitialGainZ, also the value left when the config lacks it, ends the
                    // run with the result still fail.
                    if (mInitialGainZ == 0) {
                        Logger.d(TAG, "doSrCalculate, fail with 0 initial gain");
                        mErrorMsg = "Initial gain was 0";
                        mMainHandler.sendEmptyMessage(MSG_UPDATE_TEXTVIEW);
                        mEndTime = System.currentTimeMillis();
                        saveEndDataToReport();
                        mCanCloseCamera = true;
                        return;
                    }

                    // The Rz sweep starts at initial − range, written to slot 4 before sending;
                    // for example 200 − 50 = 150.
                    mVcmGainRz = mInitialGainZ - mGainRange;
                    mOisCaliResults[SS_GYROGAIN_RZ] = mVcmGainRz;

                    mTestState = TEST_STATE_CALIBRATION;
                    sendOisResultToHal("com.oplus.engineercamera.double.ois.calibration.gyrogain");
                    mMainHandler.sendEmptyMessageDelayed(MSG_SR_RESET, MSG_RESET_DELAY_SHORT);
                } else if (RESULT_GYROGAIN_SUCCESS == (int) mTestResult.result) {
                    mEndTime = System.currentTimeMillis();
                    saveEndDataToReport();
                    mCanCloseCamera = true;
                }
                mMainHandler.sendEmptyMessage(MSG_UPDATE_TEXTVIEW);
                break;
        }
    }

    /**
     * Logs the current and best ratio and gain for the active mode after each doCalibrate sample;
     * LS and SS log the same fields, and the LS_SS modes log an empty detail.
     */
    private void dumpOisLog() {
        StringBuilder logStr = new StringBuilder();
        if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
            logStr.append("mOisSrX: " + mOisSrX);
            logStr.append(", mVcmGainX: " + mVcmGainX);
            logStr.append(", mMaxOisSrX: " + mMaxOisSrX);
            logStr.append(", mMaxVcmGainX: " + mMaxVcmGainX);
            logStr.append(", mOisSrY: " + mOisSrY);
            logStr.append(", mVcmGainY: " + mVcmGainY);
            logStr.append(", mMaxOisSrY: " + mMaxOisSrY);
            logStr.append(", mMaxVcmGainY: " + mMaxVcmGainY);
        } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
            logStr.append("mOisSrX: " + mOisSrX);
            logStr.append(", mVcmGainX: " + mVcmGainX);
            logStr.append(", mMaxOisSrX: " + mMaxOisSrX);
            logStr.append(", mMaxVcmGainX: " + mMaxVcmGainX);
            logStr.append(", mOisSrY: " + mOisSrY);
            logStr.append(", mVcmGainY: " + mVcmGainY);
            logStr.append(", mMaxOisSrY: " + mMaxOisSrY);
            logStr.append(", mMaxVcmGainY: " + mMaxVcmGainY);
        } else if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
            logStr.append("mOisSrRz: " + mOisSrRz);
            logStr.append(", mVcmGainRz: " + mVcmGainRz);
            logStr.append(", mMaxOisSrRz: " + mMaxOisSrRz);
            logStr.append(", mMaxVcmGainRz: " + mMaxVcmGainRz);
            logStr.append(", mSrRise: " + mSrRise);
        }
        Logger.d(TAG, "dumpOisLog, " + logStr.toString());
    }

    /**
     * Logs spiral progress after each step: both gains, the four phase flags, the rise count and
     * the lowest RMS blur so far.
     */
    private void dumpOisLogSpiral() {
        StringBuilder logStr = new StringBuilder();
        logStr.append(", mVcmGainX: " + mVcmGainX);
        logStr.append(", mVcmGainY: " + mVcmGainY);
        logStr.append(", mbFixedY: " + mbFixedY);
        logStr.append(", mbFixedX: " + mbFixedX);
        logStr.append(", mbFixedThinY: " + mbFixedThinY);
        logStr.append(", mbFixedThinX: " + mbFixedThinX);
        logStr.append(", mSrRise: " + mSrRise);
        logStr.append(", mMinRMSBlur: " + mMinRMSBlur);
        Logger.d(TAG, "dumpOisLogSpiral" + logStr.toString());
    }

    /**
     * Returns the sensor colour filter arrangement for the given camera position, or 0 when no
     * characteristics are available.
     */
    final int getPatterType(int position) {
        int pattern = 0;
        CameraCharacteristics cameraCharacteristics = Camera2Characteristics.getCameraCharacteristics(position);
        if (cameraCharacteristics == null) {
            Logger.e(TAG, "getPatterType, cameraCharacteristics is null, so return");
            return pattern;
        }
        pattern = cameraCharacteristics.get(
                CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        return pattern;
    }

    /**
     * Reads per-mode limits from DoubleOisParams.xml with a pull parser, taking from each known
     * start tag the attribute that matches mCurrentGyroGainMode, so the mode must be set before
     * this runs. Any exception (missing file, missing attribute, badly formed number) is logged
     * and stops parsing; values already read are kept and the rest keep their defaults.
     */
    final void initConfigureParams() {
        File dir = new File(PATH, DOUBLEOIS_CFG);
        try (FileInputStream inputStream = new FileInputStream(dir)) {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, StandardCharsets.UTF_8.toString());
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = pullParser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (TAG_SR_THRESH.equals(nodeName)) {
                            // sr_thresh is parsed as an integer, so a decimal value such as 15.5
                            // throws and ends parsing.
                            if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
                                mOisSrThresh = Integer.parseInt(pullParser.getAttributeValue(null, "ls"));
                            } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
                                mOisSrThresh = Integer.parseInt(pullParser.getAttributeValue(null, "ss"));
                            } else if (MODE_GYROGAIN_LS_SS == mCurrentGyroGainMode
                                    || MODE_GYROGAIN_SECOND_LS_SS == mCurrentGyroGainMode) {
                                mOisSrThresh = Integer.parseInt(pullParser.getAttributeValue(null, "ls_ss"));
                            } else if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
                                mOisSrThresh = Integer.parseInt(pullParser.getAttributeValue(null, RZ));
                            }
                        } else if (TAG_MAGNIFICATION.equals(nodeName)) {
                            mAlgorithmMagnification = MODE_GYROGAIN_RZ == mCurrentGyroGainMode
                                    ? Float.parseFloat(pullParser.getAttributeValue(null, "rotation_magnification"))
                                    : Float.parseFloat(pullParser.getAttributeValue(null, "rolling_magnification"));
                        } else if (TAG_STILL_OFF_BLUR_VALUE_THRESH.equals(nodeName)) {
                            mOisStillThresh =
                                    Float.parseFloat(pullParser.getAttributeValue(null, "still"));
                            // The still threshold is shared by all modes. RZ reads one rz
                            // attribute into mOisOffXThresh, the only off threshold
                            // doSrCalculateRz checks.
                            if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
                                mOisOffXThresh =
                                        Float.parseFloat(
                                                pullParser.getAttributeValue(null, "ls_x"));
                                mOisOffYThresh =
                                        Float.parseFloat(
                                                pullParser.getAttributeValue(null, "ls_y"));
                            } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
                                mOisOffXThresh =
                                        Float.parseFloat(
                                                pullParser.getAttributeValue(null, "ss_x"));
                                mOisOffYThresh =
                                        Float.parseFloat(
                                                pullParser.getAttributeValue(null, "ss_y"));
                            } else if (MODE_GYROGAIN_LS_SS == mCurrentGyroGainMode
                                    || MODE_GYROGAIN_SECOND_LS_SS == mCurrentGyroGainMode) {
                                mOisOffXThresh =
                                        Float.parseFloat(
                                                pullParser.getAttributeValue(null, "ls_ss_x"));
                                mOisOffYThresh =
                                        Float.parseFloat(
                                                pullParser.getAttributeValue(null, "ls_ss_y"));
                            } else if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
                                mOisOffXThresh = Float.parseFloat(
                                        pullParser.getAttributeValue(null, RZ));
                            }
                        } else if (TAG_STEP.equals(nodeName)) {
                            // The LS_SS modes read no step or range, since they never sweep; RZ
                            // has no thin step.
                            if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
                                mGainRangeStep =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null, "ls_step"));
                                mGainRangeThinStep =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null, "ls_step_thin"));
                            } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
                                mGainRangeStep =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null, "ss_step"));
                                mGainRangeThinStep =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null, "ss_step_thin"));
                            } else if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
                                mGainRangeStep =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null, "rz_step"));
                            }
                        } else if (TAG_RANGE.equals(nodeName)) {
                            if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
                                mGainRange =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null, "ls_range"));
                                mGainRangeThin =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null,
                                                        "ls_range_thin"));
                            } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
                                mGainRange =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null, "ss_range"));
                                mGainRangeThin =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null,
                                                        "ss_range_thin"));
                            } else if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
                                mGainRange =
                                        Integer.parseInt(
                                                pullParser.getAttributeValue(null, "rz_range"));
                            }
                        } else if (TAG_INITIAL_GAIN.equals(nodeName)) {
                            // Only the RZ initial gain comes from the config; this method does not
                            // set mInitialGainX or mInitialGainY.
                            if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
                                mInitialGainZ = Integer.parseInt(
                                        pullParser.getAttributeValue(null, RZ));
                            }
                        } else if (TAG_ALGO.equals(nodeName)) {
                            mLowThreshRation = Float.parseFloat(
                                    pullParser.getAttributeValue(null, "lowThreshRation"));
                            mHighThreshRation = Float.parseFloat(
                                    pullParser.getAttributeValue(null, "highThreshRation"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                // Moves to the next parser event; getName() is null for non-tag events, and the
                // constant-first equals calls accept that.
                eventType = pullParser.next();
            }
            Logger.i(TAG, "initConfigureParams, get config from xml, " +
                    "mOisSrThresh: " + mOisSrThresh +
                    ", mAlgorithmMagnification: " + mAlgorithmMagnification +
                    ", mOisStillThresh: " + mOisStillThresh +
                    ", mOisOffXThresh: " + mOisOffXThresh +
                    ", mOisOffYThresh: " + mOisOffYThresh +
                    ", mGainRangeStep: " + mGainRangeStep +
                    ", mGainRangeThinStep: " + mGainRangeThinStep +
                    ", mGainRange: " + mGainRange + ", mGainRangeThin: " + mGainRangeThin +
                    ", mInitialGainZ:" + mInitialGainZ + ", mLowThreshRation: " + mLowThreshRation +
                    ", mHighThreshRation: " + mHighThreshRation);
        } catch (Exception e) {
            Logger.d(TAG, "initConfigureParams, e: " + e.toString());
        }
    }

    /**
     * Looks up the four result text views, so it must run after setContentView.
     */
    private void initOisView() {
        mGyroGainTV = findViewById(R.id.tv_gain_double_ois);
        mSrCalibrationTV = findViewById(R.id.tv_sr_double_ois);
        mOisResult = findViewById(R.id.tv_result_double_ois);
        mCurrentStateTv = findViewById(R.id.tv_current_double_ois);
    }

    /**
     * Inserts a custom texture view into the layout frame with a preview type and the device
     * folding type. It must run before the camera manager is built, since onCreate passes
     * mTextureView to it.
     */
    private void initTextureView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout mFrameLayout = findViewById(R.id.double_ois_texture_view);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(3);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(
                CameraUtil.getFoldingType());
        mFrameLayout.addView(mTextureView);
    }

    /**
     * Listens for the exit and vibrate actions through a receiver that holds this Activity;
     * onResume and onPause keep registration and unregistration paired.
     */
    private void registerMmiReceiver() {
        Logger.i(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.EXIT"); // close
        filter.addAction("com.oplus.engineercamera.action.DoubleOis.DoubleOis_VIBRATE");
        mMmiReceiver = new MMIReceiver(this);
        registerReceiver(mMmiReceiver, filter);
    }

    /**
     * Rewrites the mode's CSV file, with no append, as one header row plus one data row. IO errors
     * are printed, and the writer is closed in finally.
     */
    final void saveEndDataToReport() {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(new File(mReportPath)));
            StringBuilder sb = new StringBuilder();
            // Reads up to 0x400 bytes of a camera info file and uses the text from "QrCode:" up to
            // the first "\nMacro" as MAINCAMSN. When the file is unreadable or the markers are
            // missing or out of order, the placeholder stays.
            byte[] cameraInfo = CameraStateVerifier.readBytes(
                    "/mnt/vendor/persist/camera/Rear_camera_info.bin", 0x400);
            String filenameFromXml = "can't read for test";
            if (null != cameraInfo) {
                String info = new String(cameraInfo);
                int start = info.indexOf("QrCode:");
                int end = info.indexOf("\nMacro");
                if (start >= 0 && end >= start) {
                    filenameFromXml = info.substring(start, end);
                }
            }

            sb.append("SN,");
            sb.append("MAINCAMSN,");
            sb.append("RESULT,");
            sb.append("ERRORMSG,");
            sb.append("TIME,");
            sb.append("SPENDTIME,");
            // The header follows mReportPath; a path matching none of the four leaves only the six
            // common columns.
            if (LS_REPORT_PATH.equals(mReportPath)) {
                sb.append("LS_STILL_X,");
                sb.append("LS_STILL_Y,");
                sb.append("LS_STILL_Z,");
                sb.append("LS_STILL_LUX,");
                sb.append("LS_OFF_X,");
                sb.append("LS_OFF_Y,");
                sb.append("LS_OFF_Z,");
                sb.append("LS_OFF_LUX,");
                sb.append("LS_ON_X,");
                sb.append("LS_ON_Y,");
                sb.append("LS_ON_Z,");
                sb.append("LS_ON_LUX_X,");
                sb.append("LS_ON_LUX_Y,");
                sb.append("LS_SR_X,");
                sb.append("LS_SR_Y,");
                sb.append("LS_SR_Z,");
                sb.append("LS_GYROGAIN_X,");
                sb.append("LS_GYROGAIN_Y,");
                sb.append("LS_GYROGAIN_Z,");
                sb.append("LS_STILL_DAC,");
                sb.append("\n");
            } else if (SS_REPORT_PATH.equals(mReportPath)) {
                sb.append("SS_STILL_X,");
                sb.append("SS_STILL_Y,");
                sb.append("SS_STILL_Z,");
                sb.append("SS_STILL_LUX,");
                sb.append("SS_OFF_X,");
                sb.append("SS_OFF_Y,");
                sb.append("SS_OFF_Z,");
                sb.append("SS_OFF_LUX,");
                sb.append("SS_ON_X,");
                sb.append("SS_ON_Y,");
                sb.append("SS_ON_Z,");
                sb.append("SS_ON_LUX_X,");
                sb.append("SS_ON_LUX_Y,");
                sb.append("SS_SR_X,");
                sb.append("SS_SR_Y,");
                sb.append("SS_SR_Z,");
                sb.append("SS_GYROGAIN_X,");
                sb.append("SS_GYROGAIN_Y,");
                sb.append("SS_GYROGAIN_Z,");
                sb.append("\n");
            } else if (LS_SS_REPORT_PATH.equals(mReportPath)) {
                // append title for last one
                sb.append("LS_SS_STILL_X,");
                sb.append("LS_SS_STILL_Y,");
                sb.append("LS_SS_STILL_Z,");
                sb.append("LS_SS_STILL_LUX,");
                sb.append("LS_SS_OFF_X,");
                sb.append("LS_SS_OFF_Y,");
                sb.append("LS_SS_OFF_Z,");
                sb.append("LS_SS_OFF_LUX,");
                sb.append("LS_SS_ON_X,");
                sb.append("LS_SS_ON_Y,");
                sb.append("LS_SS_ON_Z,");
                sb.append("LS_SS_ON_LUX,");
                sb.append("LS_SS_SR_X,");
                sb.append("LS_SS_SR_Y,");
                sb.append("LS_SS_SR_Z,");
                sb.append("LS_SS_GYROGAIN_X,");
                sb.append("LS_SS_GYROGAIN_Y,");
                sb.append("LS_SS_GYROGAIN_Z,");
                sb.append("LS_SS_STILL_DAC,");
                sb.append("\n");
            } else if (RZ_REPORT_PATH.equals(mReportPath)) {
                sb.append("RZ_STILL_X,");
                sb.append("RZ_STILL_Y,");
                sb.append("RZ_STILL_Z,");
                sb.append("RZ_STILL_LUX,");
                sb.append("RZ_OFF_X,");
                sb.append("RZ_OFF_Y,");
                sb.append("RZ_OFF_Z,");
                sb.append("RZ_OFF_LUX,");
                sb.append("RZ_ON_X,");
                sb.append("RZ_ON_Y,");
                sb.append("RZ_ON_Z,");
                sb.append("RZ_ON_LUX,");
                sb.append("RZ_SR_X,");
                sb.append("RZ_SR_Y,");
                sb.append("RZ_SR_Z,");
                sb.append("RZ_GYROGAIN_X,");
                sb.append("RZ_GYROGAIN_Y,");
                sb.append("RZ_GYROGAIN_Z,");
                sb.append("RZ_STILL_DAC,");
                sb.append("\n");
            }

            // append local value for last one
            sb.append(ExternFunction.getSerialNo() + ",");
            sb.append(filenameFromXml + ",");
            sb.append(RESULT_GYROGAIN_SUCCESS == mTestResult.result ? "pass," : "fail,");
            sb.append(mErrorMsg + ",");
            sb.append(mCurDate + ",");

            long spendTime = mEndTime - mStartTime;
            sb.append(String.format("%d", spendTime) + "ms,");

            // LS and SS rows prefer the best calibration values when they are non-zero and
            // otherwise use the first OIS-on values; the Z columns stay empty.
            if (LS_REPORT_PATH.equals(mReportPath)) { // report data
                sb.append(mStaticValueX + ",");
                sb.append(mStaticValueY + ",");
                sb.append(",");
                sb.append(mStaticLux + ",");
                sb.append(mOisOffX + ",");
                sb.append(mOisOffY + ",");
                sb.append(",");
                sb.append(mOisOffLux + ",");
                // A zero maximum means doCalibrate recorded no sample, as after a pass on the
                // first check, so the first-check value is written instead.
                if (mMaxOisOnBlurX != 0) {
                    sb.append(mMaxOisOnBlurX + ",");
                } else {
                    sb.append(mOisOnX + ",");
                }
                if (mMaxOisOnBlurY != 0) {
                    sb.append(mMaxOisOnBlurY + ",");
                } else {
                    sb.append(mOisOnY + ",");
                }
                sb.append(",");
                if (mMaxOisOnLuxX != 0) {
                    sb.append(mMaxOisOnLuxX + ",");
                } else {
                    sb.append(mOisOnLux + ",");
                }
                if (mMaxOisOnLuxY != 0) {
                    sb.append(mMaxOisOnLuxY + ",");
                } else {
                    sb.append(mOisOnLux + ",");
                }
                if (mMaxOisSrX != 0) {
                    sb.append(mMaxOisSrX + ",");
                } else {
                    sb.append(mOisSrX + ",");
                }
                if (mMaxOisSrY != 0) {
                    sb.append(mMaxOisSrY + ",");
                } else {
                    sb.append(mOisSrY + ",");
                }
                sb.append(",");
                // The gain columns always take the best calibration gains, which are still 0 when
                // no sweep ran.
                sb.append(mMaxVcmGainX + ",");
                sb.append(mMaxVcmGainY + ",");

                // append last local value
                sb.append(",");
                sb.append(mStillDac + ",");
            } else if (SS_REPORT_PATH.equals(mReportPath)) { // report data
                sb.append(mStaticValueX + ",");
                sb.append(mStaticValueY + ",");
                sb.append(",");
                sb.append(mStaticLux + ",");
                sb.append(mOisOffX + ",");
                sb.append(mOisOffY + ",");
                sb.append(",");
                sb.append(mOisOffLux + ",");
                if (mMaxOisOnBlurX != 0) {
                    sb.append(mMaxOisOnBlurX + ",");
                } else {
                    sb.append(mOisOnX + ",");
                }
                if (mMaxOisOnBlurY != 0) {
                    sb.append(mMaxOisOnBlurY + ",");
                } else {
                    sb.append(mOisOnY + ",");
                }
                sb.append(",");
                if (mMaxOisOnLuxX != 0) {
                    sb.append(mMaxOisOnLuxX + ",");
                } else {
                    sb.append(mOisOnLux + ",");
                }
                if (mMaxOisOnLuxY != 0) {
                    sb.append(mMaxOisOnLuxY + ",");
                } else {
                    sb.append(mOisOnLux + ",");
                }
                if (mMaxOisSrX != 0) {
                    sb.append(mMaxOisSrX + ",");
                } else {
                    sb.append(mOisSrX + ",");
                }
                if (mMaxOisSrY != 0) {
                    sb.append(mMaxOisSrY + ",");
                } else {
                    sb.append(mOisSrY + ",");
                }
                sb.append(",");
                sb.append(mMaxVcmGainX + ",");
                sb.append(mMaxVcmGainY + ",");

                // append last local value
                sb.append(",");
            } else if (LS_SS_REPORT_PATH.equals(mReportPath)) { // report data
                // append data for last one
                sb.append(mStaticValueX + ",");
                // onCreate reads this LS_SS row back from its end after split(","), which drops
                // the trailing empty field: index len−1 is the still DAC, len−16 the still lux,
                // len−18 still Y and len−19 still X. The column order here must therefore stay as
                // it is.
                sb.append(mStaticValueY + ",");
                sb.append(",");
                sb.append(mStaticLux + ",");
                sb.append(mOisOffX + ",");
                sb.append(mOisOffY + ",");
                sb.append(",");
                sb.append(mOisOffLux + ",");
                sb.append(mOisOnX + ",");
                sb.append(mOisOnY + ",");
                sb.append(",");
                sb.append(mOisOnLux + ",");
                sb.append(mOisSrX + ",");
                sb.append(mOisSrY + ",");
                sb.append(",");
                sb.append(",");
                sb.append(",");
                sb.append(",");

                // append last local value for last one
                sb.append(mStillDac + ",");
            } else if (RZ_REPORT_PATH.equals(mReportPath)) {
                // RZ rows leave the X and Y columns empty and put angles, ratio and gain in the Z
                // columns.
                sb.append(",");
                sb.append(",");
                sb.append(mStaticAngle + ",");
                sb.append(mStaticLux + ",");
                sb.append(",");
                sb.append(",");
                sb.append(mOisOffAngle + ",");
                sb.append(mOisOffLux + ",");
                sb.append(",");
                sb.append(",");
                if (mMaxOisOnBlurRz != 0) {
                    sb.append(mMaxOisOnBlurRz + ",");
                } else {
                    sb.append(mOisOnAngle + ",");
                }
                if (mMaxOisOnLuxRz != 0) {
                    sb.append(mMaxOisOnLuxRz + ",");
                } else {
                    sb.append(mOisOnLux + ",");
                }
                sb.append(",");
                sb.append(",");
                if (mMaxOisSrRz != 0) {
                    sb.append(mMaxOisSrRz + ",");
                } else {
                    sb.append(mOisSrRz + ",");
                }
                sb.append(",");
                sb.append(",");
                sb.append(mMaxVcmGainRz + ",");
                sb.append(mStillDac + ",");
            }

            // The whole text is written and flushed once, after both rows are built.
            bw.write(sb.toString());
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    Logger.e(TAG, "writeComprehensiveDataToFile, finally exception: " + e.toString());
                }
            }
        }
    }

    /**
     * Picks a file name from the mode, mCurrentState and mTestState, then saves the buffer and a
     * PNG (or a BMP in RZ mode) on new background threads. The same data array is passed to each
     * thread.
     */
    final void saveImage(byte[] data) {
        if (data == null) {
            Logger.e(TAG, "saveImage, data is null, so return");
            return;
        }

        String fileName = null;
        if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
            if (mCurrentState == CALIBRATION_STILL) {
                fileName = LS_STILL + YUV;
            } else if (mCurrentState == CALIBRATION_VIBRATE_OIS_OFF) {
                fileName = LS_OFF + YUV;
            } else if (mCurrentState == CALIBRATION_VIBRATE_OIS_ON) {
                // During calibration the OIS-on frame goes to the *_on_max name, so the
                // first-check frame is kept separately.
                if (mTestState == TEST_STATE_SR) {
                    fileName = LS_ON + YUV;
                } else {
                    fileName = LS_ON_MAX + YUV;
                }
            }
        } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
            if (mCurrentState == CALIBRATION_STILL) {
                fileName = SS_STILL + YUV;
            } else if (mCurrentState == CALIBRATION_VIBRATE_OIS_OFF) {
                fileName = SS_OFF + YUV;
            } else if (mCurrentState == CALIBRATION_VIBRATE_OIS_ON) {
                if (mTestState == TEST_STATE_SR) {
                    fileName = SS_ON + YUV;
                } else {
                    fileName = SS_ON_MAX + YUV;
                }
            }
        } else if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
            if (mCurrentState == CALIBRATION_STILL) {
                fileName = RZ_STILL + RAW;
            } else if (mCurrentState == CALIBRATION_VIBRATE_OIS_OFF) {
                fileName = RZ_OFF + RAW;
            } else if (mCurrentState == CALIBRATION_VIBRATE_OIS_ON) {
                if (mTestState == TEST_STATE_SR) {
                    fileName = RZ_ON + RAW;
                } else {
                    fileName = RZ_ON_MAX + RAW;
                }
            }
        } else if (MODE_GYROGAIN_LS_SS == mCurrentGyroGainMode
                || MODE_GYROGAIN_SECOND_LS_SS == mCurrentGyroGainMode) {
            // The LS_SS modes have one OIS-on name whatever mTestState is.
            if (mCurrentState == CALIBRATION_STILL) {
                fileName = LS_SS_STILL + YUV;
            } else if (mCurrentState == CALIBRATION_VIBRATE_OIS_OFF) {
                fileName = LS_SS_OFF + YUV;
            } else if (mCurrentState == CALIBRATION_VIBRATE_OIS_ON) {
                fileName = LS_SS_ON + YUV;
            }
        }

        // An existing file of that name is deleted first. No name is chosen in
        // MODE_GYROGAIN_CLOSE, so nothing is saved there.
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            new Thread(new SaveYuvRunnable(this, data, fileName)).start();
        }
        if (!TextUtils.isEmpty(fileName)) {
            // Strips the four-character extension; for example /sdcard/double_ois/rz_on.raw
            // becomes /sdcard/double_ois/rz_on, then rz_on.png or rz_on.bmp.
            String filepath =
                    fileName.substring(0, fileName.length() - PNG.length());
            String filePng = filepath + PNG;
            String fileBmp = filepath + BMP;
            File file = new File(filePng);

            if (file.exists()) {
                file.delete();
            }

            // Only the PNG path is deleted beforehand; RZ writes a BMP with an empty extra
            // argument.
            if (MODE_GYROGAIN_RZ != mCurrentGyroGainMode) {
                new Thread(new SavePngRunnable(this, data, file)).start();
            } else {
                new Thread(new SaveBmpRunnable(this, data, fileBmp,
                        "")).start();
            }
        }
    }

    /**
     * Sends the whole mOisCaliResults array under the vendor request key whose name equals label,
     * then calls updatePreview so the new request takes effect. If the key is absent, a floating
     * warning names the label and nothing is set, but the preview is still updated.
     */
    private void sendOisResultToHal(String label) {
        if (mCameraManager == null) { // status error
            Logger.e(TAG, "mEngineerCameraManager is null, so return");
            return;
        }

        CaptureRequest.Builder builder = mCameraManager.getPreviewRequestBuilder();
        List<CaptureRequest.Key<?>> keys = builder.build().getKeys();
        StringBuilder checkResult = new StringBuilder();
        if (EngineerCameraMetaData.noneMatchCaptureRequest(keys, label)) {
            checkResult.append(label).append("\n");
        }
        if (!TextUtils.isEmpty(checkResult)) {
            WarningMessageFloatView floatView = new WarningMessageFloatView(getApplicationContext());
            floatView.setTitle(getString(R.string.lack_vendor_tag_tip));
            floatView.setContent(checkResult.toString());
            floatView.show();
        }

        for (CaptureRequest.Key mKeys : keys) {
            if (mKeys.getName().equals(label)) {
                try {
                    // Any exception from setting the key is logged and the loop continues.
                    builder.set(mKeys, mOisCaliResults);
                } catch (Exception e) {
                    Logger.e(TAG, "sendOisResultToHal, e: " + e.toString());
                }
                Logger.i(TAG, "sendOisResultToHal mOisCalibResults: "
                        + Arrays.toString(mOisCaliResults)
                        + ", mMaxVcmGainX: " + mMaxVcmGainX
                        + ", mMaxVcmGainY: " + mMaxVcmGainY
                        + ", mMaxVcmGainRz: " + mMaxVcmGainRz);
            }
        }
        mCameraManager.updatePreview();
    }

    /**
     * Writes gains only into the LS or SS slots of the array; other modes leave it unchanged, and
     * nothing reaches the camera until sendOisResultToHal runs.
     */
    private void setGain(int x, int y) {
        if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
            if (mOisCaliResults != null) {
                mOisCaliResults[LS_GYROGAIN_X] = x;
                mOisCaliResults[LS_GYROGAIN_Y] = y;
            }
        } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
            if (mOisCaliResults != null) {
                mOisCaliResults[SS_GYROGAIN_X] = x;
                mOisCaliResults[SS_GYROGAIN_Y] = y;
            }
        }
    }

    /**
     * Sends a one-byte OIS on/off state for the current mode through the stateCtrl vendor key;
     * CLOSE mode sends 0. When the key is missing nothing is set, but the preview is still
     * updated.
     */
    final void switchOisOpenState(boolean oisState) {
        if (mCameraManager == null) {
            Logger.e(TAG, "mEngineerCameraManager is null, so return");
            return;
        }

        byte[] mStateValue = new byte[]{0};
        if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
            mStateValue[0] = oisState ? OIS_STATE_LS_ON : OIS_STATE_LS_OFF;
        } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
            mStateValue[0] = oisState ? OIS_STATE_SS_ON : OIS_STATE_SS_OFF;
        } else if (MODE_GYROGAIN_LS_SS == mCurrentGyroGainMode
                || MODE_GYROGAIN_SECOND_LS_SS == mCurrentGyroGainMode) {
            mStateValue[0] = oisState ? OIS_STATE_LS_SS_ON : OIS_STATE_LS_SS_OFF;
        } else if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
            mStateValue[0] = oisState ? OIS_STATE_RZ_ON : OIS_STATE_RZ_OFF;
        }

        CaptureRequest.Builder builder = mCameraManager.getPreviewRequestBuilder();
        CaptureRequest.Key key = EngineerCameraMetaData.findAnyCaptureRequest(
                builder.build().getKeys(), "com.oplus.engineercamera.double.ois.calibration.stateCtrl");
        if (key != null) {
            builder.set(key, mStateValue);
            Logger.i(TAG, "CameraAutoTestServer:setStateControlRequest, state control oisState[0]: "
                    + mStateValue[0]);
        }
        mCameraManager.updatePreview();
    }

    /**
     * Linear Rz sweep: each call raises mVcmGainRz by mGainRangeStep until it reaches initial +
     * range, which marks the sweep complete and leaves the array unchanged. With initial 200,
     * range 50 and step 10, samples run 150, 160 up to 250, and the call after the 250 sample
     * completes it.
     */
    private void updateOisParameterWithParallel() {
        if (!mbGainRzTestCompleted) {
            if (mInitialGainZ + mGainRange <= mVcmGainRz) {
                mbGainRzTestCompleted = true;
            } else if (mInitialGainZ - mGainRange <= mVcmGainRz) {
                mVcmGainRz += mGainRangeStep;
            }
        }

        if (!mbGainRzTestCompleted) {
            if (mOisCaliResults != null) {
                mOisCaliResults[SS_GYROGAIN_RZ] = mVcmGainRz;
            }
        }
        Logger.d(TAG, "updateOisParameterWithParallel, mVcmGainRz: " + mVcmGainRz);
    }

    // update gyroGain
    private void updateOisParameterWithSpiral() {
        // update parameter
        double RMSBlur = Math.sqrt(mOisOnX * mOisOnX + mOisOnY * mOisOnY);
        // Four-phase search for the lowest RMS blur. Phase 1 sweeps X by mGainRangeStep with Y at
        // its initial value, phase 2 sweeps Y with X settled, and phases 3 and 4 repeat this with
        // thin steps around the chosen values. Each call sees the blur measured at the current
        // gains and sets the gains for the next sample.
        if (!mbFixedY) { // Y need fixed
            // Phase start: the sample just taken, with X at initial − range, becomes the baseline
            // blur, and the upper limit is initial + range.
            if (mbFirstGain) { // first time set gain
                mbFirstGain = false;
                mRMSBlur = RMSBlur;
                mGainRangeMax = mInitialGainX + mGainRange;
                mVcmGainX = mInitialGainX - mGainRange + mGainRangeStep;
                mVcmGainY = mInitialGainY;
            } else {
                // mSrRise counts consecutive blur increases; a decrease resets it, and an equal
                // value leaves it unchanged.
                if (RMSBlur > mRMSBlur) { // sr rise
                    mSrRise++;
                } else if (RMSBlur < mRMSBlur) {
                    mSrRise = 0;
                }
                mRMSBlur = RMSBlur;

                // The phase ends past the limit or after two rises; with exactly two rises X steps
                // back two steps to the gain measured before them. With initial 100, range 50 and
                // step 10, X samples run 50 to 80, blur rises at 90 and 100, and X returns to 80.
                // Y then drops to initial − range for phase 2.
                if (mVcmGainX > mGainRangeMax || mSrRise >= SR_RISE_LIMIT) { // fix Y
                    if (SR_RISE_LIMIT == mSrRise) { // little change
                        mVcmGainX -= (mGainRangeStep * SR_RISE_LIMIT);
                    }
                    mbFixedY = true;
                    mbFirstGain = true; // for fix X
                    mSrRise = 0; // for fix Y
                    mVcmGainY = mInitialGainY - mGainRange;

                    setGain(mVcmGainX, mVcmGainY);
                    return;
                } else {
                    mVcmGainX += mGainRangeStep;
                }
            }
            setGain(mVcmGainX, mVcmGainY);
        } else if (!mbFixedX) {
            // update
            if (mbFirstGain) { // first time set gain
                mbFirstGain = false;
                mRMSBlur = RMSBlur;
                // The Y limit is initial Y + range; the sweep starts from initial Y − range, set
                // when phase 1 ended.
                mGainRangeMax = mInitialGainY + mGainRange;
                mVcmGainY += mGainRangeStep;
            } else {
                if (RMSBlur > mRMSBlur) { // sr rise
                    mSrRise++;
                } else if (RMSBlur < mRMSBlur) {
                    mSrRise = 0;
                }
                mRMSBlur = RMSBlur;

                if (mVcmGainY > mGainRangeMax || mSrRise >= SR_RISE_LIMIT) { // fix X
                    if (SR_RISE_LIMIT == mSrRise) { // little change
                        mVcmGainY -= (mGainRangeStep * SR_RISE_LIMIT);
                    }
                    mbFixedX = true;
                    mbFirstGain = true; // for fix thinX
                    mSrRise = 0; // for fix thinX

                    // Starts phase 3 by moving X down by the thin range; for example 80 − 10 = 70.
                    mVcmGainX = mVcmGainX - mGainRangeThin;
                    setGain(mVcmGainX, mVcmGainY);
                    return;
                } else {
                    mVcmGainY += mGainRangeStep;
                }
            }
            setGain(mVcmGainX, mVcmGainY);
        } else if (!mbFixedThinY) {
            // update
            if (mbFirstGain) { // first time set gain, SY- SX- Y+ X+
                mbFirstGain = false;
                mRMSBlur = RMSBlur;
                // X was already lowered by the thin range, so this limit equals the coarse X from
                // phase 1 (70 + 10 = 80), and the thin sweep climbs from 70 by mGainRangeThinStep.
                mGainRangeMax = mVcmGainX + mGainRangeThin;
                mVcmGainX += mGainRangeThinStep;
            } else {
                if (RMSBlur > mRMSBlur) { // sr rise
                    mSrRise++;
                } else if (RMSBlur < mRMSBlur) {
                    mSrRise = 0;
                }
                mRMSBlur = RMSBlur;

                if (mVcmGainX > mGainRangeMax || mSrRise >= SR_RISE_LIMIT) { // fix Y
                    if (SR_RISE_LIMIT == mSrRise) { // little change
                        mVcmGainX -= (mGainRangeThinStep * SR_RISE_LIMIT);
                    }
                    mbFixedThinY = true;
                    mbFirstGain = true; // for fix thinX
                    mSrRise = 0; // for fix thinX

                    // Starts phase 4 by lowering Y by the thin range.
                    mVcmGainY = mVcmGainY - mGainRangeThin;
                    setGain(mVcmGainX, mVcmGainY);
                    return;
                } else {
                    mVcmGainX += mGainRangeThinStep;
                }
            }
            setGain(mVcmGainX, mVcmGainY);
        } else if (!mbFixedThinX) {
            // update
            if (mbFirstGain) { // first time set gain
                mbFirstGain = false;
                mRMSBlur = RMSBlur;
                // The limit again equals the coarse Y, since Y was lowered by the thin range when
                // phase 3 ended.
                mGainRangeMax = mVcmGainY + mGainRangeThin;

                mVcmGainY += mGainRangeThinStep;
                // mVcmGainY has already been increased by the thin step on the line above, so it
                // is sent here as it is.
                setGain(mVcmGainX, mVcmGainY);
            } else {
                if (RMSBlur > mRMSBlur) { // sr rise
                    mSrRise++;
                } else if (RMSBlur < mRMSBlur) {
                    mSrRise = 0;
                }
                mRMSBlur = RMSBlur;

                // The end of the last phase raises mbFixedThinX without sending new gains, which
                // lets doCalibrate go on to judge the best sample.
                if (mVcmGainY > mGainRangeMax || mSrRise >= SR_RISE_LIMIT) { // fix Y
                    if (SR_RISE_LIMIT == mSrRise) { // little change
                        mVcmGainY -= (mGainRangeThinStep * SR_RISE_LIMIT);
                    }
                    mbFixedThinX = true;
                    mbFirstGain = true; // for fix thinX
                    mSrRise = 0; // for fix thinX
                } else {
                    mVcmGainY += mGainRangeThinStep;
                    setGain(mVcmGainX, mVcmGainY);
                }
            }
        }
    }

    /**
     * Shows the result text (-1 still shows the prompt), the best ratios and gains for XY or Rz,
     * and a label for the current stage.
     */
    final void updateTextView() {
        if (mTestResult.result == RESULT_GYROGAIN_FAIL) {
            mOisResult.setText(R.string.test_failed);
        } else if (RESULT_GYROGAIN_SUCCESS == (int) mTestResult.result) {
            mOisResult.setText(R.string.test_suc);
        } else {
            mOisResult.setText(R.string.gyro_prompt);
        }
        mSrCalibrationTV.setVisibility(View.VISIBLE);
        mGyroGainTV.setVisibility(View.VISIBLE);
        if (MODE_GYROGAIN_RZ != mCurrentGyroGainMode) {
            mSrCalibrationTV.setText(
                    getString(R.string.gyro_sr_result_show, mMaxOisSrX, mMaxOisSrY));
            mGyroGainTV.setText(
                    getString(R.string.double_gyro_gain_result_show, mMaxVcmGainX, mMaxVcmGainY));
        } else {
            mSrCalibrationTV.setText(
                    getString(R.string.gyro_sr_result_show_rz, mMaxOisSrRz));
            mGyroGainTV.setText(
                    getString(R.string.double_gyro_gain_result_show_rz, mMaxVcmGainRz));
        }

        if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
            if (mCurrentState == CALIBRATION_STILL) {
                mCurrentStateTv.setText("LS Still Test ");
            } else if (CALIBRATION_VIBRATE_OIS_ON == mCurrentState) {
                mCurrentStateTv.setText("LS On Test ");
            } else if (CALIBRATION_VIBRATE_OIS_OFF == mCurrentState) {
                mCurrentStateTv.setText("LS Off Test ");
            }
        } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
            if (mCurrentState == CALIBRATION_STILL) {
                mCurrentStateTv.setText("SS Still Test ");
            } else if (CALIBRATION_VIBRATE_OIS_ON == mCurrentState) {
                mCurrentStateTv.setText("SS On Test ");
            } else if (CALIBRATION_VIBRATE_OIS_OFF == mCurrentState) {
                mCurrentStateTv.setText("SS Off Test ");
            }
        } else if (MODE_GYROGAIN_LS_SS == mCurrentGyroGainMode
                || MODE_GYROGAIN_SECOND_LS_SS == mCurrentGyroGainMode) {
            if (mCurrentState == CALIBRATION_STILL) {
                mCurrentStateTv.setText("LS_SS Still Test ");
            } else if (CALIBRATION_VIBRATE_OIS_ON == mCurrentState) {
                mCurrentStateTv.setText("LS_SS On Test ");
            } else if (CALIBRATION_VIBRATE_OIS_OFF == mCurrentState) {
                mCurrentStateTv.setText("LS_SS Off Test ");
            }
        } else if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
            // RZ mode shows one label whatever the stage.
            mCurrentStateTv.setText("Rz Test");
        }
    }

    // Activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // mStartTime is assigned inside the format call, so TIME and the start of SPENDTIME come
        // from one clock reading.
        mCurDate = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(
                mStartTime = System.currentTimeMillis());
        setContentView(R.layout.activity_double_ois);
        getActionBar().setTitle(R.string.camera_double_ois_title);
        // The views must exist before the camera manager, which receives mTextureView.
        initTextureView();
        initOisView();

        mAction = getIntent().getAction();
        // The preview callback is given at construction for every mode, and camera state events go
        // to mOnCameraStateListener.
        mCameraManager = new EngineerCameraManager(this, mTextureView, null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener); // set camera state listener

        mOisAlgoOutput = new OisAlgoOutput();
        mOisAlgoInput = new OisAlgoInput();
        mImageProcessingUtilJNI = new ImageProcessingUtilJNI();

        // Create Directors
        File dir = new File(PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The action selects the mode and report file. An unrecognized action leaves
        // MODE_GYROGAIN_CLOSE and no report path; SECOND_LS_SS shares the LS_SS report.
        if ("com.oplus.engineercamera.action.DoubleOis.DoubleOis_LS".equals(mAction)) {
            mCurrentGyroGainMode = MODE_GYROGAIN_LS;
            mReportPath = LS_REPORT_PATH;
        } else if ("com.oplus.engineercamera.action.DoubleOis.DoubleOis_SS".equals(mAction)) {
            mCurrentGyroGainMode = MODE_GYROGAIN_SS;
            mReportPath = SS_REPORT_PATH;
        } else if ("com.oplus.engineercamera.action.DoubleOis.DoubleOis_RZ".equals(mAction)) {
            mCurrentGyroGainMode = MODE_GYROGAIN_RZ;
            mReportPath = RZ_REPORT_PATH;
        } else if ("com.oplus.engineercamera.action.DoubleOis.DoubleOis_LS_SS".equals(mAction)) {
            mCurrentGyroGainMode = MODE_GYROGAIN_LS_SS;
            mReportPath = LS_SS_REPORT_PATH;
        } else if ("com.oplus.engineercamera.action.DoubleOis.DoubleOis_SECOND_LS_SS".equals(mAction)) {
            mCurrentGyroGainMode = MODE_GYROGAIN_SECOND_LS_SS;
            mReportPath = LS_SS_REPORT_PATH;
        }

        // Mode slot sent to the camera; SECOND_LS_SS is sent as LS_SS.
        if (MODE_GYROGAIN_LS == mCurrentGyroGainMode) {
            mOisCaliResults[MODE_GYROGAIN] = MODE_GYROGAIN_LS;
        } else if (MODE_GYROGAIN_SS == mCurrentGyroGainMode) {
            mOisCaliResults[MODE_GYROGAIN] = MODE_GYROGAIN_SS;
        } else if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
            mOisCaliResults[MODE_GYROGAIN] = MODE_GYROGAIN_RZ;
        } else if (MODE_GYROGAIN_LS_SS == mCurrentGyroGainMode
                || MODE_GYROGAIN_SECOND_LS_SS == mCurrentGyroGainMode) {
            mOisCaliResults[MODE_GYROGAIN] = MODE_GYROGAIN_LS_SS;
        }

        // Only RZ switches to full-size raw sensor captures delivered to
        // mCaptureAvailableCallback; other modes do not change the format here.
        if (MODE_GYROGAIN_RZ == mCurrentGyroGainMode) {
            mCameraManager.setImageFormat(ImageFormat.RAW_SENSOR);
            mCameraManager.setStateListener(mCaptureAvailableCallback);
            mCameraManager.setCaptureSize(new Size(IMAGE_WIDTH, IMAGE_HEIGHT));
        }

        mOisCaliResults[RESULT_GYROGAIN] = GAIN_DEFAULT;

        // LS, SS and SECOND_LS_SS reuse the still baseline that an earlier LS_SS run wrote into
        // its report, while LS_SS measures its own in doSrCalculate. When the text read is empty,
        // the baselines stay 0.
        if (MODE_GYROGAIN_LS == mCurrentGyroGainMode
                || MODE_GYROGAIN_SS == mCurrentGyroGainMode
                || MODE_GYROGAIN_SECOND_LS_SS == mCurrentGyroGainMode) {
            String data = "";
            if (!TextUtils.isEmpty(LS_SS_REPORT_PATH)) {
                data = CameraUtil.readFileToString(LS_SS_REPORT_PATH);
                if (!TextUtils.isEmpty(data)) {
                    String[] dataArray = data.split(",");
                    // Fields are indexed from the end of the comma split to match the LS_SS row
                    // layout; the DAC and lux are parsed only when numeric.
                    String strTemp = dataArray[dataArray.length - 1];
                    if (CameraUtil.isNumeric(strTemp) && !TextUtils.isEmpty(strTemp)) {
                        mStillDac = Integer.parseInt(dataArray[dataArray.length - 1]);
                    }
                    if (!TextUtils.isEmpty(dataArray[dataArray.length - 19])) {
                        mStaticValueX = Float.parseFloat(dataArray[dataArray.length - 19]);
                    }
                    if (!TextUtils.isEmpty(dataArray[dataArray.length - 18])) {
                        mStaticValueY = Float.parseFloat(dataArray[dataArray.length - 18]);
                    }
                    strTemp = dataArray[dataArray.length - 16];
                    if (CameraUtil.isNumeric(strTemp) && !TextUtils.isEmpty(strTemp)) {
                        mStaticLux = Integer.parseInt(dataArray[dataArray.length - 16]);
                    }
                    Logger.i(TAG, "onCreate, get still value from ls_ss_report, StillDac: " + mStillDac
                            + ", StaticValueX: " + mStaticValueX + ", StaticValueY: " + mStaticValueY
                            + ", StaticLux: " + mStaticLux);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The camera manager is released only here; onPause just pauses it so onResume can start
        // it again.
        if (mCameraManager != null) {
            mCameraManager.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // mTestResult is cleared before unregistering; onResume builds a fresh one, so results
        // never carry over between resumes.
        mTestResult = null;
        unregisterMmiRegister();
        if (mCameraManager != null) {
            mCameraManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A result of -1 with zero ratios marks a run not yet judged.
        mTestResult = new TestResult((byte) OIS_RESULT_INIT, OIS_SR_INIT, OIS_SR_INIT, OIS_SR_INIT,
                OIS_SR_INIT, OIS_SR_INIT, OIS_SR_INIT);

        registerMmiReceiver();
        if (mCameraManager != null) {
            // The camera id is mCameraId as a string, 0 unless changed; id and operation mode are
            // both set before resume().
            mCameraManager.setCameraId(String.valueOf(mCameraId));
            mCameraManager.setOperationMode(36870);
            mCameraManager.resume();
        }
        super.onResume();
    }

    /**
     * Unregisters only when a receiver is held and then nulls the field, so a repeated call does
     * nothing.
     */
    public void unregisterMmiRegister() {
        Logger.i(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }
}
