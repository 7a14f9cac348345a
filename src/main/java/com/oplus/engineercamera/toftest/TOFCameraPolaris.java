/*
 * Drives one camera2 device for a TOF and rear-camera test screen. openCamera reads the chosen
 * id's characteristics, picks a preview size and opens the device. The device's onOpened callback
 * then runs startPreview, which builds the output surfaces for that id and starts a custom-mode
 * session with a repeating request. Image readers turn frames into files or byte arrays: JPEG
 * readers dump stills, and the TOF RAW_SENSOR reader either saves a counted run of frames or hands
 * each frame to a preview callback. The capture and setter methods mostly set shared fields that
 * the listeners and the next startPreview read, so setters that shape the session must come before
 * openCamera.
 */
package com.oplus.engineercamera.toftest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.oplus.compat.hardware.camera2.CameraDevicesNative;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.util2.CameraUtil;

import app.log.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * openCamera and the image readers are given a null handler, so device callbacks and
 * image-available callbacks run on the Looper of the thread that registered them.
 */
public class TOFCameraPolaris {
    /*******************************************************/
    /*************START TAG FRUQUENCY CONSTANT*************/
    /*******************************************************/
    public static final int STREAM_CONFIG_CAP_MODE_TOF_A = 0x8015;
    /**
     * Operation-mode values for CameraDevicesNative.createCustomCaptureSession. Only the TOF
     * camera branch of startPreview passes mOperationMode, which defaults to TOF_G; the other
     * branches always pass TOF_G.
     */
    public static final int STREAM_CONFIG_CAP_MODE_TOF_B = 0x8016;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_C = 0x8017;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_D = 0x801A;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_E = 0x801B;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_G = 0x801D;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_H = 0x8018;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_I = 0X8028;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_J = 0X8029;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_K = 0X802A;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_L = 0X802B;
    private static final String TOF_PREFIX = "TOF_";
    private static final String TOF1_PREFIX = "TOF1_";
    private static final String TOF_DEPTH = "depth";
    private static final String TOF_DEPTH_CONDFIDENCE = "depth_confidence";
    private static final String TOF_SUFFIX = ".raw";
    private static final String TAG = "TOFCamera";
    /**
     * Buffer limit for every reader created here. Once three images are held unclosed,
     * acquireNextImage throws IllegalStateException, so each listener closes its image.
     */
    public static final int MAX_IMAGES = 3;
    /**
     * Compared with the parsed mCameraId to select the TOF path in startPreview and takePicture.
     */
    public static final int TOF_CAMERA_ID = 1;
    /**
     * TOF reader sizes. Depth types use the DEPTH size, calibration and verification the TRI size;
     * both are 1280x480.
     */
    private static final Size TOF_TRI_CAMERA_SIZE = new Size(1280, 480);
    private static final Size TOF_DEPTH_CAMERA_SIZE = new Size(1280, 480);
    /**
     * JPEG reader sizes: REAR for camera 0 and the dual rear id, SECOND_REAR for the TOF second
     * rear id.
     */
    private static final Size REAR_CAMERA_SIZE = new Size(4000, 3000);
    private static final Size SECOND_REAR_CAMERA_SIZE = new Size(2592, 1940);
    /**
     * Values for mTestType. They pick the TOF output size in startPreview and decide, in the TOF
     * listener, whether a raw frame is saved and under which name.
     */
    public static final int TOF_CALIBRATION = 1;
    public static final int TOF_VERIFICATION = 2;
    public static final int TOF_DEPTH_CALIBRATION = 3;
    public static final int TOF_DEPTH_TEST = 4;
    /**
     * Frames counted in the current raw-save run; reset to zero only when a run finishes in the
     * TOF listener.
     */
    int mPreviewCount = 0;
    private int mOperationMode = STREAM_CONFIG_CAP_MODE_TOF_G;
    int mCalibrateCaptureAngle = 0;
    int mTestType = TOF_DEPTH_CALIBRATION;
    /**
     * Frames one save run keeps. It defaults to one, so takePicture on the TOF camera saves a
     * single frame unless a capture method set another count.
     */
    int mRawSavedNum = 1;
    /**
     * Applied together with mVendorTagKey, and only in the TOF session's onConfigured.
     */
    int mVendorTagValue = 0;
    /**
     * Filled from lens characteristics in openCamera; stays zero when the camera reports no value.
     */
    private float minimumFocusDistance = 0.0F;
    private float hyperfocalFocusDistance = 0.0F;
    /**
     * Always numeric, because setCameraId writes it via String.valueOf; startPreview and
     * takePicture parse it with Integer.parseInt.
     */
    String mCameraId ="0";
    /**
     * Output path for the JPEG reader listener, set by takePicture and captureMainRearCamera
     * before they capture.
     */
    String mFileName = null;
    /**
     * Raw-frame file names are appended to this directly, with no separator added.
     */
    String mRawSavedPath = null;
    /**
     * Set to start a raw-save run; the TOF listener clears it once mRawSavedNum frames have been
     * counted.
     */
    boolean mbCaptureRawSensor = false;
    /**
     * Set by stopCamera and cleared by openCamera. It is checked only in the TOF session's
     * onConfigured, so a session configured after a stop is not used.
     */
    boolean mbPause = false;
    /**
     * Picks the per-frame byte count in the TOF listener, for both the depth test and the
     * preview-callback paths, starting with the next frame.
     */
    boolean mIsVGA = false;
    /**
     * Receives a copy of each TOF frame while no raw-save run is active.
     */
    TOFCameraPreviewCallBack mTofCameraPreviewCb = null;
    private Activity mActivity = null;
    private TextureView mTextureView = null;
    CameraDevice mCameraDevice = null;
    private CameraManager mCameraManager = null;
    CaptureRequest mCaptureRequest = null;
    CameraCaptureSession mCaptureSession = null;
    /**
     * Shared preview builder. startPreview creates it and the TOF session adds vendor tags to it;
     * lockFocus, restartPreview and callers of getCaptureRequestBuilder reuse it.
     */
    CaptureRequest.Builder mCaptureRequestBuilder = null;
    private SurfaceTexture mPreviewTexture = null;
    private Surface mPreviewSurface = null;
    /**
     * JPEG reader created by startPreview for the non-TOF ids; stopCamera closes it.
     */
    private ImageReader mImageReader = null;
    /**
     * Supplied by setCalibrateImageReader. stopCamera does not close them, so the caller keeps
     * ownership.
     */
    private ImageReader mRGBImageReader = null;
    private ImageReader mTELEImageReader = null;
    private ImageReader mTOFImageReader = null;
    private Size mPreviewSize = null;
    CaptureCallback mOnCameraStateListener = null;
    /**
     * Handler() binds to the Looper of the constructing thread, so this object must be built on a
     * thread that has one.
     */
    private Handler mHandler = new Handler();
    /**
     * Passed with every repeating request and the lockFocus capture; it is null until
     * setPreviewCallback is called.
     */
    CameraCaptureSession.CaptureCallback mCaptureCb = null;
    /**
     * Called from the TOF reader listener with a newly allocated array for each frame.
     */
    public interface TOFCameraPreviewCallBack {
        public void onPreviewCaptureCompleted(byte[] data);
    }

