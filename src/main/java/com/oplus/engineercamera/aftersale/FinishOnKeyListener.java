/*
 * Key handler for the sensor count mismatch dialog: back finishes the activity, and every key
 * returns true, so no key reaches the dialog's default handling.
 */
package com.oplus.engineercamera.aftersale;

import android.content.DialogInterface;
import android.view.KeyEvent;

class FinishOnKeyListener implements DialogInterface.OnKeyListener {
    FinishOnKeyListener(CameraAfterSaleAutoTestActivity activity) {
        this.activity = activity;
    }

    final CameraAfterSaleAutoTestActivity activity;

    @Override  // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode)
            this.activity.finish();
        return true;
    }
}
