/*
 * Near-distance verification button: resets defaultMode, sets verifyStep to 100 so the reading
 * must fall in [90, 110], and requests mode 14. Without laserSupported it requests mode 5, the
 * same mode the far button uses.
 */
package com.oplus.engineercamera.laserfocustest;

import android.view.View;

class NearDistanceClickListener implements View.OnClickListener {
    final CameraLaserFocusTest laserTest;

    NearDistanceClickListener(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        CameraLaserFocusTest.defaultMode = -1;
        this.laserTest.verifyStep = 100;
        this.laserTest.setMode(this.laserTest.laserSupported ? 14 : 5);
    }
}
