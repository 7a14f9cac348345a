/*
 * Defines camera2 keys for vendor metadata entries by name and value type, and finds request or
 * result keys by name in a list of keys. The public keys let callers read characteristics, set
 * request fields and read result fields through the standard get and set calls; a device that does
 * not publish an entry of that name gives null on get. findAnyCaptureRequest and
 * findAnyCaptureResult first ask the noneMatch methods, which also log, and only then filter the
 * list again to fetch the match.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import java.util.List;
import java.util.Optional;

import app.log.Logger;

public class EngineerCameraMetaData {
    /**
     * Each name must match the device's entry name exactly; the class gives the array or boxed
     * type the value is read as.
     */
    public static final CameraCharacteristics.Key<int[]> jpegSizeKey = new CameraCharacteristics.Key<>("com.oplus.engineercamera.jpeg.size", int[].class);
    public static final CameraCharacteristics.Key<int[]> rawSizeKey = new CameraCharacteristics.Key<>("com.oplus.custom.raw.size", int[].class);
    public static final CameraCharacteristics.Key<int[]> supportedCameraIdTypeKey = new CameraCharacteristics.Key<>("com.oplus.supported.cameraid.type", int[].class);
    public static final CameraCharacteristics.Key<float[]> zoomRangeKey = new CameraCharacteristics.Key<>("com.oplus.custom.zoom.range", float[].class);
    public static final CameraCharacteristics.Key<int []> mipiBypassSensorModeKey = new CameraCharacteristics.Key<>("com.oplus.engineercamera.explorercamera.mipi.bypass.sensormode", int[].class);
    public static final CameraCharacteristics.Key<int []> mipiNotBypassSensorModeKey = new CameraCharacteristics.Key<>("com.oplus.engineercamera.explorercamera.mipi.notbypass.sensormode", int[].class);
    public static final CaptureRequest.Key<int []> rawBppKey = new CaptureRequest.Key<>("com.mediatek.control.capture.raw.bpp", int[].class);
    public static final CaptureRequest.Key<Integer> aftersaleRequestKey = new CaptureRequest.Key<>("com.oplus.engineercamera.dualcamera.aftersale.request", Integer.class);
    public static final CaptureResult.Key<Integer> aftersaleStatusKey = new CaptureResult.Key<>("com.oplus.engineercamera.dualcamera.aftersale.status", Integer.class);
    public static final CaptureResult.Key<Integer> bokehStateKey = new CaptureResult.Key<>("com.oplus.portrait.bokeh.state", Integer.class);
    public static final CaptureRequest.Key<Byte> agingTestModeKey = new CaptureRequest.Key<>("com.oplus.engineercamera.agingtest.mode.select", byte.class);
    public static final CameraCharacteristics.Key<byte []> sensorNameKey = new CameraCharacteristics.Key<>("com.oplus.mSensorName", byte[].class);
    public static final CameraCharacteristics.Key<byte []> moduleQrCodeKey = new CameraCharacteristics.Key<>("com.oplus.staticMeta.ModuleQRcode", byte[].class);
    public static final CameraCharacteristics.Key<byte []> distortionCalibrationKey = new CameraCharacteristics.Key<>("com.oplus.distortion.calibration", byte[].class);
    public static final CaptureResult.Key<byte []> exceptionMsgNotifyKey = new CaptureResult.Key<>("com.oplus.exception.msg.notify", byte[].class);

    // Vendor keys that are created but not kept
    static {
        new CameraCharacteristics.Key<>("com.oplus.engineercamera.calibration.flashlight.verify", int[].class);
        new CameraCharacteristics.Key<>("com.oplus.engineercamera.calibration.eeprom.verify", int[].class);
        new CameraCharacteristics.Key<>("com.oplus.engineercamera.calibration.persist.file.verify", int[].class);
        new CameraCharacteristics.Key<>("com.oplus.custom.jpeg.size", int[].class);
    }

    /**
     * matchRequestName and matchRequestKeyName make the same exact, case-sensitive comparison of
     * the key's name with the given string, and the result pair mirrors them.
     */
    private static boolean matchRequestName(String key, CaptureRequest.Key<?> cameraCharacteristicsKey) {
        boolean result = cameraCharacteristicsKey.getName().equals(key);
        return result;
    }

    private static boolean matchResultName(String key, CaptureResult.Key<?> cameraCharacteristicsKey) {
        boolean result = cameraCharacteristicsKey.getName().equals(key);
        return result;
    }

    private static boolean matchRequestKeyName(String key, CaptureRequest.Key<?> request) {
        boolean result = request.getName().equals(key);
        return result;
    }

    private static boolean matchResultKeyName(String key, CaptureResult.Key<?> result) {
        boolean status = result.getName().equals(key);
        return status;
    }

    /**
     * True for an empty list, while a null list throws NullPointerException. For keys named a and
     * b, name b gives false and name c gives true.
     */
    public static boolean noneMatchCaptureRequest(List<CaptureRequest.Key<?>> list, String name) {
        boolean result = list.stream().noneMatch(request -> matchRequestKeyName(name, request));
        Logger.debug("EngineerCameraMetaData", "noneMatchCaptureRequest, key: " + name + ", " + result);
        return result;
    }

    public static boolean noneMatchCaptureResult(List<CaptureResult.Key<?>> list, String name) {
        boolean result = list.stream().noneMatch(resultKey -> matchResultKeyName(name, resultKey));
        Logger.debug("EngineerCameraMetaData", "noneMatchCaptureResult, key: " + name + ", " + result);
        return result;
    }

    /**
     * Returns the matching key, or null. When several keys share the name, findAny may return any
     * of them.
     */
    public static CaptureRequest.Key findAnyCaptureRequest(List<CaptureRequest.Key<?>> list, String name) {
        CaptureRequest.Key result = null;
        boolean none = noneMatchCaptureRequest(list, name);
        // This early return keeps key.get() below from running on an empty Optional.
        if (none) return result;

        Optional key = list.stream().filter(request -> matchRequestName(name, request)).findAny();
        CaptureRequest.Key request = (CaptureRequest.Key) key.get();
        result = request;
        Logger.debug("EngineerCameraMetaData", "findAnyCaptureRequest, key: " + name + ", request.getName(): " + request.getName());
        return result;
    }

    /**
     * Takes the same steps as findAnyCaptureRequest over result keys: for a list holding a key
     * named x, name x returns that key, and any other name returns null, as does an empty list.
     */
    public static CaptureResult.Key findAnyCaptureResult(List<CaptureResult.Key<?>> list, String name) {
        CaptureResult.Key result = null;
        boolean none = noneMatchCaptureResult(list, name);
        if (none) return result;

        // This second pass repeats the predicate of the noneMatch call, so the Optional holds a
        // key here.
        Optional key = list.stream().filter(resultKey -> matchResultName(name, resultKey)).findAny();
        CaptureResult.Key status = (CaptureResult.Key) key.get();
        result = status;
        Logger.debug("EngineerCameraMetaData", "findAnyCaptureResult, key: " + name + ", result.getName(): " + status.getName());
        return result;
    }
}
