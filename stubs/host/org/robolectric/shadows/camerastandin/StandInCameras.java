// Stand-in for the phone's camera for the test host: the cameras of the phone and their values.
package org.robolectric.shadows.camerastandin;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowCameraManager;

/** The camera table. Type numbers are those of com.oplus.supported.cameraid.type. */
public final class StandInCameras {
    // id, type, facing, sensor name
    static final Object[][] CAMERAS = {
        {"0", 0, CameraCharacteristics.LENS_FACING_BACK, "standin_rear_main"},
        {"1", 1, CameraCharacteristics.LENS_FACING_FRONT, "standin_front"},
        {"2", 2, CameraCharacteristics.LENS_FACING_BACK, "standin_rear_wide"},
        {"3", 6, CameraCharacteristics.LENS_FACING_BACK, "standin_rear_tele"},
        {"4", 17, CameraCharacteristics.LENS_FACING_BACK, "standin_rear_macro"},
        {"5", 12, CameraCharacteristics.LENS_FACING_BACK, "standin_rear_logical"},
        {"6", 8, CameraCharacteristics.LENS_FACING_BACK, "standin_rear_main_wide"},
        {"7", 11, CameraCharacteristics.LENS_FACING_BACK, "standin_rear_main_tele"},
        {"8", 10, CameraCharacteristics.LENS_FACING_FRONT, "standin_front_dual"},
        {"10", 19, CameraCharacteristics.LENS_FACING_BACK, "standin_rear_microscope"},
    };
    /**
     * Physical cameras of the logical camera "5": main, wide, tele. The set matches the default
     * configuration: four rear cameras and one front.
     */
    static final String LOGICAL_ID = "5";
    static final String PHYSICAL_IDS = "0\0" + "2\0" + "3\0";
    /**
     * The logical main + wide (type 8) and main + tele (type 11) pairs of the triple camera, and the
     * front dual camera (type 10), whose second front sensor "9", as phones do with such sensors, is
     * reached only through it.
     */
    static final String[][] PAIR_PHYSICAL_IDS = {{"6", "0\0" + "2\0"}, {"7", "0\0" + "3\0"}, {"8", "1\0" + "9\0"}};

    static final int[][] SIZES = {{4000, 3000}, {1920, 1440}, {1920, 1080}, {1280, 960}, {640, 480}};
    static final int[] FORMATS = {ImageFormat.YUV_420_888, ImageFormat.JPEG, ImageFormat.RAW_SENSOR,
        ImageFormat.RAW10, ImageFormat.PRIVATE, ImageFormat.Y8};
    static final int HAL_BLOB = 0x21; // JPEG as the HAL lists it
    static final long FRAME_NS = 33_333_333L;
    /**
     * The lens position (AF DAC) at which the picture is in focus; a DAC set by the request blurs
     * it by a box of |DAC - this| / 8 pixels of a picture 1000 pixels wide.
     */
    static final int SHARPEST_DAC = 400;
    /** Set to true, the phone also has the microscope camera (type 19); other phones lack it. */
    static final String MICROSCOPE_PROPERTY = "camera.standin.microscope";
    static final String MICROSCOPE_ID = "10";

