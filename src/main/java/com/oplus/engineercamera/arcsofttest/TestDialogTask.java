/*
 * Shows a result dialog for the multi-camera calibration test and stops its algorithm thread. Like
 * the single-test version, it rewrites the shared dialogBuilder on every run and attaches a
 * dismiss listener that resets the camera controller. Nothing happens when the builder is null.
 */
package com.oplus.engineercamera.arcsofttest;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.oplus.engineercamera.R;

class TestDialogTask implements Runnable {
    TestDialogTask(CameraArcSoftCalibrationTest test2, String title, String message, DialogInterface.OnClickListener onClickListener) {
        this.test = test2;
        this.title = title;
        this.message = message;
        this.listener = onClickListener;
    }

    @Override
    public void run() {
        if (this.test.dialogBuilder != null) {
            this.test.dialogBuilder.setTitle(this.title);
            this.test.dialogBuilder.setMessage(this.message);
            this.test.dialogBuilder.setPositiveButton(R.string.camera_flashlight_calibration_ok, this.listener);
            this.test.dialogBuilder.setOnDismissListener(new TestDismissListener(this));
            AlertDialog create = this.test.dialogBuilder.create();
            // When the activity is finishing the dialog is not shown, yet the algorithm thread is
            // still interrupted.
            if (!this.test.isFinishing() && !create.isShowing()) {
                create.show();
            }
            if (this.test.algoThread != null) {
                this.test.algoThread.interrupt();
                // Clearing the reference keeps a later run from interrupting the same thread
                // twice.
                this.test.algoThread = null;
            }
        }
    }

    final String title;
    final String message;
    final DialogInterface.OnClickListener listener;
    final CameraArcSoftCalibrationTest test;
}
