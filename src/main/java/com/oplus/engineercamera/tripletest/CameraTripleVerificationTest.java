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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.WarningMessageFloatView;

import app.log.Logger;

import org.xmlpull.v1.XmlPullParser;

public class CameraTripleVerificationTest extends Activity {
    private static final String TAG = "CameraTripleVerificationTest";
    private static final String SDCARD_TRIPLE_VERIFICATION_PATH = "/sdcard/triple_verification/";
    private static final String TRIPLE_VERIFICATION_CONFIGURE = "AlignPreConfig.xml";
    private static final String SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH = "/sdcard/triple_calibration/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH = "/sdcard/triple_calibration_mt/";
    private static final String MT_STEREO_PARAMS_FILE = "mtStereoParams.bin";
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH = "/sdcard/triple_calibration_mw/";
    private static final String MW_STEREO_PARAMS_FILE = "mwStereoParams.bin";
    private static final String SDCARD_TRIPLE_CALIBRATION_W_DISTORTION_PATH =
            "/sdcard/triple_calibration_wdistortion/";
    private static final String DISTORTION_PARAMS_FILE = "distortionParams.bin";
    private static final BackupFileInfo DUMP_FILE_INFO_MODEL = new BackupFileInfo("/mnt/vendor/persist/camera/"
            + DISTORTION_PARAMS_FILE, SDCARD_TRIPLE_CALIBRATION_W_DISTORTION_PATH + DISTORTION_PARAMS_FILE,
            CameraUtil.getPlatformCode());

    private static final int IMAGE_PROCESSING_OUT_FORMAT = 0;
    private static final int IMAGE_PROCESSING_BITS = 10;

    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNED = 1;
    private static final int MSG_CALCULATION = 1;
    private static final int MAX_IMAGE_COUNT = 3;
    private static final int WIDE_DISTORTION_VERIFICATION_ALIGN_TEST_TYPE = 4;
    private TextureView mTextureView = null;
    EngineerCameraManager mCameraManager = null;
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    int mMainCameraNearDacValue = 0; // use to store the near distance of main camera dac value
    int mWideCameraNearDacValue = 0; // use to store the near distance of wide camera dac value
    private int mTeleCameraNearDacValue = 0; // use to store the near distance of tele camera dac value
    int mMainCameraFarDacValue = 0; // use to store the far distance of main camera dac value
    int mTeleCameraFarDacValue = 0; // use to store the far distance of tele camera dac value

    private int mMainCameraNearOisXHallValue = 0;
    private int mMainCameraNearOisYHallValue = 0;
    private int mMainCameraFarOisXHallValue = 0;
    private int mMainCameraFarOisYHallValue = 0;
    private int mTeleCameraFarOisXHallValue = 0;
    private int mTeleCameraFarOisYHallValue = 0;

    Size mRearSize = null;
    Size mSecondRearSize = null;
    private Size mSecondRearDistortionSize = null;
    Size mThirdRearSize = null;
    int mMainPicWidth = 0;
    int mMainPicHeight = 0;
    int mWidePicWidth = 0;
    int mWidePicHeight = 0;
    int mWideDistortionPicWidth = 0;
    int mWideDistortionPicHeight = 0;
    Button mMainTeleFarCalculation = null;
    Button mMainWideNearCalculation = null;
    Button mWideDistortionCalculation = null;

    TextView mResultView = null;

    private MMIReceiver mMmiReceiver = null;

    private Activity mActivity = null;
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;

    String errMsg = "";
    int mCameraId = 0;
    int mCameraType = 0;

    private LinearLayout mMainWideLayout = null; // use to wide camera verification
    private LinearLayout mMainTeleLayout = null; // use to tele camera verification
    private LinearLayout mWideDistortionLayout = null; // use to distortion wide verification
    Button mMainWideNearCapture = null;
    Button mWideDistortionCapture = null;
    Button mMainTeleFarCapture = null;
    private boolean mbMainTeleFarPass = false;
    private boolean mbMainWideNearPass = false;
    private boolean mbWideDistortionPass = true;

    private HandlerThread mRgbBackgroundThread = null;
    Handler mRgbBackgroundHandler = null;
    private HandlerThread mTeleBackgroundThread = null;
    Handler mTeleBackgroundHandler = null;

    private String mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH;

    private RadioGroup mCameraSelector = null;
    private RadioButton mWideDistortionBtn = null;

    static public int sTestPass = -1;  // 1: pass 0: fail -1 : unknown

    String mResultString = null;
    private ImageReader mMainImageReader = null;
    private ImageReader mSubImageReader = null;
    private ImageReader mWideDistortionImageReader = null;

    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    List mCaptureRequestKeys = null;
    List mTotalCaptureResultKeys = null;

