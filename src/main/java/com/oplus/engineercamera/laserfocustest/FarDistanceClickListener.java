/*
 * Far-distance verification button: resets defaultMode, sets verifyStep to 600 so LaserTestHandler
 * checks the reading against [540, 660], and requests mode 13, or mode 5 without laserSupported.
 */
package com.oplus.engineercamera.laserfocustest;

import android.view.View;

class FarDistanceClickListener implements View.OnClickListener {
    final CameraLaserFocusTest laserTest;

    FarDistanceClickListener(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        CameraLaserFocusTest.defaultMode = -1;
        this.laserTest.verifyStep = 600;
        this.laserTest.setMode(this.laserTest.laserSupported ? 13 : 5);
    }
}
