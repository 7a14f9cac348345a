/*
 * Returns the test's camera controller to state 1 whenever the result dialog is dismissed, whether
 * by OK or otherwise; a null controller is skipped.
 */
package com.oplus.engineercamera.arcsofttest;

import android.content.DialogInterface;

class TestDismissListener implements DialogInterface.OnDismissListener {
    TestDismissListener(TestDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialogTask.test.cameraController != null) {
            this.dialogTask.test.cameraController.setState(1);
        }
    }

    final TestDialogTask dialogTask;
}
