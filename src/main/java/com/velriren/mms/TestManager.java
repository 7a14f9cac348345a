/*
 * Connects the shared MmsManager with service id 3 and sends TestInfo test cases to it wrapped in
 * type 32 envelopes. Connection changes reach the TestCallback as CONNECTED or DISCONNECTED, and
 * type 3 notifications reach it as TestResult objects. init must run before setTestCase; deInit
 * clears the callback and disconnects.
 */
package com.velriren.mms;

import android.content.Context;
import android.util.Log;

public class TestManager implements MmsManager.Callback {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 1;
    private static final String TAG = "TesManger";
    private TestCallback mCb;
    private MmsManager mMgr;
    /**
     * The JVM creates sInstance on the first getInstance call, once, even with concurrent callers.
     */
    private static class TestManagerSingletonHolder {
        static TestManager sInstance = new TestManager();
        private TestManagerSingletonHolder() {
        }
    }
    static class TestUtils {
        private static final String TAG = "TestUtils";
        private TestUtils() {
        }
        /**
         * The TestInfo is stored by reference, and a null testInfo is wrapped as is.
         */
        static MmsCommonInfo packTestInfo(TestInfo data) {
            MmsCommonInfo mmsCommonInfo = new MmsCommonInfo();
            mmsCommonInfo.type = 32;
            mmsCommonInfo.name = "testcase";
            mmsCommonInfo.data = data;
            return mmsCommonInfo;
        }
    }
    public static TestManager getInstance() {
        return TestManagerSingletonHolder.sInstance;
    }
    public TestManagerStatus init(Context context, TestCallback testCallback) {
        if (context == null) {
            Log.e(TAG, "init, context is null");
            return TestManagerStatus.COMMON_PARAM_ERROR;
        }
        if (testCallback == null) {
            Log.e(TAG, "init, testCallback is null");
            return TestManagerStatus.COMMON_PARAM_ERROR;
        }
        mMgr = MmsManager.getInstance();
        mCb = testCallback;
        mMgr.init(context, this);
        mMgr.connectService(3);
        return TestManagerStatus.SUCCESS;
    }
    /**
     * Returns MANAGER_IS_NULL until init has set mMgr.
     */
    public TestManagerStatus setTestCase(TestInfo testInfo) {
        if (mMgr == null) {
            TestManagerStatus ret = TestManagerStatus.MANAGER_IS_NULL;
            Log.e(TAG, "setTestCase: error:" + ret.getMsg());
            return ret;
        }
        int ret = mMgr.setInfo(32, TestUtils.packTestInfo(testInfo));
        return checkAonFuncResult(ret);
    }
    /**
     * Fetches the singleton again, so it works without a prior init. After it, mCb is null and
     * later events are only logged, while mMgr stays set.
     */
    public TestManagerStatus deInit() {
        mCb = null;
        mMgr = MmsManager.getInstance();
        if (mMgr.disConnectService())
            return TestManagerStatus.SUCCESS;
        else
            return TestManagerStatus.UNKNOWN_ERROR;
    }
    /**
     * 0 maps to SUCCESS and -1 through -7 to MANAGER_WORK_ERROR; any other value, e.g. -8, maps to
     * UNKNOWN_ERROR.
     */
    public static TestManagerStatus checkAonFuncResult(int ret) {
        switch (ret) {
        case 0:
            return TestManagerStatus.SUCCESS;
        case -1:
        case -2:
        case -3:
        case -4:
        case -5:
        case -6:
        case -7:
            return TestManagerStatus.MANAGER_WORK_ERROR;
        default:
            return TestManagerStatus.UNKNOWN_ERROR;
        }
    }
    public void onServiceConnected() {
        if (mCb == null) {
            Log.e(TAG, "init, testCallback is null");
            return;
        }
        mCb.onServiceConnectionChanged(CONNECTED);
    }
    public void onServiceDisconnected() {
        if (mCb == null) {
            Log.e(TAG, "init, testCallback is null");
            return;
        }
        mCb.onServiceConnectionChanged(DISCONNECTED);
    }
    /**
     * Only type 3 is forwarded, with data.data cast to TestResult; type 0 is logged, and other
     * nonzero types are ignored.
     */
    public void notify(int type, MmsCommonInfo data) {
        if (mCb == null) {
            Log.e(TAG, "init,Callback is null");
            return;
        }
        if (type == 0) {
            Log.d(TAG, "this is common info");
            return;
        } else {
            if (3 == type) {
                Log.d(TAG, "TestManager notify:" + data);
                TestResult testResult = (TestResult)data.data;
                mCb.onNotifyTestResult(type, testResult);
            }
        }
    }
}
