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
        int[] dac = lensDac(request);
        double blur = Math.abs(dac[0] - StandInCameras.SHARPEST_DAC) / 8.0;
        int[] ledMode = request.get(new CaptureRequest.Key<>("com.oplus.engineercamera.led.calibration.mode", int[].class));
        if (ledMode != null && ledMode.length > 0 && ledMode[0] == 1) {
            // The LED is calibrated on the frame lit by it: it passes when the lit picture is
            // bright enough to measure the LED's colour.
            device.ledCalibrationResult = StandInPicture.meanLuma() >= 32 ? 1 : 0;
        }
        for (Surface target : request.getTargets()) {
            ImageReader reader = ShadowStandInImageReader.readerOf(target);
            if (reader != null) {
                ShadowStandInImageReader shadow = Shadow.extract(reader);
                shadow.deliver(timestamp, blur);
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
        // The lens reports where it is: at the DACs the request set, else where AF puts it.
        int[] dac = lensDac(request);
        values.set(new CaptureResult.Key<>("com.oplus.af.dac.value", int[].class), dac);
        values.set(new CaptureResult.Key<>("com.oplus.engineercamera.physical.get.af.dac.value", int[].class), dac);
        if (device.ledCalibrationResult != -1) {
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.led.calibration.result", int[].class),
                    new int[] {device.ledCalibrationResult});
        }
        byte[] gyroTest = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.eis.gyrotest.enable", byte[].class));
        if (gyroTest != null && gyroTest.length > 0 && gyroTest[0] == 1) {
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.eis.gyrotest.data", int[].class),
                    gyroSamples(timestamp));
        }
        Integer sceneMode = request.get(CaptureRequest.CONTROL_EXTENDED_SCENE_MODE);
        if (sceneMode != null) {
            // Only the logical camera, with its physical cameras, can blur the background.
            boolean bokeh = sceneMode == CaptureRequest.CONTROL_EXTENDED_SCENE_MODE_BOKEH_STILL_CAPTURE
                    && device.cameraId().equals(StandInCameras.LOGICAL_ID);
            values.set(new CaptureResult.Key<>("com.oplus.portrait.bokeh.state", Integer.class), bokeh ? 1 : 0);
        }
        if (device.cameraId().equals("0")) {
            // The rear main camera's PDAF calibration is valid when its EEPROM data is in persist.
            File eeprom = new File(StandInCameras.REAR_EEPROM_FILE);
            values.set(new CaptureResult.Key<>("com.oplus.is.pdaf.calib.data.valid", int[].class),
                    new int[] {eeprom.length() > 0 ? 1 : 0});
        }
        return new TotalCaptureResult(device.cameraId(), values, request, sequenceId, frameNumber,
                null, 0, new PhysicalCaptureResultInfo[0]);
    }

    /** The lens DACs a request sets (physical tag first), or the in-focus DAC when it sets none. */
    private static int[] lensDac(CaptureRequest request) {
        for (String name : new String[] {"com.oplus.engineercamera.physical.set.af.dac.value",
                "com.oplus.af.set.dac.value"}) {
            int[] dac = request.get(new CaptureRequest.Key<>(name, int[].class));
            if (dac != null && dac.length > 0) {
                return dac;
            }
        }
        return new int[] {StandInCameras.SHARPEST_DAC};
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

    private static <T> void setIfAbsent(CameraMetadataNative values, CaptureResult.Key<T> key, T value) {
        if (values.get(key) == null) {
            values.set(key, value);
        }
    }
}
