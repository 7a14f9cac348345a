/*
 * Connects a caller's DebugCallback to the shared MmsManager, joining it as a listener and
 * connecting sub-service 4. init checks its arguments, stores the callback and asks the manager to
 * connect. Connection changes are then forwarded as CONNECTED or DISCONNECTED, and sub-service 4
 * notifications as DebugResult objects. setRttInfo and setSecureDebugInfo wrap their payload in an
 * MmsCommonInfo of type 8 and map the integer reply to a TestManagerStatus. They return
 * MANAGER_IS_NULL until init or deInit has set mMgr.
 */
package com.velriren.mms;

import android.content.Context;
import android.util.Log;

public class DebugManager implements MmsManager.Callback {
    private static final String TAG = "DebugManager";
    private final boolean DEBUG_ON = true;

    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 0;


    private MmsManager mMgr;
    private DebugCallback mCb;

    /**
     * Folds service return codes into statuses. 0 is SUCCESS, -1 through -7 all become
     * MANAGER_WORK_ERROR, and any other value, such as 1 or -8, becomes UNKNOWN_ERROR.
     */
    private TestManagerStatus checkAonFuncResult(int result) {
        switch (result) {
            case 0:
                return TestManagerStatus.SUCCESS;
            case -1:
                return TestManagerStatus.MANAGER_WORK_ERROR;
            case -2:
                return TestManagerStatus.MANAGER_WORK_ERROR;
            case -3:
                return TestManagerStatus.MANAGER_WORK_ERROR;
            case -4:
                return TestManagerStatus.MANAGER_WORK_ERROR;
            case -5:
                return TestManagerStatus.MANAGER_WORK_ERROR;
            case -6:
                return TestManagerStatus.MANAGER_WORK_ERROR;
            case -7:
                return TestManagerStatus.MANAGER_WORK_ERROR;
            default:
                return TestManagerStatus.UNKNOWN_ERROR;
        }
    }

    /**
     * Package-private, so code outside the package reaches the instance only through getInstance.
     */
    DebugManager() {

    }

    /**
     * Get instance.
     *
     * @return The instance of DebugManager
     */
    public static DebugManager getInstance() {
        // The holder class is initialised on its first access. This creates the single instance
        // lazily and once, under the JVM's class-initialisation locking.
        return DebugManagerSingletonHolder.sInstance;
    }

    public TestManagerStatus init(Context context, DebugCallback debugCallback) {
        if (context == null) {
            Log.e(TAG, "init, context is null");
            return TestManagerStatus.COMMON_PARAM_ERROR;
        }
        if (debugCallback == null) {
            Log.e(TAG, "init, debugCallback is null");
            return TestManagerStatus.COMMON_PARAM_ERROR;
        }

        // mCb is stored before the manager is initialised and connected. An early
        // onServiceConnected or notify therefore finds a non-null callback.
        mMgr = MmsManager.getInstance();
        mCb = debugCallback;
        mMgr.init(context, this);
        // 4: debug sub-service
        mMgr.connectService(4);
        return TestManagerStatus.SUCCESS;
    }

    public TestManagerStatus deInit() {
        // Fetches the manager itself instead of relying on mMgr, so it works even if init never
        // ran. The status depends only on the boolean from disConnectService.
        mMgr = MmsManager.getInstance();
        if (mMgr.disConnectService()) {
            return TestManagerStatus.SUCCESS;
        } else {
            return TestManagerStatus.UNKNOWN_ERROR;
        }

    }


    @Override
    public void notify(int subService, MmsCommonInfo info) {
        // Notifications that arrive before init has stored a callback are logged and dropped.
        if (mCb == null) {
            Log.e(TAG, "init,Callback is null");
            return;
        }
        // Sub-service 0 is only logged, and values other than 0 and 4 are ignored without a log.
        // For 4, info.data must be a DebugResult or the cast throws ClassCastException.
        if (0 == subService) {
            Log.d(TAG, "this is common info");
            return;
        } else if (subService == 4) {
            Log.d(TAG, "DebugManager notify:" + info);
            DebugResult result = (DebugResult) info.data;
            mCb.onNotifyDebugResult(result);
        }
    }

    @Override
    public void onServiceConnected() {
        if (mCb == null) {
            Log.e(TAG, "init, debugCallback is null");
            return;
        }
        mCb.onServiceConnectionChanged(CONNECTED);
    }

    @Override
    public void onServiceDisconnected() {
        if (mCb == null) {
            Log.e(TAG, "init, debugCallback is null");
            return;
        }
        mCb.onServiceConnectionChanged(DISCONNECTED);
    }

    /**
     * Set Rtt info to mms service.
     *
     * @param data Rtt info to set.
     * @return Manager status.
     */
    public TestManagerStatus setRttInfo(RttInfo data) {
        if (mMgr == null) {
            TestManagerStatus error = TestManagerStatus.MANAGER_IS_NULL;
            Log.e(TAG, "setRttInfo: error:" + error.getMsg());
            return error;
        }
        MmsCommonInfo commonInfo = new MmsCommonInfo();
        // Type 8 appears both inside the info and as the infoType argument to setInfo. subType is
        // not assigned here, unlike in setSecureDebugInfo.
        commonInfo.type = 8;
        commonInfo.name = "rttinfo";

        commonInfo.data = data;

        int result = mMgr.setInfo(8, commonInfo);
        return checkAonFuncResult(result);
    }

    /**
     * Set secure info to mms service.
     *
     * @return Manager status.
     */
    public TestManagerStatus setSecureDebugInfo(DebugInfo info) {
        if (mMgr == null) {
            TestManagerStatus error = TestManagerStatus.MANAGER_IS_NULL;
            Log.e(TAG, "setSecureDebugInfo: error:" + error.getMsg());
            return error;
        }
        MmsCommonInfo commonInfo = new MmsCommonInfo();
        commonInfo.type = 8;
        commonInfo.name = "debugInfo";
        // Tags the payload as a debug-info request (1), distinct from SUB_TYPE_DEBUG_RESULT (2).
        commonInfo.subType = DebugInfo.SUB_TYPE_DEBUG_INFO;
        commonInfo.data = info;
        int result = mMgr.setInfo(8, commonInfo);
        return checkAonFuncResult(result);
    }

    /**
     * Initialization-on-demand holder: the static block runs once, when getInstance first touches
     * sInstance.
     */
    static class DebugManagerSingletonHolder {
        static DebugManager sInstance;

        static {
            DebugManager debugManager = new DebugManager();
            sInstance = debugManager;
        }

        private DebugManagerSingletonHolder() {
        }
    }
}