    /**
     * Single key from setVendorTag; while null, no single tag is applied.
     */
    CaptureRequest.Key mVendorTagKey = null;
    /**
     * Raw map from CaptureRequest.Key to Integer, filled by setVendorTagMap; no shown code removes
     * entries.
     */
    HashMap mVendorTagKeyMap = new HashMap();

    /**
     * Fetches the CameraManager once. The activity and TextureView are kept for preview sizing and
     * for the preview surface.
     */
    public TOFCameraPolaris(Activity activity, TextureView texture) {
        mActivity = activity;
        mTextureView = texture;
        mCameraManager = (CameraManager) mActivity.getSystemService(mActivity.CAMERA_SERVICE);
    }

    /**
     * Closed, disconnected and error each close and drop mCameraDevice if it is still set.
     * stopCamera nulls the field as it closes, so the onClosed that follows finds null and does
     * nothing.
     */
    private CameraDevice.StateCallback mCameraDeviceStateCB = new CameraDevice.StateCallback() {

        @Override
        public void onClosed(CameraDevice camera) {
            Logger.d(TAG, "onClosed");
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Logger.d(TAG, "onDisconnected");
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Logger.e(TAG, "onError");
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onOpened(CameraDevice camera) {
            Logger.d(TAG, "onOpened");
            // The preview starts directly from here, so any setter that shapes the outputs must
            // already have been called when openCamera was invoked.
            mCameraDevice = camera;
            startPreview();
        }
    };

    /**
     * Builds a TEMPLATE_PREVIEW request with continuous-picture AF, collects output surfaces by
     * camera id, then opens a custom-mode session whose onConfigured starts repeating. Any
     * exception raised while building is caught at the end and only printed, leaving no session.
     */
    final void startPreview() {

        // The first branches replace this with fixed-size Arrays.asList lists, while the dual-rear
        // branch appends to this mutable ArrayList. When no branch matches, it stays empty.
        List surfacesList = new ArrayList<Surface>();
        try {
                mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // Camera 0 takes this branch only when an RGB reader was supplied; otherwise id 0
                // falls through to the later comparisons. The session gets the preview, a
                // 4000x3000 JPEG reader and the RGB reader, but only the preview is a target of
                // the repeating request.
                if (Integer.parseInt(mCameraId) == 0 && mRGBImageReader != null) {
                    mPreviewTexture = mTextureView.getSurfaceTexture();
                    // Sizes the TextureView buffer to mPreviewSize from openCamera, so the preview
                    // stream uses a size the camera listed.
                    mPreviewTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                    mPreviewSurface = new Surface(mPreviewTexture);
                    mCaptureRequestBuilder.addTarget(mPreviewSurface);
                    mImageReader = createCaptureImageReader(REAR_CAMERA_SIZE.getWidth(), REAR_CAMERA_SIZE.getHeight(), ImageFormat.JPEG);
                    Logger.d(TAG, "startPreview, camera id = " + mCameraId + ", addSurface mImageReader and mRGBImageReader");
                    surfacesList = Arrays.asList(mPreviewSurface, mImageReader.getSurface(), mRGBImageReader.getSurface());
                } else if (Integer.parseInt(mCameraId) == Camera2Characteristics.getTofSecondRearCameraId()) {
                    mPreviewTexture = mTextureView.getSurfaceTexture();
                    mPreviewTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                    mPreviewSurface = new Surface(mPreviewTexture);
                    mCaptureRequestBuilder.addTarget(mPreviewSurface);
                    mImageReader = createCaptureImageReader(SECOND_REAR_CAMERA_SIZE.getWidth(), SECOND_REAR_CAMERA_SIZE.getHeight(), ImageFormat.JPEG);
                    surfacesList = Arrays.asList(mPreviewSurface, mImageReader.getSurface());
                } else if (TOF_CAMERA_ID == Integer.parseInt(mCameraId)) {
                    if (mTOFImageReader == null) {
                        // With any mTestType outside these four values, no reader is made and
                        // surfacesList stays empty.
                        if (TOF_DEPTH_CALIBRATION == mTestType || TOF_DEPTH_TEST == mTestType) {
                            surfacesList = Arrays.asList(createTOFImageSurface(TOF_DEPTH_CAMERA_SIZE.getWidth(), TOF_DEPTH_CAMERA_SIZE.getHeight()));
                        } else if (TOF_CALIBRATION == mTestType || TOF_VERIFICATION == mTestType) {
                            surfacesList = Arrays.asList(createTOFImageSurface(TOF_TRI_CAMERA_SIZE.getWidth(), TOF_TRI_CAMERA_SIZE.getHeight()));
                        }
                    } else {
                        surfacesList = Arrays.asList(mTOFImageReader.getSurface());
                    }
                    // Checked after the creation above, so a newly created reader is also the
                    // target of the repeating request.
                    if (mTOFImageReader != null) {
                        mCaptureRequestBuilder.addTarget(mTOFImageReader.getSurface());
                    }
                } else if (Integer.parseInt(mCameraId) == Camera2Characteristics.getDualRearCameraId()) {
                    // Needs both RGB and TELE readers; without them this id gets no outputs.
                    if (mRGBImageReader != null && mTELEImageReader != null) {
                        Logger.d(TAG, "startPreview, addSurface mRGBImageReader and mTELEImageReader");

                        mPreviewTexture = mTextureView.getSurfaceTexture();
                        if (mPreviewTexture != null) {
                            mPreviewTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                        } else {
                            Logger.e(TAG, "startPreview, mPreviewTexture is null");
                        }
                        mImageReader = createCaptureImageReader(REAR_CAMERA_SIZE.getWidth(), REAR_CAMERA_SIZE.getHeight(), ImageFormat.JPEG);

                        mPreviewSurface = new Surface(mPreviewTexture);
                        mCaptureRequestBuilder.addTarget(mPreviewSurface);
                        // add works here only because surfacesList is still the ArrayList created
                        // at the top of the method.
                        surfacesList.add(mPreviewSurface);
                        surfacesList.add(mImageReader.getSurface());
                        surfacesList.add(mRGBImageReader.getSurface());
                        surfacesList.add(mTELEImageReader.getSurface());
                    }
                }

            // onBeforePreview gets the builder before the session exists, so a listener can still
            // change the request. For the TOF id, vendor tags set later in onConfigured override
            // the same keys.
            if (mOnCameraStateListener != null) {
                mOnCameraStateListener.onBeforePreview(mCameraId, mCaptureRequestBuilder);
            }

                // TOF id: the session is opened with mOperationMode, and its onConfigured applies
                // vendor tags and starts a one-request repeating burst.
                if (TOF_CAMERA_ID == Integer.parseInt(mCameraId)) {
                    List<OutputConfiguration> outputsList = new ArrayList<OutputConfiguration>();
                    Iterator it = surfacesList.iterator();

                    while (it.hasNext()) {
                        Surface surface = (Surface) it.next();
                        OutputConfiguration outputConfig = null;
                        outputConfig = new OutputConfiguration(surface);
                        outputsList.add(outputConfig);
                    }

                    Logger.d(TAG, "startPreview, mOperationMode: " + mOperationMode);

                    CameraDevicesNative.createCustomCaptureSession(mCameraDevice, null, outputsList, mOperationMode,
                            new CameraCaptureSession.StateCallback() {
                                @Override
                                public void onConfigured(CameraCaptureSession session) {
                                    Logger.d(TAG, "startPreview, onConfigured");
                                    // stopCamera may run between session creation and this
                                    // callback. Returning leaves mCaptureSession unset, so no
                                    // repeating request starts after a stop.
                                    if (mbPause) {
                                        Logger.e(TAG, "startPreview, onConfigured, mbPause is true, so return");
                                        return;
                                    }
                                    mCaptureSession = session;
                                    // Written just before the request is built. If setting it
                                    // fails, the error is printed and the preview starts without
                                    // the tag.
                                    if (mVendorTagKey != null) {
                                        try {
                                            mCaptureRequestBuilder.set(mVendorTagKey, mVendorTagValue);
                                            Logger.d(TAG, "startPreview, onConfigured, set vendor tag success");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The map is walked twice: the first pass only logs each
                                    // entry, the second writes each into the builder. Both loops
                                    // share one try, so an exception stops all remaining entries.
                                    if (!mVendorTagKeyMap.isEmpty()) {
                                        try {
                                            Iterator it = mVendorTagKeyMap.entrySet().iterator();
                                            while (it.hasNext()) {
                                                Map.Entry entry = (Map.Entry) it.next();
                                                CaptureRequest.Key key = (CaptureRequest.Key) entry.getKey();
                                                // Unboxes the Integer value stored by
                                                // setVendorTagMap.
                                                int value = (int) mVendorTagKeyMap.get(key);
                                                Logger.d(TAG, "startPreview, onConfigured, VendorTag:  key: " + key.getName() + "; value: " + value);
                                            }

                                            Iterator it2 = mVendorTagKeyMap.entrySet().iterator();
                                            while (it2.hasNext()) {
                                                Map.Entry entry = (Map.Entry) it2.next();
                                                CaptureRequest.Key key = (CaptureRequest.Key) entry.getKey();
                                                int value = (int) mVendorTagKeyMap.get(key);
                                                mCaptureRequestBuilder.set(key, value);
                                                Logger.d(TAG, "startPreview, onConfigured, set vendor tag success: key: " + key.getName() + "; value: " + value);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Built once here; later builder changes reach the device only
                                    // through restartPreview or lockFocus.
                                    mCaptureRequest = mCaptureRequestBuilder.build();
                                    try {
                                            // With one request in the list, the burst repeats that
                                            // single request.
                                            mCaptureSession.setRepeatingBurst(Arrays.asList(mCaptureRequest), mCaptureCb, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Called even when starting the repeating request failed,
                                    // since that failure is only printed.
                                    if (mOnCameraStateListener != null) {
                                        mOnCameraStateListener.onPreviewDone(mCameraId, mCaptureRequestBuilder);
                                    }
                                }

                                @Override
                                public void onConfigureFailed(CameraCaptureSession session) {
                                    Logger.e(TAG, "onConfigureFailed");
                                }
                            }
                            , null);
                } else {
                    // Non-TOF ids: fixed mode TOF_G, no vendor tags, no mbPause check, and a plain
                    // setRepeatingRequest.
                    List<OutputConfiguration> outputsList = new ArrayList<OutputConfiguration>();
                    Iterator it = surfacesList.iterator();

                    while (it.hasNext()) {
                        Surface surface = (Surface) it.next();
                        OutputConfiguration outputConfig = null;
                        outputConfig = new OutputConfiguration(surface);
                        outputsList.add(outputConfig);
                    }
                    CameraDevicesNative.createCustomCaptureSession(mCameraDevice, null, outputsList, STREAM_CONFIG_CAP_MODE_TOF_G,
                            new CameraCaptureSession.StateCallback() {
                                @Override
                                public void onConfigured(CameraCaptureSession session) {
                                    mCaptureSession = session;
                                    mCaptureRequest = mCaptureRequestBuilder.build();
                                    try {
                                        mCaptureSession.setRepeatingRequest(mCaptureRequest, mCaptureCb, null);
                                    } catch (CameraAccessException e) {
                                        e.printStackTrace();
                                    }
                                    if (mOnCameraStateListener != null) {
                                        mOnCameraStateListener.onPreviewDone(mCameraId, mCaptureRequestBuilder);
                                    }
                                }

                                @Override
                                public void onConfigureFailed(CameraCaptureSession session) {
                                    Logger.e(TAG, "onConfigureFailed");
                                }
                            }
                            , null);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A JPEG image has a single plane holding the whole encoded picture, so copying its remaining
     * bytes gives the file content. The file path is whatever mFileName holds when the image
     * arrives, and onCaptureDone fires after each write.
     */
    private ImageReader createCaptureImageReader(int width, int height, int format) {
        ImageReader imageReader = ImageReader.newInstance(width, height, format, MAX_IMAGES);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.d(TAG, "onImageAvailable, FileName: " + mFileName);
                Image image = reader.acquireNextImage();
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                CameraUtil.dumpPreview(bytes, mFileName);
                // Returns the buffer slot so the reader stays below MAX_IMAGES held images.
                image.close();
                if (mOnCameraStateListener != null) {
                    mOnCameraStateListener.onCaptureDone(mCameraId, mCaptureRequestBuilder);
                }
            }

        }, null);
        return imageReader;
    }

    /**
     * Replaces any current TOF reader with a new RAW_SENSOR one and returns its surface. Its
     * listener runs the raw-save logic and the preview-callback forwarding.
     */
    private Surface createTOFImageSurface(int width, int height) {
        if (mTOFImageReader != null) {
            mTOFImageReader.close();
            mTOFImageReader = null;
        }
        mTOFImageReader = ImageReader.newInstance(width, height, ImageFormat.RAW_SENSOR, MAX_IMAGES);
        mTOFImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.d(TAG, "onImageAvailable, start");
                byte[] tmpBytes = null;
                String prefix = null;
                Image image = reader.acquireNextImage();
                // acquireNextImage returns null when no image is pending; there is then nothing to
                // close.
                if (image == null) {
                    Logger.e(TAG, "onImageAvailable, image is null, so return");
                    return;
                }
                Logger.d(TAG, "onImageAvailable, image: " + image + ", mPreviewCount: " + mPreviewCount + ", mbCaptureRawSensor: " + mbCaptureRawSensor + ", mRawSavedNum:" + mRawSavedNum);
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                // Example with mRawSavedNum 2 and the verification type: counts 0 and 1 save to
                // mRawSavedPath + "TOF_0.raw" and "TOF_1.raw". The third frame ends the run
                // without being saved, resets the count to 0 and fires onCaptureDone.
                if (mbCaptureRawSensor) {
                    if (mPreviewCount < mRawSavedNum) {
                        // Depth calibration saves nothing but still counts frames, so its run
                        // still ends after mRawSavedNum frames and reports onCaptureDone.
                        if (TOF_DEPTH_CALIBRATION != mTestType) {
                            if (TOF_DEPTH_TEST == mTestType) {
                                if (mIsVGA) {
                                    // 480*1280*2 = 1,228,800 bytes with mIsVGA, 240*640*2 =
                                    // 307,200 bytes without. Depth-test files are named only by
                                    // mPreviewCount plus ".raw".
                                    tmpBytes = new byte[480 * 1280 * 2];
                                } else {
                                    tmpBytes = new byte[240 * 640 * 2];
                                }
                                Logger.d(TAG, ", mIsVGA = " + mIsVGA + ", data size is = " + tmpBytes.length);
                                prefix = mRawSavedPath + mPreviewCount + TOF_SUFFIX;
                            } else if (TOF_CALIBRATION == mTestType) {
                                // 480*640*2 = 614,400 bytes. Calibration names the file by capture
                                // angle rather than by count, so every frame of one run gets the
                                // same path.
                                tmpBytes = new byte[480 * 640 * 2];
                                prefix = mRawSavedPath + TOF1_PREFIX + mCalibrateCaptureAngle + TOF_SUFFIX;
                            } else if (TOF_VERIFICATION == mTestType) {
                                tmpBytes = new byte[480 * 640 * 2];
                                prefix = mRawSavedPath + TOF_PREFIX + mPreviewCount + TOF_SUFFIX;
                            }
                            if (tmpBytes != null) {
                                // The plane must hold at least tmpBytes.length bytes, otherwise
                                // ByteBuffer.get throws BufferUnderflowException.
                                buffer.get(tmpBytes, 0, tmpBytes.length);
                                CameraUtil.dumpPreview(tmpBytes, prefix);
                            }
                        }
                        mPreviewCount++;
                    } else {
                        mbCaptureRawSensor = false;
                        mPreviewCount = 0;
                        if (mOnCameraStateListener != null) {
                            mOnCameraStateListener.onCaptureDone(mCameraId, mCaptureRequestBuilder);
                        }
                    }
                } else if (mTofCameraPreviewCb != null && buffer.remaining() > 0) {
                    if (mIsVGA) {
                        tmpBytes = new byte[480 * 1280 * 2];
                    } else {
                        tmpBytes = new byte[240 * 640 * 2];
                    }
                    buffer.get(tmpBytes, 0, tmpBytes.length);
                    mTofCameraPreviewCb.onPreviewCaptureCompleted(tmpBytes);
                }
                // Reached on every non-null path, so each acquired image is released.
                image.close();

                Logger.d(TAG, "onImageAvailable, end");
            }

        }, null);
        return mTOFImageReader.getSurface();
    }

    @SuppressLint("MissingPermission")
    public void openCamera() {
        try {
            mbPause = false;
            String cameraId = mCameraId;
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            if (null == characteristics) {
                Logger.e(TAG, "initCameraParams, characteristics is null, so return");
                return;
            }
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Float minFocus = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            minimumFocusDistance = minFocus != null ? minFocus : 0.0F;
            Logger.d(TAG, "Focus: minimumFocusDistance: " + minimumFocusDistance);
            Float hyperFocus = characteristics.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);
            hyperfocalFocusDistance = hyperFocus != null ? hyperFocus : 0.0F;
            Logger.d(TAG, "Focus: hyperfocalFocusDistance: " + hyperfocalFocusDistance);
            if (map == null) {
                Logger.e(TAG, "initCameraParams, map is null, so return");
                return;
            }

            // Chosen by CameraUtil from the SurfaceTexture output sizes, the view's size and the
            // screen size. startPreview uses it for every branch with a preview surface.
            mPreviewSize = CameraUtil.chooseOptimalPreviewSize(map.getOutputSizes(SurfaceTexture.class),
                    new Size(mTextureView.getWidth(), mTextureView.getHeight()),
                    new Size(CameraUtil.getScreenWidth(mActivity), CameraUtil.getScreenHeight(mActivity)));

            Logger.d(TAG, "init  CameraParams, mCameraId: " + mCameraId + ", mPreviewSize: " + mPreviewSize.getWidth() + "x" + mPreviewSize.getHeight());
            mCameraManager.openCamera(mCameraId, mCameraDeviceStateCB, null);
        } catch (SecurityException | CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the session first, then the device, then the JPEG reader and the preview surface. The
     * supplied calibration readers and mTOFImageReader stay open, so the next startPreview reuses
     * the TOF reader, at its old size even if mTestType changed.
     */
    public void stopCamera() {
        Logger.d(TAG, "stopCamera");
        // Set first, so a TOF session still configuring is dropped in its onConfigured.
        mbPause = true;
        if (null != mCaptureSession) {
            mCaptureSession.close();
            mCaptureSession = null;
        }

        if (null != mCameraDevice) {
            mCameraDevice.close();
            mCameraDevice = null;
        }

        if (null != mImageReader) {
            mImageReader.close();
            mImageReader = null;
        }

        if (null != mPreviewSurface) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
    }

    public void takePicture(String fileName) {
        // TOF id: no request is sent and fileName is ignored. Setting the flag makes the TOF
        // listener save the next mRawSavedNum frames.
        if (TOF_CAMERA_ID == Integer.parseInt(mCameraId)) {
            mbCaptureRawSensor = true;
            return;
        }
        mFileName = fileName != null ? fileName : CameraUtil.getNewJpegPath();
        try {
            // Needs a configured session and mImageReader, so it must follow startPreview's
            // onConfigured for a non-TOF id.
            final CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    Logger.d(TAG, "takePicture, onCaptureCompleted");
                    restartPreview();
                }
            };
            Logger.d(TAG, "takePicture");
            // Repeating stops before the still capture, and onCaptureCompleted restarts it through
            // restartPreview with the shared builder.
            mCaptureSession.stopRepeating();
            mCaptureSession.capture(captureBuilder.build(), captureCallback, null);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * One still capture on the RGB camera into the JPEG reader and the RGB raw reader.
     */
    public void captureMainRearCamera() {
        if (null == mCameraDevice) {
            return;
        }
        try {
            mFileName = CameraUtil.getNewJpegPath();
            CaptureRequest.Builder stillCaptureRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Repeating is not stopped and the preview surface is also a target, so the preview
            // keeps running. mRGBImageReader must be set, as it is on the camera 0 and dual rear
            // paths.
            stillCaptureRequest.addTarget(mPreviewSurface);
            stillCaptureRequest.addTarget(mImageReader.getSurface());
            stillCaptureRequest.addTarget(mRGBImageReader.getSurface());
            mCaptureSession.capture(stillCaptureRequest.build(), null, null);
            Logger.i(TAG, "captureMainRearCamera, capture");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder tree when it is missing and arms a save run; the result of mkdirs is not
     * checked. File names are appended directly to folderPath, so it needs a trailing separator
     * for the files to land inside the folder.
     */
    public void captureTofCamera(String folderPath, int yuvNum) {

        Logger.d(TAG, "captureTofCamera, folderPath = " + folderPath);
        File folder = new File(folderPath);
        if (!folder.exists() || folder.isFile()) {
            folder.mkdirs();
        }
        mbCaptureRawSensor = true;
        mRawSavedPath = folderPath;
        mRawSavedNum = yuvNum;
    }

    public void captureTofDepthCamera(int yuvNum) {
        // Reopens the camera for a fresh session. The flags are set as soon as openCamera returns,
        // before onOpened runs, so the run covers the new session's first frames. mRawSavedPath
        // keeps its earlier value.
        stopCamera();
        openCamera();
        mbCaptureRawSensor = true;
        mRawSavedNum = yuvNum;
    }

    public void captureTofDepthCameraNew(int yuvNum) {
        // Arms a run without reopening, so the current session's next frames are counted, using
        // mRawSavedPath as captureTofCamera left it.
        mbCaptureRawSensor = true;
        mRawSavedNum = yuvNum;
    }

    /**
     * The trigger is reset to idle on the shared builder once the request is built, so requests
     * built from it afterwards, including restartPreview, do not carry CONTROL_AF_TRIGGER_START.
     */
    public void lockFocus() {
        try {
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            CaptureRequest lockRequest = mCaptureRequestBuilder.build();
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            // One-shot capture sent alongside the repeating request; results go to mCaptureCb.
            mCaptureSession.capture(lockRequest, mCaptureCb, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds from the shared builder, so it carries the vendor tags and any caller changes. It
     * always uses setRepeatingRequest, including for the TOF session that started with a burst.
     */
    public void restartPreview() {
        try {
            Logger.d(TAG, "restartPreview");
            mCaptureSession.setRepeatingRequest(mCaptureRequestBuilder.build(), mCaptureCb, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void setCameraId(int cameraId) {
        mCameraId = String.valueOf(cameraId);
    }

    public void setOnCameraStateListener(CaptureCallback listener) {
        mOnCameraStateListener = listener;
    }

    public CaptureRequest.Builder getCaptureRequestBuilder() {
        return mCaptureRequestBuilder;
    }

    public void setPreviewCallback(CameraCaptureSession.CaptureCallback captureCallback) {
        mCaptureCb = captureCallback;
    }

    public void setOnTOFCameraPreviewCallBack(TOFCameraPreviewCallBack tofCameraPreviewcb) {
        mTofCameraPreviewCb = tofCameraPreviewcb;
    }

    /**
     * A TOF reader passed here is used as-is by startPreview and keeps its own listener, so the
     * raw-save and forwarding code in createTOFImageSurface does not run for it. Passing null lets
     * startPreview create one.
     */
    public void setCalibrateImageReader(ImageReader rgbImageReader, ImageReader teleImageReader, ImageReader tofImageReader) {
        mRGBImageReader = rgbImageReader;
        mTELEImageReader = teleImageReader;
        mTOFImageReader = tofImageReader;
    }

    public void setCalibrateCaptureAngle(int angle) {
        mCalibrateCaptureAngle = angle;
    }

    @Deprecated
    public void setTestType(int type) {
        // Only calibration and verification reset the mode to TOF_G; depth types keep whatever
        // setCameraFrequencyMode set. Both values take effect at the next startPreview.
        mTestType = type;
        if (TOF_CALIBRATION == type || TOF_VERIFICATION == type) {
            mOperationMode = STREAM_CONFIG_CAP_MODE_TOF_G;
        }
    }

    /**
     * Read only by the TOF branch of startPreview, so a change needs a new session to apply.
     */
    public void setCameraFrequencyMode(int value) {
        mOperationMode = value;
    }

    public int getCameraFrequencyMode() {
        return mOperationMode;
    }

    public void setIsVGA(boolean value) {
        mIsVGA = value;
    }

    public boolean getIsVGA() {
        return mIsVGA;
    }
    /**
     * Builds a CaptureRequest.Key<Integer> by reflection through its public (String, Class)
     * constructor. On any failure the error is logged and the previous key and value remain. The
     * key is applied only in the next TOF session's onConfigured.
     */
    public void setVendorTag(String key, int value) {
        try {
            Constructor<CaptureRequest.Key> keyConstructor = CaptureRequest.Key.class.getConstructor(String.class, Class.class);
            mVendorTagKey = keyConstructor.newInstance(key, Integer.class);
            mVendorTagValue = value;
            Logger.d(TAG, "setVendorTag: key is " + key + ", value is " + value);
        } catch (Throwable e) {
            Logger.e(TAG, "Failed to create key for capture request: " + e);
        }
    }
    /**
     * The value stays, but with no key it is not applied. A tag already written into the shared
     * builder stays in it.
     */
    public void clearVendorTag() {
        mVendorTagKey = null;
    }

    /**
     * CaptureRequest.Key compares by name and type, so a second call with the same name replaces
     * the earlier value. Map entries are applied after the single vendor tag, so for the same name
     * the map value wins.
     */
    public void setVendorTagMap(String key, int value) {
        try {
            Constructor<CaptureRequest.Key> keyConstructor = CaptureRequest.Key.class.getConstructor(String.class, Class.class);
            CaptureRequest.Key vendorTagKey = null;
            vendorTagKey = keyConstructor.newInstance(key, Integer.class);
            mVendorTagKeyMap.put(vendorTagKey, value);
            Logger.d(TAG, "setVendorTagList, key is " + key + ", value is " + value);
        } catch (Throwable e) {
            Logger.e(TAG, "Failed to create key for capture request: " + e);
        }
    }
}
