/*
 * Launches, from the CameraTestResult activity, the test activity whose class name came in that
 * activity's own intent extra. The class is looked up in the same package and started for a result
 * with request code 1.
 */
package com.oplus.engineercamera.manualtest;

import android.content.ComponentName;
import android.content.Intent;

import app.log.Logger;

class ComponentLaunchTask implements Runnable {
    final CameraTestResult resultActivity;

    ComponentLaunchTask(CameraTestResult result) {
        this.resultActivity = result;
    }

    @Override
    public void run() {
        String extra;
        try {
            // If reading the extra throws, testName keeps whatever it held before, so the null
            // check below does not necessarily see null.
            this.resultActivity.testName = this.resultActivity.getIntent().getStringExtra("camera_component_name");
        } catch (Exception e) {
            Logger.error("CameraTestResult", "startActivity, get intent extra error: " + e);
        }
        // A missing class name only logs an error; nothing is launched.
        if (this.resultActivity.testName == null) {
            extra = "startActivity, mComponentName is null, so return";
        } else {
            ComponentName cn = new ComponentName(this.resultActivity.getPackageName(), this.resultActivity.testName);
            Intent intent = new Intent();
            intent.setComponent(cn);
            intent.putExtra("KEY_IS_NEED_CHECK_COUNT", true);
            this.resultActivity.startActivityForResult(intent, 1);
            return;
        }
        Logger.error("CameraTestResult", extra);
    }
}
