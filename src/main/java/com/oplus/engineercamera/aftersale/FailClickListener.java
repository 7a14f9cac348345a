/*
 * Fail button of the pass/fail prompt for an unrecognized result code: it marks the item failed
 * (option 2) and, only while the activity is in batch mode, starts the item after index, then
 * dismisses the dialog.
 */
package com.oplus.engineercamera.aftersale;

import android.content.DialogInterface;

import com.oplus.engineercamera.ui.ImageOptionPreference;

class FailClickListener implements DialogInterface.OnClickListener {
    FailClickListener(CameraAfterSaleAutoTestActivity activity, ImageOptionPreference imageOptionPreference, int index) {
        this.activity = activity;
        this.imageOptionPreference = imageOptionPreference;
        this.index = index;
    }

    final int index;
    final CameraAfterSaleAutoTestActivity activity;
    final ImageOptionPreference imageOptionPreference;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.imageOptionPreference.setOptionValue(2);
        if (this.activity.batchTestMode)
            this.activity.startNextItem(this.index + 1);
        dialog.dismiss();
    }
}
