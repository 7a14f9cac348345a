/*
 * Runs a front-camera white-balance calibration. It copies the module's EEPROM binary from persist
 * storage to shared storage, captures RAW frames at a manual ISO and exposure, and hands them with
 * a shared spec object to native code that checks brightness and computes the calibration. Control
 * runs from preview start to MSG_DUMP_FILE, which enables the shutter, then to MSG_CAPTURE and
 * onCaptureAvailable, which either captures again or sends MSG_CALCULATION, whose result is shown
 * and saved. All background work runs in order on one handler thread, and mCalibSpec is the state
 * shared by the loaders, the capture callback and that thread. In MMI mode a broadcast receiver
 * can trigger the shutter or close the screen.
 */
package com.oplus.engineercamera.awbtest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.calib.CameraStateVerifier;
import app.camera.Camera2Characteristics;
import app.camera.CaptureAvailableListener;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.ConfigDataBase;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import app.type.TestType;
import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;

public class CameraAwbCalibrationTest extends Activity {
    private static final String TAG = "CameraAwbCalibrationTest";
    /**
     * Value SmartAECode leaves in mRawProp when the frame's brightness is acceptable; any other
     * value makes onCaptureAvailable take the picture again.
     */
    private static final int RAW_BRIGHTNESS_OK = 0;
    private static final String EEPROM_NAME_KEY = "EepromName";
    private static final String AWB_CALIBRATION_PARAM_XML_FILE_NAME = "AwbCalibrationParam.xml";
    private static final String UPDATED_BIN_PREFIX = "updated_eeprom_";
    private static final String BIN_PREFIX = "eeprom_";
    private static final String BIN_SUFFIX = ".bin";
    /**
     * Working directory on shared storage; onCreate creates it so the raw dump, the preview image
     * and the EEPROM copy can be written there.
     */
    private static final String SDCARD_AWB_CLIBRATION_PATH = "/sdcard/awb_calibration/";
    /**
     * The sdcard XML is checked first and wins over the copy in the config directory; see
     * initConfigParams.
     */
    private static final String AWB_CALIBRATION_PARAM_XML_SDCARD_PATH = SDCARD_AWB_CLIBRATION_PATH + AWB_CALIBRATION_PARAM_XML_FILE_NAME;
    private static final String AWB_CALIBRATION_PARAM_XML_SRC_PATH = ConfigDataBase.configDir + AWB_CALIBRATION_PARAM_XML_FILE_NAME;
    /**
     * Persist partition holding the front camera info file and the original eeprom_<name>.bin.
     */
    private static final String PERSIST_AWB_CALIBRATION_PATH = "/mnt/vendor/persist/camera/";
    /**
     * Scales the XML ExposureTimeValue for setExposureTime: 10000 µs becomes 10,000,000 ns.
     */
    private static final int MICROSECOND_TO_NANOSECOND = 1000;
    // This is the message used to operate calibration.
    private static final int MSG_CALCULATION    = 1;
    private static final int MSG_DUMP_FILE      = 2;
    private static final int MSG_CAPTURE        = 3;
    private static final String HANDLER_THREAD_NAME = "calculate thread";
    /**
     * Return code of DoAwbCalibrationWithRetCode that counts as a pass; any other value is
     * appended to the fail text.
     */
    private static final int AWB_CALIBRATION_SUCCESS = 0;
    /**
     * Outcome of the last run: -1 means none yet (an MMI shutter also resets it to -1), 1 means
     * pass and 0 means fail.
     */
    public static int sTestPass = -1;
    /**
     * Item key saved with result code 1 on pass or 3 on fail through saveSingleItemTestResultB.
     */
    TestType mTestResultFlag = TestType.CAMERA_AWB_CALIBRATION_TEST;
    private Context mContext = null;
    int mCameraId = -1;
    EngineerCameraManager mEngineerCameraManager = null;
    TextView mResultView = null;
    private TextureView mTextureView = null;
    ImageButton mShutterBtn = null;
    /**
     * Created in initSpec and filled by initConfigParams and the capture callback; both native
     * calibration calls receive this same object and may write its fields.
     */
    CalibSpec mCalibSpec = null;
    /**
     * Taken from the EepromName line of the front camera info file; stays null when no such line
     * is found.
     */
    String mEepromName = null;
    private HandlerThread mCalculateHandlerThread = null;
    Handler mCalculateHandler = null;
    /**
     * Set from the mmi_test intent extra; only when true is MMIReceiver registered while the
     * activity is resumed.
     */
    private boolean mbMmiTest = false;
    //mmi receiver
    private MMIReceiver mMmiReceiver = null;

