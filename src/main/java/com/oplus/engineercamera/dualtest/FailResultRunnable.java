/*
 * Shows a failed calibration: records a fail result file, sets the fail string on the result view,
 * then returns to engineer mode through CameraUtil.
 */
package com.oplus.engineercamera.dualtest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class FailResultRunnable implements Runnable {
    final CalculationResultTask task;

    FailResultRunnable(CalculationResultTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.outer.createResultFile(false);
        task.outer.mResultView.setText(
                task.outer.getResources().getString(R.string.fail));
        CameraUtil.launchEngineerMode(task.outer.mActivity);
    }
}
