// Stand-in for the phone's camera for the test host: an open camera that makes capture sessions.
package org.robolectric.shadows.camerastandin;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's CameraDeviceImpl; every form of createCaptureSession gives a stand-in session
 * and calls onConfigured on the given handler or executor (a null handler means this thread).
 */
@Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
public class ShadowStandInCameraDevice extends ShadowCameraDeviceImpl {
    @RealObject
    private CameraDeviceImpl device;
    private ShadowStandInCaptureSession current;
    long nextFrameNumber;
    int nextSequenceId;
    /** Status of the last LED calibration of this opening: 0 none, 1 pass, 2 fail. */
    int ledCalibration;
    /** The reading of a laser command not yet reported, and the frames until it is. */
    int[] pendingTofReading;
    int pendingTofMode;
    int tofFramesToReading;
    /** The operating mode of the open session (0: normal). */
    int operatingMode;
    /** The double OIS state (stateCtrl) and gyro gains the module was last sent; still requests carry none. */
    byte doubleOisState;
    int[] doubleOisGyroGain;

    @Override
    @Implementation(minSdk = 28)
    protected void createCaptureSession(List<Surface> outputs,
            CameraCaptureSession.StateCallback callback, Handler handler) {
        operatingMode = 0;
        open(callback, toExecutor(handler));
    }

    @Implementation
    protected void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputs,
            CameraCaptureSession.StateCallback callback, Handler handler) {
        operatingMode = 0;
        open(callback, toExecutor(handler));
    }

    @Override
    @Implementation(minSdk = 28)
    protected void createCaptureSession(SessionConfiguration config) {
        operatingMode = config.getSessionType();
        open(config.getStateCallback(), config.getExecutor());
        for (OutputConfiguration output : config.getOutputConfigurations()) {
            String physicalId = ReflectionHelpers.getField(output, "mPhysicalCameraId");
            for (Surface surface : output.getSurfaces()) {
                current.physicalIds.put(surface, physicalId);
            }
        }
    }

    /**
     * A request from a template carries the defaults a phone's camera puts there: the whole
     * active array as crop region, auto control, AE on, ISO 100 and continuous AF, and the vendor switches of
     * {@link StandInCameras#TEMPLATE_VENDOR_DEFAULTS}, off.
     */
    @Override
    @Implementation
    protected CaptureRequest.Builder createCaptureRequest(int template) {
        CaptureRequest.Builder builder = super.createCaptureRequest(template);
        CameraCharacteristics characteristics = ReflectionHelpers.getField(device, "mCharacteristics");
        builder.set(CaptureRequest.SCALER_CROP_REGION,
                characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE));
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.set(CaptureRequest.SENSOR_SENSITIVITY, 100);
        builder.set(CaptureRequest.CONTROL_AF_MODE, template == CameraDevice.TEMPLATE_RECORD
                ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        for (Object[] entry : StandInCameras.TEMPLATE_VENDOR_DEFAULTS) {
            setVendor(builder, (String) entry[0], entry[1]);
        }
        return builder;
    }

    @SuppressWarnings("unchecked")
    private static <T> void setVendor(CaptureRequest.Builder builder, String name, T value) {
        builder.set(new CaptureRequest.Key<>(name, (Class<T>) value.getClass()), value);
    }

    @Override
    @Implementation
    protected void close() {
        if (current != null) {
            current.close();
            current = null;
        }
        super.close();
    }

    String cameraId() {
        return device.getId();
    }

    boolean isClosing() {
        return ReflectionHelpers.<AtomicBoolean>getField(device, "mClosing").get();
    }

    static Executor toExecutor(Handler handler) {
        Handler h = handler != null ? handler : new Handler(
                Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        return h::post;
    }

    private void open(CameraCaptureSession.StateCallback callback, Executor executor) {
        checkIfCameraClosedOrInError();
        if (current != null) {
            current.close(); // a new session replaces the old one, as on a phone
        }
        CameraCaptureSessionImpl session = Shadow.newInstanceOf(CameraCaptureSessionImpl.class);
        ReflectionHelpers.setField(CameraCaptureSessionImpl.class, session, "mStateCallback", callback);
        ReflectionHelpers.setField(CameraCaptureSessionImpl.class, session, "mDeviceImpl", device);
        current = Shadow.extract(session);
        current.start(this, executor);
        executor.execute(() -> callback.onConfigured(session));
    }
}
