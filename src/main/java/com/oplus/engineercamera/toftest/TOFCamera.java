/*
 * Drives one camera through camera2 for a TOF test screen, choosing outputs from the camera id and
 * test type. Ordinary rear ids get a TextureView preview plus a JPEG ImageReader; the TOF id gets
 * only a RAW_SENSOR reader in a custom session opened with an operation mode; the dual-rear id
 * adds two externally supplied readers. Callers set id, test type, mode, listener and frame
 * callback, then call openCamera, whose onOpened runs startPreview; the session callback starts
 * repeating requests and reports onPreviewDone. A still capture writes a JPEG to mFileName, while
 * a TOF capture arms a flag so the frame listener dumps raw frames and then reports onCaptureDone.
 */
package com.oplus.engineercamera.toftest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.util2.CameraUtil;

import app.log.Logger;

public class TOFCamera {
    private static final String TAG = "TOFCamera";
    /**
     * Compared against the parsed mCameraId to choose the TOF-only branches in startPreview, the
     * session type and takePicture.
     */
    public static final int TOF_CAMERA_ID = 3;

    /**
     * JPEG reader size for camera id 0 and for the dual-rear id.
     */
    private static final Size REAR_CAMERA_SIZE = new Size(4608, 3456);
    private static final Size SECOND_REAR_CAMERA_SIZE = new Size(2592, 1940);

    /**
     * Raw reader size used when mTestType is TOF_DEPTH_CALIBRATION or TOF_DEPTH_TEST;
     * TOF_TRI_CAMERA_SIZE below is used for TOF_CALIBRATION and TOF_VERIFICATION.
     */
    private static final Size TOF_DEPTH_CAMERA_SIZE = new Size(480, 180);
    private static final Size TOF_TRI_CAMERA_SIZE = new Size(240, 180);

    // Operation modes for the custom TOF capture session
    public static final int STREAM_CONFIG_CAP_MODE_TOF_A = 0x8015;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_B = 0x8016;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_C = 0x8017;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_D = 0x801A;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_E = 0x801B;
    public static final int STREAM_CONFIG_CAP_MODE_TOF_G = 0x801D;

    /**
     * Each reader holds at most this many undelivered images, so every listener must close each
     * image it acquires or frames stop arriving.
     */
    private static final int MAX_IMAGES = 3;

    /**
     * Values for mTestType; they pick the raw reader size, the raw file naming and whether raw
     * frames are written at all.
     */
    public static final int TOF_CALIBRATION = 1;
    public static final int TOF_VERIFICATION = 2;

    public static final int TOF_DEPTH_CALIBRATION = 3;
    public static final int TOF_DEPTH_TEST = 4;

    /**
     * Calibration frames are named path + TOF1_ + angle + .raw, e.g. angle 30 gives TOF1_30.raw.
     */
    private static final String TOF_PREFIX = "TOF1_";
    private static final String TOF_SUFFIX = ".raw";

    private Activity mActivity = null;
    private TextureView mTextureView = null;

    CameraDevice mCameraDevice = null;
    private CameraManager mCameraManager = null;
    CaptureRequest mCaptureRequest = null;
    CameraCaptureSession mCaptureSession = null;
    CaptureRequest.Builder mCaptureRequestBuilder = null;

    private SurfaceTexture mPreviewTexture = null;
    private Surface mPreviewSurface = null;
    private ImageReader mImageReader = null;

    private ImageReader mRGBImageReader = null;
    private ImageReader mTELEImageReader = null;
    private ImageReader mTOFImageReader = null;

    /**
     * Kept as a string because CameraManager takes string ids, but it is passed to
     * Integer.parseInt in several places, so it must stay numeric.
     */
    String mCameraId = "0";
    String mFileName = null;
    /**
     * Number of raw frames handled in the current TOF capture; used in file names and reset to 0
     * once the capture is reported done.
     */
    int mPreviewCount = 0;
    private Size mPreviewSize = null;

    /**
     * Set by captureTofCamera, captureTofDepthCamera and takePicture; the TOF frame listener
     * clears it after mRawSavedNum frames.
     */
    boolean mbCaptureRawSensor = false;

