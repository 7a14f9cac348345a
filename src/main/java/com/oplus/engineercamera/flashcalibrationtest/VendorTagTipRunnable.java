/*
 * Shows a floating warning titled with the lack_vendor_tag_tip string, with a body taken from the
 * StringBuilder that FlashCaptureCallback passes in.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import com.oplus.engineercamera.R;

import app.util2.WarningMessageFloatView;

class VendorTagTipRunnable implements Runnable
{

    final StringBuilder tipBuilder;
    final FlashCaptureCallback owner;

    VendorTagTipRunnable(FlashCaptureCallback flashcapturecallback, StringBuilder stringbuilder)
    {
        super();
        owner = flashcapturecallback;
        tipBuilder = stringbuilder;
    }

    public void run()
    {
        WarningMessageFloatView warningmessagefloatview = new WarningMessageFloatView(owner.calibration.getApplicationContext());
        warningmessagefloatview.setTitle(owner.calibration.getString(R.string.lack_vendor_tag_tip));
        // The builder is read only when the runnable runs, so text appended after construction
        // still appears.
        warningmessagefloatview.setContent(tipBuilder.toString());
        warningmessagefloatview.show();
    }
}
