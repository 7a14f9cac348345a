/*
 * Shows a passed calibration: records a pass result file, sets the pass string on the result view,
 * then returns to engineer mode through CameraUtil.
 */
package com.oplus.engineercamera.dualtest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class PassResultRunnable implements Runnable {
    final CalculationResultTask task;

    PassResultRunnable(CalculationResultTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.outer.createResultFile(true);
        task.outer.mResultView.setText(
                task.outer.getResources().getString(R.string.pass));
        CameraUtil.launchEngineerMode(task.outer.mActivity);
    }
}
