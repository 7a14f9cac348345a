/*
 * Deletes the /sdcard/ois_test/ directory through CameraUtil.deleteFile when it exists. The
 * constructor argument is not used.
 */
package com.oplus.engineercamera.oistest;

import java.io.File;

import app.util2.CameraUtil;

class OisTestDirectoryCleaner implements Runnable {

    OisTestDirectoryCleaner(CameraOisVibrateCalibrate cameraOisVibrateCalibrate) {

    }

    @Override
    public void run() {
        File file = new File("/sdcard/ois_test/");
        if (file.exists()) {
            CameraUtil.deleteFile(file);
        }
    }
}