    private ImageReader.OnImageAvailableListener mMainOnImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    Logger.debug(TAG, "onImageAvailable, main raw start");
                    String rawName = "";
                    String bmpName = "";
                    Image image = imageReader.acquireNextImage();
                    if (image == null) {
                        Logger.info(TAG, "onImageAvailable, image is null, so return");
                        return;
                    }
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] byteArray = new byte[buffer.remaining()];
                    buffer.get(byteArray, 0, byteArray.length);
                    if (8 == mCameraType) {
                        rawName = "mw_main.raw";
                        bmpName = "mw_main.bmp";
                    } else if (11 == mCameraType) {
                        rawName = "mt_main.raw";
                        bmpName = "mt_main.bmp";
                    }
                    CameraUtil.dumpPreview(byteArray, SDCARD_TRIPLE_VERIFICATION_PATH + rawName);
                    if (EngineerCameraTest.androidTest) {
                        EngineerCameraTest.notifyEvent(SDCARD_TRIPLE_VERIFICATION_PATH,
                                rawName,
                                mMainPicWidth,
                                mMainPicHeight,
                                bmpName);
                        Logger.info(TAG, "onImageAvailable, use the raw of produce line instead");
                    } else {
                        int imageRotate = Camera2Characteristics.getColorFilterArrangement(
                                Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(mCameraId)), IMAGE_PROCESSING_OUT_FORMAT);
                        mImageProcessingUtilJNI.raw2bmp(byteArray,
                                mMainPicWidth,
                                mMainPicHeight,
                                imageRotate,
                                IMAGE_PROCESSING_BITS,
                                SDCARD_TRIPLE_VERIFICATION_PATH + bmpName,
                                errMsg);
                    }
                    image.close();
                    mCameraManager.setState(1);
                    Logger.info(TAG, "onImageAvailable, main raw end");
                }
            };

    private ImageReader.OnImageAvailableListener mSubOnImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    Logger.debug(TAG, "onImageAvailable, sub raw start");
                    String rawName = "";
                    String bmpName = "";
                    Image image = imageReader.acquireNextImage();
                    if (image == null) {
                        Logger.info(TAG, "onImageAvailable, image is null, so return");
                        return;
                    }
                    ByteBuffer subBuffer = image.getPlanes()[0].getBuffer();
                    byte[] byteArray = new byte[subBuffer.remaining()];
                    subBuffer.get(byteArray, 0, byteArray.length);
                    if (8 == mCameraType) {
                        rawName = "mw_wide.raw";
                        bmpName = "mw_wide.bmp";
                    } else if (11 == mCameraType) {
                        rawName = "mt_tele.raw";
                        bmpName = "mt_tele.bmp";
                    }
                    CameraUtil.dumpPreview(byteArray, SDCARD_TRIPLE_VERIFICATION_PATH + rawName);
                    if (EngineerCameraTest.androidTest) {
                        EngineerCameraTest.notifyEvent(SDCARD_TRIPLE_VERIFICATION_PATH,
                                rawName,
                                mWidePicWidth,
                                mWidePicHeight,
                                bmpName);
                        Logger.debug(TAG, "onImageAvailable, use the raw of produce line instead");
                    } else {
                        int imageRotate = Camera2Characteristics.getColorFilterArrangement(
                                Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(mCameraId)), IMAGE_PROCESSING_OUT_FORMAT);
                        mImageProcessingUtilJNI.raw2bmp(byteArray,
                                mWidePicWidth,
                                mWidePicHeight,
                                imageRotate,
                                IMAGE_PROCESSING_BITS,
                                SDCARD_TRIPLE_VERIFICATION_PATH + bmpName,
                                errMsg);
                    }
                    image.close();
                    mCameraManager.setState(1);
                    Logger.info(TAG, "onImageAvailable, sub raw end");
                }
            };

    private static class WideDistortionImageAvailableCallback implements
            ImageReader.OnImageAvailableListener {
        private final CameraTripleVerificationTest owner;

        WideDistortionImageAvailableCallback(CameraTripleVerificationTest owner) {
            this.owner = owner;
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Logger.debug(TAG, "onImageAvailable, teleYuv image avaible listener");
            Image image = imageReader.acquireNextImage();
            if (image == null) {
                Logger.info(TAG, "onImageAvailable, image is null, so return");
                return;
            }
            ByteBuffer teleBuffer = image.getPlanes()[0].getBuffer();
            byte[] byteArray = new byte[teleBuffer.remaining()];
            teleBuffer.get(byteArray, 0, byteArray.length);
            CameraUtil.dumpPreview(
                    byteArray,
                    SDCARD_TRIPLE_VERIFICATION_PATH + "wide_distortion.raw");
            if (EngineerCameraTest.androidTest) {
                EngineerCameraTest.notifyEvent(
                        SDCARD_TRIPLE_VERIFICATION_PATH,
                        "wide_distortion.raw",
                        owner.mWideDistortionPicWidth,
                        owner.mWideDistortionPicHeight,
                        "wide_distortion.bmp");
                Logger.debug(TAG, "onImageAvailable, use the raw of produce line instead");
            } else {
                int imageRotate = Camera2Characteristics.getColorFilterArrangement(owner.mCameraId,
                        IMAGE_PROCESSING_OUT_FORMAT);
                owner.mImageProcessingUtilJNI.raw2bmp(
                        byteArray,
                        owner.mWideDistortionPicWidth,
                        owner.mWideDistortionPicHeight,
                        imageRotate,
                        IMAGE_PROCESSING_BITS,
                        SDCARD_TRIPLE_VERIFICATION_PATH + "wide_distortion.bmp",
                        owner.errMsg);
            }
            image.close();
            Logger.info(TAG, "onImageAvailable, end");
            owner.mCameraManager.setState(1);
        }
    }

    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeOpenCamera(String cameraId) {
            Logger.debug(TAG, "onBeforeOpenCamera, camera type: " + mCameraType + ", in fact cameraId: " + cameraId);

            String sensorName = CameraConfig.getString("com.oplus.engineercamera.configure.calibration" +
                    ".secondsupply.sensorname");
            if (sensorName == null || sensorName.length() <= 0) {
                return;
            }
            byte[] sensorNameByteArray = Camera2Characteristics.getSensorName(Integer.parseInt(cameraId));

            if (null == sensorNameByteArray) {
                Logger.error(TAG, "onBeforeOpenCamera, sensorNameByteArray is null, so return");
                return;
            }
            String namesString = new String(sensorNameByteArray, StandardCharsets.UTF_8);
            Logger.debug(TAG, "onBeforeOpenCamera, namesString: " + namesString);
            String[] namesStringArray = namesString.split(";");
            for (int i = 0; i < namesStringArray.length; i++) {
                namesStringArray[i] = namesStringArray[i].replace("\u0000", "");
                namesStringArray[i] = namesStringArray[i].replace(" ", "");
                Logger.debug(TAG, "onBeforeOpenCamera, namesStringArray: " + namesStringArray[i]);
            }
            if (!sensorName.equals(namesStringArray[0])) {
                return;
            }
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
            initImageReader();
            Logger.debug(TAG, "onBeforeOpenCamera, 2nd supply width: " + mWidePicWidth + ", "
                    + "height: " + mWidePicHeight);
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {

        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {

        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforePreview");
            List<CaptureRequest.Key<?>> requestKeys = builder.build().getKeys();
            mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(requestKeys,
                    "com.oplus.engineercamera.ois.calibration.stateCtrl");
            if (null != mOisControlStateTag) {
                try {
                    mCameraManager.setOisState(mOisControlStateTag, (byte) 3);
                    Logger.info(TAG, "onBeforePreview, ois serve on");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforeCapture");
            List<CaptureRequest.Key<?>> requestKeys = builder.build().getKeys();
            mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(requestKeys,
                    "com.oplus.af.set.dac.value");
            if (null != mSetAfDacVendorTag) {
                try {
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    if (8 == mCameraType) {
                        builder.set(mSetAfDacVendorTag, new int[]{mMainCameraNearDacValue,
                                mWideCameraNearDacValue, 0});
                    } else if (11 == mCameraType) {
                        builder.set(mSetAfDacVendorTag, new int[]{mMainCameraFarDacValue,
                                0, mTeleCameraFarDacValue});
                    } else if (2 == mCameraType) {
                        builder.set(mSetAfDacVendorTag, new int[]{0,
                                mWideCameraNearDacValue, 0});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info(TAG, "onBeforeCapture, tag: " + "com.oplus.af.set.dac.value");
            }
            if (ExternFunction.isMTKPlatform()) {
                builder.set(EngineerCameraMetaData.rawBppKey, new int[]{IMAGE_PROCESSING_BITS});
            }
            mCameraManager.updatePreview();
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onCaptureDone");
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onPreviewDone");
        }
    };

    final void doCalculation(int type) {
        if (3 == type) {
            mbMainTeleFarPass = (doMainTeleTripleVerification() == 0);
            EngineerCameraTest.notifyTestState(mbMainTeleFarPass);
            if (!mbMainTeleFarPass) {
                mResultString = "main + tele failed";
                sTestPass = 0;
            } else {
                sTestPass = 1;
                mResultString = getResources().getString(R.string.pass);
            }
        } else if (1 == type) {
            mbMainWideNearPass = (doMainWideTripleVerification() == 0);
            EngineerCameraTest.notifyTestState(mbMainWideNearPass);
            if (!mbMainWideNearPass) {
                mResultString = "main + wide failed";
                sTestPass = 0;
            } else {
                sTestPass = 1;
                mResultString = getResources().getString(R.string.pass);
            }
        } else if (2 == type) {
            mbWideDistortionPass = (doWideDistortionTripleVerification() == 0);
            EngineerCameraTest.notifyTestState(mbWideDistortionPass);
            if (!mbWideDistortionPass) {
                mResultString = "wide distortion failed";
                sTestPass = 0;
            } else {
                sTestPass = 1;
                mResultString = getResources().getString(R.string.pass);
            }
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mResultView.setText(mResultString);
            }
        });
    }

    final void initImageReader() {
        if (null != mMainImageReader) {
            mMainImageReader.close();
        }
        if (null != mSubImageReader) {
            mSubImageReader.close();
        }
        mMainImageReader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight,
                ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mMainImageReader.setOnImageAvailableListener(mMainOnImageAvailableListener,
                mRgbBackgroundHandler);
        mSubImageReader = ImageReader.newInstance(mWidePicWidth, mWidePicHeight,
                ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mSubImageReader.setOnImageAvailableListener(mSubOnImageAvailableListener, mTeleBackgroundHandler);

        String mainId = null;
        String thirdId = null;
        String subId = null;
        if (2 == mCameraType) {
            if (null != mWideDistortionImageReader) {
                mWideDistortionImageReader.close();
            }
            mWideDistortionImageReader = ImageReader.newInstance(mWideDistortionPicWidth, mWideDistortionPicHeight,
                    ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
            mWideDistortionImageReader
                    .setOnImageAvailableListener(new WideDistortionImageAvailableCallback(this),
                            mRgbBackgroundHandler);
            mCameraManager.setImageReader(mWideDistortionImageReader);
        } else {
            String[] ids = Camera2Characteristics.
                    getPhysicalCameraIds(Integer.toString(mCameraId));

            mainId = Camera2Characteristics.getMainPhysicalId(ids);
            if (8 == mCameraType) {
                subId = Camera2Characteristics.getSubPhysicalId(ids);
            } else if (11 == mCameraType) {
                thirdId = Camera2Characteristics.getThirdPhysicalId(ids);
                if (null == thirdId) {
                    thirdId = Camera2Characteristics.getSubPhysicalId(ids);
                }
            } else {
                return;
            }
        }
        if (2 == mCameraType) {
            return;
        } else if (8 == mCameraType) {
            mCameraManager.setSlotReaders(mainId,
                    mMainImageReader,
                    subId,
                    mSubImageReader,
                    null,
                    null);
        } else if (11 == mCameraType) {
            mCameraManager.setSlotReaders(mainId,
                    mMainImageReader,
                    null,
                    null,
                    thirdId,
                    mSubImageReader);
        }
    }

    private void initTextureView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout previewLayout = findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(mTextureView);
    }

    private void initialView() {
        mCameraSelector = (RadioGroup) findViewById(R.id.camera_selector);
        if (8 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_mw);
            mCameraManager.setOperationMode(32804);
        } else if (11 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_mt);
            mCameraManager.setOperationMode(32804);
        } else if (2 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_wdistortion);
            mCameraManager.setOperationMode(36913);

        }
        mCameraSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mCameraManager.closeCamera();
                if (checkedId == R.id.open_camera_mw) {
                    mCameraType = 8;
                    mCameraManager.setOperationMode(32804);
                } else if (checkedId == R.id.open_camera_mt) {
                    mCameraType = 11;
                    mCameraManager.setOperationMode(32804);
                } else if (checkedId == R.id.open_camera_wdistortion) {
                    mCameraType = 2;
                    mCameraManager.setOperationMode(36913);
                }

                int cameraType = mCameraType;
                if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support")
                        && 2 != mCameraType) {
                    cameraType = 12;
                }
                mCameraId = Camera2Characteristics.findCameraIdByType(cameraType);
                updateState();
                initImageReader();
                mCameraManager.openCamera(String.valueOf(mCameraId));
            }
        });

        mMainWideLayout = findViewById(R.id.main_wide_triple_verificate_layout);
        mMainTeleLayout = findViewById(R.id.main_tele_triple_verificate_layout);
        mWideDistortionLayout = findViewById(R.id.wide_distortion_triple_verificate_layout);
        mResultView = findViewById(R.id.dual_camera_verification_result);
        mMainWideNearCapture = findViewById(R.id.main_wide_triple_verificate_near_capture);
        mWideDistortionCapture = findViewById(R.id.wide_distortion_triple_verificate_capture);
        mMainWideNearCalculation = findViewById(R.id.main_wide_triple_verificate_calculation);
        mMainTeleFarCapture = findViewById(R.id.main_tele_triple_verificate_far_capture);
        mMainTeleFarCalculation = findViewById(R.id.main_tele_triple_verification_calculation);
        mWideDistortionCalculation = findViewById(R.id.wide_distortion_triple_verificate_calculation);
        mWideDistortionBtn = findViewById(R.id.open_camera_wdistortion);
        if (!CameraConfig
                .getBoolean("com.oplus.engineercamera.configure.second.rear.need.distortion")) {
            mWideDistortionBtn.setVisibility(View.INVISIBLE);
        }
        mMainWideNearCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "mMainWideNearCapture onClick");
                mInitializedDacState = DAC_STATUS_ASSIGNING;
            }
        });
        mMainWideNearCalculation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResultView
                        .setText(getResources().getString(R.string.camera_verification_result));
                sTestPass = -1;
                mRgbBackgroundHandler.removeMessages(MSG_CALCULATION);
                Message message = mRgbBackgroundHandler.obtainMessage();
                message.what = MSG_CALCULATION;
                message.obj = 1;
                mRgbBackgroundHandler.sendMessage(message);
            }
        });
        mMainTeleFarCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "mMainTeleFarCapture onClick");
                mInitializedDacState = DAC_STATUS_ASSIGNING;
            }
        });
        mMainTeleFarCalculation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResultView
                        .setText(getResources().getString(R.string.camera_verification_result));
                sTestPass = -1;
                mTeleBackgroundHandler.removeMessages(MSG_CALCULATION);
                Message msg = mTeleBackgroundHandler.obtainMessage();
                msg.what = MSG_CALCULATION;
                msg.obj = 3;
                mTeleBackgroundHandler.sendMessage(msg);
            }
        });
        mWideDistortionCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "mWideDistortionCapture, onClick");
                mInitializedDacState = DAC_STATUS_ASSIGNING;
            }
        });
        mWideDistortionCalculation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResultView
                        .setText(getResources().getString(R.string.camera_verification_result));
                sTestPass = -1;
                mTeleBackgroundHandler.removeMessages(MSG_CALCULATION);
                Message msg = mTeleBackgroundHandler.obtainMessage();
                msg.what = MSG_CALCULATION;
                msg.obj = 2;
                mTeleBackgroundHandler.sendMessage(msg);
            }
        });
    }


    /**
     * registerMmiReceiver.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(
                "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CAPTURE");
        filter.addAction(
                "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CALCULATION");
        filter.addAction(
                "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE");
        filter.addAction(
                "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION");
        filter.addAction(
                "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_WIDE_NEAR_CAPTURE");
        filter.addAction(
                "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_WIDE_NEAR_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver(this);
        registerReceiver(mMmiReceiver, filter);
    }

    final void updateState() {
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        if (11 == mCameraType) {
            mWidePicWidth = mThirdRearSize.getWidth();
            mWidePicHeight = mThirdRearSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH;
        } else if (8 == mCameraType) {
            mWidePicWidth = mSecondRearSize.getWidth();
            mWidePicHeight = mSecondRearSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH;
        } else if (2 == mCameraType) {
            mWideDistortionPicWidth = mSecondRearDistortionSize.getWidth();
            mWideDistortionPicHeight = mSecondRearDistortionSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_W_DISTORTION_PATH;
            CameraUtil.dumpHalFiles(new BackupFileInfo[] {DUMP_FILE_INFO_MODEL});
        } else {
            Logger.debug(TAG, "updateState, cameratype error, so return");
        }
        readCameraParams();
        if (8 == mCameraType) {
            mMainTeleLayout.setVisibility(View.GONE);
            mMainWideLayout.setVisibility(View.VISIBLE);
        } else if (11 == mCameraType) {
            mMainTeleLayout.setVisibility(View.VISIBLE);
            mMainWideLayout.setVisibility(View.GONE);
        } else if (2 == mCameraType) {
            mMainTeleLayout.setVisibility(View.GONE);
            mMainWideLayout.setVisibility(View.GONE);
            mWideDistortionLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            return;
        }
        mWideDistortionLayout.setVisibility(View.GONE);
    }

    /**
     * doMainTeleTripleVerification.
     *
     * @return nErrCode
     */
    public int doMainTeleTripleVerification() {
        AlignPreInput stAlignPreInputPara = new AlignPreInput();
        stAlignPreInputPara.szRgb1CamFile = SDCARD_TRIPLE_VERIFICATION_PATH + "mt_main.bmp";
        stAlignPreInputPara.szRgb2camFile = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.szTeleCamFile = SDCARD_TRIPLE_VERIFICATION_PATH + "mt_tele.bmp";
        stAlignPreInputPara.szDepthImgFile = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.szConfigFile = SDCARD_TRIPLE_VERIFICATION_PATH
                + TRIPLE_VERIFICATION_CONFIGURE;
        stAlignPreInputPara.szReportPath = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.phoneID = ExternFunction.getSerialNo();
        stAlignPreInputPara.arrchCamStereoParams = "";
        stAlignPreInputPara.szCamStereoParamsBinFile = mSdcardTripleCalibrationPath
                + MT_STEREO_PARAMS_FILE;
        stAlignPreInputPara.nTofImgCnt = 0;
        stAlignPreInputPara.nRGB1AFCode = mMainCameraFarDacValue;
        stAlignPreInputPara.nRGB2AFCode = mWideCameraNearDacValue;
        stAlignPreInputPara.nTELEAFCode = mTeleCameraFarDacValue;
        stAlignPreInputPara.RGB1OIS_x = mMainCameraFarOisXHallValue;
        stAlignPreInputPara.RGB1OIS_y = mMainCameraFarOisYHallValue;
        stAlignPreInputPara.teleOIS_x = mTeleCameraFarOisXHallValue;
        stAlignPreInputPara.teleOIS_y = mTeleCameraFarOisYHallValue;
        stAlignPreInputPara.nAlignTestType = 3;
        AlignPreReport stReport = new AlignPreReport();
        stReport.dDepthAccStd = 0;
        stReport.dDepthAccAve = 0;
        stReport.dDepthAccMax = 0;
        stReport.dVdirectErrStd = 0;
        stReport.dVdirectErrAve = 0;
        stReport.dVdirectErrMax = 0;
        CameraTripleVerificationJNI cameraTripleVerificationJNI = new CameraTripleVerificationJNI();
        return cameraTripleVerificationJNI.AlignPrecisionTest(stAlignPreInputPara, stReport);
    }

    /**
     * doMainWideTripleVerification.
     *
     * @return nErrCode
     */
    public int doMainWideTripleVerification() {
        AlignPreInput stAlignPreInputPara = new AlignPreInput();
        stAlignPreInputPara.szRgb1CamFile = SDCARD_TRIPLE_VERIFICATION_PATH + "mw_main.bmp";
        stAlignPreInputPara.szRgb2camFile = SDCARD_TRIPLE_VERIFICATION_PATH + "mw_wide.bmp";
        stAlignPreInputPara.szTeleCamFile = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.szDepthImgFile = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.szConfigFile = SDCARD_TRIPLE_VERIFICATION_PATH
                + TRIPLE_VERIFICATION_CONFIGURE;
        stAlignPreInputPara.szReportPath = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.phoneID = ExternFunction.getSerialNo();
        stAlignPreInputPara.arrchCamStereoParams = "";
        stAlignPreInputPara.szCamStereoParamsBinFile = mSdcardTripleCalibrationPath
                + MW_STEREO_PARAMS_FILE;
        stAlignPreInputPara.nTofImgCnt = 0;
        stAlignPreInputPara.nRGB1AFCode = mMainCameraNearDacValue;
        stAlignPreInputPara.nRGB2AFCode = mWideCameraNearDacValue;
        stAlignPreInputPara.nTELEAFCode = mTeleCameraNearDacValue;
        stAlignPreInputPara.RGB1OIS_x = mMainCameraNearOisXHallValue;
        stAlignPreInputPara.RGB1OIS_y = mMainCameraNearOisYHallValue;
        stAlignPreInputPara.teleOIS_x = 0;
        stAlignPreInputPara.teleOIS_y = 0;
        stAlignPreInputPara.nAlignTestType = 1;
        AlignPreReport stReport = new AlignPreReport();
        stReport.dDepthAccStd = 0;
        stReport.dDepthAccAve = 0;
        stReport.dDepthAccMax = 0;
        stReport.dVdirectErrStd = 0;
        stReport.dVdirectErrAve = 0;
        stReport.dVdirectErrMax = 0;
        CameraTripleVerificationJNI cameraTripleVerificationJNI = new CameraTripleVerificationJNI();
        return cameraTripleVerificationJNI.AlignPrecisionTest(stAlignPreInputPara, stReport);
    }

    /**
     * doWideDistortionTripleVerification.
     *
     * @return nErrCode
     */
    public int doWideDistortionTripleVerification() {
        AlignPreInput stAlignPreInputPara = new AlignPreInput();
        stAlignPreInputPara.szRgb1CamFile = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.szRgb2camFile = SDCARD_TRIPLE_VERIFICATION_PATH +
                "wide_distortion.bmp";
        stAlignPreInputPara.szTeleCamFile = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.szDepthImgFile = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.szConfigFile = SDCARD_TRIPLE_VERIFICATION_PATH
                + TRIPLE_VERIFICATION_CONFIGURE;
        stAlignPreInputPara.szReportPath = SDCARD_TRIPLE_VERIFICATION_PATH;
        stAlignPreInputPara.phoneID = ExternFunction.getSerialNo();
        stAlignPreInputPara.arrchCamStereoParams = "";
        stAlignPreInputPara.szCamStereoParamsBinFile = mSdcardTripleCalibrationPath +
                DISTORTION_PARAMS_FILE;
        stAlignPreInputPara.nTofImgCnt = 0;
        stAlignPreInputPara.nRGB1AFCode = mMainCameraNearDacValue;
        stAlignPreInputPara.nRGB2AFCode = mWideCameraNearDacValue;
        stAlignPreInputPara.nTELEAFCode = mTeleCameraNearDacValue;
        stAlignPreInputPara.RGB1OIS_x = mMainCameraNearOisXHallValue;
        stAlignPreInputPara.RGB1OIS_y = mMainCameraNearOisYHallValue;
        stAlignPreInputPara.teleOIS_x = 0;
        stAlignPreInputPara.teleOIS_y = 0;
        stAlignPreInputPara.nAlignTestType = WIDE_DISTORTION_VERIFICATION_ALIGN_TEST_TYPE;
        AlignPreReport stReport = new AlignPreReport();
        stReport.dDepthAccStd = 0;
        stReport.dDepthAccAve = 0;
        stReport.dDepthAccMax = 0;
        stReport.dVdirectErrStd = 0;
        stReport.dVdirectErrAve = 0;
        stReport.dVdirectErrMax = 0;
        CameraTripleVerificationJNI cameraTripleVerificationJNI = new CameraTripleVerificationJNI();
        return cameraTripleVerificationJNI.AlignPrecisionTest(stAlignPreInputPara, stReport);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_new_triple_verification_test);
        startBackgroundThread();
        mImageProcessingUtilJNI = new ImageProcessingUtilJNI();
        mActivity = this;
        File path = new File(SDCARD_TRIPLE_VERIFICATION_PATH);
        if (!path.exists() || path.isFile()) {
            path.mkdirs();
        }
        File distortionPath = new File(SDCARD_TRIPLE_CALIBRATION_W_DISTORTION_PATH);
        if (!distortionPath.exists() || distortionPath.isFile()) {
            distortionPath.mkdirs();
        }
        if (!new File(SDCARD_TRIPLE_VERIFICATION_PATH + TRIPLE_VERIFICATION_CONFIGURE)
                .exists()) {
            CameraUtil.copyAssetToFile(this,
                    "triple_camera_verification_param", TRIPLE_VERIFICATION_CONFIGURE,
                    SDCARD_TRIPLE_VERIFICATION_PATH);
        }
        mRearSize = CameraConfig.getSize(
                "com.oplus.engineercamera.configure.calibration.rear.size");
        mSecondRearSize = CameraConfig.getSize(
                "com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mSecondRearDistortionSize = CameraConfig.getSize(
                "com.oplus.engineercamera.configure.calibrate.second.rear.distortion.size");
        mThirdRearSize = CameraConfig.getSize(
                "com.oplus.engineercamera.configure.calibrate.third.rear.size");
        mMainPicWidth = mRearSize.getWidth();
        mMainPicHeight = mRearSize.getHeight();
        mWidePicWidth = mSecondRearSize.getWidth();
        mWidePicHeight = mSecondRearSize.getHeight();
        initTextureView();
        mCameraManager = new EngineerCameraManager(this,
                mTextureView, null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);
        mCameraType = getIntent().getIntExtra("camera_type", 8);

        int cameraType = mCameraType;
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support")) {
            if (2 != mCameraType) {
                cameraType = 12;
            }
        }
        mCameraId = Camera2Characteristics.findCameraIdByType(cameraType);
        initialView();
        updateState();
        EngineerCameraTest.parseTestIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        stopBackgroundThread();
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        if (null != mMainImageReader) {
            mMainImageReader.close();
            mMainImageReader = null;
        }
        if (null != mSubImageReader) {
            mSubImageReader.close();
            mSubImageReader = null;
        }
        if (null != mWideDistortionImageReader) {
            mWideDistortionImageReader.close();
            mWideDistortionImageReader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiRegister();
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        if (null != mCameraManager) {
            mCameraManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        if (null != mCameraManager) {
            initImageReader();
            mCameraManager.setCameraId(String.valueOf(mCameraId));
            mCameraManager.resume();
        }
    }

    private final CameraCaptureSession.CaptureCallback mPreviewCallback =
            new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request, TotalCaptureResult result) {
                    Logger.debug(TAG, "onCaptureCompleted, mInitializedDacState: "
                            + mInitializedDacState);
                    if (null == mCaptureRequestKeys || null == mTotalCaptureResultKeys) {
                        mCaptureRequestKeys = request.getKeys();
                        mTotalCaptureResultKeys = result.getKeys();
                        StringBuilder tipBuilder = new StringBuilder();
                        if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                                "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                            tipBuilder.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                            tipBuilder.append("\n");
                        } else {
                            mOisControlStateTag =
                                    EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                                            "com.oplus.engineercamera.ois.calibration.stateCtrl");
                        }
                        if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                                "com.oplus.af.set.dac.value")) {
                            tipBuilder.append("com.oplus.af.set.dac.value");
                            tipBuilder.append("\n");
                        } else {
                            mSetAfDacVendorTag =
                                    EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                                            "com.oplus.af.set.dac.value");
                        }
                        if (!TextUtils.isEmpty(tipBuilder)) {
                            WarningMessageFloatView floatView =
                                    new WarningMessageFloatView(getApplicationContext());
                            floatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                            floatView.setContent(tipBuilder.toString());
                            floatView.show();
                        }
                    }
                    if (DAC_STATUS_ASSIGNING == mInitializedDacState) {
                        mInitializedDacState = DAC_STATUS_ASSIGNED;
                        CaptureRequest.Builder builder = mCameraManager.getPreviewRequestBuilder();
                        if (null != mSetAfDacVendorTag) {
                            try {
                                builder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_OFF);
                                if (8 == mCameraType) {
                                    builder.set(mSetAfDacVendorTag, new int[]{mMainCameraNearDacValue,
                                            mWideCameraNearDacValue, 0});
                                } else if (11 == mCameraType) {
                                    builder.set(mSetAfDacVendorTag, new int[]{mMainCameraFarDacValue,
                                            0, mTeleCameraFarDacValue});
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Logger.info(TAG, "onCaptureCompleted, tag: " + "com.oplus.af.set.dac.value");
                        }
                        mCameraManager.updatePreview();
                        mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                    }
                }
            };

    private static class MMIReceiver extends BroadcastReceiver {
        private final CameraTripleVerificationTest owner;

        MMIReceiver(CameraTripleVerificationTest owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "onReceive, action: " + action);

            if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CAPTURE"
                    .equals(action)) {
                owner.mMainTeleFarCapture.performClick();
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CALCULATION"
                    .equals(action)) {
                owner.mMainTeleFarCalculation.performClick();
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE"
                    .equals(action)) {
                owner.mMainWideNearCapture.performClick();
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION"
                    .equals(action)) {
                owner.mMainWideNearCalculation.performClick();
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_WIDE_NEAR_CAPTURE"
                    .equals(action)) {
                owner.mWideDistortionCapture.performClick();
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_WIDE_NEAR_CALCULATION"
                    .equals(action)) {
                owner.mWideDistortionCalculation.performClick();
            } else if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
                owner.finish();
            }
        }
    }

    public void readCameraParams() {
        InputStream is = null;
        try {
            File file = new File(mSdcardTripleCalibrationPath + "camera.xml");
            XmlPullParser parser;
            int eventType;
            String CurrentTag;
            String cameraIndex = null;
            is = new FileInputStream(file);
            parser = Xml.newPullParser();
            parser.setInput(is, StandardCharsets.UTF_8.toString());
            for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                 eventType = parser.next()) {
                CurrentTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (!"Cameras".equals(CurrentTag)) {
                            if ("Camera".equals(CurrentTag)) {
                                cameraIndex = parser.getAttributeValue(null, "id");
                            } else if ("AfDac".equals(CurrentTag)) {
                                if ("2".equals(cameraIndex)) {
                                    mWideCameraNearDacValue = Integer.parseInt(parser.nextText());
                                } else if ("5_0".equals(cameraIndex)) {
                                    mMainCameraFarDacValue = Integer.parseInt(parser.nextText());
                                } else if ("5_3".equals(cameraIndex)) {
                                    mTeleCameraFarDacValue = Integer.parseInt(parser.nextText());
                                } else if ("4_0".equals(cameraIndex)) {
                                    mMainCameraNearDacValue = Integer.parseInt(parser.nextText());
                                } else if ("4_2".equals(cameraIndex)) {
                                    mWideCameraNearDacValue = Integer.parseInt(parser.nextText());
                                }
                            } else if ("OisX".equals(CurrentTag)) {
                                if ("2".equals(cameraIndex)) {
                                } else if ("5_0".equals(cameraIndex)) {
                                    mMainCameraFarOisXHallValue = Integer.parseInt(parser.nextText());
                                } else if ("5_3".equals(cameraIndex)) {
                                    mTeleCameraFarOisXHallValue = Integer.parseInt(parser.nextText());
                                } else if ("4_0".equals(cameraIndex)) {
                                    mMainCameraNearOisXHallValue = Integer.parseInt(parser.nextText());
                                } else if ("4_2".equals(cameraIndex)) {
                                }
                            } else if ("OisY".equals(CurrentTag)) {
                                if ("2".equals(cameraIndex)) {
                                } else if ("5_0".equals(cameraIndex)) {
                                    mMainCameraFarOisYHallValue = Integer.parseInt(parser.nextText());
                                } else if ("5_3".equals(cameraIndex)) {
                                    mTeleCameraFarOisYHallValue = Integer.parseInt(parser.nextText());
                                } else if ("4_0".equals(cameraIndex)) {
                                    mMainCameraNearOisYHallValue = Integer.parseInt(parser.nextText());
                                } else if ("4_2".equals(cameraIndex)) {
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.exception(TAG, "readCameraParams", e);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    Logger.exception(TAG, "readCameraParams", e);
                }
            }
        }
    }

    public void startBackgroundThread() {
        Logger.debug(TAG, "startDualBackgroundThread");
        mRgbBackgroundThread = new HandlerThread("CameraRgbBackground");
        mRgbBackgroundThread.start();
        mRgbBackgroundHandler = new Handler(mRgbBackgroundThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_CALCULATION) {
                    doCalculation((int) msg.obj);
                }
            }
        };
        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new Handler(mTeleBackgroundThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_CALCULATION) {
                    doCalculation((int) msg.obj);
                }
            }
        };
    }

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

    public void unregisterMmiRegister() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

}
