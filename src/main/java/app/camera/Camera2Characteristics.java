/*
 * Builds and queries a process-wide static table of the device's cameras. initialize asks the
 * platform CameraManager for every camera id, reads each camera's characteristics and a vendor
 * type number, and files one CameraInfo per camera into an ordered list, front and rear lists, a
 * map by id string and a map by type number. It then reads per-camera text files of focus
 * positions into those entries through initCameraOtp. Most other methods are lookups over these
 * shared tables or single characteristics reads, standard or vendor keys from
 * EngineerCameraMetaData, and return -1, 0 or null when a camera is absent, so initialize must run
 * first. release empties every table, and reInitialize rebuilds only the front and rear lists from
 * a configured type list.
 */
package app.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SparseArray;

import com.oplus.engineercamera.R;

import app.calib.CameraStateVerifier;
import registry.CameraRegistry;
import app.log.Logger;
import app.config.CameraConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Camera2Characteristics {
    private static final String TAG = "Camera2Characteristics";

    /**
     * Maps the camera id string reported by CameraManager to its entry; initialize fills it,
     * getCharacteristicsById, getCameraTypeName and getCameraTypeById read it, and reInitialize
     * leaves it untouched.
     */
    private static final HashMap<String, CameraInfo> cameraIdEntries = new HashMap<>();
    /**
     * store camera type name string id
     */
    private static final int[] cameraTypeNameIds;
    /**
     * Fallback entry of 1440x1080 that getCustomRawSizes and getEngineerCameraJpegSizes return
     * when a camera has no usable size list.
     */
    private static final Size defaultSize = new Size(1440, 1080);
    /**
     * Every accepted camera in the order getCameraIdList reported them; getCameraIdAt indexes into
     * it, and the focus-position getters and initCameraOtp read and update its entries.
     */
    private static final List<CameraInfo> allEntries = new ArrayList<>();
    /**
     * Subsets of allEntries split by LENS_FACING in initialize, so the n-th rear or front camera
     * means the n-th in report order; reInitialize replaces both lists with entries built from
     * config.
     */
    private static final List<CameraInfo> backEntries = new ArrayList<>();
    private static final List<CameraInfo> frontEntries = new ArrayList<>();
    /**
     * Keyed by type number with one entry per type; when two cameras report the same type, put
     * keeps the later one, so every type-based getter sees only the last camera of that type.
     */
    private static final SparseArray<CameraInfo> cameraTypeEntries = new SparseArray<>();


    static {
        // init camera type name;
        cameraTypeNameIds = new int[20];
        // The array index is the camera type number read from vendor metadata, and the array
        // length of 20 is also the accepted type range in initialize, getCameraTypeName and
        // getCameraTypeNameId, so a new type needs an entry here before any camera of that type is
        // accepted.
        cameraTypeNameIds[0] = R.string.camera_type_rear_rgb;
        cameraTypeNameIds[1] = R.string.camera_type_front_rgb;
        cameraTypeNameIds[2] = R.string.camera_type_rear_aux_rgb;
        cameraTypeNameIds[3] = R.string.camera_type_front_aux_rgb;
        cameraTypeNameIds[4] = R.string.camera_type_rear_aux_ir;
        cameraTypeNameIds[5] = R.string.camera_type_front_aux_ir;
        cameraTypeNameIds[6] = R.string.camera_type_rear_aux_rgb_2;
        cameraTypeNameIds[7] = R.string.camera_type_front_aux_rgb_2;
        cameraTypeNameIds[8] = R.string.camera_type_rear_portrait;
        cameraTypeNameIds[9] = R.string.camera_type_rear_tof_3d;
        cameraTypeNameIds[10] = R.string.camera_type_front_portrait;
        cameraTypeNameIds[11] = R.string.camera_type_rear_second_portrait;
        cameraTypeNameIds[12] =
                R.string.camera_type_rear_sat;
        cameraTypeNameIds[13] = R.string.camera_type_rear_mono_1;
        cameraTypeNameIds[14] = R.string.camera_type_rear_mono_2;
        cameraTypeNameIds[15] =
                R.string.camera_type_rear_portrait_mono_1;
        cameraTypeNameIds[16] =
                R.string.camera_type_rear_portrait_mono_2;
        cameraTypeNameIds[17] =
                R.string.camera_type_rear_aux_macro;
        cameraTypeNameIds[18] = R.string.camera_type_front_aux_aon;
        cameraTypeNameIds[19] =
                R.string.camera_type_rear_microscope;
    }

    /**
     * @param cameraId Camera id
     * @return Bypass sensor mode list
     */
    public static int[] getMipiBypassModes(int cameraId) {
        // Returns the vendor key's array as read, an empty array included, and null when the
        // camera is unknown, the key is absent or reading it throws; the elements are only logged.
        Logger.info(TAG, "getExplorerMipiSensorModeBypass, cameraId: " + cameraId);
        int[] mipiBypass = null;

        try {
            CameraCharacteristics characteristics = getCameraCharacteristics(cameraId);
            if (null != characteristics) {
                mipiBypass = characteristics.get(EngineerCameraMetaData.mipiBypassSensorModeKey);
                if (null != mipiBypass && 0 < mipiBypass.length) {
                    for (int i = 0; i < mipiBypass.length; i++) {
                        Logger.info(TAG, "getExplorerMipiSensorModeBypass, mipiBypass[" + i + "]: " + mipiBypass[i]);
                    }
                } else {
                    Logger.error(TAG, "getExplorerMipiSensorModeBypass, mipiBypass is null");
                }
            } else {
                Logger.error(TAG, "getExplorerMipiSensorModeBypass, characteristics is null");
            }
        } catch (Exception e) {
            Logger.error(TAG, "getExplorerMipiSensorModeBypass, exception: " + e);
        }
        return mipiBypass;
    }

    /**
     * @param cameraId Camera id
     * @return Not Bypass sensor mode list
     */
    public static int[] getMipiNotBypassModes(int cameraId) {
        // Same flow as getMipiBypassModes, reading the not-bypass key instead.
        Logger.info(TAG, "getExplorerMipiSensorModeNotBypass, cameraId: " + cameraId);
        int[] mipiNotBypass = null;

        try {
            CameraCharacteristics characteristics = getCameraCharacteristics(cameraId);
            if (null != characteristics) {
                mipiNotBypass = characteristics.get(EngineerCameraMetaData.mipiNotBypassSensorModeKey);
                if (null != mipiNotBypass && 0 < mipiNotBypass.length) {
                    for (int i = 0; i < mipiNotBypass.length; i++) {
                        Logger.info(TAG, "getExplorerMipiSensorModeNotBypass, mipiNotBypass[" + i + "]: " + mipiNotBypass[i]);
                    }
                } else {
                    Logger.error(TAG, "getExplorerMipiSensorModeNotBypass, mipiNotBypass is null");
                }
            } else {
                Logger.error(TAG, "getExplorerMipiSensorModeNotBypass, characteristics is null");
            }
        } catch (Exception e) {
            Logger.error(TAG, "getExplorerMipiSensorModeNotBypass, exception: " + e);
        }
        return mipiNotBypass;
    }

    public static int getFocusPosition(String cameraId, String typeName) {
        // Scans all entries without stopping at a match, so a duplicated id gives the last one's
        // value; the infinity label picks the lower limit, the middle label the mid limit and any
        // other typeName the upper limit, and an unknown id returns 0 rather than the -1 of the
        // other position getters.
        int position = 0;
        for (int i = 0; i < allEntries.size(); i++) {
            CameraInfo info = allEntries.get(i);
            if (info.getId().equals(cameraId)) {
                if (SensorInfoType.INF_POSITION
                        .getLabel().equals(typeName)) {
                    position = info.getLowerLimit();
                } else if (SensorInfoType.MIDDLE_POSITION
                        .getLabel().equals(typeName)) {
                    position = info.getMidLimit();
                } else {
                    position = info.getUpperLimit();
                }
            }
        }
        return position;
    }

    public static int getFifthRearCameraId() {
        // Index 4 of backEntries, the fifth rear camera in report order; -1 when fewer than five
        // were found.
        return getRearCameraIdAt(4);
    }

    public static int getFrontCameraId() {
        // First front camera in report order, or -1 when there is none.
        return getFrontCameraIdAt(0);
    }

    public static int getRearCameraId() {
        // First rear camera in report order, or -1 when there is none.
        return getRearCameraIdAt(0);
    }

    public static int getFourthRearCameraId() {
        return getRearCameraIdAt(3);
    }

    public static int getFrontCameraIdAt(int id) {
        final CameraInfo info;
        // An index past the end gives -1; after reInitialize a placeholder that matched no camera
        // holds the id "-1", which also parses to -1.
        if (frontEntries.size() > id) {
            info = frontEntries.get(id);
        } else {
            info = null;
        }
        return null != info ? Integer.parseInt(info.id) : -1;
    }

    public static int getFrontCameraType(int id) {
        // Type number of the n-th front camera, or -1 past the end.
        if (frontEntries.size() > id) {
            return frontEntries.get(id).cameraType;
        }
        return -1;
    }

    public static String getMainPhysicalId(String[] phsicalIds) {
        String physicalCameraId = null;
        // Takes element 0 of the array built by getPhysicalCameraIds; a null or empty array gives
        // null.
        if (null != phsicalIds && phsicalIds.length > 0) {
            physicalCameraId = phsicalIds[0];
        }
        Logger.info(TAG, "getMainPhysicalId, physicalCameraId: " + physicalCameraId);
        return physicalCameraId;
    }

    /**
     * @return max exposure time in nanos.
     */
    public static long getMaxExposureTime(int cameraId) {
        // Upper end of SENSOR_INFO_EXPOSURE_TIME_RANGE in nanoseconds; -1 when the camera or the
        // key is missing.
        long mMaxExposureTimeNs = -1;
        final CameraCharacteristics cameraCharacteristics =
                getCameraCharacteristics(cameraId);
        if (null != cameraCharacteristics) {
            final Range<Long> exposureTimeRange =
                    cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            if (null != exposureTimeRange) {
                mMaxExposureTimeNs = exposureTimeRange.getUpper();
            }
        }
        return mMaxExposureTimeNs;
    }

    public static float getHyperfocalDistance(int cameraId) {
        // -1 when the camera is unknown or the key is absent.
        float mHyperFocalDistance = -1;
        final CameraCharacteristics cameraCharacteristics =
                getCameraCharacteristics(cameraId);
        if (null != cameraCharacteristics) {
            final Float hyperfocal =
                    cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);
            if (null != hyperfocal) {
                mHyperFocalDistance = hyperfocal;
            }
        }
        return mHyperFocalDistance;
    }

    /**
     * @return upper bound of the post raw sensitivity boost range plus one
     */
    public static int getMaxPostRawBoost(int cameraId) {
        // Example: a boost range of [100, 3199] returns 3200; -1 when the camera or the key is
        // missing.
        int mMaxPostRawSensitivity = -1;
        final CameraCharacteristics cameraCharacteristics =
                getCameraCharacteristics(cameraId);
        if (null != cameraCharacteristics) {
            final Range<Integer> boostRange =
                    cameraCharacteristics.get(CameraCharacteristics.CONTROL_POST_RAW_SENSITIVITY_BOOST_RANGE);
            if (null != boostRange) {
                mMaxPostRawSensitivity = boostRange.getUpper() + 1;
            }
        }
        return mMaxPostRawSensitivity;
    }

    public static int getMaxSensitivity(int cameraId) {
        // Upper end of SENSOR_INFO_SENSITIVITY_RANGE, or -1 when the camera or the key is missing.
        int mMaxIsoValue = -1;
        final CameraCharacteristics cameraCharacteristics =
                getCameraCharacteristics(cameraId);
        if (null != cameraCharacteristics) {
            final Range<Integer> clampedIso =
                    cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            if (null != clampedIso) {
                mMaxIsoValue = clampedIso.getUpper();
            }
        }
        return mMaxIsoValue;
    }

    public static float getAlternateFocalLength(int cameraId) {
        final float mAlternateFocalLength;
        final float[] focalRange = getFocalLengths(cameraId);
        // With a vendor zoom array of at least four values, element 1 is returned, so [1.0, 2.0,
        // 5.0, 10.0] gives 2.0; a shorter or missing array falls back to the maximum digital zoom,
        // which is -1 for an unknown camera.
        if (null != focalRange && focalRange.length >= 4) {
            mAlternateFocalLength = focalRange[1];
        } else {
            mAlternateFocalLength = getMaxDigitalZoom(cameraId);
        }
        return mAlternateFocalLength;
    }

    /**
     * @return min exposure time in nanos.
     */
    public static long getMinExposureTime(int cameraId) {

        // Lower end of SENSOR_INFO_EXPOSURE_TIME_RANGE in nanoseconds, or -1 when the camera or
        // the key is missing.
        long mMinExposureTimeNs = -1;
        final CameraCharacteristics cameraCharacteristics =
                getCameraCharacteristics(cameraId);
        if (null != cameraCharacteristics) {
            final Range<Long> exposureTimeRange =
                    cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            if (null != exposureTimeRange) {
                mMinExposureTimeNs = exposureTimeRange.getLower();
            }
        }
        return mMinExposureTimeNs;
    }

    public static float getMinFocusDistance(int cameraId) {
        final float mMinFocusDistance;
        final CameraCharacteristics cameraCharacteristics =
                getCameraCharacteristics(cameraId);
        if (null != cameraCharacteristics) {
            // -1 covers both an unknown camera and an absent key.
            final Float minFocus = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            mMinFocusDistance = null != minFocus ? minFocus : -1;
        } else {
            mMinFocusDistance = -1;
        }
        return mMinFocusDistance;
    }

    public static int getMinSensitivity(int cameraId) {
        final int mMinIsoValue;
        final CameraCharacteristics cameraCharacteristics =
                getCameraCharacteristics(cameraId);
        // Lower end of SENSOR_INFO_SENSITIVITY_RANGE, or -1 when the camera or the key is missing.
        if (null != cameraCharacteristics) {
            final Range<Integer> clampedIso =
                    cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            if (null != clampedIso) {
                mMinIsoValue = clampedIso.getLower();
            } else {
                mMinIsoValue = -1;
            }
        } else {
            mMinIsoValue = -1;
        }
        return mMinIsoValue;
    }

    public static float getFocalLength(int cameraId) {
        // Element 0 of the vendor zoom array, or 1.0 when the camera is unknown or the key cannot
        // be read.
        float sFocalLength = 1.0F;

        final float[] focalRange = getFocalLengths(cameraId);
        if (null != focalRange) {
            sFocalLength = focalRange[0];
        }
        return sFocalLength;
    }

    public static byte[] getModuleQrCode(int cameraId) {
        final CameraCharacteristics characteristics = getCameraCharacteristics(cameraId);
        if (null != characteristics) {
            // Raw vendor bytes as stored in the characteristics; a read that throws is logged and
            // gives null, as does an unknown camera.
            try {
                byte[] qrCodeData;
                qrCodeData = characteristics.get(EngineerCameraMetaData.moduleQrCodeKey);
                return qrCodeData;
            } catch (Exception e) {
                Logger.info(TAG, "getModuleQRCode, can't get module qrcode");
            }
        }
        return null;
    }

    public static String[] getPhysicalCameraIds(String logicalId) {
        Logger.info(TAG, "getPhysicalCameraIds, logicalId: " + logicalId);
        String[] physicalIds = null;
        // logicalId must be numeric, since Integer.parseInt throws NumberFormatException
        // otherwise. The result stays null unless the capabilities list LOGICAL_MULTI_CAMERA, and
        // the array follows the Set's iteration order, which getMainPhysicalId, getSubPhysicalId
        // and getThirdPhysicalId read as positions 0, 1 and 2.
        final CameraCharacteristics characteristics = getCameraCharacteristics(Integer.parseInt(logicalId));
        // check whether the characteristics supports logical multi camera
        if (null != characteristics) {
            final int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            if (null != capabilities) {
                for (int i : capabilities) {
                    if (i == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) {
                        Set idsSet = characteristics.getPhysicalCameraIds();
                        Logger.info(TAG, "getPhysicalCameraIds, physicalIds: " + idsSet);
                        physicalIds = (String[]) idsSet.toArray(new String[idsSet.size()]);
                        break;
                    }
                }
            }
        }
        return physicalIds;
    }

    public static int getPhysicalIdTotalNum() {
        // Counts from config flags, not hardware: 2 by default, 3 with the second back camera
        // flag, and one more for each of the other three flags, so the second back and third rear
        // flags give 4 and all four flags give 6.
        int num = 2;
        // get configure from Config file
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.back.camera.support")) {
            num = 3;
            Logger.info(TAG,
                    "getPhysicalIdTotalNumFromConfig, add second rear camera");
        }
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.camera.support")) {
            num++;
            Logger.info(TAG,
                    "getPhysicalIdTotalNumFromConfig, add third rear camera");
        }
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.fourth.rear.camera.support")) {
            num++;
            Logger.info(TAG,
                    "getPhysicalIdTotalNumFromConfig, add fourth rear camera");
        }
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.front.camera.support")) {
            num++;
            Logger.info(TAG,
                    "getPhysicalIdTotalNumFromConfig, add second front camera");
        }
        Logger.info(TAG, "getPhysicalIdTotalNumFromConfig, totalNumber: "
                + num);
        return num;
    }

    public static int getAllPhysicalIdCount() {
        // May trigger a full release and initialize through getAllPhysicalIds when the table is
        // empty.
        return getAllPhysicalIds().size();
    }

    public static int getRearCameraIdAt(int id) {
        final CameraInfo info;
        // An index past the end gives -1; placeholder entries from reInitialize with the id "-1"
        // also give -1.
        if (backEntries.size() > id) {
            info = backEntries.get(id);
        } else {
            info = null;
        }
        return null != info ? Integer.parseInt(info.id) : -1;
    }

    public static int getRearCameraType(int id) {
        // Type number of the n-th rear camera, or -1 past the end.
        if (backEntries.size() > id) {
            return backEntries.get(id).cameraType;
        }
        return -1;
    }

    public static int getSecondDualRearCameraId() {
        // Type 11 is the index whose name resource is camera_type_rear_second_portrait; -1 when no
        // camera reported it.
        CameraInfo sInfo = cameraTypeEntries.get(11);
        if (null != sInfo) {
            Logger.info(TAG, "getSecondDualRearCameraId, id is: " + sInfo.id);
            return Integer.parseInt(sInfo.id);
        }
        return -1;
    }

    public static int getSecondFrontCameraId() {
        return getFrontCameraIdAt(1);
    }

    public static int getSecondRearCameraId() {
        return getRearCameraIdAt(1);
    }

    public static Rect getSensorActiveArraySize(int cameraId) {
        Rect rect = null;
        final CameraCharacteristics cameraCharacteristics =
                getCameraCharacteristics(cameraId);
        if (null != cameraCharacteristics) {
            rect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        } else {
            // Unlike the other getters, an unknown camera throws here; a known camera without the
            // key still returns null.
            throw new IllegalStateException(
                    "getSensorInfoActiveArraySize, not support cameraId: " + cameraId);
        }
        return rect;
    }

    public static int findCameraIdByType(int cameraType) {
        // Returns the last camera registered for the type, as described at cameraTypeEntries, or
        // -1 when none was.
        final CameraInfo info = cameraTypeEntries.get(cameraType);
        if (null != info) {
            Logger.info(TAG, "findCameraIdByType, id is: " + info.id + ", cameraType: " + cameraType);
            return Integer.parseInt(info.id);
        }
        return -1;
    }

    public static int getColorFilterArrangement(int cameraId, int defaultArrangement) {
        final Integer arrangement;
        // Falls back to the caller's default when the camera is unknown or the key is absent.
        final CameraCharacteristics cc = getCameraCharacteristics(cameraId);
        if (null != cc) {
            arrangement = cc.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        } else {
            arrangement = null;
        }
        return null != arrangement ? arrangement : defaultArrangement;
    }

    public static ArrayList<String> getAllPhysicalIds() {
        List<CameraInfo> tempList = Camera2Characteristics.getUnmodifiableEntries();
        Logger.info(TAG, "getAllPhysicalIdsFromHal, cameraInfoList.size: "
                + tempList.size() + ", sContext: " + appContext);
        // Rebuilds an empty table when initialize has stored a context before; release keeps that
        // context, so this also recovers after a release.
        if (0 == tempList.size() && null != appContext) {
            Logger.info(TAG,
                    "getAllPhysicalIdsFromHal, cameraInfoList.size is 0, so initialize");
            // release resets the manager and all tables first, because initialize only fills the
            // tables while allEntries is empty.
            Camera2Characteristics.release();
            Camera2Characteristics.initialize(appContext);
            tempList = Camera2Characteristics.getUnmodifiableEntries();
        }
        // filter out portrait, sat and portrait mono camera types
        final ArrayList<String> physicalIds = new ArrayList<>();
        for (int i = 0; i < tempList.size(); i++) {
            int type = tempList.get(i).cameraType;
            // Types 8, 10, 11, 12 and 16 are always dropped, and type 15 is kept only when its
            // config flag is true; example: entries of types 0, 2 and 8 yield the ids of the first
            // two only.
            if (8 != type
                    && 10 != type
                    && 11 != type
                    && (15 != type
                    || CameraConfig
                    .getBoolean("com.oplus.engineercamera.configure.rear.portrait.mono1.physicalid.support"))
                    && 16 != type
                    && 12 != type) {
                physicalIds.add(tempList.get(i).id);
            }
        }
        Logger.info(TAG, "getAllPhysicalIdsFromHal, physicalIds is : "
                + physicalIds.toString());
        return physicalIds;
    }

    public static byte[] getSensorName(int cameraId) {
        final CameraCharacteristics characteristics = getCameraCharacteristics(cameraId);
        if (null != characteristics) {
            // Raw vendor bytes; a read that throws is logged and gives null, as does an unknown
            // camera.
            try {
                byte[] sensorName;
                sensorName = characteristics.get(EngineerCameraMetaData.sensorNameKey);
                return sensorName;
            } catch (Exception e) {
                Logger.info(TAG, "getSensorName, can't get sensor name");
            }
        }
        return null;
    }

    public static float getMaxDigitalZoom(int cameraId) {
        final CameraCharacteristics cameraCharacteristics =
                getCameraCharacteristics(cameraId);
        // -1 marks an unknown camera; callers such as getAlternateFocalLength and getZoomSteps
        // pass that value on.
        if (null != cameraCharacteristics) {
            return cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        }
        return -1;
    }

    public static StreamConfigurationMap getStreamConfigurationMap(int cameraId) {
        final CameraCharacteristics characteristics = getCameraCharacteristics(cameraId);
        // null for an unknown camera.
        if(null != characteristics) {
            return characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        }
        return null;
    }

    /**
     * @return null when the camera id is unknown.
     */
    public static CameraCharacteristics getCameraCharacteristics(int cameraId) {
        // Ids are stored as decimal strings, so the int is converted before the map lookup.
        return getCharacteristicsById(String.valueOf(cameraId));
    }

    public static String getSubPhysicalId(String[] phsicalIds) {
        String physicalCameraId = null;
        // Element 1 of the physical id array; null when it has fewer than two elements or is null.
        if (null != phsicalIds && phsicalIds.length > 1) {
            physicalCameraId = phsicalIds[1];
        }
        Logger.info(TAG,
                "getSubPhysicalIds, physicalCameraId: " + physicalCameraId);
        return physicalCameraId;
    }

    public static CameraCharacteristics getCharacteristicsById(String cameraId) {
        // null for an unknown id, which includes every id after release.
        final CameraInfo cameraInfo = cameraIdEntries.get(cameraId);
        if (null != cameraInfo) {
            return cameraInfo.characteristics;
        }
        return null;
    }

    public static int[] getSupportedFocusModes(int cameraId) {
        int[] afAvailableModes = null;
        final CameraCharacteristics characteristics =  getCameraCharacteristics(cameraId);
        if (null != characteristics) {
            try {
                // Returns null when the camera is unknown, the key is missing or reading throws;
                // each mode is only logged.
                afAvailableModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                if (null != afAvailableModes) {
                    for (int i = 0; i < afAvailableModes.length; i++) {
                        Logger.info(TAG, "getSupportedFocusModes, afAvailableModes[" + i + "]: " + afAvailableModes[i]);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "getSupportedFocusModes, get af available modes error");
                return null;
            }
        }
        return afAvailableModes;
    }

    public static boolean isFrontCameraType(int cameraType) {
        // These are the indices of cameraTypeNameIds whose resources are named camera_type_front_;
        // reInitialize uses this to place config entries that have no characteristics from which
        // to read LENS_FACING.
        return cameraType == 1
                || cameraType == 3
                || cameraType == 5
                || cameraType == 7
                || cameraType == 10
                || cameraType == 18;
    }

    public static float[] getFocalLengths(int cameraId) {
        final CameraCharacteristics c = Camera2Characteristics.getCameraCharacteristics(cameraId);
        if (null != c) {
            try {
                // Callers read element 0 as the focal length and element 1 as the alternate; null
                // when the camera is unknown or the read throws.
                float[] focalLengthRange = c.get(EngineerCameraMetaData.zoomRangeKey);
                return focalLengthRange;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static int getCameraIdAt(int id) {
        final CameraInfo info;
        // Position in report order across all cameras, or -1 past the end.
        if (allEntries.size() > id) {
            info = allEntries.get(id);
        } else {
            info = null;
        }
        return null != info ? Integer.parseInt(info.id) : -1;
    }

    public static String getThirdOisCameraId() {
        String id = null;
        // Prefers the camera registered as type 6 and falls back to type 13; null when neither was
        // registered.
        CameraInfo info = cameraTypeEntries.get(6);
        if (null != info) {
            Logger.error(TAG, "getThirdOisCameraId, cameraType: 6, cameraId: " + info.id);
            id = info.id;
        } else {
            info = cameraTypeEntries.get(13);
            if (null != info) {
                Logger.error(TAG, "getThirdOisCameraId, cameraType: 13, cameraId: " + info.id);
                id = info.id;
            }
        }
        return id;

    }

    public static int getInfPositionById(String cameraId) {
        // findAny on this sequential stream returns the first entry with the id; -1 when no entry
        // has it.
        final CameraInfo info = allEntries.stream()
                .filter(i -> hasInfCameraId(cameraId, i)).findAny().orElse(null);
        if (info != null) {
            return info.getLowerLimit();
        } else {
            return -1;
        }
    }

    public static String getThirdPhysicalId(String[] phsicalIds) {
        String physicalCameraId = null;
        // Element 2 of the physical id array; null when it has fewer than three elements or is
        // null.
        if (null != phsicalIds && phsicalIds.length > 2) {
            physicalCameraId = phsicalIds[2];
        }
        Logger.info(TAG, "getThirdPhysicalId, physicalCameraId: " + physicalCameraId);
        return physicalCameraId;
    }

    public static List<CameraInfo> getUnmodifiableEntries() {
        // A read-only view backed by allEntries, so later initialize, reInitialize-free OTP
        // updates or release calls show through in a view already handed out.
        return Collections.unmodifiableList(allEntries);
    }

    public static int getThirdRearCameraId() {
        return getRearCameraIdAt(2);
    }

    public static int getMacroPositionById(String cameraId) {
        final CameraInfo info = allEntries.stream()
                .filter(i -> hasMacroCameraId(cameraId, i)).findAny().orElse(null);
        if (info != null) {
            return info.getUpperLimit();
        } else {
            return -1;
        }
    }

    public static int getTofSecondRearCameraId() {
        // Returns the camera registered as type 2, or -1 when none was.
        CameraInfo info = cameraTypeEntries.get(2);
        if (null != info) {
            Logger.error(TAG, "getTofSecondRearCameraId, cameraId: " + info.id);
            return Integer.parseInt(info.id);
        }
        return -1;
    }

    public static synchronized CameraManager getCameraManager() {
        // null before the first initialize and again after release.
        return cameraManager;
    }

    public static List<Integer> getZoomSteps(int cameraId) {
        // Truncates the maximum zoom to an int; each inner pass adds roughly i.0 to i.9 scaled by
        // 100, truncated through the tenths step, so a maximum of 4.0 gives about 100, 110 up to
        // 390.
        final int maxZoomValue = (int) getMaxDigitalZoom(cameraId);
        final List<Integer> zoomSteps = new ArrayList<>();
        for (int i = 1; i < maxZoomValue; i++) {
            for (int j = 0; j < 10; j++) {
                float zoomValueFloat = i + j * 0.1F;
                // truncate to one decimal place
                int zoomValueInt = (int) (zoomValueFloat * 10);
                zoomSteps.add((int) (zoomValueInt / 10f * 100));
            }
        }
        // The maximum itself is appended once at the end; a maximum below 2, including the -1 of
        // an unknown camera, leaves the loop empty, so the list holds only this value, which is
        // -100 for an unknown camera.
        zoomSteps.add(maxZoomValue * 100);
        return zoomSteps;
    }

    public static int getMiddlePositionById(String cameraId) {
        // Middle position is the mid limit that initCameraOtp stored; -1 when no entry has the id.
        final CameraInfo info = allEntries.stream()
                .filter(i -> hasMiddleCameraId(cameraId, i)).findAny().orElse(null);
        if (null != info) {
            return info.getMidLimit();
        } else {
            return -1;
        }
    }

    public static void initCameraOtp() {
        // Only the last reason stored in logInfo is logged, once, after the loop ends.
        String logInfo = null;
        if (null != allEntries && !allEntries.isEmpty()) {
            cameraLoop:
            for (int i = 0; i < allEntries.size(); i++) {
                final CameraInfo camInfo = allEntries.get(i);
                int cameraId = Integer.parseInt(camInfo.id);
                String filePath = null;
                // Each comparison recomputes the slot ids; a camera that is none of the first four
                // rear or first two front cameras ends the whole loop, so any cameras after it in
                // allEntries are not read.
                if (cameraId == getRearCameraId()) {
                    filePath = "/mnt/vendor/persist/camera/Rear_camera_info.bin";
                } else if (cameraId == getSecondRearCameraId()) {
                    filePath = "/mnt/vendor/persist/camera/Rear_second_camera_info.bin";
                } else if (cameraId == getThirdRearCameraId()) {
                    filePath = "/mnt/vendor/persist/camera/Rear_third_camera_info.bin";
                } else if (cameraId == getFourthRearCameraId()) {
                    filePath = "/mnt/vendor/persist/camera/Rear_fourth_camera_info.bin";
                } else if (cameraId == getFrontCameraId()) {
                    filePath = "/mnt/vendor/persist/camera/Front_camera_info.bin";
                } else if (cameraId == getSecondFrontCameraId()) {
                    filePath = "/mnt/vendor/persist/camera/Front_second_camera_info.bin";
                } else {
                    logInfo = "initCameraOTP, no match camera id, so return";
                    break;
                }

                // A null result skips this camera and continues with the next one.
                byte[] imageData = CameraStateVerifier.readBytes(filePath, 1024);
                if (null != imageData) {
                    // Decoded with the platform default charset.
                    String mCameraInfo = new String(imageData);
                    // One key and value pair is expected per line; split drops trailing empty
                    // strings, so a final newline adds no empty line.
                    String[] line = mCameraInfo.split("\n");
                    if (null == line || line.length == 0) {
                        logInfo = "initCameraOTP, line[] is empty, so return";
                        break;
                    }
                    for (int j = 0; j < line.length; j++) {
                        // ": " is tried first so the value carries no leading space, with ":" as a
                        // fallback; a line with neither separator, such as a blank line between
                        // entries, ends processing of this and all later cameras through the
                        // labelled break. Example: "label: 512" splits to ["label", "512"].
                        String[] content = line[j].split(": ");
                        if (null == content || content.length < 2) {
                            content = line[j].split(":");
                            if (null == content || content.length < 2) {
                                logInfo = "initCameraOTP, content[] is error, so return";
                                break cameraLoop;
                            }
                        }
                        Logger.info(TAG, "initCameraOTP, key: "
                                + content[0] + ", value: " + content[1]);
                        // The macro label sets the upper limit, the infinity label the lower and
                        // the middle label the mid limit; other keys are ignored, and a
                        // non-integer value is logged and leaves the previous limit.
                        if (content[0].equals(SensorInfoType.MACRO_POSITION.getLabel())) {
                            try {
                                camInfo.setUpperLimit(Integer.parseInt(content[1]));
                            } catch (NumberFormatException e) {
                                Logger.error(TAG, "initCameraOTP, setMacroPosition NumberFormatException");
                            }
                        } else if (content[0].equals(SensorInfoType.INF_POSITION.getLabel())) {
                            try {
                                camInfo.setLowerLimit(Integer.parseInt(content[1]));
                            } catch (NumberFormatException e) {
                                Logger.error(TAG, "initCameraOTP, setInfPosition NumberFormatException");
                            }
                        } else if (content[0].equals(SensorInfoType.MIDDLE_POSITION.getLabel())) {
                            try {
                                camInfo.setMidLimit(Integer.parseInt(content[1]));
                            } catch (NumberFormatException e) {
                                Logger.error(TAG, "initCameraOTP, setMiddlePosition NumberFormatException");
                            }
                        }
                    }
                    allEntries.set(i, camInfo);
                    Logger.info(TAG, "initCameraOTP, camera id: "
                            + cameraId + ", macro position: "
                            + camInfo.getUpperLimit() + ", inf position: "
                            + camInfo.getLowerLimit() + ", middle position: "
                            + camInfo.getMidLimit());
                }

            }
        } else {
            logInfo = "initCameraOTP, camera info list error, so return";
        }
        if (null != logInfo) {
            Logger.error(TAG, logInfo);
        }
    }

    public static String getCameraTypeName(int curCameraId) {
        String cameraName = null;
        // appContext is set by initialize before any entry exists, so a found entry means it is
        // available; null for an unknown id or a type outside the name table.
        final CameraInfo cameraInfo = cameraIdEntries.get(String.valueOf(curCameraId));
        if (null != cameraInfo && -1 < cameraInfo.cameraType
                && cameraInfo.cameraType < cameraTypeNameIds.length) {
            cameraName = appContext.getString(cameraTypeNameIds[cameraInfo.cameraType]);
        }
        return cameraName;
    }

    public static synchronized void initialize(Context context) {
        // The context is recorded even when nothing gets populated, which lets getAllPhysicalIds
        // retry later.
        appContext = context;
        // An existing manager is reused; release clears it so the next call fetches it again.
        if (cameraManager == null) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }

        String[] cameraIdList;
        try {
            cameraIdList = cameraManager.getCameraIdList();
        } catch (Exception e) {
            Logger.logException(TAG, "initialize exception: ", e);
            cameraIdList = null;
        }
        int cameraIdCount = null != cameraIdList ? cameraIdList.length : 0;
        Logger.info(TAG, "initialize, cameraIdCount: " + cameraIdCount);

        // Fills only an empty table, so a second initialize adds no duplicates; rebuilding
        // requires release first.
        if (cameraIdCount > 0 && allEntries.isEmpty()) {
            for (int i = 0; i < cameraIdList.length; i++) {
                CameraCharacteristics cameraInfo = null;
                try {
                    cameraInfo = cameraManager.getCameraCharacteristics(cameraIdList[i]);
                } catch (Exception e) {
                    Logger.error(TAG, "initialize, get camerainfo error");
                }
                // A camera whose characteristics cannot be read ends initialize here, before
                // register and initCameraOtp run, and the cameras already added stay in the
                // tables.
                if (null == cameraInfo) {
                    Logger.error(TAG, "initialize, cameraInfo is null, so return");
                    return;
                }
                int cameraId = Integer.parseInt(cameraIdList[i]);
                int[] type = null;

                // need type to get various camera.
                try {
                    type = cameraInfo.get(EngineerCameraMetaData.supportedCameraIdTypeKey);
                } catch (Exception e) {
                    Logger.error(TAG, "initialize, get camera type error");
                }
                if (type == null) {
                    //cannot get camera id type, set default to rear RGB type
                    type = new int[] {0};
                }
                // Only the first element of the type array is used; an out-of-range type skips
                // just this camera, unlike a characteristics failure above.
                int cameraIdTypeValue = type[0];
                if (cameraIdTypeValue < 0 || cameraIdTypeValue >= cameraTypeNameIds.length) {
                    Logger.error(TAG, "initialize, cameraType: " + cameraIdTypeValue + ", is out of bounds");
                    continue;
                }
                Integer facingValue = cameraInfo.get(CameraCharacteristics.LENS_FACING);
                // A missing LENS_FACING, or any facing other than front, files the camera as rear.
                final boolean isFront = null != facingValue &&
                        CameraCharacteristics.LENS_FACING_FRONT == facingValue;
                final CameraInfo cFirstCameraInfo = new CameraInfo(cameraIdList[i],
                        cameraIdTypeValue, isFront, cameraInfo);

                allEntries.add(cFirstCameraInfo);
                (isFront ? frontEntries : backEntries).add(cFirstCameraInfo);
                // A later camera of the same type replaces the earlier one in this map, while both
                // stay in the lists.
                cameraTypeEntries.put(cameraIdTypeValue, cFirstCameraInfo);
                cameraIdEntries.put(cameraIdList[i], cFirstCameraInfo);
                Logger.info(TAG, "initialize, cameraType: " + cameraIdTypeValue
                        + ", currentCameraId: " + cameraId
                        + ", cameraName: " + context.getString(cameraTypeNameIds[cameraIdTypeValue])
                        + ", isFrontCamera: " + isFront);
            }
        }

        // Runs even when the tables were already filled or no camera was found, passing the live
        // allEntries list.
        CameraRegistry.register(allEntries);

        // Must run after the lists are built, because it resolves each camera's slot through
        // getRearCameraId and the other positional getters.
        initCameraOtp();
    }

    public static int getCameraTypeNameId(int cameraType) {
        // An out-of-range type gives 0, which Android treats as no resource.
        return cameraType >= 0 && cameraType < cameraTypeNameIds.length ? cameraTypeNameIds[cameraType] : 0;
    }

    public static boolean isCameraOfType(int cameraId, int cameraType) {
        // An unknown camera has type -1, so asking whether it is type -1 returns true.
        return getCameraTypeById(String.valueOf(cameraId)) == cameraType;
    }

    public static String getCameraTypeMapInfo() {
        final StringBuilder typeInfoBuilder = new StringBuilder();
        typeInfoBuilder.append("CameraType-CameraId map info: ");
        // SparseArray keeps its keys sorted, so the lines come out in ascending type order, one
        // per registered type rather than one per camera.
        int infoCount = cameraTypeEntries.size();
        if (0 == infoCount) {
            typeInfoBuilder.append("size is 0");
        } else {
            CameraInfo cameraInfo;
            for (int i = 0; i < infoCount; i++) {
                typeInfoBuilder.append("\ncameraType: ");
                typeInfoBuilder.append(cameraTypeEntries.keyAt(i));
                typeInfoBuilder.append(", cameraId: ");
                cameraInfo = cameraTypeEntries.valueAt(i);
                typeInfoBuilder.append(cameraInfo.id);
            }
        }
        return typeInfoBuilder.toString();
    }

    private static boolean hasInfCameraId(String cameraId, CameraInfo info) {
        // All three id predicates compare the same way and differ only in which position getter
        // uses them.
        return info.getId().equals(cameraId);
    }

    public static int getCameraTypeById(String cameraId) {
        // -1 for a null or empty id as well as an unknown one.
        if (TextUtils.isEmpty(cameraId)) {
            return -1;
        }
        CameraInfo info = cameraIdEntries.get(cameraId);
        if (null == info) {
            return -1;
        }
        return info.cameraType;
    }

    private static boolean hasMacroCameraId(String cameraId, CameraInfo info) {
        return info.getId().equals(cameraId);
    }

    public static List<Size> getCustomRawSizes(int cameraId) {
        // The vendor array is flattened width and height pairs, so [4000, 3000, 2000, 1500] yields
        // 4000x3000 and 2000x1500, and a trailing odd value is dropped. The default size stays
        // when the camera is unknown, the array is empty, or the key is missing, because reading
        // the length of a null array throws into the catch before the default is removed.
        List<Size> rawSizes = new ArrayList<>();
        rawSizes.add(defaultSize);
        int rawSize[] = null;
        try {
            if (null != getCameraCharacteristics(cameraId)) {
                rawSize = getCameraCharacteristics(cameraId).get(EngineerCameraMetaData.rawSizeKey);
                if (rawSize.length > 0) {
                    // Removing the list from itself empties it, dropping the default before the
                    // camera's own sizes are added.
                    rawSizes.removeAll(rawSizes);
                } else {
                    Logger.info(TAG, "getCustomRawSize, size list size is 0");
                }
                for (int i = 0; i < rawSize.length; i += 2) {
                    if (i + 1 < rawSize.length) {
                        rawSizes.add(new Size(rawSize[i], rawSize[i + 1]));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getCustomRawSize, error");
        }
        return rawSizes;
    }

    /**
     * The camera's YUV_420_888 output sizes, smallest area first; empty when it lists none.
     */
    public static List<Size> getYuvSizes(int cameraId) {
        List<Size> yuvSizes = new ArrayList<>();
        StreamConfigurationMap map = getStreamConfigurationMap(cameraId);
        Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.YUV_420_888) : null;
        if (sizes != null) {
            yuvSizes.addAll(Arrays.asList(sizes));
            // The long casts keep width times height from overflowing int before the comparison.
            yuvSizes.sort((a, b) -> Long.compare((long) a.getWidth() * a.getHeight(), (long) b.getWidth() * b.getHeight()));
        }
        return yuvSizes;
    }

    private static boolean hasMiddleCameraId(String cameraId, CameraInfo info) {
        return info.getId().equals(cameraId);
    }

    public static byte[] getDistortionBin(int cameraId) {
        final CameraCharacteristics characteristics = getCameraCharacteristics(cameraId);
        if (null != characteristics) {
            // Raw vendor bytes; a read that throws is logged and gives null, as does an unknown
            // camera.
            try {
                byte[] distortionCalibrationData;
                distortionCalibrationData = characteristics
                        .get(EngineerCameraMetaData.distortionCalibrationKey);
                return distortionCalibrationData;
            } catch (Exception e) {
                Logger.info(TAG, "getDistortionBin, can't get distortion bin");
            }
        }
        return null;
    }

    public static int getMainPhysicalIdNumber(String cameraId) {
        // Chains the logical camera's physical ids, takes element 0 and parses it; 0 when the
        // camera is not a logical multi-camera or the id is not numeric.
        int cameraNumber = parsePhysicalId(getMainPhysicalId(getPhysicalCameraIds(cameraId)));
        return cameraNumber;
    }

    public static int getDualFrontCameraId() {
        // Type 10 is the index whose name resource is camera_type_front_portrait; -1 when no
        // camera reported it.
        CameraInfo info = cameraTypeEntries.get(10);
        if (null != info) {
            Logger.info(TAG, "getDualFrontCameraId, id is: " + info.id);
            return Integer.parseInt(info.id);
        }
        return -1;
    }

    private static int parsePhysicalId(String pysicalId) {
        // Returns 0 for a null or non-numeric id, so callers cannot tell those cases from a real
        // physical id of 0.
        int id = 0;

        if (null == pysicalId) {
            Logger.error(TAG, "parsePhysicalId, physicalId is null");
            return id;
        }

        try {
            id = Integer.parseInt(pysicalId);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "initImageReader, Exception: " + e.getMessage());
        }
        return id;
    }

    public static int getDualRearCameraId() {
        // Type 8 is the index whose name resource is camera_type_rear_portrait; -1 when no camera
        // reported it.
        CameraInfo info = cameraTypeEntries.get(8);
        if (null != info) {
            Logger.info(TAG, "getDualRearCameraId, id is: " + info.id);
            return Integer.parseInt(info.id);
        }
        return -1;
    }

    public static int getSubPhysicalIdNumber(String cameraId) {
        // Same chain as getMainPhysicalIdNumber on element 1; 0 when there is no second physical
        // id.
        int cameraNumber = parsePhysicalId(getSubPhysicalId(getPhysicalCameraIds(cameraId)));
        return cameraNumber;
    }

    public static int getDualRearMono1CameraId() {
        // Type 15 is the index whose name resource is camera_type_rear_portrait_mono_1; -1 when no
        // camera reported it.
        CameraInfo info = cameraTypeEntries.get(15);
        if (null != info) {
            Logger.info(TAG, "getDualRearMONO1CameraId, id is: " + info.id);
            return Integer.parseInt(info.id);
        }
        return -1;
    }

    public static int getThirdPhysicalIdNumber(String cameraId) {
        // Same chain as getMainPhysicalIdNumber on element 2; 0 when there is no third physical
        // id.
        int cameraNumber = parsePhysicalId(getThirdPhysicalId(getPhysicalCameraIds(cameraId)));
        return cameraNumber;
    }

    public static int getDualRearMono2CameraId() {
        // Type 16 is the index whose name resource is camera_type_rear_portrait_mono_2; -1 when no
        // camera reported it.
        CameraInfo info = cameraTypeEntries.get(16);
        if (null != info) {
            Logger.info(TAG, "getDualRearMONO2CameraId, id is: " + info.id);
            return Integer.parseInt(info.id);
        }
        return -1;
    }

    public static synchronized void reInitialize() {
        // The config value is a comma-separated list of type numbers such as "0,1,2", and an empty
        // value ends here; without a prior initialize the manager is null, the id list call throws
        // into the catch below, and the camera count becomes 0.
        String cameraTypes = CameraConfig.getString(
                "com.oplus.engineercamera.configure.camera.type.list");
        if ("".equals(cameraTypes)) {
            Logger.error(TAG,
                    "reInitialize, can not get camera type from config, please check config");
            return;
        }

        String[] cameraTypesFromConfig = cameraTypes.split(",");

        String[] cameraIdListFromHAL;
        try {
            cameraIdListFromHAL = cameraManager.getCameraIdList();
        } catch (Exception e) {
            Logger.error(TAG, "reInitialize, get camera id error: " + e);
            cameraIdListFromHAL = null;
        }

        int cameraIdCountFromHAL = null != cameraIdListFromHAL ? cameraIdListFromHAL.length : 0;

        Logger.info(TAG, "reInitialize, cameraIdCountFromHAL: " + cameraIdCountFromHAL
                + ", CameraTypeCountFromConfig: " + cameraTypesFromConfig.length);

        // When the camera count already matches the config count nothing changes; otherwise only
        // the front and back lists are rebuilt, and allEntries, cameraIdEntries and
        // cameraTypeEntries keep what initialize stored.
        if (cameraIdCountFromHAL == cameraTypesFromConfig.length) {
            Logger.error(TAG, "reInitialize, Id count is right, no need reInit");
            return;
        } else {
            frontEntries.clear();
            backEntries.clear();
        }

        List<CameraInfo> infoList = new ArrayList<>();
        for (int i = 0; i < cameraTypesFromConfig.length; i++) {
            // A non-numeric token throws NumberFormatException after both lists were already
            // cleared.
            int cameraType = Integer.parseInt(cameraTypesFromConfig[i]);
            // Each configured type starts as a placeholder with id "-1" and no characteristics,
            // its facing taken from isFrontCameraType.
            infoList.add(new CameraInfo(String.valueOf(-1)
                    , cameraType, isFrontCameraType(cameraType), null));
        }

        for (int i = 0; i < cameraIdCountFromHAL; i++) {
            String cameraId = cameraIdListFromHAL[i];
            CameraCharacteristics characteristics = null;
            try {
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (Exception e) {
                Logger.error(TAG, "reInitialize, get camera info error: " + e);
            }
            int[] types = null;
            try {
                // A camera whose characteristics failed to load makes this call throw into the
                // catch, so it gets type -1 and matches no normal placeholder.
                types = characteristics.get(EngineerCameraMetaData.supportedCameraIdTypeKey);
            } catch (Exception e) {
                Logger.error(TAG, "initialize, get camera type error: " + e);
            }
            int cameraType = (null != types && 0 != types.length) ? types[0] : -1;
            // Every placeholder of the same type receives this id, and a later camera of that type
            // overwrites it. Example: config "0,1,0" with camera "0" of type 0 and camera "2" of
            // type 1 leaves both type-0 placeholders with "0" and the type-1 one with "2"; a type
            // without a camera keeps "-1".
            for (int j = 0; j < infoList.size(); j++) {
                CameraInfo info = infoList.get(j);
                if (cameraType == info.getCameraType()) {
                    info.setId(cameraId);
                    info.setCharacteristics(characteristics);
                }
            }
            Logger.info(TAG, "initialize, cameraType: " + cameraType
                    + ", currentCameraId: " + cameraId);
        }

        // Front and back lists follow the config order, not the report order used by initialize.
        for (int i = 0; i < infoList.size(); i++) {
            CameraInfo info = infoList.get(i);
            (info.isFront() ? frontEntries : backEntries).add(info);
        }
    }

    public static List<Size> getEngineerCameraJpegSizes(int cameraId) {
        // Same pair decoding and fallback as getCustomRawSizes, reading the vendor JPEG size key;
        // [4000, 3000] yields a single 4000x3000 entry.
        List<Size> jpegSizes = new ArrayList<>();
        jpegSizes.add(defaultSize);
        int jpegSize[] = null;
        try {
            if (null != getCameraCharacteristics(cameraId)) {
                jpegSize = getCameraCharacteristics(cameraId)
                        .get(EngineerCameraMetaData.jpegSizeKey);
                if (jpegSize.length > 0) {
                    jpegSizes.removeAll(jpegSizes);
                } else {
                    Logger.info(TAG, "getEngineerCameraJpegSize, size list size is 0");
                }
                for (int i = 0; i < jpegSize.length; i += 2) {
                    if (i + 1 < jpegSize.length) {
                        jpegSizes.add(new Size(jpegSize[i], jpegSize[i + 1]));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getEngineerCameraJpegSize, error");
        }
        return jpegSizes;
    }

    public static synchronized void release() {
        // appContext is kept, so getAllPhysicalIds can rebuild the tables later; views from
        // getUnmodifiableEntries become empty, and getCameraManager returns null until the next
        // initialize.
        Logger.info(TAG, "release");
        cameraManager = null;
        cameraIdEntries.clear();

        allEntries.clear();
        backEntries.clear();
        frontEntries.clear();
        cameraTypeEntries.clear();
    }

    /**
     * Set by initialize and never cleared; getCameraTypeName and the rebuild in getAllPhysicalIds
     * depend on it.
     */
    private static Context appContext = null;

    /**
     * Obtained once by initialize from the context and cleared by release; reInitialize uses it as
     * it stands.
     */
    private static CameraManager cameraManager = null;
}