    /** Vendor request keys the app finds by name, with the value types it uses. */
    static final Object[][] VENDOR_REQUEST_KEYS = {
        {"com.oplus.customization.control.led", int[].class},
        {"com.oplus.af.set.dac.value", int[].class},
        {"com.oplus.engineercamera.af.distance", int[].class},
        {"com.oplus.engineercamera.eeprom.dualcam.calibration.mode", int[].class},
        {"com.oplus.engineercamera.eis.gyrotest.enable", byte[].class},
        {"com.oplus.engineercamera.focus.tof.mode", int[].class},
        {"com.oplus.engineercamera.led.calibration.mode", int[].class},
        {"com.oplus.engineercamera.led.calibration.result", int[].class},
        {"com.oplus.engineercamera.ois.calibration.mode", byte[].class},
        {"com.oplus.engineercamera.ois.calibration.stateCtrl", byte[].class},
        {"com.oplus.engineercamera.physical.set.ae.value", long[].class},
        {"com.oplus.engineercamera.physical.set.af.dac.value", int[].class},
        {"com.vendor.debug.camera.overrideForceSensorMode", byte[].class},
        {"com.mediatek.control.capture.raw.bpp", int[].class},
        {"com.oplus.engineercamera.dualcamera.aftersale.request", Integer.class},
        {"com.oplus.engineercamera.agingtest.mode.select", byte.class},
        {"com.oplus.engineercamera.sois.calibration.parameters", int[].class},
        {"com.oplus.engineercamera.sois.calibration.results", int[].class},
        {"com.oplus.engineercamera.double.ois.calibration.stateCtrl", byte[].class},
        {"com.oplus.engineercamera.double.ois.calibration.gyrogain", int[].class},
        {"com.oplus.engineercamera.double.ois.calibration.gyrogainresult", int[].class},
    };
    /**
     * Vendor switches that the HAL's request templates carry, off, so that the app finds them
     * among the keys of a request it builds.
     */
    static final Object[][] TEMPLATE_VENDOR_DEFAULTS = {
        {"com.oplus.engineercamera.eis.gyrotest.enable", new byte[] {0}},
        {"com.vendor.debug.camera.overrideForceSensorMode", new byte[] {0}},
        {"com.oplus.engineercamera.sois.calibration.parameters", new int[9]},
        {"com.oplus.engineercamera.ois.calibration.stateCtrl", new byte[] {0}},
        {"com.oplus.engineercamera.eeprom.dualcam.calibration.mode", new int[] {0}},
        // No DAC: the lens is left to AF.
        {"com.oplus.af.set.dac.value", new int[0]},
        {"com.oplus.engineercamera.physical.set.ae.value", new long[3]},
        {"com.oplus.engineercamera.led.calibration.mode", new int[] {0}},
        {"com.oplus.engineercamera.led.calibration.result", new int[] {-1}},
        {"com.oplus.customization.control.led", new int[] {0}},
        {"com.oplus.engineercamera.focus.tof.mode", new int[] {-1}},
        {"com.oplus.engineercamera.eeprom.aesync.mode", new int[] {0}},
        {"com.oplus.engineercamera.physical.set.af.dac.value", new int[0]},
        {"com.oplus.engineercamera.sois.calibration.results", new int[9]},
        {"com.oplus.engineercamera.ois.calibration.mode", new byte[] {0}},
        {"com.oplus.engineercamera.double.ois.calibration.stateCtrl", new byte[] {0}},
        {"com.oplus.engineercamera.double.ois.calibration.gyrogain", new int[7]},
        {"com.oplus.engineercamera.double.ois.calibration.gyrogainresult", new int[7]},
    };
    /** Vendor result keys the app finds by name. */
    static final Object[][] VENDOR_RESULT_KEYS = {
        {"com.oplus.af.dac.value", int[].class},
        {"com.oplus.engineercamera.eeprom.aesync.mode", int[].class},
        {"com.oplus.engineercamera.eeprom.dualcam.calibration.mode", int[].class},
        {"com.oplus.engineercamera.focus.tof.distance", int[].class},
        {"com.oplus.engineercamera.focus.tof.state", int[].class},
        {"com.oplus.engineercamera.led.calibration.result", int[].class},
        {"com.oplus.engineercamera.physical.get.ae.value", long[].class},
        {"com.oplus.engineercamera.physical.get.af.dac.value", int[].class},
        {"com.oplus.engineercamera.dualcamera.aftersale.status", Integer.class},
        {"com.oplus.portrait.bokeh.state", Integer.class},
        {"com.oplus.exception.msg.notify", byte[].class},
        {"com.oplus.engineercamera.eis.gyrotest.data", int[].class},
        {"com.oplus.is.pdaf.calib.data.valid", int[].class},
        {"com.oplus.engineercamera.ois.calibration.result", byte[].class},
        {"com.oplus.engineercamera.ois.calibration.gyroOffset", int[].class},
        {"com.oplus.engineercamera.double.ois.wirecutoff.detection", byte[].class},
        {"com.oplus.engineercamera.double.ois.calibration.initialgyrogain", int[].class},
    };
    /** The rear main camera's EEPROM data as the HAL keeps it in persist. */
    static final String REAR_EEPROM_FILE = "/mnt/vendor/persist/camera/rear_camera_eeprom_data.bin";

    /**
     * Persist bins, with their lengths, that the EEPROM write of each dual-camera calibration mode
     * stores in the module: 11 main + wide, 12 main + tele, 13 wide distortion, 21 both pairs, 1 rear
     * and 10 front dual (any length).
     */
    static final Object[][] DUALCAM_EEPROM_BINS = {
        {11, new String[] {"mwStereoParams.bin"}, 4096},
        {12, new String[] {"mtStereoParams.bin"}, 4096},
        {13, new String[] {"distortionParams.bin"}, 1024},
        {21, new String[] {"mwStereoParams.bin", "mtStereoParams.bin"}, 4096},
        {1, new String[] {"dual_calibration/stereoParams.bin"}, -1},
        {10, new String[] {"front_dual_calibration/stereoParams.bin"}, -1},
    };

