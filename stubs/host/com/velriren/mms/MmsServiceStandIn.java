package com.velriren.mms;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the MMS service of the explorer chip (package com.velriren.mms, action
 * com.velriren.intent.action.MmsService). It keeps the listeners that register, and answers each
 * case handed to setInfo (type 32) through them (event 3, subType 1): a command without a case id
 * gets its state, msgType 4 for "stop" and 5 for the others ("start", the power commands); a test
 * case gets its result, msgType 2 with testResult 1 when the case asks the chip to simulate a
 * failure and 0 otherwise.
 */
public class MmsServiceStandIn extends IMmsService.Stub {
    private final Map<String, IMmsServiceListener> listeners = new HashMap<>();
    private boolean initialized = false;

    @Override
    public boolean init() {
        initialized = true;
        return true;
    }

    @Override
    public boolean registerCallback(String name, IMmsServiceListener listener, int subService) {
        listeners.put(name, listener);
        return true;
    }

    @Override
    public boolean unregisterCallback(String name) {
        return listeners.remove(name) != null;
    }

    @Override
    public int setInfo(int infoType, MmsCommonInfo info) throws RemoteException {
        if (!initialized || infoType != MmsCommonInfo.TEST_INFO || !(info.data instanceof TestInfo)) {
            return -1;
        }
        TestInfo testCase = (TestInfo) info.data;
        TestResult result = new TestResult();
        result.testcaseId = testCase.testId;
        String command = testCase.cmdStr == null ? "" : testCase.cmdStr;
        result.msgType = testCase.testId != 0 ? 2 : "stop".equals(command) ? 4 : 5;
        result.testResult = testCase.simulation > 0 ? 1 : 0;
        MmsCommonInfo answer = new MmsCommonInfo();
        answer.type = MmsCommonInfo.TEST_INFO;
        answer.subType = 1;
        answer.name = "testresult";
        answer.data = result;
        for (IMmsServiceListener listener : listeners.values()) {
            listener.onNotify(3, answer);
        }
        return 0;
    }

    @Override
    public MmsCommonInfo getInfo(int infoType) {
        return null;
    }
}
