/*
 * Wraps the shared MmsManager so a caller can read and set a thermal control level, read
 * temperatures, and get service-connection and thermal-warning events through its
 * MmsThermalCallback. init must run first: it stores the callback, registers this object as
 * MmsManager's callback and connects, and until then the query and set methods return
 * MANAGER_IS_NULL. ThermalUtils packs a level into a type 1 MmsCommonInfo and unpacks replies,
 * putting minimum sentinel values in place of missing data. The public methods then turn those
 * sentinels, or MmsManager's integer return codes, into ThermalManagerStatus values.
 */
package com.velriren.mms;

import android.content.Context;
import android.util.Log;

public class MmsThermalManager implements MmsManager.Callback {
    private static final String TAG = "MmsThermalManager";
    /**
     * Set by init; while null, every callback from MmsManager is logged and dropped.
     */
    private MmsThermalCallback mCb;
    /**
     * Null until init; the getters and setters check it before any call to MmsManager.
     */
    private MmsManager mMgr;
    /**
     * Package-private, so callers outside the package share the single instance from getInstance.
     */
    MmsThermalManager() {
    }
    /**
     * The JVM creates sInstance when getInstance first touches this holder class, so creation is
     * lazy and happens once even with concurrent callers.
     */
    private static class MmsThermalManagerSingletonHolder {
        static MmsThermalManager sInstance = new MmsThermalManager();
        private MmsThermalManagerSingletonHolder() {
        }
    }
    static class ThermalUtils {
        /**
         * Sentinels returned or written when a reply or its payload is null, chosen at or below
         * the lowest value the callers accept as valid.
         */
        public static final float MIN_TEMPERATURE = -100;
        public static final int MIN_CONTROL_LEVEL = -10;
        public static final int MIN_WARNING_LEVEL = -1;
        private static final String TAG = "ThermalUtils";
        private ThermalUtils() {
        }
        /**
         * Only mThermalLevel is filled; the other MmsThermalInfo fields keep their defaults.
         */
        static MmsCommonInfo packThermalControlLevel(int level) {
            MmsCommonInfo mmsCommonInfo = new MmsCommonInfo();
            mmsCommonInfo.type = 1;
            mmsCommonInfo.name = "packThermalControlLevelTest";
            MmsThermalInfo info = new MmsThermalInfo();
            info.mThermalLevel = level;
            mmsCommonInfo.data = info;
            return mmsCommonInfo;
        }
        /**
         * Writes into the caller's object rather than returning one; a null envelope or payload
         * sets all four readings to -100 so getCurrentTemperature reports a failure.
         */
        static void unpackCurrentTemperature (MmsCommonInfo info, ThermalTemperature intentTemp) {
            if (info == null) {
                Log.e(TAG, "unpackCurrentTemperature:info is null.");
                intentTemp.mTemperature = MIN_TEMPERATURE;
                intentTemp.mSensorTemp0 = MIN_TEMPERATURE;
                intentTemp.mSensorTemp1 = MIN_TEMPERATURE;
                intentTemp.mSensorTemp2 = MIN_TEMPERATURE;
                return;
            }
            // A payload of another class makes this cast throw ClassCastException.
            MmsThermalInfo thermalInfo = (MmsThermalInfo)info.data;
            if (thermalInfo == null) {
                Log.e(TAG, "MmsThermalInfo info is null");
                intentTemp.mTemperature = MIN_TEMPERATURE;
                intentTemp.mSensorTemp0 = MIN_TEMPERATURE;
                intentTemp.mSensorTemp1 = MIN_TEMPERATURE;
                intentTemp.mSensorTemp2 = MIN_TEMPERATURE;
                return;
            }
            intentTemp.mTemperature = thermalInfo.mTemperature;
            intentTemp.mSensorTemp0 = thermalInfo.mSensorTemp0;
            intentTemp.mSensorTemp1 = thermalInfo.mSensorTemp1;
            intentTemp.mSensorTemp2 = thermalInfo.mSensorTemp2;
            return;
        }
        /**
         * Unlike unpackWarningStatus, this does not check info.type, so any envelope with a
         * MmsThermalInfo payload is accepted.
         */
        static int unpackThermalControlLevel(MmsCommonInfo info) {
            if (info == null) {
                Log.e(TAG, "unpackThermalControlLevel:info is null.");
                return MIN_CONTROL_LEVEL;
            }
            MmsThermalInfo thermalInfo = (MmsThermalInfo)info.data;
            if (thermalInfo == null) {
                Log.e(TAG, "MmsThermalInfo info is null");
                return MIN_CONTROL_LEVEL;
            }
            return thermalInfo.mThermalLevel;
        }
        /**
         * A level comes back only when the envelope type is 1, the payload is present and
         * mReplyType is 1; any other case yields -1, e.g. mReplyType 0 gives -1.
         */
        static int unpackWarningStatus (MmsCommonInfo info) {
            if (info == null) {
                Log.e(TAG, "unpackWarningStatus:info is null.");
                return MIN_WARNING_LEVEL;
            }
            if (info.type != 1) {
                Log.e(TAG, "info type error.");
                return MIN_WARNING_LEVEL;
            }
            MmsThermalInfo thermalInfo = (MmsThermalInfo)info.data;
            Log.e(TAG, "unpackWarningStatus:MmsThermalInfo." + thermalInfo);
            if (thermalInfo == null) {
                Log.e(TAG, "unpackWarningStatus error");
                return MIN_WARNING_LEVEL;
            }
            if (thermalInfo.mReplyType != 1) {
                Log.e(TAG, "unpackWarningStatus error");
                return MIN_WARNING_LEVEL;
            }
            return thermalInfo.mThermalLevel;
        }
    }
    public static MmsThermalManager getInstance() {
        return MmsThermalManagerSingletonHolder.sInstance;
    }
    /**
     * level is an out parameter and is overwritten even on failure, holding -10 when the reply was
     * missing.
     */
    public ThermalManagerStatus getCurrentThermalControlLevel(ThermalControlLevel level) {
        if (mMgr == null) {
            ThermalManagerStatus ret = ThermalManagerStatus.MANAGER_IS_NULL;
            Log.e(TAG, "getCurrentThermalControlLevel: error:" + ret.getMsg());
            return ret;
        }
        // A null level reports COMMON_PARAM_ERROR.
        if (level == null) {
            return ThermalManagerStatus.COMMON_PARAM_ERROR;
        }
        MmsCommonInfo info = mMgr.getInfo(2);
        int mitigationNum= ThermalUtils.unpackThermalControlLevel(info);
        level.mThermalLevel = mitigationNum;
        // A level of -10 or lower, whether the sentinel or a real reply value, is reported as
        // MANAGER_WORK_ERROR.
        if (mitigationNum <= ThermalUtils.MIN_CONTROL_LEVEL)
            return ThermalManagerStatus.MANAGER_WORK_ERROR;
            else
               return ThermalManagerStatus.SUCCESS;
    }
    /**
     * Sends the packed level with id 1 and turns MmsManager's integer result into a status through
     * checkThermalFuncResult.
     */
    public ThermalManagerStatus setCurrentThermalControlLevel(int level) {
        if (mMgr == null) {
            ThermalManagerStatus ret = ThermalManagerStatus.MANAGER_IS_NULL;
            Log.e(TAG, "setCurrentThermalControlLevel: error:" + ret.getMsg());
            return ret;
        }
        MmsCommonInfo info = ThermalUtils.packThermalControlLevel(level);
        int ret = mMgr.setInfo(1, info);
        return checkThermalFuncResult(ret);
    }
    /**
     * A null wrapper is rejected before the manager check, so it yields COMMON_PARAM_ERROR even
     * before init.
     */
    public ThermalManagerStatus setCurrentThermalControlLevel(ThermalControlLevel level) {
        if (level == null)
            return ThermalManagerStatus.COMMON_PARAM_ERROR;
        return setCurrentThermalControlLevel(level.mThermalLevel);
    }
    /**
     * The parameter is checked before mMgr here, so a null argument before init gives
     * COMMON_PARAM_ERROR, not MANAGER_IS_NULL.
     */
    public ThermalManagerStatus getCurrentTemperature(ThermalTemperature intentTemp) {
        if (intentTemp == null) {
            Log.e(TAG, "getCurrentTemperature: parm error");
            return ThermalManagerStatus.COMMON_PARAM_ERROR;
        }
        if (mMgr == null) {
            Log.e(TAG, "getCurrentTemperature: error");
            return ThermalManagerStatus.MANAGER_IS_NULL;
        }
        MmsCommonInfo info = mMgr.getInfo(3);
        ThermalUtils.unpackCurrentTemperature(info, intentTemp);
        // A reading at or below -100 counts as failure; the sentinel itself is exactly -100.
        if (intentTemp.mTemperature <= ThermalUtils.MIN_TEMPERATURE)
            return ThermalManagerStatus.MANAGER_WORK_ERROR;
            else
                return ThermalManagerStatus.SUCCESS;
    }
    /**
     * 0 maps to SUCCESS and -1 through -7 to MANAGER_WORK_ERROR; anything else, e.g. 1 or -8, maps
     * to UNKNOWN_ERROR.
     */
    public static ThermalManagerStatus checkThermalFuncResult(int ret) {
        switch (ret) {
        case 0:
            return ThermalManagerStatus.SUCCESS;
        case -1:
        case -2:
        case -3:
        case -4:
        case -5:
        case -6:
        case -7:
            return ThermalManagerStatus.MANAGER_WORK_ERROR;
        default:
            return ThermalManagerStatus.UNKNOWN_ERROR;
        }
    }
    public void onServiceConnected() {
        if (mCb == null) {
            Log.e(TAG, "onServiceConnected, ThermalCallback is null");
            return;
        }
        mCb.onServiceConnected();
    }
    public void onServiceDisconnected() {
        if (mCb == null) {
            Log.e(TAG, "onServiceDisconnected, ThermalCallback is null");
            return;
        }
        mCb.onServiceDisconnected();
    }
    /**
     * Event 0 is ignored. Otherwise the envelope type must be 1, and the unpacked level, which can
     * be the -1 sentinel, goes to onThermalWarning unchanged.
     */
    public void notify(int event, MmsCommonInfo commonInfo) {
        if (mCb == null) {
            Log.e(TAG, "init, ThermalCallback is null");
            return;
        }
        if (event == 0) {
            Log.d(TAG, "this is common info");
            return;
        } else {
            Log.d(TAG, "Thermal notify," +
                "data name:" + commonInfo.name + ",type:" + event);
            if (commonInfo.type != 1) {
                Log.e(TAG, "Thermal notify,type error:"+ event);
                return;
            } else {
                int temp = ThermalUtils.unpackWarningStatus(commonInfo);
                mCb.onThermalWarning(temp);
                return;
            }
        }
    }
    /**
     * The callback is stored before mMgr.init and connectService, so a connection event raised
     * during those calls already finds it. SUCCESS is returned whatever the connection outcome.
     */
    public ThermalManagerStatus init(Context context, MmsThermalCallback thermalCallback) {
        if (context == null) {
            Log.e(TAG, "init, context is null");
            return ThermalManagerStatus.COMMON_PARAM_ERROR;
        }
        if (thermalCallback == null) {
            Log.e(TAG, "init, ThermalCallback is null");
            return ThermalManagerStatus.COMMON_PARAM_ERROR;
        }
        mMgr = MmsManager.getInstance();
        mCb = thermalCallback;
        mMgr.init(context, this);
        mMgr.connectService(2);
        return ThermalManagerStatus.SUCCESS;
    }
}