    /** The LED calibration of the rear main and rear wide cameras, as the HAL keeps it in persist. */
    static final String[][] LED_CALIBRATION_FILES = {
        {"0", "/mnt/vendor/persist/camera/rear_camera_1_dual_led_calibration.bin"},
        {"2", "/mnt/vendor/persist/camera/rear_camera_2_dual_led_calibration.bin"},
    };
    /** The darkest mean luma of a lit scene that an LED calibration accepts. */
    static final int LED_CALIBRATION_MIN_LUMA = 40;

    /**
     * Calibrates the flash LED of a camera on the scene it sees: 1 (pass) when the lit scene is
     * bright enough, with the measured brightness written as the 256-byte calibration bin (for the
     * rear main and wide cameras); 2 (fail) otherwise, or for a camera without a flash LED.
     */
    static int calibrateLed(String cameraId) {
        int luma = StandInPicture.meanLuma();
        for (String[] file : LED_CALIBRATION_FILES) {
            if (file[0].equals(cameraId) && luma >= LED_CALIBRATION_MIN_LUMA) {
                byte[] bin = new byte[256];
                java.util.Arrays.fill(bin, (byte) luma);
                try {
                    java.nio.file.Files.write(java.nio.file.Paths.get(file[1]), bin);
                } catch (java.io.IOException e) {
                    return 2;
                }
                return 1;
            }
        }
        // The microscope's LED keeps its calibration in the module: it needs a lit picture bright
        // enough to measure the LED's colour.
        return cameraId.equals(MICROSCOPE_ID) && luma >= 32 ? 1 : 2;
    }

    /** Result keys of the laser (ToF) module, suffixes of com.oplus.engineercamera.focus.tof. */
    static final String[] TOF_RESULT_KEYS = {"state", "xtalk", "offset", "distance", "trim",
        "distance100", "distance600"};
    /**
     * Status of an AE sync EEPROM write (eeprom.aesync.mode 14 master, 15 wide, 16 tele): 2 (done)
     * when the camera's AE sync bin is in persist to be written, 3 (failed) when it is not; 0 when
     * no write is asked.
     */
    static int aeSyncEepromStatus(int mode) {
        String[] bins = {"master.bin", "wide.bin", "tele.bin"};
        if (mode < 14 || mode > 16) {
            return 0;
        }
        return new java.io.File("/mnt/vendor/persist/camera/" + bins[mode - 14]).length() > 0 ? 2 : 3;
    }

    /** Frames (of 33 ms) that a laser command takes to measure. */
    static final int TOF_MEASURE_FRAMES = 15;
    /** Distance in mm of the chart in front of the laser (600 when not set). */
    static final String TOF_DISTANCE_PROPERTY = "camera.standin.distance";

    /**
     * What the laser module reports for a command (focus.tof.mode), one value per TOF_RESULT_KEYS
     * entry, -1 where the command gives no reading: open and close (0, 1, 11, 15) and trim (17)
     * report done (1); crosstalk calibration (2, 12, 16) the scene light reflected back into the
     * sensor (the picture's mean luma); offset calibration (3) the measured minus the true chart
     * distance, 0 for this exact ranger; distance (5, 13, 14) the chart distance; the 100 mm and
     * 600 mm checks (18, 19) 1 when the chart is within 10% of that distance, else 0.
     */
    static int[] tofReading(int mode) {
        int chart = Integer.getInteger(TOF_DISTANCE_PROPERTY, 600);
        int[] values = {-1, -1, -1, -1, -1, -1, -1};
        switch (mode) {
            case 0: case 1: case 11: case 15:
                values[0] = 1;
                break;
            case 2: case 12: case 16:
                values[1] = StandInPicture.meanLuma();
                break;
            case 3:
                values[2] = 0;
                break;
            case 5: case 13: case 14:
                values[3] = chart;
                break;
            case 17:
                values[4] = 1;
                break;
            case 18:
                values[5] = Math.abs(chart - 100) <= 10 ? 1 : 0;
                break;
            case 19:
                values[6] = Math.abs(chart - 600) <= 60 ? 1 : 0;
                break;
            default:
                break;
        }
        return values;
    }

