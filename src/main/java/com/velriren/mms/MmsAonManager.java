/*
 * Gives apps a singleton front end to the AON service, built on MmsManager. init stores the app
 * callback, registers this object as MmsManager's callback and connects. Each command method then
 * builds an MmsCommonInfo through AonUtils, passes it to MmsManager.setInfo and maps the int
 * result to an AonManagerStatus. Events come back through notify, which unpacks the payload by
 * subType and calls the matching MmsAonCallback method. Connection changes are forwarded as
 * CONNECTED or DISCONNECTED.
 */
package com.velriren.mms;

import android.content.Context;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.util.Log;

import java.nio.ByteBuffer;

public class MmsAonManager implements MmsManager.Callback {
    /**
     * ALL equals DETECT | GAZE | ANTI_PEEING, since 1 | 2 | 4 = 7.
     */
    public static final int AON_RECOGNIZE_TYPE_ALL = 7;
    public static final int AON_RECOGNIZE_TYPE_ANTI_PEEING = 4;
    public static final int AON_RECOGNIZE_TYPE_DETECT = 1;
    public static final int AON_RECOGNIZE_TYPE_GAZE = 2;
    public static final int AON_STATE_IDLE = 1;
    public static final int AON_STATE_INVALID = 0;
    public static final int AON_STATE_READY = 2;
    public static final int AON_STATE_RUNNING = 3;
    public static final int CONNECTED = 1;
    /**
     * These sizes equal the literals packSetSensor writes for stream types 1 (820x616) and 2
     * (410x308).
     */
    private static final int DEFAULT_QVGA_SENSOR_RES_H = 308;
    private static final int DEFAULT_QVGA_SENSOR_RES_W = 410;
    private static final int DEFAULT_VGA_SENSOR_RES_H = 616;
    private static final int DEFAULT_VGA_SENSOR_RES_W = 820;
    public static final int DISCONNECTED = 0;
    public static final int LOG_FILTER_LVL_ALL = 255;
    public static final int LOG_FILTER_LVL_SILENT = 1;
    public static final int LOG_LVL_ASSERT = 0;
    public static final int LOG_LVL_DBG = 7;
    public static final int LOG_LVL_ERROR = 3;
    public static final int LOG_LVL_INFO = 6;
    public static final int LOG_LVL_WARNING = 4;
    private static final String TAG = "MmsAonManager";
    /**
     * Set only by init; every event method checks it for null and logs instead of calling back.
     */
    private MmsAonCallback mCb;
    /**
     * Null until init or deInit; each command method tests it and returns MANAGER_IS_NULL while it
     * is unset.
     */
    private MmsManager mMgr;

    /**
     * The holder class is initialized on the first call, so the instance is created lazily, and
     * the JVM's class initialization creates it once even with concurrent callers.
     */
    public static MmsAonManager getInstance() {
        return MmsAonManagerSingletonHolder.sInstance;
    }

    MmsAonManager() {
    }

    /**
     * A null context or callback returns COMMON_PARAM_ERROR without touching state. Otherwise the
     * callback is stored before MmsManager.init registers this object, so callbacks raised during
     * init or connectService already see mCb. SUCCESS is returned whatever connectService does,
     * since its result is not checked.
     */
    public AonManagerStatus init(Context context, MmsAonCallback callback) {
        if (context == null) {
            Log.e(TAG, "init, context is null");
            return AonManagerStatus.COMMON_PARAM_ERROR;
        } else if (callback == null) {
            Log.e(TAG, "init, aonCallback is null");
            return AonManagerStatus.COMMON_PARAM_ERROR;
        } else {
            this.mMgr = MmsManager.getInstance();
            this.mCb = callback;
            this.mMgr.init(context, this);
            this.mMgr.connectService(1);
            return AonManagerStatus.SUCCESS;
        }
    }

    /**
     * Fetches the singleton again, so this works even without init. mMgr and mCb stay set
     * afterwards, so commands still reach MmsManager and events are still forwarded. Returns
     * SUCCESS only if disConnectService reports true.
     */
    public AonManagerStatus deInit() {
        this.mMgr = MmsManager.getInstance();
        if (this.mMgr.disConnectService()) {
            return AonManagerStatus.SUCCESS;
        }
        return AonManagerStatus.UNKNOWN_ERROR;
    }

