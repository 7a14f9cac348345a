/*
 * Dialog button handler that dismisses the dialog and then finishes the activity; the sensor count
 * mismatch dialog uses it to leave the test.
 */
package com.oplus.engineercamera.aftersale;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    FinishOnClickListener(CameraAfterSaleAutoTestActivity activity) {
        this.activity = activity;
    }

    final CameraAfterSaleAutoTestActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
