/*
 * Runs one automatic or button-driven SFR capture for a chosen camera, then hands the frame to
 * SfrCalculateService and closes. parseIntent picks the camera, focus distance and zoom order, and
 * decides between automatic mode and button mode (mbClickSfrTest). onCreate sets the camera
 * manager to RAW_SENSOR output. In automatic mode, onPreviewDone reads the XML timings, sends the
 * distance request and queues MSG_CAPTURE as a timeout fallback. mPreviewCallback can queue the
 * capture earlier, on a passive AF lock or on a matching distance/DAC result. onShutterClick takes
 * the RAW picture; mCaptureAvailableCallback builds an SfrAlgoInput from CameraConfig, dumps the
 * bytes, starts the service and posts MSG_FINISH, with mHandler's queue shared by all these steps.
 */
package com.oplus.engineercamera.sfr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.manualtest.CameraBaseActivity;
import com.oplus.engineercamera.utils.ExternFunction;

import app.camera.AssignState;
import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CaptureAvailableListener;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.CameraUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import app.log.Logger;

public class CameraSfrTest extends CameraBaseActivity {
    private static final String TAG = "CameraSfrTest";
    /**
     * Name of the optional XML file, looked up inside CAMERA_SFR_PATH by initConfigureParams, that
     * overrides the focus timeout and capture delay.
     */
    private static final String SFR_CFG = "SfrParams.xml";
    /**
     * Folder that holds the XML config, the RAW pictures written by onShutterClick and the dump
     * passed to the service; onCreate and initConfigureParams create it if it is missing.
     */
    public static final String CAMERA_SFR_PATH = "/sdcard/camera_sfr/";
    /**
     * Stores an SfrFocusDistance ordinal, not the enum. It picks the Far, Near or Micro config
     * keys, is written into the distance request key, and is compared with the distance the camera
     * reports.
     */
    protected int mFocusDistanceType = SfrFocusDistance.DISTANCE_INVALID.ordinal();
    /**
     * Zoom order from the intent. A value of 1 selects the zoom_second parameter set for the third
     * rear camera and sets CONTROL_ZOOM_RATIO in onBeforePreview; any other value uses the plain
     * set.
     */
    protected int mZoomOrderValue = 0;
    /**
     * Milliseconds before the fallback MSG_CAPTURE fires after preview is done; starts at 1000 and
     * is replaced by the XML Timeout attribute when a matching element is found.
     */
    int mFocusTimeout = 1000;
    /**
     * Milliseconds between a passive AF lock and the capture; used only on the passive AF path,
     * and read from CaptureDelayFar or CaptureDelayNear.
     */
    int mCaptureDelay = 0;
    private static final int IMG_OUTFORMAT_RGGB = 0;
    /**
     * Written as the single element of EngineerCameraMetaData.rawBppKey in onBeforeCapture, when
     * ExternFunction.isMTKPlatform() returns true.
     */
    private int mImageProcessingOutFormat = 10;
    /**
     * True when the intent has no camera_type extra. In that case the shutter button stays visible
     * and is enabled after preview, and neither automatic capture path runs.
     */
    boolean mbClickSfrTest = false;
    /**
     * XML element name for the current camera. It stays null for an unmatched camera id; no
     * element then matches, and the timeout and delay keep their defaults.
     */
    private String mNodName = null;
    /**
     * Set in onPreviewDone when the camera's only supported AF mode is OFF; shown to the user as a
     * toast.
     */
    boolean mbFixFocus = false;
    /**
     * One-shot guard for the passive AF path. Once set, by onShutterClick or by either automatic
     * path, later focused frames do not queue another capture.
     */
    boolean mbShutterButtonClicked = false;
    Context mContext = null;
    /**
     * DAC reading from the latest frame that carried the DAC key. It stays -1 until such a frame
     * arrives, and is written back into the preview request when the handshake completes.
     */
    int mCameraDacValue = -1;
    /**
     * Handshake state. onPreviewDone moves it from UNASSIGNED to ASSIGNING; a frame that reports
     * the requested distance moves it to ASSIGNED, and after the capture is queued it returns to
     * UNASSIGNED. onCaptureCompleted ignores frames in every state except ASSIGNING.
     */
    AssignState mInitializedDacState = AssignState.UNASSIGNED;
    /**
     * Read once in onCreate. It chooses between the distance/DAC handshake and the passive AF
     * trigger in mPreviewCallback.
     */
    boolean mbSetDistanceTypeSupport = false;