    /**
     * The vibration table under the phone: its shake as a fraction of the frame width, unset when
     * the phone lies still. OIS on leaves the fraction {@link #OIS_RESIDUAL} of it (default 0.1),
     * and more by the mismatch of the gyro gains a request sets with the module's own
     * ({@link #OIS_GAIN}, "x,y"). {@link #OIS_WIRE} = "cut": the OIS coil wires are broken.
     */
    static final String SHAKE = "camera.standin.shake";
    static final String OIS_RESIDUAL = "camera.standin.ois.residual";
    static final String OIS_GAIN = "camera.standin.ois.gain";
    static final String OIS_WIRE = "camera.standin.ois.wire";
    /**
     * The double OIS module of camera 0: the gyro gains it applies where a request sets none (LS
     * x, y, SS x, y, Rz), and the gains that match its gyros ({@link #DOUBLE_OIS_GAIN},
     * "lsX,lsY,ssX,ssY,rz"; unset: the preset ones). {@link #ROLL}: the vibration table's roll in
     * degrees, unset when the phone lies still.
     */
    static final int[] DOUBLE_OIS_PRESET_GAIN = {500, 500, 500, 500, 500};
    static final String DOUBLE_OIS_GAIN = "camera.standin.doubleois.gain";
    static final String ROLL = "camera.standin.roll";

    private StandInCameras() {}

    /**
     * The status of an EEPROM write of a dual-camera calibration mode: 2 (done) when its bins are
     * in persist with their lengths, 3 (failed) when not; null for a mode not in the table.
     */
    static Integer dualCamEepromStatus(int mode) {
        for (Object[] entry : DUALCAM_EEPROM_BINS) {
            if ((Integer) entry[0] == mode) {
                for (String bin : (String[]) entry[1]) {
                    java.io.File file = new java.io.File("/mnt/vendor/persist/camera/" + bin);
                    if (!file.isFile() || file.length() != (Integer) entry[2] && (Integer) entry[2] >= 0) {
                        return 3;
                    }
                }
                return 2;
            }
        }
        return null;
    }

    /**
     * The time-of-flight modes (0x8015 to 0x801D, and 0x8028 of the Polaris calibration; the modes
     * between belong to other sensor setups, such as the triple camera's 0x8022 and 0x8024): a
     * session opened in one of them on a camera other than the main RGB one (0) gives depth (DEPTH16
     * values: millimetres) in its RAW_SENSOR images.
     */
    static boolean isTofMode(int operatingMode) {
        return operatingMode >= 0x8015 && operatingMode <= 0x801D || operatingMode == 0x8028;
    }

    /** Adds the cameras to Robolectric's CameraManager unless some are already there. */
    static void register(ShadowCameraManager manager) {
        for (Object[] camera : CAMERAS) {
            if ((Integer) camera[1] == 19 && !Boolean.getBoolean(MICROSCOPE_PROPERTY)) {
                continue;
            }
            manager.addCamera((String) camera[0], characteristics(camera));
        }
    }

    /** The physical ids of a logical camera, each followed by a NUL; null for a physical camera. */
    static String physicalIdsOf(String id) {
        String physicalIds = id.equals(LOGICAL_ID) ? PHYSICAL_IDS : null;
        for (String[] pair : PAIR_PHYSICAL_IDS) {
            physicalIds = pair[0].equals(id) ? pair[1] : physicalIds;
        }
        return physicalIds;
    }

