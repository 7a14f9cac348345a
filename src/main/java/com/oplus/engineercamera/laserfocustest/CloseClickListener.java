/*
 * Close button handler: sets defaultMode to -1 so the handler blanks the result views, then
 * requests mode 12 when laserSupported is true and mode 2 otherwise.
 */
package com.oplus.engineercamera.laserfocustest;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final CameraLaserFocusTest laserTest;

    CloseClickListener(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        CameraLaserFocusTest.defaultMode = -1;
        this.laserTest.setMode(this.laserTest.laserSupported ? 12 : 2);
    }
}