    /**
     * The null checks let repeated calls reuse the running thread and handler; the thread is
     * started before the handler is created because the handler binds to its looper.
     */
    private void initCaculateHandlerThread() {
        if (mCalculateHandlerThread == null) {
            mCalculateHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            mCalculateHandlerThread.start();
        }
        if (mCalculateHandler == null) {
            mCalculateHandler = new CalculateHandler(this, mCalculateHandlerThread.getLooper());
        }
    }

    /**
     * Fills mCalibSpec from the first XML that exists, sdcard before config dir; with neither,
     * every field keeps its CalibSpec default. It needs mCalibSpec, so it must run after initSpec.
     */
    private void initConfigParams() {
        File file = null;
        if (new File(AWB_CALIBRATION_PARAM_XML_SDCARD_PATH).exists()) {
            file = new File(AWB_CALIBRATION_PARAM_XML_SDCARD_PATH);
        } else if (new File(AWB_CALIBRATION_PARAM_XML_SRC_PATH).exists()) {
            file = new File(AWB_CALIBRATION_PARAM_XML_SRC_PATH);
        } else {
            Logger.info(TAG, "initConfigParams, params xml no have, so return");
            return;
        }
        Logger.info(TAG, "initConfigParams, params xml path:" + file);
        // Any parse or number error jumps to the catch below and ends the loop: fields read before
        // the error keep their new values and the rest keep their defaults.
        try (FileInputStream xmlInputStream = new FileInputStream(file)) {
            XmlPullParser parse = Xml.newPullParser();
            parse.setInput(xmlInputStream, StandardCharsets.UTF_8.toString());
            int eventType = parse.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parse.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    // Only <Param name="..."> elements count; unknown names are ignored and a
                    // repeated name overwrites the earlier value. nextText returns the element's
                    // text, which must parse as a plain integer.
                    if ("Param".equals(tagName)) {
                        String name = parse.getAttributeValue(null, "name");
                        if ("InputRawType".equals(name)) {
                            mCalibSpec.mInputRawType = Integer.parseInt(parse.nextText());
                        } else if ("BlackLevel_R".equals(name)) {
                            mCalibSpec.mBlackLevel_r = Integer.parseInt(parse.nextText());
                        } else if ("BlackLevel_Gr".equals(name)) {
                            mCalibSpec.mBlackLevel_gr = Integer.parseInt(parse.nextText());
                        } else if ("BlackLevel_Gb".equals(name)) {
                            mCalibSpec.mBlackLevel_gb = Integer.parseInt(parse.nextText());
                        } else if ("BlackLevel_B".equals(name)) {
                            mCalibSpec.mBlackLevel_b = Integer.parseInt(parse.nextText());
                        } else if ("G_LimitL".equals(name)) {
                            mCalibSpec.mGlimitl = Integer.parseInt(parse.nextText());
                        } else if ("G_LimitH".equals(name)) {
                            mCalibSpec.mGlimith = Integer.parseInt(parse.nextText());
                        } else if ("GoldenCali_R".equals(name)) {
                            mCalibSpec.mGoldenCali_r = Integer.parseInt(parse.nextText());
                        } else if ("GoldenCali_Gr".equals(name)) {
                            mCalibSpec.mGoldenCali_gr = Integer.parseInt(parse.nextText());
                        } else if ("GoldenCali_Gb".equals(name)) {
                            mCalibSpec.mGoldenCali_gb = Integer.parseInt(parse.nextText());
                        } else if ("GoldenCali_B".equals(name)) {
                            mCalibSpec.mGoldenCali_b = Integer.parseInt(parse.nextText());
                        } else if ("ModuleVariationThr".equals(name)) {
                            mCalibSpec.mModuleVariationThr = Integer.parseInt(parse.nextText());
                        } else if ("AwbOffset".equals(name)) {
                            mCalibSpec.mAwbOffset = Integer.parseInt(parse.nextText());
                        } else if ("LSCOffset".equals(name)) {
                            mCalibSpec.mLSCOffset = Integer.parseInt(parse.nextText());
                        } else if ("IsoValue".equals(name)) {
                            mCalibSpec.mIsoValue = Integer.parseInt(parse.nextText());
                        } else if ("ExposureTimeValue".equals(name)) {
                            mCalibSpec.mExposureTimeValue = Integer.parseInt(parse.nextText());
                        }
                    }
                }
                eventType = parse.next();
            }
        } catch (Exception e) {
            Logger.exception(TAG, "initConfigParams, init params xml fail", e);
        }
        Logger.debug(TAG, "initConfigParams, inputRawType: " + mCalibSpec.mInputRawType
                + ", blackLevel_r: " + mCalibSpec.mBlackLevel_r
                + ", blackLevel_gr: " + mCalibSpec.mBlackLevel_gr
                + ", blackLevel_gb: " + mCalibSpec.mBlackLevel_gb
                + ", blackLevel_b : " + mCalibSpec.mBlackLevel_b
                + ", glimitl: " + mCalibSpec.mGlimitl
                + ", glimith: " + mCalibSpec.mGlimith
                + ", goldenCali_r: " + mCalibSpec.mGoldenCali_r
                + ", goldenCali_gr: " + mCalibSpec.mGoldenCali_gr
                + ", goldenCali_gb: " + mCalibSpec.mGoldenCali_gb
                + ", goldenCali_b: " + mCalibSpec.mGoldenCali_b
                + ", moduleVariationThr: " + mCalibSpec.mModuleVariationThr
                + ", awbOffset: " + mCalibSpec.mAwbOffset
                + ", lSCOffset: " + mCalibSpec.mLSCOffset
                + ", isoValue: " + mCalibSpec.mIsoValue
                + ", exposureTimeValue: " + mCalibSpec.mExposureTimeValue);
    }

    /**
     * Creates mCalibSpec, so it runs after mCameraId is set and before initConfigParams. It reads
     * up to 1024 bytes of the front camera info file and takes the EEPROM name from the first line
     * that contains EepromName.
     */
    private void initSpec() {
        mCalibSpec = new CalibSpec();
        byte[] buffer = CameraStateVerifier.readBytes(PERSIST_AWB_CALIBRATION_PATH + "Front_camera_info.bin", 1024);
        if (buffer != null) {
            String xml = new String(buffer, StandardCharsets.UTF_8);
            String[] stringArr = xml.split("\n");
            for (int i = 0; i < stringArr.length; i++) {
                // NUL padding and spaces are stripped first, so the line "EepromName : abc" padded
                // with NULs becomes "EepromName:abc". That gives mEepromName "abc" and mBinPath
                // /sdcard/awb_calibration/eeprom_abc.bin.
                stringArr[i] = stringArr[i].replace("\0", "");
                stringArr[i] = stringArr[i].replace(" ", "");
                if (stringArr[i].contains(EEPROM_NAME_KEY)) {
                    mEepromName = stringArr[i].split(":")[1];
                    mCalibSpec.mBinPath = SDCARD_AWB_CLIBRATION_PATH + BIN_PREFIX + mEepromName + BIN_SUFFIX;
                    Logger.debug(TAG, "initSpec, mEepromName: " + mEepromName);
                    break;
                }
            }
        }
        // Stored in the spec and also passed to raw2bmp when each captured frame is converted.
        int bayerPattern = Camera2Characteristics.getColorFilterArrangement(mCameraId, 0);
        mCalibSpec.mBayerPattern = bayerPattern;
        Logger.info(TAG, "initSpec, bayerPattern:" + bayerPattern);
    }

    /**
     * The shutter starts disabled and is enabled only after MSG_DUMP_FILE copies the EEPROM file;
     * onBeforePreview checks that state to decide whether to dump again.
     */
    private void initView() {
        mResultView = findViewById(R.id.tv_result);
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout layout = findViewById(R.id.preview_layout_id);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        layout.addView(mTextureView);
        mShutterBtn = findViewById(R.id.camera_shutter_btn);
        mShutterBtn.setEnabled(false);
        mShutterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous result before a new run. Removing any queued MSG_CAPTURE
                // first means quick repeated taps leave only one pending capture.
                if (!TextUtils.isEmpty(mResultView.getText())) {
                    mResultView.setText("");
                }
                mCalculateHandler.removeMessages(MSG_CAPTURE);
                mCalculateHandler.sendEmptyMessage(MSG_CAPTURE);
            }
        });
    }

    /**
     * Order matters here: the handler thread exists before the camera manager can deliver
     * callbacks that post to it, initSpec runs before initConfigParams, and the manager is built
     * only once the spec is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_awb_calibration_test);
        File saveFile = new File(SDCARD_AWB_CLIBRATION_PATH);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        mContext = this;
        mCameraId = Camera2Characteristics.getFrontCameraId();
        Intent intent = getIntent();
        mbMmiTest = intent.getBooleanExtra("mmi_test", false);
        initView();
        initCaculateHandlerThread();
        initSpec();
        initConfigParams();
        mEngineerCameraManager = new EngineerCameraManager(mContext, mTextureView);
        mEngineerCameraManager.setCameraEventListener(mOnCameraStateListener);
        mEngineerCameraManager.setStateListener(mCaptureAvailableCallback);
        // Frames arrive as RAW_SENSOR images, whose single plane onCaptureAvailable copies out.
        mEngineerCameraManager.setImageFormat(ImageFormat.RAW_SENSOR);
    }

    /**
     * Releases the camera first, then stops the handler thread; quitSafely still delivers messages
     * that are already due before the looper ends.
     */
    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.release();
            mEngineerCameraManager = null;
        }
        if (mCalculateHandlerThread != null) {
            Logger.debug(TAG, "stopBackgroundThread");
            mCalculateHandlerThread.quitSafely();
            mCalculateHandlerThread = null;
            mCalculateHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.info(TAG, "onPause");
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.pause();
        }
        // The MMI receiver is registered only between onResume and onPause.
        if (mbMmiTest) {
            unregisterMmiRegister();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mbMmiTest) {
            registerMmiReceiver();
        }
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.setCameraId(Integer.toString(mCameraId));
            mEngineerCameraManager.resume();
        }
    }

    /**
     * Handles each captured RAW image: it saves the raw bytes and a viewable image, then lets
     * SmartAECode judge brightness and either starts the calibration or takes the picture again.
     */
    private CaptureAvailableListener mCaptureAvailableCallback = new CaptureAvailableListener() {
        @Override
        public void onCaptureAvailable(String id, Image image, int imageWidth, int imageHeight, int format) {
            Logger.info(TAG, "onCaptureAvailable");
            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                // Copies plane 0 into a byte array. The raw dump path is fixed, so each capture
                // overwrites the previous file.
                ByteBuffer buffer = planes[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes, 0, bytes.length);
                mCalibSpec.mImagePath = SDCARD_AWB_CLIBRATION_PATH + "first_front_camera.raw";
                mCalibSpec.mImageWidth = imageWidth;
                mCalibSpec.mImageHeight = imageHeight;

                CameraUtil.dumpPreview(bytes, mCalibSpec.mImagePath);

                // Writes a viewable copy to first_front_camera.jpg, using the Bayer pattern that
                // initSpec stored.
                ImageProcessingUtilJNI.raw2bmp(bytes, mCalibSpec.mImageWidth, mCalibSpec.mImageHeight,
                        mCalibSpec.mBayerPattern, 10, SDCARD_AWB_CLIBRATION_PATH + "first_front_camera.jpg", "");
                // The native call stores the brightness check result in mRawProp
                CameraAwbCalibrationJNI.SmartAECode(mCalibSpec);
                // A rejected frame loops back to MSG_CAPTURE, and retries go on until SmartAECode
                // reports RAW_BRIGHTNESS_OK.
                if (mCalibSpec.mRawProp == CameraAwbCalibrationTest.RAW_BRIGHTNESS_OK) {
                    mCalculateHandler.removeMessages(MSG_CALCULATION);
                    mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
                } else {
                    // The manager returns to preview only after this call; the next capture runs
                    // on the calculate thread and must not find it still capturing.
                    mEngineerCameraManager.setState(1);
                    mCalculateHandler.removeMessages(MSG_CAPTURE);
                    mCalculateHandler.sendEmptyMessage(MSG_CAPTURE);
                }
            }
        }
    };

    /**
     * Camera lifecycle hooks; only preview start does real work, and the others log or do nothing.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeOpenCamera(String id) {
        }

        @Override
        public void onFailOpenCamera(String id, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforePreview(String id, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforePreview");
            // Dims the window to 0.2 brightness every time a preview starts.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = 0.2F;
            getWindow().setAttributes(params);
            // A disabled shutter means the EEPROM copy has not succeeded yet, so each preview
            // start retries the dump; once the shutter is enabled, later previews skip it.
            if (!mShutterBtn.isEnabled()) {
                mCalculateHandler.removeMessages(MSG_DUMP_FILE);
                mCalculateHandler.sendEmptyMessage(MSG_DUMP_FILE);
            }
        }

        @Override
        public void onBeforeVideo(String id, CaptureRequest.Builder builder) {
        }

        @Override
        public void onBeforeCapture(String id, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforeCapture");
        }

        @Override
        public void onPreviewDone(String id, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onPreviewDone");
        }

        @Override
        public void onVideoDone(String id, CaptureRequest.Builder builder) {
        }

        @Override
        public void onCaptureDone(String id, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onCaptureDone");
        }
    };

    /**
     * Processes dump, capture and calibration one at a time on the calculate thread, keeping file
     * and native work off the UI thread; UI changes go back through runOnUiThread.
     */
    class CalculateHandler extends Handler {
        final CameraAwbCalibrationTest activity;

        public CalculateHandler(CameraAwbCalibrationTest activity, Looper looper) {
            super(looper);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DUMP_FILE:
                    Logger.info(TAG, "dump persist file start");
                    // Reads eeprom_<name>.bin from persist storage and copies it to
                    // mCalibSpec.mBinPath. A null or empty read shows the dump-failure toast and
                    // leaves the shutter disabled.
                    byte[] bytes = EngineerHalHelper.readVendorFile(CameraAwbCalibrationTest.PERSIST_AWB_CALIBRATION_PATH
                            + CameraAwbCalibrationTest.BIN_PREFIX + activity.mEepromName + CameraAwbCalibrationTest.BIN_SUFFIX);
                    if (bytes != null && bytes.length > 0) {
                        CameraUtil.dumpPreview(bytes, mCalibSpec.mBinPath);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.mShutterBtn.setEnabled(true);
                            }
                        });
                        Logger.info(TAG, "dump persist file with save success");
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.dump_file_fail), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    break;
                case MSG_CALCULATION:
                    // Blocks this thread for the native calibration; ret is effectively final, so
                    // the UI runnable below can capture it.
                    int ret = CameraAwbCalibrationJNI.DoAwbCalibrationWithRetCode(mCalibSpec);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The text defaults to the fail string plus the code, so ret 5 gives
                            // the fail text followed by " 5". Only on success is it replaced by
                            // the pass string.
                            String text = activity.getResources().getString(R.string.fail) + " " + ret;
                            if (ret == CameraAwbCalibrationTest.AWB_CALIBRATION_SUCCESS) {
                                // On a pass, the sdcard bin at mBinPath is read back and saved to
                                // vendor storage as updated_eeprom_<name>.bin. If that read
                                // returns null, the pass is still recorded.
                                byte[] bytes = CameraUtil.readFileToBytes(mCalibSpec.mBinPath);
                                if (bytes != null) {
                                    EngineerHalHelper.saveVendorFile(UPDATED_BIN_PREFIX + mEepromName + BIN_SUFFIX, bytes);
                                }
                                CameraUtil.saveSingleItemTestResultB(getIntent(), mTestResultFlag, 1);
                                sTestPass = 1;
                                activity.mResultView.setTextColor(activity.getResources().getColor(R.color.green));
                                text = activity.getResources().getString(R.string.pass);
                            } else {
                                CameraUtil.saveSingleItemTestResultB(getIntent(), mTestResultFlag, 3);
                                sTestPass = 0;
                                activity.mResultView.setTextColor(activity.getResources().getColor(R.color.red));
                            }
                            activity.mResultView.setText(text);
                        }
                    });
                    break;
                case MSG_CAPTURE:
                    // Manual ISO and exposure are reapplied on every capture, so each frame,
                    // including brightness retries, uses the spec's current mIsoValue and
                    // mExposureTimeValue.
                    activity.mEngineerCameraManager.setIso(mCalibSpec.mIsoValue);
                    activity.mEngineerCameraManager.setExposureTime(mCalibSpec.mExposureTimeValue * MICROSECOND_TO_NANOSECOND);
                    activity.mEngineerCameraManager.takePicture(CameraUtil.getPictureFileName(mCameraId, "off", ".raw"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Listens for the SHUTTER and EXIT actions. onResume calls it only in MMI mode, and each call
     * creates a new receiver object.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.SHUTTER");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver(this);
        registerReceiver(mMmiReceiver, intentFilter);
    }

    /**
     * Does nothing when no receiver is registered, and clears the field so the next onResume can
     * register again.
     */
    public void unregisterMmiRegister() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Broadcast control for MMI mode: SHUTTER starts a capture like the shutter button, and EXIT
     * finishes the activity.
     */
    class MMIReceiver extends BroadcastReceiver {
        final CameraAwbCalibrationTest activity;

        MMIReceiver(CameraAwbCalibrationTest activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "MMIReceiver, onReceive action: " + intent.getAction());
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.oplus.engineercamera.action.SHUTTER")) {
                if (!TextUtils.isEmpty(mResultView.getText())) {
                    mResultView.setText("");
                }
                // Marks the result as pending for the new run. Unlike the button path, this runs
                // even while the shutter button is still disabled.
                sTestPass = -1;
                mCalculateHandler.removeMessages(MSG_CAPTURE);
                mCalculateHandler.sendEmptyMessage(MSG_CAPTURE);
            } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
                activity.finish();
            }
        }
    }

}
