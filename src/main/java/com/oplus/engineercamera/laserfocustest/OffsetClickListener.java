/*
 * Offset calibration button: sets defaultMode to -1 so the shown result is cleared, then requests
 * mode 3 regardless of laserSupported.
 */
package com.oplus.engineercamera.laserfocustest;

import android.view.View;

class OffsetClickListener implements View.OnClickListener {
    final CameraLaserFocusTest laserTest;

    OffsetClickListener(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        CameraLaserFocusTest.defaultMode = -1;
        this.laserTest.setMode(3);
    }
}
