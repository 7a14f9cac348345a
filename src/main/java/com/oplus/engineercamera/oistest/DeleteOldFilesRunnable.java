/*
 * Deletes the CSV, SR and vibrate output locations named by static paths on
 * CameraOisVibrateCalibration, each only if it exists, and ignores the constructor argument.
 */
package com.oplus.engineercamera.oistest;

import app.util2.CameraUtil;

import java.io.File;

class DeleteOldFilesRunnable implements Runnable {

    DeleteOldFilesRunnable(CameraOisVibrateCalibration instance) {
    }

    @Override
    public void run() {
        File dirA = new File(CameraOisVibrateCalibration.csvPath);
        if (dirA.exists()) {
            CameraUtil.deleteFile(dirA);
        }
        File dirB = new File(CameraOisVibrateCalibration.srDirPath);
        if (dirB.exists()) {
            CameraUtil.deleteFile(dirB);
        }
        File dirC = new File(CameraOisVibrateCalibration.vibrateDirPath);
        if (dirC.exists()) {
            CameraUtil.deleteFile(dirC);
        }
    }
}
