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
    /** The physical camera of each output bound to one, as the session configuration gave it. */
    final java.util.Map<Surface, String> physicalIds = new java.util.HashMap<>();
    /** Whether the frame being taken is the first of a newly submitted request. */
    private boolean newRequest;

    /** The running repeating request. */
    private final class Repeating implements Runnable {
        final List<CaptureRequest> requests;
        final Handler handler;
        final Executor executor;
        final CameraCaptureSession.CaptureCallback callback;
        final int sequenceId;
        long lastFrame = -1;
        /** Until its first frame is taken. */
        boolean fresh = true;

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
                newRequest = fresh;
                lastFrame = frame(request, callback, executor, sequenceId);
            }
            fresh = false;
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
            // A request that replaces a running one starts at the next frame time, after what the
            // app posted on the last frame.
            boolean replacing = repeating != null;
            stopRepeatingNow();
            repeating = new Repeating(requests, h, callbackExecutor, callback, sequenceId);
            h.postDelayed(repeating, replacing ? FRAME_MS : 0);
        } else {
            // The frames of a burst come one frame time apart, as the sensor reads them out.
            long[] last = {-1};
            for (int k = 0; k < requests.size(); k++) {
                CaptureRequest request = requests.get(k);
                boolean end = k == requests.size() - 1;
                h.postDelayed(() -> {
                    if (closed || device.isClosing()) {
                        return;
                    }
                    newRequest = true;
                    last[0] = frame(request, callback, callbackExecutor, sequenceId);
                    if (end && callback != null) {
                        long lastFrame = last[0];
                        callbackExecutor.execute(() ->
                                callback.onCaptureSequenceCompleted(session, sequenceId, lastFrame));
                    }
                }, k * FRAME_MS);
            }
        }
        return sequenceId;
    }

    /**
     * One frame: images to the reader targets, a frame to a recording recorder's input surface,
     * and the capture callbacks. Returns its number.
     */
    private long frame(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Executor executor, int sequenceId) {
        long frameNumber = device.nextFrameNumber++;
        long timestamp = SystemClock.elapsedRealtimeNanos();
        if (callback != null) {
            executor.execute(() ->
                    callback.onCaptureStarted(session, request, timestamp, frameNumber));
        }
        long[] physicalExposures = request.get(PHYSICAL_SET_AE);
        int[] ledMode = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.led.calibration.mode", int[].class));
        if (ledMode != null && ledMode.length > 0 && ledMode[0] == 1) {
            // A frame taken in LED calibration mode calibrates; later frames report its status.
            device.ledCalibration = StandInCameras.calibrateLed(device.cameraId());
        }
        int[] tofMode = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.focus.tof.mode", int[].class));
        if (tofMode != null && tofMode.length > 0) {
            // A laser command runs when a newly submitted request (a capture or a new repeating
            // request) asks for it; its reading comes with the next result.
            if (newRequest) {
                device.pendingTofReading = StandInCameras.tofReading(tofMode[0]);
                device.pendingTofMode = tofMode[0];
                device.tofFramesToReading = StandInCameras.TOF_MEASURE_FRAMES;
            }
        }
        double[] shake = shake(request, frameNumber);
        int[] setDac = lensDac(request);
        double blur = setDac != null ? Math.abs(setDac[0] - StandInCameras.SHARPEST_DAC) / 8.0 : 0;
        double roll = roll(request);
        for (Surface target : request.getTargets()) {
            ImageReader reader = ShadowStandInImageReader.readerOf(target);
            if (reader != null) {
                ShadowStandInImageReader shadow = Shadow.extract(reader);
                shadow.deliver(timestamp, exposureGain(request, physicalExposures, physicalIds.get(target)), blur + shake[2],
                        shake[0], shake[1], StandInCameras.isTofMode(device.operatingMode)
                                && !"0".equals(device.cameraId()), roll, newRequest);
                if (request.get(POLARIS_ENGMODE) == null) {
                    dumpDepthCalibration(reader, timestamp);
                }
                dumpPolaris(request, reader);
            }
            ShadowStandInMediaRecorder.draw(target, timestamp);
        }
        if (callback != null) {
            TotalCaptureResult result = result(request, timestamp, sequenceId, frameNumber);
            executor.execute(() -> callback.onCaptureCompleted(session, request, result));
        }
        return frameNumber;
    }

    private static final CaptureRequest.Key<long[]> PHYSICAL_SET_AE =
            new CaptureRequest.Key<>("com.oplus.engineercamera.physical.set.ae.value", long[].class);

    /**
     * The brightness of a frame against the picture as the AE exposes it (10 ms at ISO 100): a
     * physical camera's exposure, when the request sets those of the main, wide and tele cameras
     * (in that order), else with the AE off the exposure time the request sets; with the AE off,
     * times the sensitivity it sets over 100.
     */
    private static double exposureGain(CaptureRequest request, long[] exposures, String physicalId) {
        int index = physicalId == null ? -1 : StandInCameras.PHYSICAL_IDS.indexOf(physicalId + "\0") / 2;
        boolean manual = Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_OFF).equals(request.get(CaptureRequest.CONTROL_AE_MODE));
        Long time = request.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        Integer iso = request.get(CaptureRequest.SENSOR_SENSITIVITY);
        long exposure = manual && time != null && time > 0 ? time : 10_000_000L;
        if (exposures != null && index >= 0 && index < exposures.length && exposures[index] > 0) {
            exposure = exposures[index];
        }
        return exposure / 10_000_000.0 * (manual && iso != null && iso > 0 ? iso / 100.0 : 1);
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
                    && StandInCameras.physicalIdsOf(device.cameraId()) != null;
            values.set(new CaptureResult.Key<>("com.oplus.portrait.bokeh.state", Integer.class), bokeh ? 1 : 0);
        }
        // The lens DACs of the main, wide and tele cameras: the ones the request sets, else the
        // position AF gives the focus distance (diopters), the sharpest DAC at infinity.
        int[] setDac = lensDac(request);
        Float focus = request.get(CaptureRequest.LENS_FOCUS_DISTANCE);
        int dac = StandInCameras.SHARPEST_DAC + Math.round(20 * (focus != null ? focus : 0f));
        int[] lens = setDac != null ? setDac.clone() : new int[] {dac, dac, dac};
        values.set(new CaptureResult.Key<>("com.oplus.af.dac.value", int[].class), lens);
        values.set(new CaptureResult.Key<>("com.oplus.engineercamera.physical.get.af.dac.value", int[].class), lens);
        long[] setAe = request.get(PHYSICAL_SET_AE);
        if (setAe != null) {
            // The physical cameras expose as the request sets them (0: as the AE does).
            long[] exposures = setAe.clone();
            for (int i = 0; i < exposures.length; i++) {
                exposures[i] = exposures[i] != 0 ? exposures[i] : values.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            }
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.physical.get.ae.value", long[].class), exposures);
        }
        int[] eepromMode = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.eeprom.dualcam.calibration.mode", int[].class));
        Integer eepromStatus = eepromMode != null && eepromMode.length > 0
                ? StandInCameras.dualCamEepromStatus(eepromMode[0]) : null;
        if (eepromStatus != null) {
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.eeprom.dualcam.calibration.mode",
                    int[].class), new int[] {eepromStatus});
        }
        Integer aftersale = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.dualcamera.aftersale.request", Integer.class));
        if (aftersale != null && aftersale == 1) {
            // The HAL calibrates the pair against the chart it sees: 4 passed, 3 failed (no chart).
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.dualcamera.aftersale.status", Integer.class),
                    StandInPicture.lumaSpread() >= 128 ? 4 : 3);
        }
        if (request.get(new CaptureRequest.Key<>("com.oplus.engineercamera.focus.tof.mode", int[].class)) != null) {
            // Every result of a laser session carries the laser keys; empty without a reading.
            // A reading comes once, when the measurement has taken its frames.
            int[] reading = null;
            if (device.pendingTofReading != null && --device.tofFramesToReading <= 0) {
                reading = device.pendingTofReading;
                device.pendingTofReading = null;
            }
            for (int i = 0; i < StandInCameras.TOF_RESULT_KEYS.length; i++) {
                values.set(new CaptureResult.Key<>("com.oplus.engineercamera.focus.tof."
                        + StandInCameras.TOF_RESULT_KEYS[i], int[].class),
                        reading != null && reading[i] != -1 ? new int[] {reading[i]} : new int[0]);
            }
            // The module reports the command whose reading this is, and -1 while idle.
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.focus.tof.mode", int[].class),
                    new int[] {reading != null ? device.pendingTofMode : -1});
        }
        int[] aeSyncMode = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.eeprom.aesync.mode", int[].class));
        if (aeSyncMode != null && aeSyncMode.length > 0) {
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.eeprom.aesync.mode", int[].class),
                    new int[] {StandInCameras.aeSyncEepromStatus(aeSyncMode[0])});
        }
        if (device.ledCalibration != 0) {
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.led.calibration.result", int[].class),
                    new int[] {device.ledCalibration});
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
            // The double OIS module reports the LS and SS gyro gains it applies.
            values.set(new CaptureResult.Key<>("com.oplus.engineercamera.double.ois.calibration.initialgyrogain",
                    int[].class), java.util.Arrays.copyOf(doubleOisGains(request.get(GYRO_GAIN)), 4));
        }
        Integer depthCalibration = request.get(TOF_DEPTH_CALIBRATION);
        if (depthCalibration != null) {
            // The TOF HAL reports the depth calibration distance it runs at, as an int array.
            values.set(new CaptureResult.Key<>(TOF_DEPTH_CALIBRATION.getName(), Integer.class), null);
            values.set(new CaptureResult.Key<>(TOF_DEPTH_CALIBRATION.getName(), int[].class), new int[] {depthCalibration});
        }
        return new TotalCaptureResult(device.cameraId(), values, request, sequenceId, frameNumber,
                null, 0, new PhysicalCaptureResultInfo[0]);
    }

    /**
     * The HAL's dump of the TOF depth calibration (modes 0x801B at 60 MHz, 0x801A at 100 MHz): each
     * depth frame of the RAW stream goes to /sdcard/tof_depth_calibrate/<60HZ|100HZ>/<time>.raw.
     */
    private void dumpDepthCalibration(ImageReader reader, long timestamp) {
        if ((device.operatingMode != 0x801A && device.operatingMode != 0x801B)
                || reader.getImageFormat() != android.graphics.ImageFormat.RAW_SENSOR) {
            return;
        }
        StandInPicture.Plane plane = StandInPicture.planes(android.graphics.ImageFormat.DEPTH16,
                reader.getWidth(), reader.getHeight())[0];
        File dir = new File("/sdcard/tof_depth_calibrate/" + (device.operatingMode == 0x801B ? "60HZ" : "100HZ"));
        dir.mkdirs();
        try {
            java.nio.file.Files.write(new File(dir, timestamp + ".raw").toPath(),
                    java.util.Arrays.copyOfRange(plane.bytes, plane.offset, plane.offset + plane.length));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final CaptureRequest.Key<Integer> POLARIS_ENGMODE =
            new CaptureRequest.Key<>("com.oplus.engineercamera.tof.engmode", Integer.class);
    /** The TOF depth calibration distance a request runs at. */
    private static final CaptureRequest.Key<Integer> TOF_DEPTH_CALIBRATION =
            new CaptureRequest.Key<>("com.oplus.engineercamera.tof.depth.calibration", Integer.class);
    /** The Polaris TOF frequency modes (0x8028, 0x8015, 0x8016) and their dump folder names. */
    private static final int[] POLARIS_MODES = {32808, 32789, 32790};
    private static final String[] POLARIS_FREQUENCIES = {"15MHZ", "60MHZ", "120MHZ"};
    /** Frames the Polaris HAL dumps per calibration session. */
    private static final int POLARIS_DUMP_FRAMES = 10;
    /** Frames of this session the Polaris HAL has dumped. */
    private int polarisDumped;

    /**
     * The Polaris HAL's dump of calibration frames: a session at one of the TOF frequencies whose
     * request has engineering mode (tof.engmode 1), calibration status 1 and a depth calibration
     * distance (tof.depth.calibration) dumps its first {@link #POLARIS_DUMP_FRAMES} RAW frames as
     * <n>.raw, for the area set by com.oplus.tofF.setabaera (0 A, 1 A+B), to
     * /data/vendor/camera/tof_calibration/<A|A_B>/<angle>/<freq>_VGA when the request sets the
     * RGB+TOF calibration angle (tof.tri.calibration.angle 1, 2, 3 = 20, 0, -20 degrees), else to
     * /data/vendor/camera/tof_polaris/<A|A+B>/rawdata_cec/<freq>_VGA.
     */
    private void dumpPolaris(CaptureRequest request, ImageReader reader) {
        Integer status = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.tof.tri.calibration.status", Integer.class));
        Integer distance = request.get(TOF_DEPTH_CALIBRATION);
        Integer area = request.get(new CaptureRequest.Key<>("com.oplus.tofF.setabaera", Integer.class));
        Integer angle = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.tof.tri.calibration.angle", Integer.class));
        int frequency = -1;
        for (int i = 0; i < POLARIS_MODES.length; i++) {
            frequency = POLARIS_MODES[i] == device.operatingMode ? i : frequency;
        }
        if (frequency < 0 || !Integer.valueOf(1).equals(request.get(POLARIS_ENGMODE))
                || !Integer.valueOf(1).equals(status) || distance == null
                || reader.getImageFormat() != android.graphics.ImageFormat.RAW_SENSOR
                || polarisDumped >= POLARIS_DUMP_FRAMES) {
            return;
        }
        boolean ab = area != null && area == 1;
        String dir = angle != null && angle >= 1 && angle <= 3
                ? "/data/vendor/camera/tof_calibration/" + (ab ? "A_B" : "A") + "/" + (20 - 20 * (angle - 1))
                : "/data/vendor/camera/tof_polaris/" + (ab ? "A+B" : "A") + "/rawdata_cec";
        File folder = new File(dir, POLARIS_FREQUENCIES[frequency] + "_VGA");
        folder.mkdirs();
        StandInPicture.Plane plane = StandInPicture.planes(android.graphics.ImageFormat.DEPTH16,
                reader.getWidth(), reader.getHeight())[0];
        try {
            java.nio.file.Files.write(new File(folder, polarisDumped++ + ".raw").toPath(),
                    java.util.Arrays.copyOfRange(plane.bytes, plane.offset, plane.offset + plane.length));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lens DACs a request sets (physical tag first), or null when it sets none. */
    private static int[] lensDac(CaptureRequest request) {
        for (String name : new String[] {"com.oplus.engineercamera.physical.set.af.dac.value",
                "com.oplus.af.set.dac.value"}) {
            int[] dac = request.get(new CaptureRequest.Key<>(name, int[].class));
            if (dac != null && dac.length > 0) {
                return dac;
            }
        }
        return null;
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
            return new double[3];
        }
        double a = Double.parseDouble(amplitude);
        double[] left = {1, 1};
        byte[] state = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.ois.calibration.stateCtrl", byte[].class));
        Integer lensOis = request.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE);
        boolean oisOn = state != null && state.length > 0 && (state[0] == 1 || state[0] == 2) ? state[0] == 2
                : lensOis == null || lensOis != CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF;
        // The double OIS calibration's state (10/20/30/40 on, 11/21/31/41 off) and its long
        // exposure: the shake blurs the frame (a box as wide as the swing) instead of moving it.
        byte[] doubleState = request.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.double.ois.calibration.stateCtrl", byte[].class));
        boolean doubleOis = doubleState != null && doubleState.length > 0 && doubleState[0] >= 10;
        if (doubleOis) {
            oisOn = doubleState[0] % 10 == 0;
        }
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
            if (doubleOis) {
                // The stabilisers the state names (1x LS, 2x SS, 3x both) leave more by the
                // mismatch of the gyro gains the module applies.
                int tens = doubleState[0] / 10;
                int[] set = request.get(GYRO_GAIN);
                for (int axis = 0; axis < 2; axis++) {
                    left[axis] += tens == 3 ? (doubleOisMismatch(set, axis) + doubleOisMismatch(set, 2 + axis)) / 2
                            : tens == 1 || tens == 2 ? doubleOisMismatch(set, 2 * (tens - 1) + axis) : 0;
                }
            }
        }
        if (doubleOis) {
            // blur is in pixels of a picture 1000 wide: a box of radius half the swing (x and y
            // together).
            return new double[] {0, 0, a * (left[0] + left[1]) / 2 * 500};
        }
        return new double[] {a * left[0] * Math.sin(frameNumber * 2 * Math.PI / 17),
            a * left[1] * Math.sin(frameNumber * 2 * Math.PI / 13 + 1), 0};
    }

    private static final CaptureRequest.Key<int[]> GYRO_GAIN =
            new CaptureRequest.Key<>("com.oplus.engineercamera.double.ois.calibration.gyrogain", int[].class);
    private static final CaptureRequest.Key<byte[]> DOUBLE_OIS_STATE =
            new CaptureRequest.Key<>("com.oplus.engineercamera.double.ois.calibration.stateCtrl", byte[].class);

    /**
     * The gyro gains the double OIS module applies (LS x, y, SS x, y, Rz): those set (the
     * request's double.ois.calibration.gyrogain, above 0), else its preset ones.
     */
    private static int[] doubleOisGains(int[] set) {
        int[] gains = StandInCameras.DOUBLE_OIS_PRESET_GAIN.clone();
        for (int i = 0; i < gains.length; i++) {
            if (set != null && set.length > i && set[i] > 0) {
                gains[i] = set[i];
            }
        }
        return gains;
    }

    /** How far the applied gain g of this slot is off the one that matches the gyro, G: |1 - g/G|. */
    private static double doubleOisMismatch(int[] set, int slot) {
        String ideal = System.getProperty(StandInCameras.DOUBLE_OIS_GAIN);
        double matching = ideal != null ? Double.parseDouble(ideal.split(",")[slot])
                : StandInCameras.DOUBLE_OIS_PRESET_GAIN[slot];
        return Math.abs(1 - doubleOisGains(set)[slot] / matching);
    }

    /**
     * The angle (degrees) by which the vibration table's roll ({@link StandInCameras#ROLL}) turns
     * the picture: all of it, unless the double OIS module was last told to run its Rz stabiliser
     * (stateCtrl 40), which leaves the fraction {@link StandInCameras#OIS_RESIDUAL} of it and more
     * by the mismatch of the Rz gain it was last sent.
     */
    private double roll(CaptureRequest request) {
        byte[] state = request.get(DOUBLE_OIS_STATE);
        if (state != null && state.length > 0 && state[0] >= 10) {
            device.doubleOisState = state[0];
        }
        int[] gains = request.get(GYRO_GAIN);
        if (gains != null && java.util.Arrays.stream(gains).anyMatch(g -> g > 0)) {
            device.doubleOisGyroGain = gains.clone();
        }
        String roll = System.getProperty(StandInCameras.ROLL);
        if (roll == null) {
            return 0;
        }
        double left = device.doubleOisState == 40
                ? Double.parseDouble(System.getProperty(StandInCameras.OIS_RESIDUAL, "0.1"))
                        + doubleOisMismatch(device.doubleOisGyroGain, 4) : 1;
        return Double.parseDouble(roll) * left;
    }

    private static <T> void setIfAbsent(CameraMetadataNative values, CaptureResult.Key<T> key, T value) {
        if (values.get(key) == null) {
            values.set(key, value);
        }
    }
}
