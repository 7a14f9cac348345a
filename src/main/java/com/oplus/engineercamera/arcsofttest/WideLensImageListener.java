/*
 * Saves each wide-lens YUV frame under /sdcard/dual_camera_calibration with the main preview size,
 * sets mbCaptureDone and schedules the next handler message. A null main file name returns early
 * and leaves the flag unset.
 */
package com.oplus.engineercamera.arcsofttest;

import android.media.ImageReader;

import app.log.Logger;
import app.config.CameraConfig;

class WideLensImageListener implements ImageReader.OnImageAvailableListener {
    final CameraArcSoftCalibrationSingleTest test;

    WideLensImageListener(final CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.info("CameraArcSoftCalibrationSingleTest", "onImageAvailable, wide lens Yuv image available listener");
        String fileName = test.getMainYuvName();
        if (fileName == null) {
            Logger.error("CameraArcSoftCalibrationSingleTest", "onImageAvailable, wide lens file name is null");
            return;
        }
        test.saveImageData(reader, "/sdcard/dual_camera_calibration/" + fileName, test.mainPreviewWidth, test.mainPreviewHeight);
        test.mbCaptureDone = true;
        // mbCaptureDone was just set, so in dual mode only mbCalibrationDone decides whether 1004
        // is sent after 100 ms. If it is not set, or outside dual mode, auto-test support sends
        // 1007 after 1000 ms.
        if (test.mbCaptureDone && test.mbCalibrationDone && CameraArcSoftCalibrationSingleTest.DUAL_CAMERA) {
            test.mHandler.sendEmptyMessageDelayed(1004, 100);
        } else if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.autotest.support")) {
            test.mHandler.sendEmptyMessageDelayed(1007, 1000);
        }
    }
}
