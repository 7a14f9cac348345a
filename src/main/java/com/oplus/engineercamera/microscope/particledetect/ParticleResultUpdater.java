/*
 * Applies a detection result on the UI thread. It re-enables the shutter, shows pass in green or
 * fail in red, and records the outcome for the activity's test item through the launching intent.
 */
package com.oplus.engineercamera.microscope.particledetect;

import android.content.Intent;
import android.graphics.Color;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;
import app.type.TestItem;

class ParticleResultUpdater implements Runnable {
    final ParticleDetectTask parent;
    final int resultCode;

    ParticleResultUpdater(ParticleDetectTask task, int result) {
        parent = task;
        resultCode = result;
    }

    @Override
    public void run() {
        parent.listener.activity.shutterView.setEnabled(true);
        Intent intent;
        TestItem testItem;
        int testStatus;
        // Only a native return of exactly 1 counts as pass. Any other value, such as 0 or -1,
        // takes the fail branch and is stored as status 2.
        if (1 == resultCode) {
            parent.listener.activity.resultText.setTextColor(Color.GREEN);
            parent.listener.activity.resultText.setText(R.string.pass);
            intent = parent.listener.activity.getIntent();
            testItem = parent.listener.activity.testType;
            testStatus = 1;
        } else {
            parent.listener.activity.resultText.setTextColor(Color.RED);
            parent.listener.activity.resultText.setText(R.string.fail);
            intent = parent.listener.activity.getIntent();
            testItem = parent.listener.activity.testType;
            testStatus = 2;
        }
        // Both branches use the same intent and test item, and only the status differs: 1 for
        // pass, 2 for fail.
        CameraUtil.saveSingleItemTestResultA(intent, testItem, testStatus);
    }
}
