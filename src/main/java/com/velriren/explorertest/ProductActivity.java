/*
 * Runs production test categories one at a time through a TestManager and shows each group's
 * status in a list. A run sends the group's first case. Each result, posted to the main thread
 * through ProductHandler, raises a counter and sends the next case until the case list has run
 * loopCount times; then power is turned off and the status is stored. A failure, a timeout or a
 * stop request ends the run early, and resetTestStatus shows the collected log and clears the
 * counters. The listener classes read and write running, stopRequested, startPending and
 * categoryIndex.
 */
package com.velriren.explorertest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.aging2.IdRes;
import app.aging2.LayoutRes;
import app.aging2.TestCaseGroup;
import app.device.TestCaseReader;

import com.velriren.mms.TestCallback;
import com.velriren.mms.TestInfo;
import com.velriren.mms.TestManager;
import com.velriren.mms.TestResult;

import java.util.ArrayList;

public class ProductActivity extends Activity implements TestCallback {
    private static final String TAG = "ProductionActivity";
    /**
     * Test case groups read from the product file without the last one; a group's list position is
     * its category index.
     */
    ArrayList categories;
    /**
     * Number of results received in the current run; it is 0 between runs.
     */
    private int testCount = 0;
    private TestManager testManager;
    /**
     * True until the start command is sent, and set true again after a stop, so the next run sends
     * start again.
     */
    boolean startPending = true;
    private ProductAdapter adapter;
    private TestInfo currentInfo;
    /**
     * Value returned on back; it stays -1 when every group is empty.
     */
    private int resultCode = -1;
    /**
     * Lines collected when a run ends; resetTestStatus shows them in the tips view and then clears
     * them.
     */
    StringBuilder log = new StringBuilder();
    /**
     * Set by the stop button and checked only when the next result or timeout arrives, so a stop
     * waits for the current case to answer.
     */
    boolean stopRequested = false;
    int categoryIndex;
    /**
     * Number of passes over the group's case list, taken from getTestTimes.
     */
    private int loopCount;
    /**
     * Case count of the running group, used as the divisor for the pass number and the case index.
     */
    private int infoCount;
    /**
     * Bound to the main looper so that callback data is handled on the UI thread.
     */
    private Handler handler = new ProductHandler(this, Looper.getMainLooper());
    TextView tipsView;
    private Button stopButton;
    boolean running;

    /**
     * Ends a run after a stop or an abort. If a run was active, the current group gets status 4
     * (stop). startPending is set again so the next run resends start.
     */
    private void onTestStopped() {
        Toast.makeText(this, "test stoped", Toast.LENGTH_SHORT).show();
        Log.e(TAG, "hal stoped!!");
        if (running) {
            TestCaseGroup testCaseGroup = (TestCaseGroup) categories.get(categoryIndex);
            testCaseGroup.selectedIndex = 4;
        }
        startPending = true;
        resetTestStatus();
    }

    /**
     * Handles a timeout: it counts as a result, and its pass number and case index are derived the
     * same way as in onTestResult.
     */
    final void onTestTimeout(TestResult result) {
        testCount += 1;
        // Example with 3 cases per group: the 5th result gives loopTimes (5-1)/3+1 = 2 and index
        // (5-1)%3 = 1, the second case of the second pass.
        int loopTimes = (testCount - 1) / infoCount + 1;
        int index = (testCount - 1) % infoCount;
        Log.d(TAG, TestCaseReader.getCallerMethodName() + ":catgIndex: " + categoryIndex + " loopTimes: " + loopTimes + " testinfo index:" + index + " " + result);
        // A pending stop takes priority, so the group ends as stopped rather than timed out.
        if (stopRequested) {
            stopTestWithLog(result, loopTimes, index);
        } else {
            powerOff();
            TestCaseGroup testCaseGroup = (TestCaseGroup) categories.get(categoryIndex);
            // Status 2 shows as fail. Nothing is appended to the log here, so resetTestStatus
            // finds it empty and hides the tips view.
            testCaseGroup.selectedIndex = 2;
            resetTestStatus();
            Log.e(TAG, "test timeout ,exit!!");
        }
    }

