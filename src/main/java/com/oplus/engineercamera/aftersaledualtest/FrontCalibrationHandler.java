/*
 * Runs the front dual calibration steps on calcThread, reading and writing fields of
 * CameraAfterSaleFrontDualCalibrationTest. Message 0 runs the native calibration with the
 * activity's DAC pair and working directory, saves the stereo parameters and posts the result code
 * to the UI thread. Message 1 polls every 100 ms for the front DAC file, pulling the entries of
 * snFileEntries from persist while the file is missing. Message 2 quits the thread that owns this
 * handler, so no later message is handled.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineercamera.R;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.EngineerHalHelper;
import com.oplus.engineercamera.utils.OplusHalClientJNI;
import app.log.Logger;

class FrontCalibrationHandler extends Handler {
    final CameraAfterSaleFrontDualCalibrationTest test;

    public FrontCalibrationHandler(final CameraAfterSaleFrontDualCalibrationTest test, Looper looper) {
        super(looper);
        this.test = test;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Logger.debug("CameraAfterSaleFrontDualCalibrationTest", "handleMessage, start to calibration");
                float[] variance = {1.0f, 2.0f};
                int[] mDacValue = {0, 0};
                mDacValue[0] = this.test.mainDac;
                mDacValue[1] = this.test.subDac;

                StringBuilder successStr = new StringBuilder();
                successStr.ensureCapacity(1024);
                successStr.setLength(1024);
                successStr.insert(0, this.test.getResources().getString(R.string.camera_verifacation_finish));
                int resultCode = CameraAfterSaleDualCalibrationJNI.DoCalibrationWithRetCode("/data/engineercamera/front_dual_calibration/calibrationCfg.xml", "/data/engineercamera/front_dual_calibration/inputparam.xml", "/data/engineercamera/front_dual_calibration/", "/data/engineercamera/frontStereoParams.bin", "/data/engineercamera/front_dual_calibration/", variance, 2, mDacValue, 2, new String(successStr));
                Logger.debug("CameraAfterSaleFrontDualCalibrationTest", "handleMessage, caculate result is " + resultCode);
                if (resultCode == 0) {
                    // When the HAL client write returns false, the file is read and given to
                    // saveVendorFile; only a null read changes the code to -1.
                    if (!CameraUtil.writeFileToPersist(OplusHalClientJNI.getInstance(), "/data/engineercamera/front_dual_calibration/stereoParams.bin", "/mnt/vendor/persist/camera/front_dual_calibration/stereoParams.bin")) {
                        byte[] fileData = CameraUtil.readFileToBytes("/data/engineercamera/front_dual_calibration/stereoParams.bin");
                        if (fileData == null) {
                            Logger.debug("CameraAfterSaleFrontDualCalibrationTest", "handleMessage, a certain error happens, the img is null");
                            resultCode = -1;
                        } else {
                            EngineerHalHelper.saveVendorFile("front_dual_calibration/stereoParams.bin", fileData);
                        }
                    }
                }

                EngineerCameraTest.notifyTestState(resultCode == 0);

                this.test.runOnUiThread(new FrontCalibrationResultUpdater(this, resultCode));

                break;
            case 1:
                // checkDacFileMissing returns false once the file exists, after
                // readAndUpdateDac(true) has tried to load the values and refresh the preview, so
                // the polling stops here.
                if (!this.test.checkDacFileMissing(true)) {
                    break;
                } else {
                    ++this.test.dacRetryCount;
                    // Ten misses 100 ms apart end the polling after about a second. The count is
                    // reset for the next attempt, and DacFileMissingToast is shown.
                    if (this.test.dacRetryCount >= 10) {
                        this.test.dacRetryCount = 0;
                        this.test.calibrationHandler.removeMessages(1);
                        this.test.runOnUiThread(new DacFileMissingToast(this));
                        break;
                    } else {
                        Logger.debug("CameraAfterSaleFrontDualCalibrationTest", "handleMessage, OplusHalClientJNI.connect and copy sn");
                        boolean connSuccess = CameraUtil.readFilesFromPersist(OplusHalClientJNI.getInstance(), CameraAfterSaleFrontDualCalibrationTest.snFileEntries);
                        if (!connSuccess) {
                            Logger.info("CameraAfterSaleFrontDualCalibrationTest", "handleMessage, use engineermode hidl");
                            CameraUtil.dumpHalFilesAsync(CameraAfterSaleFrontDualCalibrationTest.snFileEntries);
                        }
                        this.test.calibrationHandler.removeMessages(1);
                        this.test.calibrationHandler.sendEmptyMessageDelayed(1, 100L);
                        break;
                    }
                }
            case 2:
                // quitSafely still delivers messages that are already due but drops delayed ones,
                // so a pending DAC poll is discarded.
                this.test.calcThread.quitSafely();
        }
    }
}
