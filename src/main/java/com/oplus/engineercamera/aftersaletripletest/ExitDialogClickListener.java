/*
 * Dialog button handler that finishes the efficiency calibration activity. When mModelTestflag is
 * set, it first sets result code 80002 so the model-test caller receives that code; otherwise the
 * result is left unchanged.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final CameraAfterSaleEfficiencyTripleCalibration activity;

    ExitDialogClickListener(CameraAfterSaleEfficiencyTripleCalibration activity) {
        super();
        this.activity = activity;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        if(this.activity.mModelTestflag) {
            this.activity.setResult(80002);
        }

        this.activity.finish();
    }
}
