/*
 * Shows a result dialog for the single-camera calibration test and stops its capture thread. It
 * reuses the activity's shared dialogBuilder, so each run overwrites the title, message, OK
 * listener and dismiss listener left by the previous run. The dismiss listener later resets the
 * camera manager state. Nothing happens when the builder is null.
 */
package com.oplus.engineercamera.arcsofttest;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.oplus.engineercamera.R;

class SingleTestDialogTask implements Runnable {
    SingleTestDialogTask(CameraArcSoftCalibrationSingleTest singleTest, String title, String message, DialogInterface.OnClickListener onClickListener) {
        this.singleTest = singleTest;
        this.title = title;
        this.message = message;
        this.listener = onClickListener;
    }

    @Override
    public void run() {
        if (this.singleTest.dialogBuilder != null) {
            this.singleTest.dialogBuilder.setTitle(this.title);
            this.singleTest.dialogBuilder.setMessage(this.message);
            this.singleTest.dialogBuilder.setPositiveButton(R.string.camera_flashlight_calibration_ok, this.listener);
            this.singleTest.dialogBuilder.setOnDismissListener(new SingleTestDismissListener(this));
            AlertDialog create = this.singleTest.dialogBuilder.create();
            // If the activity is finishing the dialog is not shown, but the capture thread below
            // is still interrupted and cleared.
            if (!this.singleTest.isFinishing() && !create.isShowing()) {
                create.show();
            }
            if (this.singleTest.mCaptureThread != null) {
                this.singleTest.mCaptureThread.interrupt();
                // Clearing the reference keeps a later run of this task from interrupting the same
                // thread again.
                this.singleTest.mCaptureThread = null;
            }
        }
    }

    final String title;
    final String message;
    final DialogInterface.OnClickListener listener;
    final CameraArcSoftCalibrationSingleTest singleTest;
}