    /**
     * Common ending of every run. It shows the log, or hides the tips view when the log is empty,
     * then clears the log, the result count and the running and stop flags. Finally it redraws the
     * list so the new group status appears.
     */
    private void resetTestStatus() {
        Log.e(TAG, "reset test status");
        String logMessage = log.toString();
        if (!TextUtils.isEmpty(logMessage)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(logMessage);
        } else {
            tipsView.setVisibility(View.INVISIBLE);
        }
        log.delete(0, log.length());
        testCount = 0;
        running = false;
        stopRequested = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends a stop entry, sends power-off and stop, then ends the run with status 4.
     */
    private void stopTestWithLog(TestResult result, int loopTimes, int index) {
        Log.d(TAG, "process stop click");
        log.append(TestCaseReader.createTimeStamp() + "test stoped,catgIndex: " + categoryIndex + " timeout,loopTimes: " + loopTimes + " testinfo index:" + index + " " + result + "\n\n");
        sendStop();
        onTestStopped();
    }

    /**
     * Control commands go out as a TestInfo with testId 0 and a command string, through the same
     * setTestCase path as real cases.
     */
    private void powerOff() {
        TestInfo testInfo = new TestInfo();
        testInfo.testId = 0;
        testInfo.cmdStr = "factory_power_off";
        testManager.setTestCase(testInfo);
    }

    private void powerOn() {
        TestInfo testInfo = new TestInfo();
        testInfo.testId = 0;
        testInfo.cmdStr = "factory_power_on";
        testManager.setTestCase(testInfo);
    }

    final void startTest() {
        TestInfo testInfo = new TestInfo();
        testInfo.testId = 0;
        testInfo.cmdStr = "start";
        testManager.setTestCase(testInfo);
        // Cleared so that the item listener sends start only before the first run and after a
        // stop.
        startPending = false;
    }

    private void sendStop() {
        // Power-off is sent before the stop command.
        powerOff();
        TestInfo testInfo = new TestInfo();
        testInfo.testId = 0;
        testInfo.cmdStr = "stop";
        testManager.setTestCase(testInfo);
    }

    /**
     * Starts a category: it stores the index, sends power-on for indexes 1 to 3, reads the case
     * count and pass count, sends case 0 and marks the group as testing (status 3). The group
     * needs at least one case because get(0) is called; the item listener refuses empty groups.
     */
    final void runCategory(int index) {
        categoryIndex = index;
        if (categoryIndex == 1 || categoryIndex == 2 || categoryIndex == 3) {
            powerOn();
        }
        TestCaseGroup testCaseGroup = (TestCaseGroup) categories.get(categoryIndex);
        infoCount = testCaseGroup.testInfos.size();
        loopCount = testCaseGroup.getTestTimes();
        TestInfo testInfo = (TestInfo) testCaseGroup.testInfos.get(0);
        testManager.setTestCase(testInfo);
        // Kept so that a failure can check this case's expAbort flag.
        currentInfo = testInfo;
        running = true;
        testCaseGroup.selectedIndex = 3;
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles each normal result. A pending stop comes first. A result above 0 ends the run as
     * failed. Otherwise the next case is sent, or after the last one the group is marked complete.
     */
    public void onTestResult(TestResult result) {
        testCount += 1;
        int loopTimes = (testCount - 1) / infoCount + 1;
        int index = (testCount - 1) % infoCount;
        Log.d(TAG, TestCaseReader.getCallerMethodName() + ":catgIndex: " + categoryIndex + " loopTimes: " + loopTimes + " testinfo index:" + index + " " + result);
        if (stopRequested) {
            stopTestWithLog(result, loopTimes, index);
        } else {
            if (result.testResult > 0) {
                powerOff();
                TestCaseGroup testCaseGroup = (TestCaseGroup) categories.get(categoryIndex);
                testCaseGroup.selectedIndex = 1;
                // With expAbort 1 an abort is logged and the run goes through onTestStopped, which
                // overwrites status 1 with 4 because running is still true.
                if (currentInfo.expAbort == 1) {
                    log.append(TestCaseReader.createTimeStamp() + " test abort,catgIndex: " + categoryIndex + " fail,loopTimes: " + loopTimes + " testinfo index:" + index + " " + result + "\n\n");
                    onTestStopped();
                } else {
                    log.append(TestCaseReader.createTimeStamp() + " test stoped,categoryIndex: " + categoryIndex + " fail,loopTimes: " + loopTimes + " testinfo index:" + index + " " + result + "\n\n");
                    resetTestStatus();
                    Log.e(TAG, "test failed ,exit!!");
                }
                return;
            }
            // Example with 2 cases and loopCount 3: six cases are sent in all. After the 4th
            // result testCount is 4, so case 4 % 2 = 0 starts the third pass.
            if (testCount < loopCount * infoCount) {
                int testInfoIndex = testCount % infoCount;
                TestCaseGroup testCaseGroup = (TestCaseGroup) categories.get(categoryIndex);
                TestInfo testInfo = (TestInfo) testCaseGroup.testInfos.get(testInfoIndex);
                testManager.setTestCase(testInfo);
                currentInfo = testInfo;
            } else if (testCount == loopCount * infoCount) {
                powerOff();
                TestCaseGroup testCaseGroup = (TestCaseGroup) categories.get(categoryIndex);
                // The status becomes the last result value, which is 0 or below at this point, so
                // 0 shows success and -1 would hide the result view.
                testCaseGroup.selectedIndex = result.testResult;
                Log.e(TAG, "test complete ,exit!!");
                log.append(TestCaseReader.createTimeStamp() + " test complete,categoryIndex: " + categoryIndex + " success,loopTimes: " + loopTimes + " testinfo index:" + index + " " + result + "\n\n");
                resetTestStatus();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed: ");
        // resultCode takes the status of each non-empty group; the first one that is not 0 turns it into 1
        for (TestCaseGroup cat : (ArrayList<TestCaseGroup>) categories) {
            if (!cat.testInfos.isEmpty() && (resultCode = cat.selectedIndex) != 0) {
                resultCode = 1;
                break;
            }
        }
        // With statuses 0, 0 and 2 on non-empty groups the caller gets 1; with all 0 it gets 0.
        // The value travels in the extra "result" with result code 1.
        Intent intent = new Intent();
        intent.putExtra("result", resultCode);
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "onCreate: ");
        setContentView(LayoutRes.activity_production);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        categories = TestCaseReader.readTestCases(this, TestCaseReader.PRODUCT_TESTCASE_FILE);
        // The last group read from the file is dropped, so it is never listed or run; if the file
        // yields no groups, remove(-1) throws.
        categories.remove(categories.size() - 1);
        ListView listView = findViewById(IdRes.listview);
        adapter = new ProductAdapter(this);
        listView.setAdapter(adapter);
        stopButton = findViewById(IdRes.btn_stop);
        tipsView = findViewById(IdRes.tv_rst_tips);
        stopButton.setOnClickListener(new ProductRunClickListener(this));
        // The shared manager is initialised with the activity passed twice, since the activity is
        // also the TestCallback.
        testManager = TestManager.getInstance();
        testManager.init(this, this);
        listView.setOnItemClickListener(new ProductItemClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        // Stop and power-off are sent before the manager is released. Pending messages are then
        // dropped so that no queued result reaches the finished activity.
        sendStop();
        testManager.deInit();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNotifyTestResult(int id, TestResult testResult) {
        // Callbacks only wrap their data in a message, code 1 for a result and code 2 for the
        // connection state in arg1; ProductHandler does the work on the main looper.
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = testResult;
        handler.sendMessage(message);
    }

    @Override
    public void onServiceConnectionChanged(int connected) {
        Message message = handler.obtainMessage();
        message.arg1 = connected;
        message.what = 2;
        handler.sendMessage(message);
    }

    @Override
    public void onTestStateChanged(int state) {
        Log.w(TAG, "onTestStateChanged: " + state);
    }
}
