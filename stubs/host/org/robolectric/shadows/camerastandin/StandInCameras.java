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
        {"6", 19, CameraCharacteristics.LENS_FACING_BACK, "standin_rear_microscope"},
    };
    /**
     * Physical cameras of the logical camera "5": main, wide, tele. The set matches the default
     * configuration: four rear cameras and one front.
     */
    static final String LOGICAL_ID = "5";
    static final String PHYSICAL_IDS = "0\0" + "2\0" + "3\0";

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

    /** Vendor request keys the app finds by name, with the value types it uses. */
    static final Object[][] VENDOR_REQUEST_KEYS = {
        {"com.oplus.af.set.dac.value", int[].class},
        {"com.oplus.engineercamera.af.distance", int[].class},
        {"com.oplus.engineercamera.eeprom.dualcam.calibration.mode", int[].class},
        {"com.oplus.engineercamera.eis.gyrotest.enable", byte[].class},
        {"com.oplus.engineercamera.focus.tof.mode", int[].class},
        {"com.oplus.engineercamera.led.calibration.mode", int[].class},
        {"com.oplus.engineercamera.led.calibration.result", int[].class},
        {"com.oplus.engineercamera.ois.calibration.mode", int[].class},
        {"com.oplus.engineercamera.ois.calibration.stateCtrl", byte[].class},
        {"com.oplus.engineercamera.physical.set.ae.value", long[].class},
        {"com.oplus.engineercamera.physical.set.af.dac.value", int[].class},
        {"com.vendor.debug.camera.overrideForceSensorMode", byte[].class},
        {"com.mediatek.control.capture.raw.bpp", int[].class},
        {"com.oplus.engineercamera.dualcamera.aftersale.request", Integer.class},
        {"com.oplus.engineercamera.agingtest.mode.select", byte.class},
        {"com.oplus.engineercamera.sois.calibration.parameters", int[].class},
    };
    /**
     * Vendor switches that the HAL's request templates carry, off, so that the app finds them
     * among the keys of a request it builds.
     */
    static final Object[][] TEMPLATE_VENDOR_DEFAULTS = {
        {"com.oplus.engineercamera.eis.gyrotest.enable", new byte[] {0}},
        {"com.vendor.debug.camera.overrideForceSensorMode", new byte[] {0}},
        {"com.oplus.engineercamera.sois.calibration.parameters", new int[9]},
        {"com.oplus.engineercamera.led.calibration.result", new int[] {-1}},
        {"com.oplus.engineercamera.led.calibration.mode", new int[] {0}},
        // No DAC: the lens is left to AF.
        {"com.oplus.af.set.dac.value", new int[0]},
        {"com.oplus.engineercamera.physical.set.af.dac.value", new int[0]},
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
    };
    /** The rear main camera's EEPROM data as the HAL keeps it in persist. */
    static final String REAR_EEPROM_FILE = "/mnt/vendor/persist/camera/rear_camera_eeprom_data.bin";

    private StandInCameras() {}

    /** Adds the cameras to Robolectric's CameraManager unless some are already there. */
    static void register(ShadowCameraManager manager) {
        for (Object[] camera : CAMERAS) {
            if ((Integer) camera[1] == 19 && !Boolean.getBoolean(MICROSCOPE_PROPERTY)) {
                continue;
            }
            manager.addCamera((String) camera[0], characteristics(camera));
        }
    }

    static CameraCharacteristics characteristics(Object[] camera) {
        String id = (String) camera[0];
        int type = (Integer) camera[1];
        int facing = (Integer) camera[2];
        boolean front = facing == CameraCharacteristics.LENS_FACING_FRONT;
        boolean logical = id.equals(LOGICAL_ID);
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
                    PHYSICAL_IDS.getBytes(StandardCharsets.UTF_8));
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
