/*
 * Drives one camera2 device for an engineering camera screen: it opens and closes the device on a
 * background thread and builds a capture session from a TextureView preview plus optional
 * ImageReaders. It then sends preview, trigger, still and video requests over that session.
 * Settings such as flash, focus, exposure, ISO, fps and crop are stored by request key in
 * pendingSettings and copied into each request by submitRequest and captureStillPicture, so a
 * value outlives the request that first carried it. startPreview needs the device open and
 * previewSize set, and stills and recording need a session from it. The int field state gates
 * still and video work, and a one-permit semaphore makes openCamera and closeCamera wait for each
 * other.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import app.thumbnail.ThumbnailListener;
import app.thumbnail.ThumbnailManager;
import app.util2.CameraUtil;
import app.util2.HandlerExecutor;
import androidx.core.content.ContextCompat;
import camera.engineer.ThreadPoolManager;

import recording.AuxiliaryController;

import app.flash.FlashCaptureCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.log.Logger;

public class EngineerCameraManager {
    private static final String TAG = "EngineerCameraManager";
    /**
     * Static, so it is shared by every instance; closeCamera in any instance holds it around
     * CameraDevice.close, so those closes run one at a time.
     */
    static Object closeLock = new Object();
    boolean ready;
    Context context = null;
    /**
     * The constructor overwrites this with the rear camera id, and openCamera replaces it with the
     * id it is given; several methods parse it with Integer.parseInt, so it must hold a decimal
     * number.
     */
    String cameraId = "0";
    private TextureView textureView = null;
    CameraDevice cameraDevice = null;
    private HandlerThread backgroundThread = null;
    private Handler backgroundHandler = null;
    private CameraManager cameraManager = null;
    private Size previewSize = null;
    private Size videoSize = null;
    /**
     * The reader that still captures target; initCameraParams either points it at a reader
     * supplied through setImageReader or creates its own.
     */
    private ImageReader captureReader = null;
    private ImageReader firstSlotReader = null;
    private ImageReader secondSlotReader = null;
    private ImageReader thirdSlotReader = null;
    /**
     * Supplied by the caller through setImageReader; when set, initCameraParams adopts it as
     * captureReader and takes its size as captureSize.
     */
    private ImageReader imageReader = null;
    private Size captureSize = null;
    File photoFile = null;
    private VideoRecorder videoRecorder = null;
    ThumbnailManager sensorHelper = null;
    ContentResolver contentResolver = null;
    AuxiliaryController auxController = null;
    private CameraCaptureSession.CaptureCallback captureCallback = null;
    CaptureRequest.Builder previewRequestBuilder = null;
    CameraCaptureSession captureSession = null;
    /**
     * Gate for still and video: takePicture and startVideoRecord need 1, takePicture moves to 2,
     * recording passes through 3 to 4, and a successful stopVideoRecord returns to 1. A failed
     * start or stop, or closeCamera, sets 0.
     */
    int state = 0;
    int deviceOrientation = 0;
    /**
     * Stays -1 until the first still capture, then holds the JPEG_ORIENTATION last sent.
     */
    int jpegOrientation = -1;
    OrientationListener orientationListener = null;
    CameraSoundPlayer soundPlayer = null;
    /**
     * Format of the reader initCameraParams creates; only RAW_SENSOR, YUV_420_888 and JPEG get a
     * capture size chosen there.
     */
    int imageFormat = ImageFormat.JPEG;
    private Surface previewSurface = null;
    /**
     * Compared as a string: only "auto", "on", "off" and "torch" store request settings in
     * setFlashMode, and isFlashOn is true only for "on".
     */
    private String flashMode = "off";
    /**
     * Maps each CaptureRequest.Key to the setter that writes it, so a key holds one value and a
     * new put replaces the old one; guarded by settingsLock.
     */
    private HashMap pendingSettings = null;
    private Object settingsLock = new Object();
    private long videoStartTime = 0;
    CaptureCallback cameraEventListener = null;
    /**
     * Read by isAeAfReady; resetFlashParams clears it.
     */
    boolean aeConverged = false;
    private CameraCaptureSession.CaptureCallback sessionCallback = null;
    /**
     * A value of 2 makes startPreview build a VideoRecorder and stream into its surface; any other
     * value sets up the still outputs instead.
     */
    private int cameraMode = 1;
    /**
     * -1 means none was set; startPreview then passes 0 as the session type, otherwise it passes
     * this value.
     */
    private int operationMode = -1;
    CaptureAvailableListener stateListener = null;
    /**
     * One permit shared by openCamera and closeCamera, each waiting up to 2500 ms for it.
     */
    Semaphore cameraOpenCloseLock = new Semaphore(1);
    /**
     * When non-null, startPreview configures the session from this list instead of the one it
     * builds; its entries are cast to SurfaceConfig.
     */
    private List previewSurfaceList = null;
    Handler cameraHandler = null;
    private ImageReader previewReader = null;
    /**
     * When set, its surface replaces the TextureView surface as the preview target.
     */
    private ImageReader previewOverrideReader = null;
    private ImageReader firstSlotPreviewReader = null;
    private ImageReader secondSlotPreviewReader = null;
    private ImageReader thirdSlotPreviewReader = null;
    /**
     * A value of 2 or more makes captureStillPicture send a burst of that many identical requests;
     * 1 or less sends a single request.
     */
    private int captureBurstNum = 1;
    /**
     * Passed with the slot's surfaces into SurfaceConfig; startPreview sets a non-null label as
     * the output's physical camera id.
     */
    private String firstSlotId = null;
    private String secondSlotId = null;
    private String thirdSlotId = null;
    /**
     * Only recorded here; requests take the value stored in pendingSettings.
     */
    private float focusDistance = 0.0f;
    ThumbnailListener configHelper = null;
    private TextureView.SurfaceTextureListener surfaceTextureListener = new PreviewSurfaceListener(this);
    private CameraDevice.StateCallback deviceStateCallback = new CameraStateCallback(this);
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageAvailableListener(this);
    private FlashCaptureCallback aeAfCallback = new AeStateCallback(this);

    /**
     * Undoes the flash metering sequence. It resets the AE/AF callback and sends one cancel
     * capture, which clears aeConverged. It then stores AE lock as false so the lock from lockAe
     * no longer rides on later requests. Finally the repeating preview restarts without a
     * callback.
     */
    public void resetFlashParams() {
        Logger.info(TAG, "resetParamsForFlash, isFlashRequired: " + isFlashOn());
        this.aeAfCallback.reset();
        CaptureRequest.Builder builder = createTriggerBuilder(CameraDevice.TEMPLATE_PREVIEW);
        if (builder != null) {
            // CANCEL for both the precapture and AF triggers undoes what
            // triggerAeAfForFlash started.
            builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            submitRequest(builder, this.aeAfCallback, 1);
            // Cleared only when the cancel builder could be made; with no device the flag stays as
            // it was.
            this.aeConverged = false;
        }
        // Stored before the resubmit, so the repeating preview carries AE_LOCK false.
        putSetting(CaptureRequest.CONTROL_AE_LOCK, false);
        submitRequest(this.previewRequestBuilder, null, 0);
    }

    // Applies every stored setting to the given request builder.
    private void applySettings(CaptureRequest.Builder builder) {
        synchronized (this.settingsLock) {
            // Runs under the lock so a putSetting from another thread cannot change the map during
            // the loop; the keys are distinct, so HashMap's unspecified order does not change the
            // outcome.
            for (Map.Entry entry : (Set<Map.Entry>) this.pendingSettings.entrySet()) {
                ((CaptureRequestSetter) entry.getValue()).addToBuilder(builder);
            }
        }
    }

    /**
     * Builds a fresh STILL_CAPTURE request each time rather than reusing the preview builder, so
     * only stored settings, the orientation and the listener's edits reach it. Expects
     * captureSession and captureReader to exist.
     */
    final void captureStillPicture() {
        if (this.cameraDevice != null) {
            try {
                CaptureRequest.Builder builder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                // For the dual rear, dual front and second dual rear ids the frame also goes to
                // the preview surface; for any other id it reaches only the readers.
                if (Integer.parseInt(this.cameraId) == Camera2Characteristics.getDualRearCameraId() || Integer.parseInt(this.cameraId) == Camera2Characteristics.getDualFrontCameraId() || Integer.parseInt(this.cameraId) == Camera2Characteristics.getSecondDualRearCameraId()) {
                    builder.addTarget(this.previewSurface);
                }
                builder.addTarget(this.captureReader.getSurface());
                if (this.firstSlotReader != null) {
                    builder.addTarget(this.firstSlotReader.getSurface());
                }
                if (this.secondSlotReader != null) {
                    builder.addTarget(this.secondSlotReader.getSurface());
                }
                if (this.thirdSlotReader != null) {
                    builder.addTarget(this.thirdSlotReader.getSurface());
                }
                // Stored settings go in before the orientation, so the JPEG_ORIENTATION computed
                // next wins over any stored value for that key.
                applySettings(builder);
                this.jpegOrientation = CameraUtil.getOutputOrientation(this.context, this.cameraId, this.deviceOrientation);
                builder.set(CaptureRequest.JPEG_ORIENTATION, Integer.valueOf(this.jpegOrientation));
                CaptureCallback captureCallback = this.cameraEventListener;
                if (captureCallback != null) {
                    // The listener sees the finished builder last and can change any key before it
                    // is built.
                    captureCallback.onBeforeCapture(this.cameraId, builder);
                }
                // Example: a captureBurstNum of 3 builds three identical requests and sends them
                // as one burst; 1, 0 or a negative value falls through to a single capture.
                if (this.captureBurstNum >= 2) {
                    List<CaptureRequest> arrayList = new ArrayList<>();
                    for (int i = 0; i < this.captureBurstNum; i++) {
                        arrayList.add(builder.build());
                    }
                    this.captureSession.captureBurst(arrayList, this.captureCallback, null);
                } else {
                    this.captureSession.capture(builder.build(), this.captureCallback, null);
                }
                Logger.info(TAG, "captureStillPicture, capture mCaptureBurstNum: " + this.captureBurstNum);
                // Sound 0 plays once the request is submitted, not when the image arrives.
                playSound(0);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Logger.error(TAG, "captureStillPicture, cameraDevice already closed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true unless flash is "on" and aeConverged is false; "auto" and "torch" never wait
     * for metering.
     */
    private boolean isAeAfReady() {
        if (isFlashOn() && !this.aeConverged) {
            Logger.debug(TAG, "checkAeAfState, flash required, but ae not converged");
            return false;
        }
        return true;
    }

    /**
     * Stops repeating, aborts in-flight captures and then closes, in that order; any exception is
     * logged and not rethrown.
     */
    private void closePreviewSession() {
        CameraCaptureSession cameraCaptureSession = this.captureSession;
        if (cameraCaptureSession != null) {
            try {
                Logger.debug(TAG, "closePreviewSession, start");
                cameraCaptureSession.stopRepeating();
                this.captureSession.abortCaptures();
                this.captureSession.close();
                this.captureSession = null;
                Logger.debug(TAG, "closePreviewSession, end");
            } catch (Exception e) {
                Logger.error(TAG, "closePreviewSession, e: " + e.toString());
            }
        }
    }

    /**
     * Returns a builder from the given template that targets only previewSurface, so trigger
     * frames never reach the capture readers. Returns null when the device is closed or request
     * creation throws, and callers then skip their trigger.
     */
    private CaptureRequest.Builder createTriggerBuilder(int i) {
        CaptureRequest.Builder builder;
        Logger.info(TAG, "createTriggerBuilder, templateType: " + i);
        if (this.cameraDevice != null) {
            try {
                builder = this.cameraDevice.createCaptureRequest(i);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                builder = null;
            }
            if (builder != null) {
                builder.addTarget(this.previewSurface);
                return builder;
            }
            return builder;
        }
        return null;
    }

    /**
     * Keys never set on the builder print as null.
     */
    private void dumpCaptureRequestLog(CaptureRequest.Builder builder) {
        Integer num = builder.get(CaptureRequest.CONTROL_AE_MODE);
        Integer num2 = builder.get(CaptureRequest.CONTROL_AF_MODE);
        Long l = builder.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        Integer num3 = builder.get(CaptureRequest.SENSOR_SENSITIVITY);
        Integer num4 = builder.get(CaptureRequest.FLASH_MODE);
        Logger.debug(TAG, "dumpCaptureRequestLog, aeMode: " + num + ", afMode: " + num2 + ", exposureTime: " + l + ", iso: " + num3 + ", flashMode: " + num4);
    }

    // Mode 0 sets a repeating request, mode 1 submits a single capture.
    private void submitRequest(CaptureRequest.Builder builder, CameraCaptureSession.CaptureCallback captureCallback, int i) {
        Logger.info(TAG, "submitRequest");
        // Stored settings are written into the builder passed in, so a call with
        // previewRequestBuilder permanently updates that shared builder, even when the session is
        // missing and nothing is sent.
        if (builder != null) {
            dumpCaptureRequestLog(builder);
            applySettings(builder);
        }
        if (this.captureSession != null && this.cameraDevice != null && builder != null) {
            // Any mode other than 0 or 1 returns here after the settings were applied, sending
            // nothing.
            if (i != 0) {
                if (i != 1) {
                    return;
                }
                try {
                    this.captureSession.capture(builder.build(), captureCallback, null);
                    Logger.info(TAG, "submitRequest, capture");
                    return;
                } catch (Exception e) {
                    Logger.error(TAG, "submitRequest, Exception: " + e);
                    return;
                }
            }
            try {
                // Replaces whatever repeating request the session had, including the routing to
                // aeAfCallback set by triggerAeAfForFlash or lockAe.
                this.captureSession.setRepeatingRequest(builder.build(), captureCallback, null);
                Logger.info(TAG, "submitRequest, setRepeatingRequest");
                return;
            } catch (Exception e2) {
                Logger.error(TAG, "submitRequest, Exception: " + e2);
                return;
            }
        }
        Logger.error(TAG, "submitRequest, mCaptureSession: " + this.captureSession + ", mCameraDevice: " + this.cameraDevice + ", builder: " + builder);
    }

    /**
     * Restarts the repeating preview from previewRequestBuilder as it stands, with sessionCallback
     * and without reapplying stored settings; a one-element repeating burst acts like a repeating
     * request. Any failure, a null session included, is printed and ignored.
     */
    public void updatePreview() {
        try {
            Logger.info(TAG, "updatePreview, onConfigured");
            dumpCaptureRequestLog(this.previewRequestBuilder);
            this.captureSession.setRepeatingBurst(Arrays.asList(this.previewRequestBuilder.build()), this.sessionCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills previewSize, captureSize, captureReader and videoSize for camera id i. Sizes that are
     * already set are kept, so setters called before openCamera win. closeCamera clears all three
     * sizes, so the next open chooses them again unless they are set anew.
     */
    private void initCameraParams(int i) {
        StreamConfigurationMap streamConfigurationMap = Camera2Characteristics.getStreamConfigurationMap(i);
        if (streamConfigurationMap == null) {
            Logger.error(TAG, "initCameraParams, map is null, so return");
            return;
        }
        if (this.previewSize == null) {
            // Fits one of the SurfaceTexture output sizes to the view size and the screen size.
            this.previewSize = CameraUtil.chooseOptimalPreviewSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class), new Size(this.textureView.getWidth(), this.textureView.getHeight()), new Size(CameraUtil.getScreenWidth(this.context), CameraUtil.getScreenHeight(this.context)));
        }
        ImageReader imageReader = this.imageReader;
        if (imageReader != null) {
            Logger.debug(TAG, "initCameraParams, mImageReader width: " + this.imageReader.getWidth() + ", height: " + this.imageReader.getHeight());
            this.captureSize = new Size(this.imageReader.getWidth(), this.imageReader.getHeight());
            // The supplied reader is used as it is; no listener is attached here, so its owner
            // handles its images.
            this.captureReader = this.imageReader;
        } else {
            Logger.debug(TAG, "initCameraParams, mImageReader is ImageReader.newInstance");
            if (this.captureSize == null) {
                // RAW_SENSOR uses the first custom raw size. An empty list leaves
                // the size unset and the method returns below.
                if (ImageFormat.RAW_SENSOR == this.imageFormat) {
                    List customRawSizes = Camera2Characteristics.getCustomRawSizes(i);
                    Logger.info(TAG, "initCameraParams, rawPicturesize.size(): " + customRawSizes.size());
                    if (customRawSizes.size() > 0) {
                        this.captureSize = new Size(((Size) customRawSizes.get(0)).getWidth(), ((Size) customRawSizes.get(0)).getHeight());
                    }
                } else if (ImageFormat.YUV_420_888 == this.imageFormat || ImageFormat.JPEG == this.imageFormat) {
                    // YUV_420_888 and JPEG pick a capture size that matches the
                    // preview aspect ratio, so previewSize must be set by now.
                    Logger.debug(TAG, "initCameraParams get engineercamera capture sizes");
                    // Example: a 1920x1080 preview gives a ratio of about 1.78, which
                    // chooseOptimalCaptureSize receives along with the JPEG size list.
                    this.captureSize = CameraUtil.chooseOptimalCaptureSize(Camera2Characteristics.getEngineerCameraJpegSizes(i), (float) this.previewSize.getWidth() / this.previewSize.getHeight());
                }
            }
            if (this.captureSize == null) {
                Logger.error(TAG, "initCameraParams, mCaptureSize is null, so return");
                return;
            }
            // Up to three images can be held at once; the listener runs on backgroundHandler, so
            // the background thread should be started first, as resume does.
            this.captureReader = ImageReader.newInstance(this.captureSize.getWidth(), this.captureSize.getHeight(), this.imageFormat, 3);
            this.captureReader.setOnImageAvailableListener(this.imageAvailableListener, this.backgroundHandler);
        }
        if (this.videoSize == null) {
            // Uses the same fitting as the preview, over the sizes MediaRecorder can take.
            this.videoSize = CameraUtil.chooseOpticalVideoSize(streamConfigurationMap.getOutputSizes(MediaRecorder.class), new Size(this.textureView.getWidth(), this.textureView.getHeight()), new Size(CameraUtil.getScreenWidth(this.context), CameraUtil.getScreenHeight(this.context)));
        }
        Logger.info(TAG, "initCameraParams,texture size: " + this.textureView.getWidth() + "x" + this.textureView.getHeight() + ", preview size: " + this.previewSize.getWidth() + "x" + this.previewSize.getHeight() + ", capture size: " + this.captureSize.getWidth() + "x" + this.captureSize.getHeight() + ", video size: " + this.videoSize.getWidth() + "x" + this.videoSize.getHeight());
    }

    public Size getPreviewSize() {
        return this.previewSize;
    }

    /**
     * startPreview uses this directly; for the next openCamera it only survives if set after
     * closeCamera, since closeCamera clears it and initCameraParams keeps a set value.
     */
    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    public void setVideoSize(Size videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * Ignored when a reader was supplied through setImageReader, whose size wins; closeCamera
     * clears it, as it does the preview size.
     */
    public void setCaptureSize(Size size) {
        this.captureSize = size;
    }

    private void putSetting(CaptureRequest.Key key, Object obj) {
        // Stores a fixed value for the key; putSettingSupplier holds the storage rules.
        putSettingSupplier(key, new ValueSupplier(this, obj));
    }

    // Stored settings are reapplied to every request built afterwards.
    private void putSettingSupplier(CaptureRequest.Key key, Supplier supplier) {
        synchronized (this.settingsLock) {
            if (this.pendingSettings != null) {
                this.pendingSettings.put(key, new CaptureRequestSetter(this, key, supplier));
            }
        }
    }

    public int getState() {
        return this.state;
    }

    public void setState(int i) {
        // Sets the gate read by takePicture, startVideoRecord and stopVideoRecord, with no check
        // on the value.
        this.state = i;
    }

    public boolean isCapturing() {
        return 2 == this.state;
    }

    /**
     * Stops the session's repeating request and aborts its pending captures.
     */
    public void stopCapture() {
        // Leaves the session open, unlike closePreviewSession, so a later repeating request can
        // resume streaming on it.
        try {
            if (this.captureSession != null) {
                this.captureSession.stopRepeating();
                this.captureSession.abortCaptures();
            }
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.error(TAG, "stopCapture, failed", e);
        }
    }

    /**
     * Returns a crop centred on the active array, 1/f of its width and height. Example: a
     * 4000x3000 array at f = 2 gives half sizes 2000 and 1500 and offsets 1000 and 750, so the
     * rect is (1000, 750, 3000, 2250); f = 1 gives the whole array.
     */
    public Rect getZoomCropRect(float f) {
        Rect sensorActiveArraySize = Camera2Characteristics.getSensorActiveArraySize(Integer.parseInt(this.cameraId));
        Rect rect = new Rect();
        int width = sensorActiveArraySize.width() / 2;
        int height = sensorActiveArraySize.height() / 2;
        int width2 = (int) (sensorActiveArraySize.width() / (f * 2.0f));
        int height2 = (int) (sensorActiveArraySize.height() / (2.0f * f));
        rect.set(width - width2, height - height2, width + width2, height + height2);
        return rect;
    }

    /**
     * The handler made here is the one passed to openCamera, to the capture reader listener and to
     * availability callbacks; stopBackgroundThread nulls it.
     */
    public void startBackgroundThread() {
        this.backgroundThread = new HandlerThread("CameraBackground");
        this.backgroundThread.start();
        this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
    }

    public void setCameraId(String str) {
        this.cameraId = str;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setInputConfiguration(InputConfiguration inputConfiguration) {
    }

    /**
     * Needs an open device, an available texture and previewSize, and otherwise only logs. It
     * closes the old session first, then builds a new previewRequestBuilder and output list. The
     * session is created asynchronously, with callbacks run by cameraHandler through a
     * HandlerExecutor.
     */
    public void startPreview() {
        if (this.cameraDevice != null && this.textureView != null && this.textureView.isAvailable() && this.previewSize != null) {
            try {
                closePreviewSession();
                List<SurfaceConfig> arrayList = new ArrayList<>();
                SurfaceTexture surfaceTexture = this.textureView.getSurfaceTexture();
                // The buffer size is set before the Surface is made, so the camera writes
                // previewSize frames into the view.
                surfaceTexture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
                this.previewSurface = new Surface(surfaceTexture);
                this.previewRequestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                if (this.cameraEventListener != null) {
                    // The hook sees the fresh builder before any target is added.
                    this.cameraEventListener.onBeforePreview(this.cameraId, this.previewRequestBuilder);
                }
                if (this.previewOverrideReader != null) {
                    // The override replaces previewSurface itself, so trigger builders and
                    // dual-camera stills also target the override reader.
                    this.previewSurface = this.previewOverrideReader.getSurface();
                }
                this.previewRequestBuilder.addTarget(this.previewSurface);
                arrayList.add(new SurfaceConfig(this.previewSurface));
                if (2 == this.cameraMode) {
                    // A new recorder is made for each session; its input surface is both a
                    // repeating target and a session output, so every preview frame also feeds the
                    // encoder.
                    this.videoRecorder = new VideoRecorder(this.context, this.cameraId, this.videoSize, null, this.sensorHelper, this.contentResolver, this.auxController);
                    this.videoRecorder.prepareVideoSurface();
                    this.previewRequestBuilder.addTarget(this.videoRecorder.getInputSurface());
                    arrayList.add(new SurfaceConfig(this.videoRecorder.getInputSurface()));
                } else {
                    if (this.previewReader != null) {
                        Surface surface2 = this.previewReader.getSurface();
                        this.previewRequestBuilder.addTarget(surface2);
                        arrayList.add(new SurfaceConfig(surface2));
                    } else {
                        // Without a preview reader the capture reader is only configured as an
                        // output and is not a repeating target, so it receives frames only from
                        // captureStillPicture.
                        arrayList.add(new SurfaceConfig(this.captureReader.getSurface()));
                    }
                    if (this.firstSlotReader != null) {
                        // The slot's preview reader joins the repeating request, while the slot's
                        // capture reader is only configured and is filled by stills.
                        if (this.firstSlotPreviewReader != null) {
                            Surface surface3 = this.firstSlotPreviewReader.getSurface();
                            this.previewRequestBuilder.addTarget(surface3);
                            arrayList.add(new SurfaceConfig(surface3, this.firstSlotId));
                        }
                        arrayList.add(new SurfaceConfig(this.firstSlotReader.getSurface(), this.firstSlotId));
                    }
                    if (this.secondSlotReader != null) {
                        if (this.secondSlotPreviewReader != null) {
                            Surface surface4 = this.secondSlotPreviewReader.getSurface();
                            this.previewRequestBuilder.addTarget(surface4);
                            arrayList.add(new SurfaceConfig(surface4, this.secondSlotId));
                        }
                        arrayList.add(new SurfaceConfig(this.secondSlotReader.getSurface(), this.secondSlotId));
                    }
                    if (this.thirdSlotReader != null) {
                        if (this.thirdSlotPreviewReader != null) {
                            Surface surface5 = this.thirdSlotPreviewReader.getSurface();
                            this.previewRequestBuilder.addTarget(surface5);
                            arrayList.add(new SurfaceConfig(surface5, this.thirdSlotId));
                        }
                        arrayList.add(new SurfaceConfig(this.thirdSlotReader.getSurface(), this.thirdSlotId));
                    }
                    Logger.debug(TAG, "startPreview, mFirstSlotId: " + this.firstSlotId + ", mSecondSlotId: " + this.secondSlotId + ", mThirdSlotId: " + this.thirdSlotId);
                }
                Logger.info(TAG, "startPreview, mOperationMode: " + this.operationMode + ", surfacesConfigList size: " + arrayList.size() + ", mPreviewImageReader: " + this.previewReader + ", mPreviewSurfaceList size: " + (this.previewSurfaceList == null ? "null" : Integer.valueOf(this.previewSurfaceList.size())));
                // An externally supplied surface list replaces the one built above.
                List<SurfaceConfig> arrayList2 = this.previewSurfaceList != null ? new ArrayList<SurfaceConfig>(this.previewSurfaceList) : arrayList;
                List<OutputConfiguration> arrayList3 = new ArrayList<>();
                for (SurfaceConfig surfaceConfig : arrayList2) {
                    OutputConfiguration outputConfiguration = new OutputConfiguration(surfaceConfig.surface);
                    // A non-null label binds this output to that physical camera.
                    if (surfaceConfig.label != null) {
                        outputConfiguration.setPhysicalCameraId(surfaceConfig.label);
                    }
                    arrayList3.add(outputConfiguration);
                }
                // The preview request is also passed as the session parameters at creation.
                CaptureRequest build = this.previewRequestBuilder.build();
                HandlerExecutor handlerExecutor = new HandlerExecutor(this.cameraHandler);
                int i = 0;
                // -1 falls back to 0 as the session type, while CaptureSessionCallback still
                // receives the raw value, -1 included.
                if (this.operationMode != -1) {
                    i = this.operationMode;
                }
                SessionConfiguration sessionConfiguration = new SessionConfiguration(i, arrayList3, handlerExecutor, new CaptureSessionCallback(this, this.operationMode));
                sessionConfiguration.setSessionParameters(build);
                // Returns at once; the session arrives later through CaptureSessionCallback, so
                // captureSession may still be null right after this call.
                this.cameraDevice.createCaptureSession(sessionConfiguration);
            } catch (Exception e) {
                Logger.error(TAG, "exception: " + e.toString());
            }
        } else {
            Logger.error(TAG, "mCameraDevice is null: " + (this.cameraDevice == null) + ", mTextureView not Available: " + (this.textureView != null && !this.textureView.isAvailable()) + ", mPreviewSize is null: " + (this.previewSize == null) + ", startPreview, state is error, so return");
        }
    }

    public String getFlashMode() {
        return this.flashMode;
    }

    /**
     * Needs state 1 and a VideoRecorder, which exists only after startPreview ran with cameraMode
     * 2. A result of 0 sets state 0; a result of 1 records the start time and sets state 4; any
     * other result leaves state 3.
     */
    public void startVideoRecord(String str) {
        Logger.debug(TAG, "startVideoRecord");
        if (1 != this.state) {
            Logger.error(TAG, "startVideoRecord, camera status is not preview started, so return");
            return;
        }
        if (this.cameraEventListener != null) {
            this.cameraEventListener.onBeforeVideo(this.cameraId, this.previewRequestBuilder);
        }
        // Set before the recorder starts, so takePicture and a second startVideoRecord are refused
        // while the start is under way.
        this.state = 3;
        this.videoRecorder.setSensorOrientation(this.deviceOrientation);
        // The sound plays before the recorder starts, and again after a successful stop.
        playSound(1);
        int startVideoRecord = this.videoRecorder.startVideoRecord(str);
        if (startVideoRecord == 0) {
            this.state = 0;
        } else if (1 == startVideoRecord) {
            this.videoStartTime = System.currentTimeMillis();
            this.state = 4;
        }
    }

    public CaptureRequest.Builder getPreviewRequestBuilder() {
        return this.previewRequestBuilder;
    }

    public void stopBackgroundThread() {
        if (this.backgroundHandler != null) {
            // Queued messages are dropped first, so quitSafely ends the looper without running
            // them.
            this.backgroundHandler.removeCallbacksAndMessages(null);
            this.backgroundHandler = null;
        }
        if (this.backgroundThread != null) {
            this.backgroundThread.quitSafely();
            this.backgroundThread = null;
        }
    }

    /**
     * Needs state 3 or 4. A result of 0 sets state 0; a result of 1 plays the sound, returns to
     * state 1 and calls onVideoDone; any other result leaves the state unchanged.
     */
    public void stopVideoRecord() {
        Logger.debug(TAG, "stopVideoRecord");
        if (3 != this.state && 4 != this.state) {
            Logger.error(TAG, "stopVideoRecord, state is not in recording, so return");
            return;
        }
        int stopVideoRecord = this.videoRecorder.stopVideoRecord();
        if (stopVideoRecord == 0) {
            this.state = 0;
            Logger.error(TAG, "stopVideoRecord, stop video fail");
        } else if (1 == stopVideoRecord) {
            playSound(1);
            this.state = 1;
            if (this.cameraEventListener != null) {
                this.cameraEventListener.onVideoDone(this.cameraId, this.previewRequestBuilder);
            }
        }
    }

    /**
     * Milliseconds since the last successful start; before any start videoStartTime is 0, so the
     * value equals the current epoch time in ms, and it keeps growing after a stop.
     */
    public long getVideoDuration() {
        return System.currentTimeMillis() - this.videoStartTime;
    }

    public boolean isFlashOn() {
        // The literal is the receiver, so a null flashMode gives false rather than throwing.
        return "on".equals(this.flashMode);
    }

    public void playSound(int i) {
        Logger.info(TAG, "playSound, cameraSound: " + i);
        if (this.soundPlayer != null) {
            this.soundPlayer.playSound(i);
        }
    }

    public void setFocusDac(CaptureRequest.Key key, int[] iArr) {
        Logger.debug(TAG, "setFocusDac");
        // AF mode OFF is needed for a manual focus value to take effect. It stays stored until
        // setFocusMode replaces it.
        putSetting(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        putSetting(key, iArr);
        submitRequest(this.previewRequestBuilder, this.sessionCallback, 0);
    }

    /**
     * str must not be null, since its hashCode is taken. The switch maps the four names to 0
     * through 3 by hashCode and then equals; any other string updates flashMode but stores
     * nothing. Each known mode writes both FLASH_MODE and CONTROL_AE_MODE, replacing an AE mode
     * OFF left by setExposureTime or setIso. The preview is resubmitted in every case.
     */
    public void setFlashMode(String str) {
        Logger.debug(TAG, "setFlashMode, value: " + str);
        this.flashMode = str;
        char c = 65535;
        switch (str.hashCode()) {
            case 3005871:
                if (str.equals("auto")) {
                    c = 0;
                    break;
                }
                break;
            case 3551:
                if (str.equals("on")) {
                    c = 1;
                    break;
                }
                break;
            case 109935:
                if (str.equals("off")) {
                    c = 2;
                    break;
                }
                break;
            case 110547964:
                if (str.equals("torch")) {
                    c = 3;
                    break;
                }
                break;
        }
        // Torch is paired with plain AE on, since flash-controlling AE modes
        // take over FLASH_MODE.
        if (c == 0) {
            // Auto and on pair FLASH_MODE_SINGLE with a flash-controlling AE mode, which then
            // decides when the flash fires.
            putSetting(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
            putSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        } else if (c == 1) {
            putSetting(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
            putSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
        } else if (c == 2) {
            putSetting(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            putSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        } else if (c != 3) {
        } else {
            putSetting(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            putSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        }
        submitRequest(this.previewRequestBuilder, null, 0);
    }

    /**
     * Replaces the stored CONTROL_AF_MODE entry, including the OFF stored by setFocusDac; i is
     * passed through without a check.
     */
    public void setFocusMode(int i) {
        Logger.info(TAG, "setFocusMode, focusMode: " + i);
        putSetting(CaptureRequest.CONTROL_AF_MODE, Integer.valueOf(i));
        submitRequest(this.previewRequestBuilder, null, 0);
    }

    public void setCameraEventListener(CaptureCallback captureCallback) {
        this.cameraEventListener = captureCallback;
    }

    public void setCameraMode(int i) {
        this.cameraMode = i;
    }

    public void setOperationMode(int i) {
        this.operationMode = i;
    }

    public void setFpsRange(Range range) {
        Logger.debug(TAG, "setFpsRange, fps: " + range.toString());
        // The range is stored and the preview is resubmitted with sessionCallback.
        putSetting(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
        submitRequest(this.previewRequestBuilder, this.sessionCallback, 0);
    }

    public void setStateListener(CaptureAvailableListener captureAvailableListener) {
        this.stateListener = captureAvailableListener;
    }

    public void setCaptureBurstNum(int i) {
        Logger.debug(TAG, "setCaptureBurstNum, number: " + i);
        this.captureBurstNum = i;
    }

    public void setCaptureCallback(CameraCaptureSession.CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    public void setSessionCallback(CameraCaptureSession.CaptureCallback captureCallback) {
        this.sessionCallback = captureCallback;
    }

    /**
     * Frames of the preview come at least ms milliseconds apart (the sensor frame duration of the
     * next requests).
     */
    public void setPreviewInterval(int ms) {
        // Example: 33 ms becomes 33,000,000 ns; the long literal keeps values above 2147 ms from
        // overflowing int. Unlike the other setters, this one submits nothing.
        putSetting(CaptureRequest.SENSOR_FRAME_DURATION, ms * 1_000_000L);
    }

    public void setOisState(CaptureRequest.Key key, byte b) {
        Logger.debug(TAG, "setOISState, value: " + ((int) b));
        // The byte is stored as a one-element byte array under the caller's key.
        putSetting(key, new byte[]{b});
        submitRequest(this.previewRequestBuilder, this.sessionCallback, 0);
    }

    public void cancelFocus() {
        Logger.debug(TAG, "cancelFocus");
        CaptureRequest.Builder createTriggerBuilder = createTriggerBuilder(CameraDevice.TEMPLATE_PREVIEW);
        if (createTriggerBuilder != null) {
            // The AF cancel is sent once, and then the repeating preview is resubmitted.
            createTriggerBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            submitRequest(createTriggerBuilder, this.sessionCallback, 1);
            submitRequest(this.previewRequestBuilder, this.sessionCallback, 0);
        }
    }

    /**
     * The lens honours this distance only while AF mode is OFF; this method does not change the
     * stored AF mode.
     */
    public void setFocusDistance(float f) {
        Logger.info(TAG, "setFocusDistance, focusDistance: " + f);
        this.focusDistance = f;
        putSetting(CaptureRequest.LENS_FOCUS_DISTANCE, Float.valueOf(f));
        submitRequest(this.previewRequestBuilder, null, 0);
    }

    public void setAfRegionAndTriggerAf(MeteringRectangle[] meteringRectangleArr) {
        Logger.debug(TAG, "setAFRegionAndTriggerAf");
        CaptureRequest.Builder createTriggerBuilder = createTriggerBuilder(CameraDevice.TEMPLATE_PREVIEW);
        if (createTriggerBuilder != null) {
            // The regions go only on the trigger request and not into pendingSettings, so the
            // repeating preview keeps its own AF regions.
            createTriggerBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangleArr);
            // The repeating preview is resubmitted right after so
            // streaming goes on once the single trigger frame is sent.
            createTriggerBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            submitRequest(createTriggerBuilder, this.sessionCallback, 1);
            submitRequest(this.previewRequestBuilder, this.sessionCallback, 0);
        }
    }

    /**
     * j is in nanoseconds, as SENSOR_EXPOSURE_TIME takes it. The stored AE mode OFF stays until
     * setFlashMode writes a new AE mode, and sensitivity is whatever SENSOR_SENSITIVITY holds.
     */
    public void setExposureTime(long j) {
        Logger.debug(TAG, "setExposureTime, exposureTime: " + j);
        putSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        putSetting(CaptureRequest.SENSOR_EXPOSURE_TIME, Long.valueOf(j));
        submitRequest(this.previewRequestBuilder, this.sessionCallback, 0);
    }

    public void setImageFormat(int i) {
        this.imageFormat = i;
    }

    public void setPreviewOverrideReader(ImageReader imageReader) {
        this.previewOverrideReader = imageReader;
    }

    // Values above the sensor maximum are reached through the post-RAW sensitivity boost.
    public void setIso(int i) {
        putSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        int maxSensitivity = Camera2Characteristics.getMaxSensitivity(Integer.parseInt(this.cameraId));
        Logger.debug(TAG, "setIso, iso: " + i + ", maxISOValue: " + maxSensitivity);
        // Example with a maximum of 3200: 6400 gives a boost of (int)(6400 / 3200 * 100) = 200 and
        // a sensitivity of 3200. 1600 gives a sensitivity of 1600 and a boost of 100, which resets
        // an earlier boost.
        if (i > maxSensitivity) {
            putSetting(CaptureRequest.CONTROL_POST_RAW_SENSITIVITY_BOOST, Integer.valueOf((int) ((float) i / maxSensitivity * 100.0f)));
            putSetting(CaptureRequest.SENSOR_SENSITIVITY, Integer.valueOf(maxSensitivity));
        } else {
            putSetting(CaptureRequest.SENSOR_SENSITIVITY, Integer.valueOf(i));
            putSetting(CaptureRequest.CONTROL_POST_RAW_SENSITIVITY_BOOST, 100);
        }
        submitRequest(this.previewRequestBuilder, this.sessionCallback, 0);
    }

    public void setImageReader(ImageReader imageReader) {
        this.imageReader = imageReader;
    }

    /**
     * Any reader may be null, and startPreview and captureStillPicture skip a null slot;
     * closeCamera closes and clears all three, so they must be set again before each open.
     */
    public void setSlotReaders(String str, ImageReader imageReader, String str2, ImageReader imageReader2, String str3, ImageReader imageReader3) {
        this.firstSlotId = str;
        this.firstSlotReader = imageReader;
        this.secondSlotId = str2;
        this.secondSlotReader = imageReader2;
        this.thirdSlotId = str3;
        this.thirdSlotReader = imageReader3;
    }

    public void setThirdSlotPreviewReader(ImageReader imageReader) {
        this.thirdSlotPreviewReader = imageReader;
    }

    public void setFirstSlotPreviewReader(ImageReader imageReader) {
        this.firstSlotPreviewReader = imageReader;
    }

    public void setSecondSlotPreviewReader(ImageReader imageReader) {
        this.secondSlotPreviewReader = imageReader;
    }

    public void setAuxEnabled(boolean flag) {
        // Does nothing when no auxiliary controller is held.
        if (this.auxController != null) {
            this.auxController.setEnabled(flag);
        }
    }

    public void setPreviewSurfaceList(List list) {
        // Entries must be SurfaceConfig; startPreview uses this list in place of its own outputs.
        this.previewSurfaceList = list;
    }

    /**
     * Stores AE lock as true, so every later request, stills included, keeps it until
     * resetFlashParams; the repeating preview reports to aeAfCallback.
     */
    final void lockAe() {
        putSetting(CaptureRequest.CONTROL_AE_LOCK, true);
        submitRequest(this.previewRequestBuilder, this.aeAfCallback, 0);
    }

    /**
     * takePicture calls this when flash is on and AE has not converged.
     */
    private void triggerAeAfForFlash() {
        Logger.info(TAG, "triggerAeAfForFlash");
        CaptureRequest.Builder createTriggerBuilder = createTriggerBuilder(CameraDevice.TEMPLATE_PREVIEW);
        if (createTriggerBuilder != null) {
            // START begins AE precapture metering and an AF scan in a single capture. The
            // repeating preview then also reports to aeAfCallback so convergence can be watched on
            // later frames.
            createTriggerBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            createTriggerBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            submitRequest(createTriggerBuilder, this.aeAfCallback, 1);
            submitRequest(this.previewRequestBuilder, this.aeAfCallback, 0);
        }
    }

    public EngineerCameraManager(Context context, TextureView textureView) {
        // The shorter constructors pass null for the listener and callbacks they lack.
        this(context, textureView, (CameraCaptureSession.CaptureCallback) null);
    }

    public EngineerCameraManager(Context context, TextureView textureView, CameraCaptureSession.CaptureCallback captureCallback) {
        this(context, textureView, (ThumbnailListener) null, captureCallback);
    }

    public EngineerCameraManager(Context context, TextureView textureView, ThumbnailListener thumbnailListener, CameraCaptureSession.CaptureCallback captureCallback) {
        this(context, textureView, thumbnailListener, captureCallback, (CameraCaptureSession.CaptureCallback) null);
    }

    /**
     * Only sets fields: no camera is opened and no thread is started until resume or openCamera.
     * pendingSettings is created here, so settings stored from now on are kept.
     */
    public EngineerCameraManager(Context context, TextureView textureView, ThumbnailListener thumbnailListener, CameraCaptureSession.CaptureCallback captureCallback, CameraCaptureSession.CaptureCallback captureCallback2) {
        this.cameraId = Integer.toString(Camera2Characteristics.getRearCameraId());
        this.context = context;
        this.textureView = textureView;
        this.configHelper = thumbnailListener;
        this.contentResolver = context.getContentResolver();
        this.cameraManager = Camera2Characteristics.getCameraManager();
        this.captureCallback = captureCallback;
        this.sessionCallback = captureCallback2;
        this.pendingSettings = new HashMap();
        // Callbacks for the sessions made in startPreview run on this handler.
        this.cameraHandler = new CameraHandler(this);
        Logger.debug(TAG, "EngineerCameraManager," + Camera2Characteristics.getCameraTypeMapInfo());
    }

    /**
     * The listener is detached first so the view stops calling back into this manager. The camera
     * then closes while the background thread still runs, and the thread is stopped last.
     */
    public void pause() {
        Logger.debug(TAG, "onPause");
        if (this.textureView != null) {
            this.textureView.setSurfaceTextureListener(null);
        }
        closeCamera();
        if (this.sensorHelper != null) {
            this.sensorHelper.onPause();
        }
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }
        stopBackgroundThread();
    }

    /**
     * The background thread starts before openCamera because the open callbacks and the capture
     * reader listener use its handler. Without an available texture the open waits for the texture
     * listener, and InitTask runs on the thread pool either way.
     */
    public void resume() {
        Logger.debug(TAG, "onResume, mCameraId: " + this.cameraId + ", mCameraMode: " + this.cameraMode);
        startBackgroundThread();
        if (this.textureView.isAvailable()) {
            openCamera(this.cameraId);
        } else {
            this.textureView.setSurfaceTextureListener(this.surfaceTextureListener);
        }
        ThreadPoolManager.getInstance().execute(new InitTask(this), "lazy load thread");
    }

    /**
     * Takes the permit, runs initCameraParams, checks permission, then asks CameraManager to open
     * the device with callbacks on backgroundHandler. On success the permit is not released in
     * this method. A non-numeric id throws in Integer.parseInt and takes the failure path.
     */
    @SuppressLint({"MissingPermission"})
    public void openCamera(String str) {
        Logger.debug(TAG, "openCamera, cameraId: " + str + ", mCameraId: " + this.cameraId);
        // The id is stored even when the method returns early, so a later resume opens this id.
        this.cameraId = str;
        if (this.textureView == null) {
            Logger.error(TAG, "openCamera, mTextureView is null, so return");
            return;
        }
        if (!this.textureView.isAvailable()) {
            Logger.error(TAG, "openCamera, mTextureView is not available, so waiting");
            this.textureView.setSurfaceTextureListener(this.surfaceTextureListener);
            return;
        }
        boolean acquired = false;
        try {
            // If the permit is not free within 2500 ms, the exception goes to the catch below,
            // which reports the failure without releasing a permit it never took.
            if (!this.cameraOpenCloseLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("openCamera, acquire time out");
            }
            acquired = true;
            if (this.cameraEventListener != null) {
                this.cameraEventListener.onBeforeOpenCamera(this.cameraId);
            }
            // Runs before the permission check, so sizes and readers are prepared even when
            // permission is missing.
            initCameraParams(Integer.parseInt(this.cameraId));
            // Any result other than 0 (not granted) releases the permit and returns quietly;
            // onFailOpenCamera is not called.
            if (ContextCompat.checkSelfPermission(this.context, "android.permission.CAMERA") != 0) {
                this.cameraOpenCloseLock.release();
                return;
            }
            this.cameraManager.openCamera(this.cameraId, this.deviceStateCallback, this.backgroundHandler);
        } catch (Exception e) {
            // The permit, if taken, is given back on any failure so a later open or close is not
            // blocked, and the listener is told of the failure.
            if (acquired) {
                this.cameraOpenCloseLock.release();
            }
            if (this.cameraEventListener != null) {
                this.cameraEventListener.onFailOpenCamera(this.cameraId, this.previewRequestBuilder);
            }
            Logger.error(TAG, Log.getStackTraceString(new Throwable("openCamera fail, mCameraOpenCloseLock release")));
        }
    }

    public void unregisterAvailabilityCallback(CameraManager.AvailabilityCallback availabilityCallback) {
        this.cameraManager.unregisterAvailabilityCallback(availabilityCallback);
    }

    public void registerAvailabilityCallback(CameraManager.AvailabilityCallback availabilityCallback) {
        this.cameraManager.registerAvailabilityCallback(availabilityCallback, this.backgroundHandler);
    }

    public void setScalerCropRegion(Rect rect) {
        putSetting(CaptureRequest.SCALER_CROP_REGION, rect);
        submitRequest(this.previewRequestBuilder, this.sessionCallback, 0);
    }

    /**
     * closeCamera must get the permit first; the new id is turned into its decimal string.
     */
    public void switchCamera(int i) {
        closeCamera();
        openCamera(Integer.toString(i));
    }

    /**
     * Drops helpers and callbacks but neither closes the camera nor stops the background thread;
     * pause does those, so it belongs before release.
     */
    public void release() {
        Logger.debug(TAG, "onDestroy");
        if (this.sensorHelper != null) {
            this.sensorHelper.release();
            this.sensorHelper = null;
        }
        if (this.auxController != null) {
            this.auxController.release();
            this.auxController = null;
        }
        if (this.soundPlayer != null) {
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
        if (this.cameraHandler != null) {
            this.cameraHandler.removeCallbacksAndMessages(null);
            this.cameraHandler = null;
        }
        if (this.videoRecorder != null) {
            this.videoRecorder.stopHandlerThread();
        }
        if (this.orientationListener != null) {
            this.orientationListener.disable();
            this.orientationListener = null;
        }
        this.aeAfCallback = null;
        this.imageAvailableListener = null;
        this.cameraManager = null;
        this.captureCallback = null;
        this.settingsLock = null;
    }

    /**
     * Needs state 1, and sets photoFile and state 2. With flash "on" and AE not converged, it only
     * marks flash as pending and starts metering, returning without a capture; otherwise it
     * captures at once.
     */
    public void takePicture(String str) {
        Logger.debug(TAG, "takePicture, path: " + str);
        if (1 != this.state) {
            Logger.error(TAG, "takePicture, camera status is not preview started, so return");
            return;
        }
        this.photoFile = new File(str);
        this.state = 2;
        if (!isAeAfReady()) {
            Logger.info(TAG, "takePicture, triggerAeAfForFlash");
            if (this.aeAfCallback != null) {
                this.aeAfCallback.setFlashPending(true);
            }
            triggerAeAfForFlash();
            return;
        }
        Logger.info(TAG, "takePicture, captureStillPicture");
        captureStillPicture();
    }

    public void setVideoErrorListener(MediaRecorder.OnErrorListener onErrorListener) {
        // Only reaches a recorder made by an earlier startPreview in video mode; the next
        // startPreview makes a new recorder without this listener.
        if (this.videoRecorder != null) {
            this.videoRecorder.setOnErrorListener(onErrorListener);
        }
    }

    /**
     * Takes the permit, closes the session before the device, then closes the readers and the
     * recorder, resets the flash callback, clears the sizes and sets state 0. A timeout or any
     * exception is logged and skips the rest, and the permit is returned only if it was taken.
     */
    public void closeCamera() {
        Logger.debug(TAG, "closeCamera, start camera id: " + this.cameraId);
        boolean acquired = false;
        try {
            if (!this.cameraOpenCloseLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("closeCamera, acquire time out");
            }
            acquired = true;
            Logger.debug(TAG, "closeCamera, Acquire success, cameraDevice is null: " + (this.cameraDevice == null));
            closePreviewSession();
            // The lock is static, so device closes from all instances take turns.
            synchronized (closeLock) {
                if (this.cameraDevice != null) {
                    Logger.debug(TAG, "closeCamera, device close start");
                    this.cameraDevice.close();
                    this.cameraDevice = null;
                    Logger.debug(TAG, "closeCamera, device close end");
                }
            }
            if (this.captureReader != null) {
                this.captureReader.close();
                this.captureReader = null;
            }
            if (this.imageReader != null) {
                this.imageReader.close();
                this.imageReader = null;
            }
            if (this.firstSlotReader != null) {
                this.firstSlotReader.close();
                this.firstSlotReader = null;
            }
            if (this.secondSlotReader != null) {
                this.secondSlotReader.close();
                this.secondSlotReader = null;
            }
            if (this.thirdSlotReader != null) {
                this.thirdSlotReader.close();
                this.thirdSlotReader = null;
            }
            if (this.previewReader != null) {
                this.previewReader.close();
                this.previewReader = null;
            }
            if (this.videoRecorder != null) {
                this.videoRecorder.releaseMediaRecorder();
            }
            if (this.aeAfCallback != null) {
                this.aeAfCallback.reset();
            }
            // Cleared so the next initCameraParams picks sizes for whichever camera opens next.
            this.previewSize = null;
            this.captureSize = null;
            this.videoSize = null;
            this.state = 0;
        } catch (Exception e) {
            Logger.error(TAG, "closeCamera, e: " + e.toString());
        } finally {
            if (acquired) {
                this.cameraOpenCloseLock.release();
            }
        }
        Logger.debug(TAG, "closeCamera, end camera id: " + this.cameraId);
    }

    public void setPreviewReader(ImageReader imageReader) {
        // Read by startPreview; closeCamera closes and clears it.
        this.previewReader = imageReader;
    }
}
