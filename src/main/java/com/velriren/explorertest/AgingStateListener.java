/*
 * Reacts to the start and stop of the eye-data test. onStart marks the activity running, disables
 * the run, eye-data, auto-aging and stop buttons, and sends start and then power-on. onStop shows
 * the result text, sends power-off and reverses those UI changes. onRunTest hands each test case
 * straight to the test manager.
 */
package com.velriren.explorertest;

import android.widget.Toast;

import app.aging2.EyeDataTestListener;
import app.aging2.IdRes;

import com.velriren.mms.TestInfo;

class AgingStateListener implements EyeDataTestListener {
    final AgingTestActivity activity;

    AgingStateListener(AgingTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStop(String result) {
        Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
        activity.sendPowerOff();
        activity.running = false;
        activity.adapter.setRunning(false);
        // The list is redrawn so that its rows reflect the new running flag set on the adapter.
        activity.adapter.notifyDataSetChanged();
        activity.btnSelectRun.setEnabled(true);
        activity.btnEyeData.setEnabled(true);
        activity.btnAutoAging.setEnabled(true);
        activity.findViewById(IdRes.btn_stop).setEnabled(true);
    }

    @Override
    public void onStart() {
        activity.running = true;
        activity.adapter.setRunning(true);
        activity.adapter.notifyDataSetChanged();
        activity.btnSelectRun.setEnabled(false);
        activity.btnEyeData.setEnabled(false);
        activity.btnAutoAging.setEnabled(false);
        activity.findViewById(IdRes.btn_stop).setEnabled(false);
        activity.sendStart();
        activity.sendPowerOn();
    }

    @Override
    public void onRunTest(TestInfo testInfo) {
        activity.testManager.setTestCase(testInfo);
    }
}