    /**
     * Maps mCameraId to an XML element name, then applies every start tag with that name; if the
     * element appears twice, the last one wins. Example: distance NEAR and an element with
     * Timeout="3000" and CaptureDelayNear="200" give mFocusTimeout 3000 and mCaptureDelay 200. A
     * missing file or a bad number throws, is logged and leaves the current values. Call it before
     * mFocusTimeout is used to schedule MSG_CAPTURE.
     */
    final void initConfigureParams() {
        final File configFilePath = new File(CAMERA_SFR_PATH);
        if (!configFilePath.exists()) {
            configFilePath.mkdirs();
        }
        // The ids are tested in this order, so if two getters return the same id the earlier name
        // is used.
        if (mCameraId == Camera2Characteristics.getRearCameraId()) {
            mNodName = "RearCamera_1";
        } else if (mCameraId == Camera2Characteristics.getFrontCameraId()) {
            mNodName = "FrontCamera_1";
        } else if (mCameraId == Camera2Characteristics.getSecondRearCameraId()) {
            mNodName = "RearCamera_2";
        } else if (mCameraId == Camera2Characteristics.getSecondFrontCameraId()) {
            mNodName = "FrontCamera_2";
        } else if (mCameraId == Camera2Characteristics.getThirdRearCameraId()) {
            mNodName = "RearCamera_3";
        } else if (mCameraId == Camera2Characteristics.getFourthRearCameraId()) {
            mNodName = "RearCamera_4";
        } else {
            Logger.debug(TAG, "initConfigureParams, error mCameraId: " + mCameraId);
        }
        final File file = new File(configFilePath, SFR_CFG);
        // try-with-resources closes the stream whether parsing ends normally or on an exception.
        try (FileInputStream fis = new FileInputStream(file)) {
            final XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(fis, StandardCharsets.UTF_8.toString());
            // getName returns null for non-tag events, but it is only compared inside the
            // START_TAG case.
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                String tagName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (null != mNodName && mNodName.equals(tagName)) {
                            String aTimeout = xmlPullParser.getAttributeValue(null, "Timeout");
                            // Timeout is required. If it is absent, parseInt throws; the catch
                            // below ends parsing, and this element's capture delay is not read.
                            mFocusTimeout = Integer.parseInt(aTimeout);
                            Logger.debug(TAG, "initConfigureParams, mNodName: " + mNodName + ", mFocusTimeout: " + mFocusTimeout);
                            Toast.makeText(this, "Timeout: " + mFocusTimeout, Toast.LENGTH_LONG).show();

                            String aCaptureDelay;
                            // Only FAR reads the Far attribute; NEAR, MICRO and the invalid
                            // default all read CaptureDelayNear.
                            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                                aCaptureDelay = xmlPullParser.getAttributeValue(null, "CaptureDelayFar");
                            } else {
                                aCaptureDelay = xmlPullParser.getAttributeValue(null, "CaptureDelayNear");
                            }
                            // An absent delay attribute keeps the previous mCaptureDelay, 0 unless
                            // an earlier element set it.
                            if (null != aCaptureDelay) {
                                mCaptureDelay = Integer.parseInt(aCaptureDelay);
                            }
                            Logger.debug(TAG, "initConfigureParams, mNodName: " + mNodName + ", mCaptureDelay: " + mCaptureDelay);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "initConfigureParams, e: " + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The manager must be configured before the camera opens: state and capture listeners,
        // operation mode 32810, RAW_SENSOR output and flash off. The RAW format is what the .raw
        // file names and the dump rely on.
        super.onCreate(savedInstanceState);
        mContext = this;
        hideButton();
        if (null != mEngineerCameraManager) {
            mEngineerCameraManager.setCameraEventListener(mOnCameraStateListener);
            mEngineerCameraManager.setStateListener(mCaptureAvailableCallback);
            mEngineerCameraManager.setOperationMode(32810);
            mEngineerCameraManager.setImageFormat(ImageFormat.RAW_SENSOR);
            mEngineerCameraManager.setFlashMode("off");
        }

        final File configFilePath = new File(CAMERA_SFR_PATH);
        if (!configFilePath.exists()) {
            configFilePath.mkdirs();
        }

        // Static flag on the service. It is reset to -1 here and in onResume, and set to 1 in
        // onCaptureAvailable once the frame is handed off.
        SfrCalculateService.sCaptureDone = -1;
        if (null != mEngineerCameraManager) {
            // Routes every preview result to mPreviewCallback, which drives both automatic capture
            // triggers.
            mEngineerCameraManager.setSessionCallback(mPreviewCallback);
        }

        // Read here because mPreviewCallback and onPreviewDone consult it on every frame and on
        // every preview start.
        mbSetDistanceTypeSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.sfr.set.distance.support");
    }

    @Override
    protected void onDestroy() {
        // Releases the manager and clears it, then drops all pending MSG_CAPTURE and MSG_FINISH
        // messages. Without this, a queued capture could call takePicture after teardown.
        Logger.info(TAG, "onDestroy");
        if (null != mEngineerCameraManager) {
            mEngineerCameraManager.release();
            mEngineerCameraManager = null;
        }

        if (null != mHandler) {
            // onCaptureAvailable checks mHandler for null before posting MSG_FINISH, because this
            // line clears it.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Turns off the breathing lamp that onPreviewDone turned on.
        super.onPause();
        if (mBreathLampController != null) {
            mBreathLampController.setBreathingLampState(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SfrCalculateService.sCaptureDone = -1;

        // A lamp controller is made only when the current camera id equals the id found for camera
        // type 19; onPreviewDone enables the lamp and torch only when this controller exists.
        if (mCameraId == Camera2Characteristics.findCameraIdByType(19)) {
            mBreathLampController = new BreathLampController(this);
        }
    }

    /**
     * Reached from the button and from MSG_CAPTURE, which passes a null view. Setting
     * mbShutterButtonClicked stops the passive AF path from queuing a second capture. The RAW
     * result arrives in mCaptureAvailableCallback.
     */
    @Override
    protected void onShutterClick(View view) {
        Logger.info(TAG, "onShutterClick, mCameraId: " + mCameraId + ", mCameraMode: " + mCameraMode);
        mbShutterButtonClicked = true;
        if (null != mEngineerCameraManager) {
            // The file name comes from CameraUtil for this camera with flash "off" and a .raw
            // suffix, in CAMERA_SFR_PATH.
            mEngineerCameraManager.takePicture(CAMERA_SFR_PATH + CameraUtil.getPictureFileName(mCameraId,
                    "off", ".raw"));
        }
    }

    /**
     * Supports two launch forms. With camera_type, the id comes from that type, automatic mode is
     * kept and the default distance is INVALID. Without it, rear_order is tried before
     * front_order, button mode is set and the default distance is FAR. Example: rear_order=0 and
     * no focus_distance give mbClickSfrTest true and mFocusDistanceType = DISTANCE_FAR.ordinal().
     */
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        mCameraType = intent.getIntExtra("camera_type", -1);
        SfrFocusDistance focusDistance = SfrFocusDistance.DISTANCE_INVALID;
        if (-1 == mCameraType) {
            int rearCameraOrder = intent.getIntExtra("rear_order", -1);
            if (-1 != rearCameraOrder) {
                mCameraType = Camera2Characteristics.getRearCameraType(rearCameraOrder);
            } else {
                int frontCameraOrder = intent.getIntExtra("front_order", -1);
                if (-1 != frontCameraOrder) {
                    mCameraType = Camera2Characteristics.getFrontCameraType(frontCameraOrder);
                }
            }

            // If neither order extra is present, mCameraType stays -1 and mCameraId keeps whatever
            // value the base class set.
            if (-1 != mCameraType) {
                mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
            }

            mbClickSfrTest = true;
            focusDistance = SfrFocusDistance.DISTANCE_FAR;
        } else {
            mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
        }
        // An explicit focus_distance extra overrides the default chosen above in both launch
        // forms.
        mFocusDistanceType = intent.getIntExtra("focus_distance", focusDistance.ordinal());
        mZoomOrderValue = intent.getIntExtra("zoom_order", 0);
        Logger.debug(TAG, "parseIntent, mCameraType: " + mCameraType
                + ", mFocusDistanceType: " + mFocusDistanceType + ", mZoomOrderValue: "
                + mZoomOrderValue + ", mbClickSfrTest: " + mbClickSfrTest);
    }

    @Override
    protected void updateShutterButtonIcon(Button button) {
        Logger.info(TAG, "updateShutterButtonIcon");
        // In automatic mode the button is hidden, because capture is triggered by the timeout or
        // focus logic instead.
        if (null != button && !mbClickSfrTest) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Runs for each preview frame and queues at most one automatic capture. With distance support,
     * it waits for a frame that reports the requested distance, writes the last DAC value back
     * into the preview and captures at once. Without it, it waits for a passive AF lock and
     * captures after mCaptureDelay.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            Logger.debug(TAG, "onCaptureCompleted, mCameraId: " + mCameraId
                    + ", mbFixFocus: " + mbFixFocus + ", afState: " + afState
                    + ", mbShutterButtonClicked: " + mbShutterButtonClicked
                    + ", mbClickSfrTest: " + mbClickSfrTest);
            if (mbSetDistanceTypeSupport) {
                // Frames before onPreviewDone arms the handshake, and frames after it completes,
                // are ignored here.
                if (mInitializedDacState != AssignState.ASSIGNING) {
                    return;
                }

                boolean bSetAfDistance = false;
                List<CaptureResult.Key<?>> keySet = result.getKeys();
                // A matching distance key does not end the scan, so a DAC key that comes after it
                // in this frame's key list is still read. The value written below comes from this
                // frame or from an earlier frame, and is -1 if none was ever seen.
                for (CaptureResult.Key key : keySet) {
                    if (key.getName().contains("com.oplus.engineercamera.af.distance")) {
                        if ((null != result.get(key))
                                && (((int[]) result.get(key)).length > 0)) {
                            int distanceType = ((int[]) result.get(key))[0];
                            Logger.debug(TAG, "onCaptureCompleted, distanceType: " + distanceType
                                    + ", mFocusDistanceType: " + mFocusDistanceType);
                            if (distanceType == mFocusDistanceType) {
                                bSetAfDistance = true;
                                continue;
                            }
                        }
                    }

                    if (key.getName().contains("com.oplus.af.dac.value")) {
                        if ((null != result.get(key))
                                && (((int[]) result.get(key)).length > 0)) {
                            mCameraDacValue = ((int[]) result.get(key))[0];
                            Logger.debug(TAG, "onCaptureCompleted, get mCameraDacValue: " + mCameraDacValue);
                        }
                    }
                }

                // State stays ASSIGNING, so the next frame tries again. The fallback MSG_CAPTURE
                // from onPreviewDone is still pending if no frame ever matches.
                if (!bSetAfDistance) {
                    Logger.debug(TAG, "onCaptureCompleted, no set af distance, so return");
                    return;
                }

                // Marks the handshake done before the preview is changed.
                mInitializedDacState = AssignState.ASSIGNED;

                // A request is built only to list the available keys; the DAC value is set on the
                // shared builder, so updatePreview sends it in later preview requests. If no DAC
                // key was ever seen, -1 is written.
                CaptureRequest.Builder requestbuilder = mEngineerCameraManager.getPreviewRequestBuilder();
                CaptureRequest request1 = requestbuilder.build();
                List<CaptureRequest.Key<?>> keys = request1.getKeys();
                for (CaptureRequest.Key key : keys) {
                    if (key.getName().contains("com.oplus.af.set.dac.value")) {
                        try {
                            requestbuilder.set(key, new int[]{mCameraDacValue});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.info(TAG, "onCaptureCompleted, set mCameraDacValue: " + mCameraDacValue);
                    }
                }
                mEngineerCameraManager.updatePreview();

                // Clearing the queue cancels the pending timeout capture, so only this immediate
                // MSG_CAPTURE fires.
                mbShutterButtonClicked = true;
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessage(MSG_CAPTURE);

                // Returning to UNASSIGNED makes later frames return at the state check, so this
                // path queues a single capture per arming.
                mInitializedDacState = AssignState.UNASSIGNED;
            } else {
                // Example: a frame with PASSIVE_SCAN returns here. The next frame with
                // PASSIVE_FOCUSED, when no capture was taken and the activity is in automatic
                // mode, falls through.
                if (null == afState || CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED != afState
                        || mbShutterButtonClicked || mbClickSfrTest) {
                    return;
                }
                mbShutterButtonClicked = true;
                // Replaces the timeout capture queued by onPreviewDone with one delayed by
                // mCaptureDelay, so an AF lock can fire sooner or later than the timeout.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_CAPTURE, mCaptureDelay);
            }

            Logger.debug(TAG, "onCaptureCompleted, sendEmptyMessage MSG_CAPTURE");
        }
    };

    private static final int MSG_CAPTURE = 1;
    private static final int MSG_FINISH = 2;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. MSG_CAPTURE funnels into onShutterClick(null), and MSG_FINISH closes the
     * activity after hand-off.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.debug(TAG, "handleMessage, message.what: " + msg.what);
            switch(msg.what){
                case MSG_CAPTURE:
                    onShutterClick(null);
                    break;

                case MSG_FINISH:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the captured image. It builds an SfrAlgoInput from the camera characteristics and
     * from CameraConfig keys chosen by camera id, distance and zoom order. It then dumps the first
     * plane, starts SfrCalculateService and posts MSG_FINISH. When characteristics are null, it
     * only logs: no service starts and the activity stays open.
     */
    private CaptureAvailableListener mCaptureAvailableCallback = new CaptureAvailableListener() {
        @Override
        public void onCaptureAvailable(String cameraId, Image image, int width, int height, int orientation) {
            Logger.info(TAG, "onCaptureAvailable");
            final CameraCharacteristics cameraCharacteristics = Camera2Characteristics.
                    getCameraCharacteristics(mCameraId);
            if (null == cameraCharacteristics) {
                Logger.info(TAG, "onImageAvailable, cameraCharacteristics is null, so return");
            } else {
                SfrAlgoInput sfrInput = new SfrAlgoInput();
                sfrInput.mFolderPath = CAMERA_SFR_PATH;
                // Fields shared by every camera: debug mode, camera type, image size, Bayer
                // arrangement and demosaic method.
                sfrInput.mDebugMode = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.debugmode");
                int cameraType = Camera2Characteristics.getCameraTypeById(Integer.toString(mCameraId));
                sfrInput.mCameraType = cameraType;
                sfrInput.mWidth = width;
                sfrInput.mHeight = height;
                sfrInput.mBayerPattern = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
                sfrInput.mDemosaicMethod = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.demosaic.method.support");

                // Each camera branch sets the ROI count, width, height, field spec and spatial
                // frequency per distance, then FOV, selected FOV, offset matrix, crop size, box
                // count and binary threshold per camera.
                if (mCameraId == Camera2Characteristics.getRearCameraId()) {
                    if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                        sfrInput.mCameraName = "rear_camera_far";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.rear.far.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.far.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.far.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.rear.far.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.rear.far.spatialfrequency");
                    } else {
                        sfrInput.mCameraName = "rear_camera_near";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.rear.near.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.near.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.near.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.rear.near.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.rear.near.spatialfrequency");
                    }
                    sfrInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.rear.sfr.fov");
                    sfrInput.mFovSelected = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.rear.sfr.fov.selected");
                    sfrInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.rear.sfr.offset");
                    sfrInput.mCropSize = CameraConfig.getInt("com.oplus.engineercamera.configure.rear.sfr.crop.size");
                    sfrInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.boxnum");
                    sfrInput.mBinaryThreshold = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.binarythreshold");
                } else if (mCameraId == Camera2Characteristics.getFrontCameraId()) {
                    // The front camera is the only one with a MICRO branch, which is named macro;
                    // on other cameras MICRO falls into the near set.
                    if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                        sfrInput.mCameraName = "front_camera_far";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.front.far.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.far.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.far.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.front.far.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.front.far.spatialfrequency");
                    } else if (SfrFocusDistance.DISTANCE_MICRO.ordinal() == mFocusDistanceType) {
                        sfrInput.mCameraName = "front_camera_macro";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.front.macro.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.macro.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.macro.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.front.macro.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.front.macro.spatialfrequency");
                    } else {
                        sfrInput.mCameraName = "front_camera_near";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.front.near.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.near.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.near.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.front.near.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.front.near.spatialfrequency");
                    }
                    sfrInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.front.sfr.fov");
                    sfrInput.mFovSelected = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.front.sfr.fov.selected");
                    sfrInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.front.sfr.offset");
                    sfrInput.mCropSize = CameraConfig.getInt("com.oplus.engineercamera.configure.front.sfr.crop.size");
                    sfrInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.boxnum");
                    sfrInput.mBinaryThreshold = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.binarythreshold");
                } else if (mCameraId == Camera2Characteristics.getSecondRearCameraId()) {
                    if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                        sfrInput.mCameraName = "rear_second_camera_far";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.second.rear.far.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.rear.far.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.rear.far.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.second.rear.far.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.second.rear.far.spatialfrequency");
                    } else {
                        sfrInput.mCameraName = "rear_second_camera_near";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.second.rear.near.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.rear.near.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.rear.near.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.second.rear.near.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.second.rear.near.spatialfrequency");
                    }
                    sfrInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.second.rear.sfr.fov");
                    sfrInput.mFovSelected = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.second.rear.sfr.fov.selected");
                    sfrInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.second.rear.sfr.offset");
                    sfrInput.mCropSize = CameraConfig.getInt("com.oplus.engineercamera.configure.second.rear.sfr.crop.size");
                    sfrInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.rear.boxnum");
                    sfrInput.mBinaryThreshold = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.rear.binarythreshold");
                } else if (mCameraId == Camera2Characteristics.getSecondFrontCameraId()) {
                    if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                        sfrInput.mCameraName = "front_second_camera_far";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.second.front.far.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.front.far.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.front.far.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.second.front.far.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.second.front.far.spatialfrequency");
                    } else {
                        sfrInput.mCameraName = "front_second_camera_near";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.second.front.near.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.front.near.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.front.near.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.second.front.near.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.second.front.near.spatialfrequency");
                    }
                    sfrInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.second.front.sfr.fov");
                    sfrInput.mFovSelected = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.second.front.sfr.fov.selected");
                    sfrInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.second.front.sfr.offset");
                    sfrInput.mCropSize = CameraConfig.getInt("com.oplus.engineercamera.configure.second.front.sfr.crop.size");
                    sfrInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.front.boxnum");
                    sfrInput.mBinaryThreshold = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.front.binarythreshold");
                } else if (mCameraId == Camera2Characteristics.getThirdRearCameraId()) {
                    // Zoom order 1 switches only the per-distance values to the zoom_second keys;
                    // the FOV, offset, crop, box and threshold keys stay the same for both zoom
                    // orders.
                    if (1 == mZoomOrderValue) {
                        if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                            sfrInput.mCameraName = "rear_third_camera_zoom_second_far";
                            sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.third.rear.far.sfr.zoom.second.roi.count");
                            sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.roi.width");
                            sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.roi.height");
                            sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.fieldspec");
                            sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.spatialfrequency");
                        } else {
                            sfrInput.mCameraName = "rear_third_camera_zoom_second_near";
                            sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.third.rear.near.sfr.zoom.second.roi.count");
                            sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.roi.width");
                            sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.roi.height");
                            sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.fieldspec");
                            sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.spatialfrequency");
                        }
                    } else {
                        if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                            sfrInput.mCameraName = "rear_third_camera_far";
                            sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.third.rear.far.sfr.roi.count");
                            sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.far.roi.width");
                            sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.far.roi.height");
                            sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.third.rear.far.fieldspec");
                            sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.third.rear.far.spatialfrequency");
                        } else {
                            sfrInput.mCameraName = "rear_third_camera_near";
                            sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.third.rear.near.sfr.roi.count");
                            sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.near.roi.width");
                            sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.near.roi.height");
                            sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.third.rear.near.fieldspec");
                            sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.third.rear.near.spatialfrequency");
                        }
                    }
                    sfrInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.third.rear.sfr.fov");
                    sfrInput.mFovSelected = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.third.rear.sfr.fov.selected");
                    sfrInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.third.rear.sfr.offset");
                    sfrInput.mCropSize = CameraConfig.getInt("com.oplus.engineercamera.configure.third.rear.sfr.crop.size");
                    sfrInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.boxnum");
                    sfrInput.mBinaryThreshold = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.binarythreshold");
                } else if (mCameraId == Camera2Characteristics.getFourthRearCameraId()) {
                    if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                        sfrInput.mCameraName = "rear_fourth_camera_far";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.fourth.rear.sfr.far.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.far.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.far.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.fourth.rear.far.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.fourth.rear.far.spatialfrequency");
                    } else {
                        sfrInput.mCameraName = "rear_fourth_camera_near";
                        sfrInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.fourth.rear.near.sfr.roi.count");
                        sfrInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.near.roi.width");
                        sfrInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.near.roi.height");
                        sfrInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.fourth.rear.near.fieldspec");
                        sfrInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.fourth.rear.near.spatialfrequency");
                    }
                    sfrInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.fourth.rear.sfr.fov");
                    sfrInput.mFovSelected = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.fourth.rear.sfr.fov.selected");
                    sfrInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.fourth.rear.sfr.offset");
                    sfrInput.mCropSize = CameraConfig.getInt("com.oplus.engineercamera.configure.fourth.rear.sfr.crop.size");
                    sfrInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.boxnum");
                    sfrInput.mBinaryThreshold = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.binarythreshold");
                } else {
                    // For an unmatched id, only the name is set; the ROI and spec fields keep
                    // whatever SfrAlgoInput starts with.
                    Logger.debug(TAG, "onCaptureAvailable, error mCameraId: " + mCameraId);
                    sfrInput.mCameraName = "unidentified_camera";
                }
                // Example: rear camera at FAR gives /sdcard/camera_sfr/rear_camera_far.raw. A
                // later run with the same camera and distance writes to the same path.
                sfrInput.mDirectory = sfrInput.mFolderPath + sfrInput.mCameraName
                        + ".raw";

