/*
 * Open button handler: sets defaultMode to -1, which clears the shown result, and requests mode 11
 * when laserSupported is true, otherwise mode 1.
 */
package com.oplus.engineercamera.laserfocustest;

import android.view.View;

class OpenClickListener implements View.OnClickListener {
    final CameraLaserFocusTest laserTest;

    OpenClickListener(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        CameraLaserFocusTest.defaultMode = -1;
        this.laserTest.setMode(this.laserTest.laserSupported ? 11 : 1);
    }
}