    public AonManagerStatus configSensor(AonSensorConfig sensorConfig) {
        if (this.mMgr != null) {
            // Every command passes 0 as the first setInfo argument, and checkAonFuncResult maps
            // the returned int.
            return checkAonFuncResult(this.mMgr.setInfo(0, AonUtils.packSetSensor(sensorConfig)));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "configSensor: error:" + err.getMsg());
        return err;
    }

    public AonManagerStatus loadModel(int loadModel) {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, AonUtils.packLoadModel(loadModel)));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "loadModel: error:" + err.getMsg());
        return err;
    }

    /**
     * Type 0 is only logged. Any other type is routed by info.subType, with each payload cast from
     * info.data to the class that case expects; null payloads are logged and dropped.
     */
    public void notify(int type, MmsCommonInfo info) {
        if (this.mCb == null) {
            Log.e(TAG, "init, aonCallback is null");
        } else if (type == 0) {
            Log.d(TAG, "this is common info");
        } else {
            MmsAonInfo mMmsAonInfo;
            switch (info.subType) {
                case 1:
                    MmsAonRecogResult mMmsAonRecogResult = (MmsAonRecogResult) info.data;
                    if (mMmsAonRecogResult == null) {
                        Log.e(TAG, "MmsAonRecogResult info is null");
                        return;
                    }
                    // toArray fills and returns the typed array passed in, which is why the cast
                    // to AonRecogResult[] holds.
                    AonRecogResult[] result = (AonRecogResult[]) mMmsAonRecogResult.mDataList.toArray(new AonRecogResult[mMmsAonRecogResult.mDataList.size()]);
                    this.mCb.onAonOneStageRecognized(result);
                    return;
                case 2:
                    // unpackGetImageData returns null on any failure, and that null is passed
                    // straight to onAonImageAvailable.
                    this.mCb.onAonImageAvailable(AonUtils.unpackGetImageData(info));
                    return;
                case 3:
                    MmsAonGazeResult mMmsAonGazeResult = (MmsAonGazeResult) info.data;
                    if (mMmsAonGazeResult == null) {
                        Log.e(TAG, "MmsAonGazeResult is null");
                        return;
                    }
                    // The three reserved bytes are logged as x, y and screen rotation, in that
                    // order.
                    Log.d(TAG, "this is AON_GAZE_RECOGNIZED info ," + "gaze = " + mMmsAonGazeResult.mAonGazeResult.gaze + " x= " + mMmsAonGazeResult.mAonGazeResult.reserved[0] + " y= " + mMmsAonGazeResult.mAonGazeResult.reserved[1] + " screen_rotation= " + mMmsAonGazeResult.mAonGazeResult.reserved[2]);
                    this.mCb.onAonGazeRecognized(mMmsAonGazeResult.mAonGazeResult);
                    return;
                case 4:
                    Log.d(TAG, "this is AON_HUMAN_EXISTENCE info");
                    this.mCb.onAonHumanExistence();
                    return;
                case 5:
                    Log.d(TAG, "this is AON_MOTION_DETECTED info");
                    this.mCb.onAonMotionDetected();
                    return;
                case 6:
                    mMmsAonInfo = (MmsAonInfo) info.data;
                    if (mMmsAonInfo == null) {
                        Log.e(TAG, "MmsAonInfo is null");
                        return;
                    }
                    Log.d(TAG, "AON_STATE_CHANGED : state is " + mMmsAonInfo.state);
                    // The state byte widens to int with sign extension, so a byte holding -1
                    // arrives as -1, not 255.
                    this.mCb.onAonStateChanged(mMmsAonInfo.state);
                    return;
                case 7:
                    MmsAonRecogResultFloat mMmsAonRecogResultFloat = (MmsAonRecogResultFloat) info.data;
                    if (mMmsAonRecogResultFloat == null) {
                        Log.e(TAG, "MmsAonRecogResultFloat info is null");
                        return;
                    }
                    AonRecogResultFloat[] floatResult = (AonRecogResultFloat[]) mMmsAonRecogResultFloat.mDataList.toArray(new AonRecogResultFloat[mMmsAonRecogResultFloat.mDataList.size()]);
                    this.mCb.onAonOneStageRecognized(floatResult);
                    return;
                default:
                    Log.e(TAG, "type error!");
                    return;
            }
        }
    }

    /**
     * Reports CONNECTED (1) here and DISCONNECTED (0) in onServiceDisconnected.
     */
    public void onServiceConnected() {
        if (this.mCb == null) {
            Log.e(TAG, "init, aonCallback is null");
        } else {
            this.mCb.onServiceConnectionChanged(1);
        }
    }

    public void onServiceDisconnected() {
        if (this.mCb == null) {
            Log.e(TAG, "init, aonCallback is null");
        } else {
            this.mCb.onServiceConnectionChanged(0);
        }
    }

    /**
     * Only 0 is SUCCESS. -1 through -7 become MANAGER_WORK_ERROR, and anything else, for example
     * -8 or 3, becomes UNKNOWN_ERROR.
     */
    public static AonManagerStatus checkAonFuncResult(int result) {
        switch (result) {
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                return AonManagerStatus.MANAGER_WORK_ERROR;
            case 0:
                return AonManagerStatus.SUCCESS;
            default:
                return AonManagerStatus.UNKNOWN_ERROR;
        }
    }

    /**
     * recognizeType and threshold go unchecked into a command with commandType 1.
     */
    public AonManagerStatus startAonRecognize(int recognizeType, double threshold) {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, AonUtils.packStartAonRecognize(recognizeType, threshold)));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "startAonRecognize: error:" + err.getMsg());
        return err;
    }

    public AonManagerStatus stopAonRecognize() {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, AonUtils.packStopAonRecognize()));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "stopAonRecognize: error:" + err.getMsg());
        return err;
    }

    public AonManagerStatus hibernate() {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, AonUtils.packHibernate()));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "hibernate: error:" + err.getMsg());
        return err;
    }

    public AonManagerStatus setLogLevel(int level) {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, AonUtils.packSetLogLevel(level)));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "setLogLevel: error:" + err.getMsg());
        return err;
    }

    /**
     * Builds the MmsCommonInfo for each command: type 0, a fixed name, and an MmsAonInfo whose
     * commandType matches the MmsAonInfo constants (0 sensor, 1 start, 2 stop, 3 hibernate, 4 load
     * model, 5 log level). Fields a command does not set keep the MmsAonInfo defaults.
     */
    static class AonUtils {
        private static final String TAG = "AonUtils";

        private AonUtils() {
        }

        static MmsCommonInfo packSetSensor(AonSensorConfig sensorConfig) {
            MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
            tMmsCommonInfo.type = 0;
            tMmsCommonInfo.name = "configSensorTest";
            MmsAonInfo mmsAonInfo = new MmsAonInfo();
            mmsAonInfo.commandType = 0;
            // Bit width is fixed at 8 whatever the config holds.
            mmsAonInfo.bitWidth = 8;
            // The configured resolution is read first and kept for any stream type other than 1 or
            // 2; for example, a 640x480 config with stream type 2 sends 410x308.
            mmsAonInfo.fps = sensorConfig.getFps();
            mmsAonInfo.iHeight = sensorConfig.getResolution().getHeight();
            mmsAonInfo.iWidth = sensorConfig.getResolution().getWidth();
            // Stream types 1 (VGA) and 2 (QVGA) override the configured resolution
            if (1 == sensorConfig.getStreamType()) {
                mmsAonInfo.iHeight = 616;
                mmsAonInfo.iWidth = 820;
            } else if (2 == sensorConfig.getStreamType()) {
                mmsAonInfo.iHeight = 308;
                mmsAonInfo.iWidth = 410;
            } else {
                Log.d(TAG, "Aon Sensor streamtype not set, use custom resolution");
            }
            tMmsCommonInfo.data = mmsAonInfo;
            return tMmsCommonInfo;
        }

        static MmsCommonInfo packStartAonRecognize(int recognizeType, double threshold) {
            MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
            tMmsCommonInfo.type = 0;
            tMmsCommonInfo.name = "startAonRecognizeTest";
            MmsAonInfo mmsAonInfo = new MmsAonInfo();
            mmsAonInfo.commandType = 1;
            mmsAonInfo.aonRecognitionType = recognizeType;
            mmsAonInfo.threshold = threshold;
            tMmsCommonInfo.data = mmsAonInfo;
            return tMmsCommonInfo;
        }

        static MmsCommonInfo packStopAonRecognize() {
            MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
            tMmsCommonInfo.type = 0;
            tMmsCommonInfo.name = "stopAonRecognizeTest";
            MmsAonInfo mmsAonInfo = new MmsAonInfo();
            mmsAonInfo.commandType = 2;
            tMmsCommonInfo.data = mmsAonInfo;
            return tMmsCommonInfo;
        }

        /**
         * Accepts only sizes from 1 to 1048576 bytes. A null info, a size outside that range or a
         * null shared-memory object returns null.
         */
        static byte[] unpackGetImageData(MmsCommonInfo tMmsCommonInfo) {
            String errorString = null;
            if (tMmsCommonInfo == null) {
                errorString = "getImageData:info is null.";
            } else if (tMmsCommonInfo.dataSize <= 0 || tMmsCommonInfo.dataSize > 1048576) {
                errorString = "unpackGetImageData length error!";
            } else {
                byte[] imageData = new byte[tMmsCommonInfo.dataSize];
                try {
                    SharedMemory sharedMem = (SharedMemory) tMmsCommonInfo.data;
                    if (sharedMem == null) {
                        Log.e(TAG, "unpackGetImageData sharedMemory error!");
                        return null;
                    }
                    // Maps the region read-only and copies exactly dataSize bytes. The mapping is
                    // then unmapped and the SharedMemory closed, so each event's region is
                    // released after this single read.
                    ByteBuffer buffer = sharedMem.mapReadOnly();
                    buffer.get(imageData);
                    SharedMemory.unmap(buffer);
                    sharedMem.close();
                    return imageData;
                } catch (ErrnoException e) {
                    errorString = "unpackGetImageData error!";
                    e.printStackTrace();
                }
            }
            Log.e(TAG, errorString);
            return null;
        }

        static MmsCommonInfo packLoadModel(int loadModel) {
            MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
            tMmsCommonInfo.type = 0;
            tMmsCommonInfo.name = "loadModelTest";
            MmsAonInfo mmsAonInfo = new MmsAonInfo();
            mmsAonInfo.commandType = 4;
            // The model number goes unchecked into the command; DETECT_MODEL 0 and GAZE_MODEL 1
            // are the model constants in MmsAonInfo.
            mmsAonInfo.model = loadModel;
            tMmsCommonInfo.data = mmsAonInfo;
            return tMmsCommonInfo;
        }

        static MmsCommonInfo packHibernate() {
            MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
            tMmsCommonInfo.type = 0;
            tMmsCommonInfo.name = "packHibernateTest";
            MmsAonInfo mmsAonInfo = new MmsAonInfo();
            mmsAonInfo.commandType = 3;
            tMmsCommonInfo.data = mmsAonInfo;
            return tMmsCommonInfo;
        }

        static MmsCommonInfo packSetLogLevel(int level) {
            MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
            tMmsCommonInfo.type = 0;
            tMmsCommonInfo.name = "setLogLevel";
            MmsAonInfo mmsAonInfo = new MmsAonInfo();
            mmsAonInfo.commandType = 5;
            // The level goes unchecked into logLevel.
            mmsAonInfo.logLevel = level;
            tMmsCommonInfo.data = mmsAonInfo;
            return tMmsCommonInfo;
        }
    }

    static class MmsAonManagerSingletonHolder {
        static MmsAonManager sInstance = new MmsAonManager();

        private MmsAonManagerSingletonHolder() {
        }
    }
}
