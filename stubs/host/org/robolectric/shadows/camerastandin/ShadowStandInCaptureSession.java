// Stand-in for the phone's camera for the test host: a capture session that makes frames.
package org.robolectric.shadows.camerastandin;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.impl.PhysicalCaptureResultInfo;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Answers capture requests like a camera: for each request, in order, onCaptureStarted, an
 * image queued in each ImageReader target (other targets just accept), onCaptureCompleted with a
 * result echoing the request, then onCaptureSequenceCompleted. Work is done on the looper of the
 * given handler (or of this thread), and the callbacks are called there. A repeating
 * request gives a frame every {@link #FRAME_MS} ms of the looper's clock until stopped.
 */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowStandInCaptureSession {
    static final long FRAME_MS = 33;

    @RealObject
    private CameraCaptureSessionImpl session;
    private ShadowStandInCameraDevice device;
    private Executor stateExecutor;
    private boolean closed;
    private Repeating repeating;

    /** The running repeating request. */
    private final class Repeating implements Runnable {
        final List<CaptureRequest> requests;
        final Handler handler;
        final Executor executor;
        final CameraCaptureSession.CaptureCallback callback;
        final int sequenceId;
        long lastFrame = -1;

        Repeating(List<CaptureRequest> requests, Handler handler, Executor executor,
                CameraCaptureSession.CaptureCallback callback, int sequenceId) {
            this.requests = requests;
            this.handler = handler;
            this.executor = executor;
            this.callback = callback;
            this.sequenceId = sequenceId;
        }

        @Override
        public void run() {
            if (repeating != this || closed || device.isClosing()) {
                return;
            }
            for (CaptureRequest request : requests) {
                lastFrame = frame(request, callback, executor, sequenceId);
            }
            handler.postDelayed(this, FRAME_MS);
        }

        void stop() {
            handler.removeCallbacks(this);
            if (callback != null) {
                long last = lastFrame;
                executor.execute(() -> {
                    if (last < 0) {
                        callback.onCaptureSequenceAborted(session, sequenceId);
                    } else {
                        callback.onCaptureSequenceCompleted(session, sequenceId, last);
                    }
                });
            }
        }
    }

    void start(ShadowStandInCameraDevice device, Executor stateExecutor) {
        this.device = device;
        this.stateExecutor = stateExecutor;
    }

    @Implementation
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Handler handler) {
        return submit(Collections.singletonList(request), callback, handler, false);
    }

    @Implementation
    protected int captureBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return submit(requests, callback, handler, false);
    }

    @Implementation
    protected int setRepeatingRequest(CaptureRequest request,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return submit(Collections.singletonList(request), callback, handler, true);
    }

    @Implementation
    protected int setRepeatingBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return submit(requests, callback, handler, true);
    }

    @Implementation
    protected void stopRepeating() {
        checkOpen();
        stopRepeatingNow();
    }

    @Implementation
    protected void abortCaptures() {
        checkOpen();
        stopRepeatingNow();
    }

    @Implementation
    protected void close() {
        if (closed) {
            return;
        }
        stopRepeatingNow();
        closed = true;
        CameraCaptureSession.StateCallback callback =
                ReflectionHelpers.getField(session, "mStateCallback");
        stateExecutor.execute(() -> callback.onClosed(session));
    }

    @Implementation
    protected void finalize() {}

    private void stopRepeatingNow() {
        if (repeating != null) {
            Repeating stopped = repeating;
            repeating = null;
            stopped.stop();
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Session has been closed; further changes are illegal.");
        }
    }

    private int submit(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback,
            Handler handler, boolean repeat) {
        checkOpen();
        if (requests.isEmpty()) {
            throw new IllegalArgumentException("Requests must not be empty");
        }
        Handler h = handler != null ? handler : new Handler(
                Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        Executor callbackExecutor = Runnable::run;
        int sequenceId = device.nextSequenceId++;
        if (repeat) {
            stopRepeatingNow();
            repeating = new Repeating(requests, h, callbackExecutor, callback, sequenceId);
            h.post(repeating);
        } else {
            h.post(() -> {
                if (closed || device.isClosing()) {
                    return;
                }
                long last = -1;
                for (CaptureRequest request : requests) {
                    last = frame(request, callback, callbackExecutor, sequenceId);
                }
                if (callback != null) {
                    long lastFrame = last;
                    callbackExecutor.execute(() ->
                            callback.onCaptureSequenceCompleted(session, sequenceId, lastFrame));
                }
            });
        }
        return sequenceId;
    }

    /** One frame: images to the reader targets and the capture callbacks. Returns its number. */
    private long frame(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Executor executor, int sequenceId) {
        long frameNumber = device.nextFrameNumber++;
        long timestamp = SystemClock.elapsedRealtimeNanos();
        if (callback != null) {
            executor.execute(() ->
                    callback.onCaptureStarted(session, request, timestamp, frameNumber));
        }
        double[] shake = shake(request, frameNumber);
        for (Surface target : request.getTargets()) {
            ImageReader reader = ShadowStandInImageReader.readerOf(target);
            if (reader != null) {
                ShadowStandInImageReader shadow = Shadow.extract(reader);
                shadow.deliver(timestamp, shake[0], shake[1], StandInCameras.isTofMode(device.operatingMode));
            }
        }
        if (callback != null) {
            TotalCaptureResult result = result(request, timestamp, sequenceId, frameNumber);
            executor.execute(() -> callback.onCaptureCompleted(session, request, result));
        }
        return frameNumber;
    }

    /** The request's settings, plus what a camera reports: 3A states and the timestamp. */
    private TotalCaptureResult result(CaptureRequest request, long timestamp, int sequenceId,
            long frameNumber) {
        CameraMetadataNative values = request.getNativeCopy();
        setIfAbsent(values, CaptureResult.SENSOR_EXPOSURE_TIME, 10_000_000L);
        setIfAbsent(values, CaptureResult.SENSOR_SENSITIVITY, 100);
        setIfAbsent(values, CaptureResult.LENS_FOCUS_DISTANCE, 0f);
        setIfAbsent(values, CaptureResult.SENSOR_FRAME_DURATION, StandInCameras.FRAME_NS);
        boolean aeLocked = Boolean.TRUE.equals(request.get(CaptureRequest.CONTROL_AE_LOCK));
        values.set(CaptureResult.CONTROL_AE_STATE, aeLocked
                ? CaptureResult.CONTROL_AE_STATE_LOCKED : CaptureResult.CONTROL_AE_STATE_CONVERGED);
        Integer afMode = request.get(CaptureRequest.CONTROL_AF_MODE);
        boolean continuous = afMode != null
                && (afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                        || afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        values.set(CaptureResult.CONTROL_AF_STATE, continuous
                ? CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                : CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
        values.set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED);
        values.set(CaptureResult.SENSOR_TIMESTAMP, timestamp);
        byte[] gyroTest = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.eis.gyrotest.enable", byte[].class));
        if (gyroTest != null && gyroTest.length > 0 && gyroTest[0] == 1) {
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.eis.gyrotest.data", int[].class),
                    gyroSamples(timestamp));
        }
        Integer sceneMode = request.get(CaptureRequest.CONTROL_EXTENDED_SCENE_MODE);
        if (sceneMode != null) {
            // Only a logical camera, with its physical cameras, can blur the background.
            boolean bokeh = sceneMode == CaptureRequest.CONTROL_EXTENDED_SCENE_MODE_BOKEH_STILL_CAPTURE
                    && (device.cameraId().equals(StandInCameras.LOGICAL_ID)
                            || device.cameraId().equals(StandInCameras.DUAL_REAR_ID));
            values.set(new CaptureResult.Key<>("com.oplus.portrait.bokeh.state", Integer.class), bokeh ? 1 : 0);
        }
        if (device.cameraId().equals("0")) {
            // The rear main camera's PDAF calibration is valid when its EEPROM data is in persist.
            File eeprom = new File(StandInCameras.REAR_EEPROM_FILE);
            values.set(new CaptureResult.Key<>("com.oplus.is.pdaf.calib.data.valid", int[].class),
                    new int[] {eeprom.length() > 0 ? 1 : 0});
        }
        byte[] oisCalibration = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.ois.calibration.mode", byte[].class));
        if (oisCalibration != null && oisCalibration.length > 0 && oisCalibration[0] != 0) {
            oisStillCalibration(values, timestamp);
        }
        if (device.cameraId().equals("0")) {
            // The double OIS module's coil wires are whole unless the module is said to be cut.
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.double.ois.wirecutoff.detection",
                    byte[].class), new byte[] {(byte) ("cut".equals(System.getProperty(StandInCameras.OIS_WIRE)) ? 0 : 1)});
        }
        return new TotalCaptureResult(device.cameraId(), values, request, sequenceId, frameNumber,
                null, 0, new PhysicalCaptureResultInfo[0]);
    }

    /**
     * The gyro's x, y, z rates of the ten samples before the frame, of a phone lying still: a few
     * units of noise around zero, which follow the sample times.
     */
    private static int[] gyroSamples(long timestamp) {
        int[] samples = new int[30];
        for (int i = 0; i < samples.length; i++) {
            long sampleTime = timestamp - (samples.length - i) / 3 * 1_000_000L;
            samples[i] = (int) ((sampleTime / 1000 + i) % 5) - 2;
        }
        return samples;
    }

    /**
     * The still OIS calibration: the gyro offset of x and y is the mean rate of the still phone's
     * samples; it passes within +-10 units, and then the module keeps it in persist, where the
     * state verify looks (main or tele module).
     */
    private void oisStillCalibration(CameraMetadataNative values, long timestamp) {
        int[] samples = gyroSamples(timestamp);
        int[] offset = new int[2];
        for (int i = 0; i < samples.length; i += 3) {
            offset[0] += samples[i];
            offset[1] += samples[i + 1];
        }
        offset[0] /= samples.length / 3;
        offset[1] /= samples.length / 3;
        boolean pass = Math.abs(offset[0]) <= 10 && Math.abs(offset[1]) <= 10;
        values.set(new CaptureResult.Key<>("com.oplus.engineercamera.ois.calibration.gyroOffset", int[].class), offset);
        values.set(new CaptureResult.Key<>("com.oplus.engineercamera.ois.calibration.result", byte[].class),
                new byte[] {(byte) (pass ? 1 : 0)});
        if (pass) {
            String module = device.cameraId().equals("3") ? "tele" : "main";
            try {
                java.nio.file.Files.write(new File("/mnt/vendor/persist/camera/cam_" + module + "_gyro_offset.txt").toPath(),
                        (offset[0] + " " + offset[1] + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Where the vibration table ({@link StandInCameras#SHAKE}) has moved the picture in this
     * frame, as fractions of the frame width (x, y); what OIS leaves of it when the request has OIS
     * on (stateCtrl 2; with stateCtrl neither 1 nor 2, the lens stabilisation not off).
     */
    private static double[] shake(CaptureRequest request, long frameNumber) {
        String amplitude = System.getProperty(StandInCameras.SHAKE);
        if (amplitude == null) {
            return new double[2];
        }
        double a = Double.parseDouble(amplitude);
        double[] left = {1, 1};
        byte[] state = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.ois.calibration.stateCtrl", byte[].class));
        Integer lensOis = request.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE);
        boolean oisOn = state != null && state.length > 0 && (state[0] == 1 || state[0] == 2) ? state[0] == 2
                : lensOis == null || lensOis != CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF;
        if (oisOn) {
            int[] parameters = request.get(new CaptureRequest.Key<>(
                    "com.oplus.engineercamera.sois.calibration.parameters", int[].class));
            String gains = System.getProperty(StandInCameras.OIS_GAIN);
            left[0] = left[1] = Double.parseDouble(System.getProperty(StandInCameras.OIS_RESIDUAL, "0.1"));
            if (gains != null && parameters != null && parameters.length > 6 && parameters[5] > 0 && parameters[6] > 0) {
                // A gain g against the module's own G moves the lens g/G as far as the shake.
                String[] own = gains.split(",");
                left[0] += Math.abs(1 - parameters[6] / Double.parseDouble(own[0]));
                left[1] += Math.abs(1 - parameters[5] / Double.parseDouble(own[1]));
            }
        }
        return new double[] {a * left[0] * Math.sin(frameNumber * 2 * Math.PI / 17),
            a * left[1] * Math.sin(frameNumber * 2 * Math.PI / 13 + 1)};
    }

    private static <T> void setIfAbsent(CameraMetadataNative values, CaptureResult.Key<T> key, T value) {
        if (values.get(key) == null) {
            values.set(key, value);
        }
    }
}