    static CameraCharacteristics characteristics(Object[] camera) {
        String id = (String) camera[0];
        int type = (Integer) camera[1];
        int facing = (Integer) camera[2];
        boolean front = facing == CameraCharacteristics.LENS_FACING_FRONT;
        String physicalIds = physicalIdsOf(id);
        boolean logical = physicalIds != null;
        Values s = new Values();
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, front ? 270 : 90);
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        s.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(10_000L, 1_000_000_000L));
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 6400));
        s.set(CameraCharacteristics.CONTROL_POST_RAW_SENSITIVITY_BOOST_RANGE, new Range<>(100, 100));
        s.set(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE, front ? 0f : 0.2f);
        s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, front ? 0f : type == 17 ? 30f : 10f);
        s.set(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT,
                CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGGB);
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, type == 0 || logical ? 8f : 4f);
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, type == 0 || type == 1 || type == 19 || logical);
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {Range.create(15, 30), Range.create(30, 30)});
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                front ? new int[] {0} : new int[] {0, 1, 2, 3, 4});
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, logical
                ? new int[] {0, 1, 2, 3, 5, 6, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA}
                : new int[] {0, 1, 2, 3, 5, 6});
        if (logical) {
            s.set(CameraCharacteristics.LOGICAL_MULTI_CAMERA_PHYSICAL_IDS,
                    physicalIds.getBytes(StandardCharsets.UTF_8));
        }
        // The real key lists are filtered by tag; the stand-in lists every key (see ShadowStandInCameraMetadata).
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_REQUEST_KEYS, new int[0]);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_RESULT_KEYS, new int[0]);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CHARACTERISTICS_KEYS, new int[0]);
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streamMap());
        s.set(key("com.oplus.supported.cameraid.type", int[].class), new int[] {type});
        s.set(key("com.oplus.mSensorName", byte[].class),
                ((String) camera[3]).getBytes(StandardCharsets.UTF_8));
        if (type == 0 || type == 1) {
            // The main and front modules carry their QR code; the others leave it to the persist files.
            s.set(key("com.oplus.staticMeta.ModuleQRcode", byte[].class),
                    (camera[3] + "-QR;id=" + id).getBytes(StandardCharsets.UTF_8));
        }
        s.set(key("com.oplus.engineercamera.jpeg.size", int[].class), new int[] {4000, 3000, 1920, 1440});
        // The explorer chip's MIPI sensor modes: two with the chip bypassed, one through it.
        s.set(key("com.oplus.engineercamera.explorercamera.mipi.bypass.sensormode", int[].class), new int[] {0, 1});
        s.set(key("com.oplus.engineercamera.explorercamera.mipi.notbypass.sensormode", int[].class), new int[] {2});
        s.set(key("com.oplus.custom.raw.size", int[].class), new int[] {4000, 3000});
        if (type == 2) {
            // The wide camera's distortion calibration: radial coefficient k1 = 0 (no distortion).
            s.set(key("com.oplus.distortion.calibration", byte[].class), new byte[4]);
        }
        return new CameraCharacteristics(s.metadata);
    }

    /** Characteristics being filled in. */
    private static final class Values {
        final CameraMetadataNative metadata = new CameraMetadataNative();

        <T> void set(CameraCharacteristics.Key<T> key, T value) {
            metadata.set(key, value);
        }
    }

    static <T> CameraCharacteristics.Key<T> key(String name, Class<T> type) {
        return new CameraCharacteristics.Key<>(name, type);
    }

    static StreamConfigurationMap streamMap() {
        List<StreamConfiguration> configs = new ArrayList<>();
        List<StreamConfigurationDuration> durations = new ArrayList<>();
        List<StreamConfigurationDuration> stalls = new ArrayList<>();
        List<StreamConfiguration> depth = new ArrayList<>();
        List<StreamConfigurationDuration> depthDurations = new ArrayList<>();
        for (int[] size : SIZES) {
            for (int format : FORMATS) {
                int hal = format == ImageFormat.JPEG ? HAL_BLOB : format;
                configs.add(new StreamConfiguration(hal, size[0], size[1], false));
                durations.add(new StreamConfigurationDuration(hal, size[0], size[1], FRAME_NS));
                stalls.add(new StreamConfigurationDuration(hal, size[0], size[1],
                        format == ImageFormat.JPEG || format == ImageFormat.RAW_SENSOR ? FRAME_NS : 0));
            }
            // DEPTH16 is listed by the HAL as Y16 in the depth configurations.
            depth.add(new StreamConfiguration(ImageFormat.Y16, size[0], size[1], false));
            depthDurations.add(new StreamConfigurationDuration(ImageFormat.Y16, size[0], size[1], FRAME_NS));
        }
        StreamConfiguration[] none = new StreamConfiguration[0];
        StreamConfigurationDuration[] noDurations = new StreamConfigurationDuration[0];
        return new StreamConfigurationMap(
                configs.toArray(none), durations.toArray(noDurations), stalls.toArray(noDurations),
                depth.toArray(none), depthDurations.toArray(noDurations), depthDurations.toArray(noDurations),
                none, noDurations, noDurations,
                none, noDurations, noDurations,
                none, noDurations, noDurations,
                new HighSpeedVideoConfiguration[0], null, true);
    }

    /** Vendor keys of the given key class, for the "available keys" lists. */
    @SuppressWarnings("unchecked")
    static <K> List<K> vendorKeys(Class<K> keyClass) {
        List<K> keys = new ArrayList<>();
        if (keyClass == CaptureRequest.Key.class || keyClass == CaptureResult.Key.class) {
            Object[][] table = keyClass == CaptureRequest.Key.class ? VENDOR_REQUEST_KEYS : VENDOR_RESULT_KEYS;
            for (Object[] entry : table) {
                keys.add((K) ShadowStandInCameraMetadata.toKey(keyClass, (String) entry[0], (Class<?>) entry[1]));
            }
        }
        return keys;
    }
}
