package com.velriren.mms;

import android.content.Context;
import android.util.Log;

/**
 * Singleton facade for the AON service. Commands are packed into MmsCommonInfo and sent through
 * MmsManager.setInfo. Notifications come back through notify and are forwarded to one
 * MmsAonCallback.
 */
public class MmsAonManager implements MmsManager.Callback {
    /**
     * Recognize types are bit values. ALL is 7 = DETECT 1 | GAZE 2 | ANTI_PEEING 4.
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
     * QVGA is exactly half of VGA in each dimension: 410x308 versus 820x616. AonUtils uses the
     * same numbers as literals.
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
    private MmsAonCallback mCb;
    private MmsManager mMgr;

    public static MmsAonManager getInstance() {
        return MmsAonManager$MmsAonManagerSingletonHolder.sInstance;
    }

    MmsAonManager() {
    }

    /**
     * Returns SUCCESS once the connect request is issued. The connection outcome arrives later
     * through onServiceConnected or onServiceDisconnected.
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
            // The manager must have this callback registered before connectService. Otherwise
            // early connection events would have no receiver.
            this.mMgr.init(context, this);
            this.mMgr.connectService(1);
            return AonManagerStatus.SUCCESS;
        }
    }

    /**
     * Works even before init, because it fetches the MmsManager singleton directly instead of
     * relying on mMgr.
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
            // mMgr is null until init succeeds, so every command before init returns
            // MANAGER_IS_NULL without contacting the service.
            return checkAonFuncResult(this.mMgr.setInfo(0, MmsAonManager$AonUtils.packSetSensor(sensorConfig)));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "configSensor: error:" + err.getMsg());
        return err;
    }

    public AonManagerStatus loadModel(int loadModel) {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, MmsAonManager$AonUtils.packLoadModel(loadModel)));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "loadModel: error:" + err.getMsg());
        return err;
    }

    /**
     * Type 0 is ignored. Any other type dispatches on info.subType, using the MmsAonInfo
     * notification codes 1..7.
     */
    public void notify(int type, MmsCommonInfo info) {
        if (this.mCb == null) {
            Log.e(TAG, "init, aonCallback is null");
        } else if (type == 0) {
            Log.d(TAG, "this is common info");
        } else {
            MmsAonInfo mMmsAonInfo;
            // info must be non-null here, or this throws NullPointerException.
            switch (info.subType) {
                case 1:
                    // info.data must match the subtype's class, or the cast throws
                    // ClassCastException.
                    MmsAonRecogResult mMmsAonRecogResult = (MmsAonRecogResult) info.data;
                    if (mMmsAonRecogResult == null) {
                        Log.e(TAG, "MmsAonRecogResult info is null");
                        return;
                    }
                    // Copies the list into an exactly sized array. An empty list yields an empty
                    // array, which is still delivered.
                    AonRecogResult[] result = (AonRecogResult[]) mMmsAonRecogResult.mDataList.toArray(new AonRecogResult[mMmsAonRecogResult.mDataList.size()]);
                    this.mCb.onAonOneStageRecognized(result);
                    return;
                case 2:
                    // May pass null when the image size is out of range or mapping fails.
                    this.mCb.onAonImageAvailable(MmsAonManager$AonUtils.unpackGetImageData(info));
                    return;
                case 3:
                    MmsAonGazeResult mMmsAonGazeResult = (MmsAonGazeResult) info.data;
                    if (mMmsAonGazeResult == null) {
                        Log.e(TAG, "MmsAonGazeResult is null");
                        return;
                    }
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
                    // The state byte is widened to int with its sign.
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
     * -7..-1 map to MANAGER_WORK_ERROR and 0 to SUCCESS. Anything else, positive or below -7, maps
     * to UNKNOWN_ERROR.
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

    public AonManagerStatus startAonRecognize(int recognizeType, double threshold) {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, MmsAonManager$AonUtils.packStartAonRecognize(recognizeType, threshold)));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "startAonRecognize: error:" + err.getMsg());
        return err;
    }

    public AonManagerStatus stopAonRecognize() {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, MmsAonManager$AonUtils.packStopAonRecognize()));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "stopAonRecognize: error:" + err.getMsg());
        return err;
    }

    public AonManagerStatus hibernate() {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, MmsAonManager$AonUtils.packHibernate()));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "hibernate: error:" + err.getMsg());
        return err;
    }

    public AonManagerStatus setLogLevel(int level) {
        if (this.mMgr != null) {
            return checkAonFuncResult(this.mMgr.setInfo(0, MmsAonManager$AonUtils.packSetLogLevel(level)));
        }
        AonManagerStatus err = AonManagerStatus.MANAGER_IS_NULL;
        Log.e(TAG, "setLogLevel: error:" + err.getMsg());
        return err;
    }
}
