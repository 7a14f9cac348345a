/*
 * Callbacks from EyeDataTestHelper: onStart once per run, onRunTest for each test, and onStop with
 * the outcome reason.
 */
package app.aging2;

import com.velriren.mms.TestInfo;

public interface EyeDataTestListener {
    public void onRunTest(TestInfo testCase);

    public void onStop(String reason);

    public void onStart();
}
