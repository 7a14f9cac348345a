/*
 * Saves each ultra-wide YUV frame under /sdcard/dual_camera_calibration with the sub preview size,
 * sets mbCalibrationDone and schedules the next handler message. A null sub file name returns
 * early and leaves the flag unset.
 */
package com.oplus.engineercamera.arcsofttest;

import android.media.ImageReader;

import app.log.Logger;
import app.config.CameraConfig;

class UWideLensImageListener implements ImageReader.OnImageAvailableListener {
    final CameraArcSoftCalibrationSingleTest test;

    UWideLensImageListener(final CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.info("CameraArcSoftCalibrationSingleTest", "onImageAvailable, UWide lens Yuv image available listener");
        String fileName = test.getSubYuvName();
        if (fileName == null) {
            Logger.error("CameraArcSoftCalibrationSingleTest", "onImageAvailable, UWide lens file name is null");
            return;
        }
        test.saveImageData(reader, "/sdcard/dual_camera_calibration/" + fileName, test.subPreviewWidth, test.subPreviewHeight);
        test.mbCalibrationDone = true;
        // In dual mode, 1004 is sent after 100 ms once the wide image is also saved. Otherwise,
        // with auto-test support on, 1007 is sent after 1000 ms. For example, dual mode with the
        // wide image not yet saved and auto-test on sends 1007.
        if (test.mbCaptureDone && test.mbCalibrationDone && CameraArcSoftCalibrationSingleTest.DUAL_CAMERA) {
            test.mHandler.sendEmptyMessageDelayed(1004, 100);
        } else if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.autotest.support")) {
            test.mHandler.sendEmptyMessageDelayed(1007, 1000);
        }
    }
}
