/*
 * Shows a floating warning view titled with the missing-vendor-tag tip string. Its content is the
 * list of missing tag names collected by FlashCalibrationCaptureCallback, and the task is run
 * through runOnUiThread.
 */
package com.oplus.engineercamera.microscope.flashcalibration;

import com.oplus.engineercamera.R;

import app.util2.WarningMessageFloatView;

class LackVendorTagTipTask implements Runnable {
    final FlashCalibrationCaptureCallback callback;
    final StringBuilder message;

    LackVendorTagTipTask(FlashCalibrationCaptureCallback callback2, StringBuilder message2) {
        this.callback = callback2;
        this.message = message2;
    }

    @Override
    public void run() {
        WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.callback.activity.getApplicationContext());
        warningMessageFloatView.setTitle(this.callback.activity.getString(R.string.lack_vendor_tag_tip));
        // The builder is read only when the task runs, so the text shown is whatever it holds at
        // that moment.
        warningMessageFloatView.setContent(this.message.toString());
        warningMessageFloatView.show();
    }
}
