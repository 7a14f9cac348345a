/*
 * Result button handler: writes the overall verdict byte to the vendor file CameraLaserTestResult,
 * then requests the final mode. Without laserSupported, it also calls saveCalibration after the
 * mode request.
 */
package com.oplus.engineercamera.laserfocustest;

import android.view.View;

import app.util2.EngineerHalHelper;

class ResultClickListener implements View.OnClickListener {
    final CameraLaserFocusTest laserTest;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        CameraLaserFocusTest.defaultMode = -1;
        // 1 only when every required check has passed
        byte[] bArr = {1};
        // The offset check is required only when laserSupported is false. With laserSupported,
        // passing xtalk, far and near checks give 1 even if offsetDone is false.
        if (!this.laserTest.xtalkDone || !this.laserTest.verifyFarDone || ((!this.laserTest.laserSupported && !this.laserTest.offsetDone) || !this.laserTest.verifyNearDone)) {
            bArr = new byte[]{0};
        }
        EngineerHalHelper.saveVendorFile("CameraLaserTestResult", bArr);
        this.laserTest.setMode(this.laserTest.laserSupported ? 15 : 0);
        if (!this.laserTest.laserSupported) {
            this.laserTest.saveCalibration();
        }
    }

    ResultClickListener(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }
}
