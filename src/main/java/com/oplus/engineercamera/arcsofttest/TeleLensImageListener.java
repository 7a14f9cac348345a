/*
 * Saves each tele-lens YUV frame under /sdcard/dual_camera_calibration with the third camera's
 * name and preview size, then marks the third capture done.
 */
package com.oplus.engineercamera.arcsofttest;

import android.media.ImageReader;

import app.log.Logger;

class TeleLensImageListener implements ImageReader.OnImageAvailableListener {
    final CameraArcSoftCalibrationSingleTest test;

    TeleLensImageListener(final CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.info("CameraArcSoftCalibrationSingleTest", "onImageAvailable, Tele lens Yuv image available listener");
        test.saveImageData(reader, "/sdcard/dual_camera_calibration/" + test.getThirdYuvName(),
                test.thirdPreviewWidth, test.thirdPreviewHeight);
        test.mbThirdCaptureDone = true;
        // Sends 1004 after 100 ms only if the wide image (mbCaptureDone) and the ultra-wide image
        // (mbCalibrationDone) are already saved as well.
        if (test.mbCaptureDone && test.mbCalibrationDone) {
            test.mHandler.sendEmptyMessageDelayed(1004, 100);
        }
    }
}
