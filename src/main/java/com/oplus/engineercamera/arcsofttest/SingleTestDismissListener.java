/*
 * Puts the single test's camera manager back to state 1 whenever the result dialog is dismissed,
 * including the dismiss done by its OK button; it does nothing if the manager is null.
 */
package com.oplus.engineercamera.arcsofttest;

import android.content.DialogInterface;

class SingleTestDismissListener implements DialogInterface.OnDismissListener {
    SingleTestDismissListener(SingleTestDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialogTask.singleTest.mCameraManager != null) {
            this.dialogTask.singleTest.mCameraManager.setState(1);
        }
    }

    final SingleTestDialogTask dialogTask;
}