                if (null != image) {
                    // Copies all remaining bytes of plane 0, so the dump holds the buffer contents
                    // from its current position to its limit. A null image skips the dump, but the
                    // service is still started.
                    final ByteBuffer yuvBuffer = image.getPlanes()[0].getBuffer();
                    byte[] bytes = new byte[yuvBuffer.remaining()];
                    yuvBuffer.get(bytes, 0, bytes.length);
                    CameraUtil.dumpPreview(bytes, sfrInput.mDirectory);
                }

                Bundle bundle = new Bundle();
                // The service gets the whole input as a serializable under this key, plus zoom
                // order and distance as separate extras.
                bundle.putSerializable("intent_extras_boundle", sfrInput);
                Intent intent = new Intent(getApplicationContext(), SfrCalculateService.class);
                intent.putExtras(bundle);
                intent.putExtra("zoom_order", mZoomOrderValue);
                intent.putExtra("focus_distance", mFocusDistanceType);
                startService(intent);
                // Set right after startService returns, which only queues the start; it marks the
                // hand-off, not the end of the calculation.
                SfrCalculateService.sCaptureDone = 1;

                if (null != mHandler) {
                    // Drops any pending capture so that no second picture is taken before finish.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(MSG_FINISH);
                }
                Logger.info(TAG, "onImageAvailable, end");
            }
        }
    };

    @SuppressLint("NewApi")
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeOpenCamera(String cameraId) {
        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforePreview");
            // The front camera gets zero window brightness while testing.
            if (mCameraId == Camera2Characteristics.getFrontCameraId()) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = 0.0f;
                getWindow().setAttributes(layoutParams);
            }
            // Passes -1 as the result for this camera, distance and zoom before any capture is
            // made.
            SfrCalculateService.setSfrResult(mContext, mCameraId, mFocusDistanceType, mZoomOrderValue, -1);

            // Applied for zoom order 1 on any camera, not only the third rear one; the ratio comes
            // from the third-rear zoom_second config value.
            if (1 == mZoomOrderValue) {
                float zoomValue = CameraConfig.getFloat("com.oplus.engineercamera.configure.third.rear.sfr.zoom.second.value");
                builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoomValue);
                Logger.info(TAG, "onBeforePreview, zoomValue: " + zoomValue);
            }
        }

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforeCapture");
            // On the platform that ExternFunction.isMTKPlatform reports, the capture request
            // carries mImageProcessingOutFormat in the raw bpp key.
            if (ExternFunction.isMTKPlatform()) {
                int[] param = new int[1];
                param[0] = mImageProcessingOutFormat;
                builder.set(EngineerCameraMetaData.rawBppKey, param);
            }
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onPreviewDone");
            // Lamp and torch are turned on only when onResume created a controller for the
            // matching camera.
            if (mBreathLampController != null) {
                mBreathLampController.setBreathingLampState(true);
                if (mEngineerCameraManager != null) {
                    mEngineerCameraManager.setFlashMode("torch");
                }
            }

            // Automatic mode: loads the timings, detects a fixed-focus sensor, requests the focus
            // distance, arms the DAC handshake when supported, and queues the fallback capture.
            if (!mbClickSfrTest) {
                initConfigureParams();

                final int[] afModes = Camera2Characteristics.getSupportedFocusModes(mCameraId);
                // A camera counts as fixed focus only when it reports exactly one AF mode and that
                // mode is OFF.
                if ((null != afModes) && (1 == afModes.length)
                        && (CaptureRequest.CONTROL_AF_MODE_OFF == afModes[0])) {
                    mbFixFocus = true;
                    Toast.makeText(mContext, getString(R.string.camera_fix_focus), Toast.LENGTH_SHORT).show();
                    Logger.debug(TAG, "onPreviewDone, cameraId: " + cameraId + ", is fix focus sensor");
                }

                // A request is built only to find the distance key; the value is set on the live
                // builder, and updatePreview applies it. If the key is absent, no distance is
                // requested.
                CaptureRequest request = builder.build();
                CaptureRequest.Key key = EngineerCameraMetaData.
                findAnyCaptureRequest(request.getKeys(), "com.oplus.engineercamera.af.distance");
                if (null != key) {
                    try {
                        builder.set(key, new int[]{mFocusDistanceType});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mEngineerCameraManager.updatePreview();
                    Logger.info(TAG, "onPreviewDone, mFocusDistanceType: " + mFocusDistanceType);
                }

                // Arming happens only from UNASSIGNED, so a handshake that is already running or
                // done is not restarted.
                if (mbSetDistanceTypeSupport && (mInitializedDacState == AssignState.UNASSIGNED)) {
                    mInitializedDacState = AssignState.ASSIGNING;
                }
                mHandler.removeCallbacksAndMessages(null);
                // Fallback capture after mFocusTimeout. Example: with the default of 1000, the
                // capture fires one second after preview unless a focus or DAC event clears the
                // queue and captures first.
                mHandler.sendEmptyMessageDelayed(MSG_CAPTURE, mFocusTimeout);
            } else {
                // Button mode: enableButton is posted to the UI thread, and the user starts the
                // capture.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableButton();
                    }
                });
            }
        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onCaptureDone");
        }
    };

}
