/*
 * Dialog button listener that closes the MMI test activity whichever button was pressed, since
 * which is ignored.
 */
package com.oplus.engineercamera.mmitest;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final CameraMmiTest test;

    FinishOnClickListener(CameraMmiTest cameraMmiTest) {
        test = cameraMmiTest;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        test.finish();
    }
}
