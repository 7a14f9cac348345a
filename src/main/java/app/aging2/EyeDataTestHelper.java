/*
 * Runs a fixed list of two eye-data tests one at a time, handing each TestInfo to an
 * EyeDataTestListener and waiting for its result. startTest resets to the first test. runTest arms
 * a 30-second watchdog and then calls onRunTest. notifyResult cancels the watchdog and forwards a
 * matching result to EyeDataTestHandler, which calls runNext or stopTest. A listener must be set
 * before startTest, or nothing runs.
 */
package app.aging2;

import android.os.Message;
import android.util.Log;

import com.velriren.mms.TestInfo;
import com.velriren.mms.TestResult;

import java.util.ArrayList;
import java.util.List;

public class EyeDataTestHelper {
    private EyeDataTestListener listener;
    private List<TestInfo> testInfos;
    private int index;
    private EyeDataTestHandler handler;

    public EyeDataTestHelper() {
        this.testInfos = new ArrayList();
        TestInfo test = new TestInfo();
        test.testId = 212;
        test.testName = "2_ddr_w_sm_c";
        test.timeout = 10000;
        test.cmdStr = "2_ddr_w_sm_c;simu_flag=1,log_level=1,save_data=1";
        testInfos.add(test);

        TestInfo test1 = new TestInfo();
        test1.testId = 213;
        test1.testName = "2_ddr_r_sm_c";
        test1.timeout = 10000;
        test1.cmdStr = "2_ddr_r_sm_c;simu_flag=1,log_level=1,save_data=1";
        testInfos.add(test1);

        // The no-argument Handler constructor binds to the constructing thread's Looper, so this
        // helper must be built on a thread that has one.
        handler = new EyeDataTestHandler(this);
    }

    void runNext() {
        // With two tests, index 0 gives 2 > 1 and runs test 1; at index 1, 2 > 2 fails and the run
        // ends as a success. With no listener, index stays put and nothing is called.
        if (this.testInfos.size() > index + 1) {
            if (this.listener != null) {
                this.runTest(this.testInfos.get(++index));
            }
        } else {
            this.stopTest("eye data test success");
        }
    }

    private void runTest(TestInfo testCase) {
        Log.i("EyeDataTestHelper", "runTest: " + testCase.toString());
        // Posted before onRunTest so that a result reported synchronously from inside the listener
        // still finds a watchdog message to remove.
        handler.sendEmptyMessageDelayed(1001, 30000L);
        listener.onRunTest(testCase);
    }

    void stopTest(String reason) {
        Log.i("EyeDataTestHelper", "stopTest: " + reason);
        if (this.listener != null) {
            this.listener.onStop(reason);
        }
    }

    public boolean notifyResult(TestResult explorerResult) {
        TestInfo testCase = this.testInfos.get(index);
        // A result for any other test id returns false and leaves the watchdog running.
        if (explorerResult.testcaseId == testCase.testId) {
            Log.i("EyeDataTestHelper", "notifyResult: handle" + explorerResult.toString());
            handler.removeMessages(1001);
            Message message = handler.obtainMessage();
            message.what = 1000;
            message.obj = explorerResult;
            handler.sendMessage(message);

            return true;
        }
        return false;
    }

    public void setListener(EyeDataTestListener listener) {
        this.listener = listener;
    }

    public void startTest() {
        Log.i("EyeDataTestHelper", "startTest");
        index = 0;
        if (this.listener != null) {
            this.listener.onStart();
            this.runTest(this.testInfos.get(index));
        }
    }
}