    private static final String TOF_DEPTH = "depth";
    private static final String TOF_DEPTH_CONDFIDENCE = "depth_confidence";
    CaptureCallback mOnCameraStateListener = null;
    String mRawSavedPath = null;

    /**
     * Passed to createCustomCaptureSession only for the TOF camera; setTestType overwrites it for
     * TOF_CALIBRATION and TOF_VERIFICATION.
     */
    private int mOperationMode = STREAM_CONFIG_CAP_MODE_TOF_A;
    private Handler mHandler = new Handler();
    int mCalibrateCaptureAngle = 0;
    /**
     * Defaults to TOF_DEPTH_CALIBRATION, which makes the TOF listener count frames without writing
     * them.
     */
    int mTestType = 3;
    int mRawSavedNum = 1;
    CameraCaptureSession.CaptureCallback mCaptureCb  = null;
    /**
     * Set by stopCamera and cleared by openCamera so a TOF session that finishes configuring after
     * a stop does not start requests.
     */
    boolean mbPause = false;

    public TOFCamera(Activity activity, TextureView textureView) {
        this.mActivity = activity;
        this.mTextureView = textureView;
        this.mCameraManager = (CameraManager)mActivity.getSystemService(Context.CAMERA_SERVICE);;
    }

    /**
     * Builds a reader whose listener copies each image's plane 0 and writes it to mFileName,
     * replacing any file there, so mFileName must be set before the capture request is sent. With
     * a null handler the listener runs on the looper of the thread that registers it.
     */
    private ImageReader createCaptureImageReader(int width, int height, int format) {
        ImageReader res = ImageReader.newInstance(width, height, format, MAX_IMAGES);
        res.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.d(TAG, "onImageAvailable, FileName: " + mFileName);
                Image image = reader.acquireNextImage();
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(mFileName);
                    output.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The image is closed in finally so a reader slot is freed even when the write
                    // fails.
                    image.close();
                    if (null != output) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // onCaptureDone fires after the write attempt whether or not it succeeded.
                if (mOnCameraStateListener != null) {
                    mOnCameraStateListener.onCaptureDone(mCameraId, mCaptureRequestBuilder);
                }
            }
        }, null);
        return res;
    }

    /**
     * Replaces any existing TOF reader with a fresh RAW_SENSOR reader of the given size and
     * returns its surface for the session and request.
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
                Logger.i(TAG, "onImageAvailable, start");
                Image image = reader.acquireNextImage();
                if (image == null) {
                    Logger.i(TAG, "onImageAvailable, image is null, so return");
                    return;
                }
                Logger.i(TAG, "onImageAvailable, image: " + image + ", mPreviewCount: " + mPreviewCount
                        + ", mbCaptureRawSensor: " + mbCaptureRawSensor);
                // With mRawSavedNum 2, the first two frames are handled with counts 0 and 1; the
                // third frame takes the else branch, reports onCaptureDone and resets, so that
                // frame is not saved.
                if (mbCaptureRawSensor) {
                    if (mPreviewCount < mRawSavedNum) {
                        // In depth calibration the frames are only counted, so mRawSavedPath is
                        // not needed for that test type.
                        if (mTestType != TOF_DEPTH_CALIBRATION) {
                            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                            final byte[] rawData = new byte[byteBuffer.remaining()];
                            byteBuffer.get(rawData, 0, rawData.length);
                            String fileName = null;
                            if (mTestType == TOF_DEPTH_TEST) {
                                // The path is concatenated with no separator, so it needs a
                                // trailing one for files to land inside the directory; path /x/
                                // with count 0 gives /x/0.raw.
                                fileName = mRawSavedPath + mPreviewCount + TOF_SUFFIX;
                            } else if (mTestType == TOF_CALIBRATION) {
                                // The name depends only on the angle, so every frame of one
                                // calibration capture gets the same file name.
                                fileName = mRawSavedPath + TOF_PREFIX + mCalibrateCaptureAngle + TOF_SUFFIX;
                            } else if (mTestType == TOF_VERIFICATION) {
                                fileName = mRawSavedPath + "TOF_" + mPreviewCount + TOF_SUFFIX;
                            }
                            CameraUtil.dumpPreview(rawData, fileName);
                        }
                        mPreviewCount ++;
                    } else {
                        if (mOnCameraStateListener != null) {
                            mOnCameraStateListener.onCaptureDone(mCameraId, mCaptureRequestBuilder);
                        }
                        mbCaptureRawSensor = false;
                        mPreviewCount = 0;
                    }
                }
                // Every frame is closed, including frames arriving while not capturing, so the
                // three-image reader keeps flowing.
                image.close();
                Logger.i(TAG, "onImageAvailable, end");
            }
        }, null);
        return mTOFImageReader.getSurface();
    }

    /**
     * On close, disconnect or error the device reference is dropped to null, which makes
     * captureDualCamera return early; on open the preview session is built at once.
     */
    private CameraDevice.StateCallback mCameraDeviceStateCB = new CameraDevice.StateCallback() {
        @Override
        public void onClosed(CameraDevice camera) {
            Logger.i(TAG,"onClosed");
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Logger.i(TAG, "onDisconnected");
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            Logger.i(TAG, "onOpened");
            mCameraDevice = cameraDevice;
            startPreview();
        }
    };

    /**
     * Needs mCameraDevice from onOpened and mPreviewSize from openCamera. It builds a preview
     * request, picks output surfaces by camera id, lets the listener adjust the builder, then
     * opens either a custom TOF session or a standard session.
     */
    final void startPreview() {
        List<Surface> surfaces = new ArrayList<Surface>();
        try{
            mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            if (Integer.parseInt(mCameraId) == 0) {
                mPreviewTexture = mTextureView.getSurfaceTexture();
                mPreviewTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                mPreviewSurface = new Surface(mPreviewTexture);
                mCaptureRequestBuilder.addTarget(mPreviewSurface);
                mImageReader = createCaptureImageReader(REAR_CAMERA_SIZE.getWidth(), REAR_CAMERA_SIZE.getHeight(), ImageFormat.JPEG);
                surfaces = Arrays.asList(mPreviewSurface, mImageReader.getSurface());
            } else if (Integer.parseInt(mCameraId) == Camera2Characteristics.getTofSecondRearCameraId()) {
                mPreviewTexture = mTextureView.getSurfaceTexture();
                mPreviewTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                mPreviewSurface = new Surface(mPreviewTexture);
                mCaptureRequestBuilder.addTarget(mPreviewSurface);
                mImageReader = createCaptureImageReader(SECOND_REAR_CAMERA_SIZE.getWidth(), SECOND_REAR_CAMERA_SIZE.getHeight(), ImageFormat.JPEG);
                surfaces = Arrays.asList(mPreviewSurface, mImageReader.getSurface());
            } else if (Integer.parseInt(mCameraId) == TOF_CAMERA_ID){
                // A reader supplied through setCalibrateImageReader, or kept from an earlier
                // session, is reused; otherwise one is created sized by test type, and for any
                // other test type no reader is created and the surface list stays empty.
                if (mTOFImageReader == null) {
                    if (mTestType == TOF_DEPTH_CALIBRATION || mTestType == TOF_DEPTH_TEST) {
                        surfaces = Arrays.asList(createTOFImageSurface(TOF_DEPTH_CAMERA_SIZE.getWidth(),
                                TOF_DEPTH_CAMERA_SIZE.getHeight()));
                    } else if (mTestType == TOF_CALIBRATION || mTestType == TOF_VERIFICATION) {
                        surfaces = Arrays.asList(createTOFImageSurface(TOF_TRI_CAMERA_SIZE.getWidth(),
                                TOF_TRI_CAMERA_SIZE.getHeight()));
                    }
                } else {
                    surfaces = Arrays.asList(mTOFImageReader.getSurface());
                }
                // Targeting the TOF reader in the repeating request is what feeds frames to the
                // raw-dump listener.
                if (mTOFImageReader != null) {
                    mCaptureRequestBuilder.addTarget(mTOFImageReader.getSurface());
                }
            } else if (Integer.parseInt(mCameraId) == Camera2Characteristics.getDualRearCameraId()) {
                // This branch adds outputs only when both external readers are set; otherwise the
                // session is requested with no surfaces.
                if (mRGBImageReader != null && mTELEImageReader != null) {
                    Logger.i(TAG, "startPreview, addSurface mRGBImageReader and mTELEImageReader");
                    mPreviewTexture = mTextureView.getSurfaceTexture();
                    if (mPreviewTexture != null) {
                        mPreviewTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                    }else{
                        Logger.i(TAG, "startPreview, mPreviewTexture is null");
                    }
                    mImageReader = createCaptureImageReader(REAR_CAMERA_SIZE.getWidth(), REAR_CAMERA_SIZE.getHeight(), ImageFormat.JPEG);
                    mPreviewSurface = new Surface(mPreviewTexture);
                    mCaptureRequestBuilder.addTarget(mPreviewSurface);
                    // Here surfaces is still the ArrayList created above, so add works; the other
                    // branches replace it with fixed-size Arrays.asList lists.
                    surfaces.add(mPreviewSurface);
                    surfaces.add(mImageReader.getSurface());
                    surfaces.add(mRGBImageReader.getSurface());
                    surfaces.add(mTELEImageReader.getSurface());
                }
            }

            // Runs before the request is built in onConfigured, so builder changes made by the
            // listener are part of the repeating request.
            if (mOnCameraStateListener != null) {
                mOnCameraStateListener.onBeforePreview(mCameraId, mCaptureRequestBuilder);
            }
            // Each surface is wrapped in an OutputConfiguration because the custom session takes
            // configurations plus mOperationMode rather than a plain surface list.
            if (Integer.parseInt(mCameraId) == TOF_CAMERA_ID) {
                List<OutputConfiguration> outputList = new ArrayList<OutputConfiguration>();
                for(Surface mSurface:surfaces){
                    outputList.add(new OutputConfiguration(mSurface));
                }
                Logger.i(TAG, "startPreview, mOperationMode: " + mOperationMode);
                CameraDevicesNative.createCustomCaptureSession(mCameraDevice, null, outputList, mOperationMode, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        Logger.i(TAG, "startPreview, onConfigured");
                        // stopCamera may have run while the session was configuring; returning
                        // here leaves mCaptureSession unset and starts no requests.
                        if (mbPause) {
                            Logger.e(TAG, "startPreview, onConfigured, mbPause is true, so return");
                            return;
                        }
                        mCaptureSession = session;
                        mCaptureRequest = mCaptureRequestBuilder.build();
                        try {
                            mCaptureSession.setRepeatingBurst(Arrays.asList(mCaptureRequest), mCaptureCb, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mOnCameraStateListener != null) {
                            mOnCameraStateListener.onPreviewDone(mCameraId, mCaptureRequestBuilder);
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    }
                }, null);
            } else {
                mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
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
                    }
                }, null);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends one still request to the preview, JPEG and both external readers in the dual-rear
     * session; the JPEG listener writes to a newly generated path. It needs the dual-rear branch
     * of startPreview to have configured all four surfaces.
     */
    public void captureDualCamera() {
        if (null == mCameraDevice) {
            return;
        }
        try {
            mFileName = CameraUtil.getNewJpegPath();
            CaptureRequest.Builder mCameraStillCaptureRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            mCameraStillCaptureRequest.addTarget(mPreviewSurface);
            mCameraStillCaptureRequest.addTarget(mImageReader.getSurface());
            mCameraStillCaptureRequest.addTarget(mRGBImageReader.getSurface());
            mCameraStillCaptureRequest.addTarget(mTELEImageReader.getSurface());
            mCaptureSession.capture(mCameraStillCaptureRequest.build(), null, null);
            Logger.i(TAG, "captureStillPicture, capture");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Makes the directory when it is missing, then arms the TOF listener to write the next num
     * frames under path.
     */
    public void captureTofCamera(String path, int num) {
        File file = new File(path);
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
        }
        mbCaptureRawSensor = true;
        mRawSavedPath = path;
        mRawSavedNum = num;
    }

    /**
     * Restarts the camera so a new session is built, then arms the listener for num frames;
     * mRawSavedPath is left unchanged.
     */
    public void captureTofDepthCamera(int num) {
        stopCamera();
        openCamera();
        mbCaptureRawSensor = true;
        mRawSavedNum = num;
    }

    public CaptureRequest.Builder getCaptureRequestBuilder(){
        return mCaptureRequestBuilder;
    }

    /**
     * Picks a preview size from the camera's SurfaceTexture output sizes, the TextureView size and
     * the screen size, then opens the camera; the rest of setup continues in onOpened. A null
     * characteristics object or stream map returns without opening.
     */
    @SuppressLint("MissingPermission")
    public void openCamera() {
        try {
            mbPause = false;
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCameraId);
            if (characteristics == null) {
                Logger.e(TAG, "initCameraParams, characteristics is null, so return");
                return;
            }
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                Logger.e(TAG, "initCameraParams, map is null, so return");
                return;
            }
            mPreviewSize = CameraUtil.chooseOptimalPreviewSize(map.getOutputSizes(SurfaceTexture.class),
                    new Size(mTextureView.getWidth(), mTextureView.getHeight()),
                    new Size(CameraUtil.getScreenWidth(mActivity), CameraUtil.getScreenHeight(mActivity)));
            Logger.i(TAG, "initCameraParams, mCameraId: " + mCameraId
                    + ", mPreviewSize: " + mPreviewSize.getWidth() + "x" + mPreviewSize.getHeight());
            mCameraManager.openCamera(mCameraId, mCameraDeviceStateCB, null);
        } catch (SecurityException | CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the request from the current builder, so builder changes made since the session
     * started take effect; mCaptureSession must already be set.
     */
    public void restartPreview() {
        try {
            mCaptureSession.setRepeatingRequest(mCaptureRequestBuilder.build(), mCaptureCb, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void setCalibrateCaptureAngle(int angle) {
        mCalibrateCaptureAngle = angle;
    }

    public void setCalibrateImageReader(ImageReader rgb, ImageReader tele, ImageReader tof) {
        mRGBImageReader = rgb;
        mTELEImageReader = tele;
        mTOFImageReader = tof;
    }

    public void setCameraFrequencyMode(int mode) {
        mOperationMode = mode;
    }

    public void setCameraId(int cameraId) {
        mCameraId = String.valueOf(cameraId);
    }

    public void setOnCameraStateListener(CaptureCallback listener) {
        mOnCameraStateListener = listener;
    }

    public void setPreviewCallback(CameraCaptureSession.CaptureCallback cb) {
        mCaptureCb = cb;
    }

    /**
     * TOF_CALIBRATION and TOF_VERIFICATION force mode G, so a later setCameraFrequencyMode call is
     * needed to use another mode with them.
     */
    public void setTestType(int type) {
        mTestType = type;
        if (mTestType == TOF_CALIBRATION || mTestType == TOF_VERIFICATION) {
            mOperationMode = STREAM_CONFIG_CAP_MODE_TOF_G;
        }
    }

    /**
     * Closes the session before the device and releases the preview surface and JPEG reader. The
     * TOF, RGB and tele readers stay open, so a later startPreview reuses the TOF reader.
     */
    public void stopCamera() {
        mbPause = true;
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
    }

    /**
     * For the TOF camera this only re-arms raw saving with the path and count from the last
     * captureTofCamera call. Otherwise it pauses the repeating preview, sends one JPEG still
     * request, and resumes preview when the still completes.
     */
    public void takePicture(String fileName) {
        if (Integer.parseInt(mCameraId) == TOF_CAMERA_ID) {
            mbCaptureRawSensor = true;
            return;
        }
        mFileName = fileName;
        if (mFileName == null) {
            mFileName = CameraUtil.getNewJpegPath();
        }

        try {
            CaptureRequest.Builder mCameraStillCaptureRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            mCameraStillCaptureRequest.addTarget(mImageReader.getSurface());

            // Local callback separate from the mCaptureCb field, which stays the preview callback
            // that restartPreview passes back in.
            CameraCaptureSession.CaptureCallback mCaptureCb  = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                               TotalCaptureResult result) {
                    Logger.d(TAG, "takePicture, onCaptureCompleted");
                    restartPreview();
                }
            };
            Logger.d(TAG, "takePicture");
            // Repeating requests are stopped before the still request is sent; restartPreview in
            // onCaptureCompleted starts them again.
            mCaptureSession.stopRepeating();
            mCaptureSession.capture(mCameraStillCaptureRequest.build(), mCaptureCb, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
