/*
 * Receives test state changes, service connection changes (0 or 1) and test results.
 */
package com.velriren.mms;

public interface TestCallback {
    public void onTestStateChanged(int state);
    public void onServiceConnectionChanged(int connected);
    public void onNotifyTestResult(int event, TestResult result);
}
