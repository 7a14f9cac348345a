/*
 * Runs the after-sale dual calibration steps on the looper it is given, reading its inputs from
 * the test activity's fields and reporting back through runOnUiThread. Message 0 runs the native
 * calibration with the activity's DAC pair, stores the stereo parameters and posts the result code
 * to the UI thread. Message 1 re-queues itself every 100 ms while loadDacIfExists(true) returns
 * true, copying the calibration file set from persist each round, and shows a toast naming
 * DAC_code.bin after ten rounds. Message 2 runs CalibrationTimeoutTask; it is the only case that
 * reaches the shared runOnUiThread call at the end, because the others return.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.utils.OplusHalClientJNI;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.EngineerHalHelper;

class CalibrationHandler extends Handler {
    final CameraAfterSaleCalibrationTest test;

    CalibrationHandler(CameraAfterSaleCalibrationTest cameraAfterSaleCalibrationTest, Looper looper) {
        super(looper);
        this.test = cameraAfterSaleCalibrationTest;
    }

    // 0: run the calibration, 1: poll for the DAC file, 2: golden bin result timed out
    @Override
    public void handleMessage(Message message) {
        Runnable calibrationResultUpdater;
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                boolean z;
                Logger.debug("CameraAfterSaleCalibrationTest", "handleMessage, start to calibration");
                // The DAC pair is copied from the activity when the message is handled, so values
                // loaded after this point do not affect this run.
                float[] fArr = new float[]{1.0f, 2.0f};
                int[] iArr = new int[]{0, 0};
                iArr[0] = this.test.mMainCameraDacValue;
                iArr[1] = this.test.mSubCameraDacValue;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.ensureCapacity(1024);
                stringBuilder.setLength(1024);
                stringBuilder.insert(0, this.test.getResources().getString(R.string.camera_verifacation_finish));
                int DoCalibrationWithRetCode = CameraAfterSaleDualCalibrationJNI.DoCalibrationWithRetCode("/data/engineercamera/aftersale_calibration/calibrationCfg.xml", "/data/engineercamera/aftersale_calibration/inputparam.xml", "/data/engineercamera/aftersale_calibration/", "/data/engineercamera/stereoParams.bin", "/data/engineercamera/aftersale_calibration/", fArr, 2, iArr, 2, new String(stringBuilder));
                Logger.debug("CameraAfterSaleCalibrationTest", "handleMessage, caculate result is " + DoCalibrationWithRetCode);
                if (DoCalibrationWithRetCode == 0) {
                    Logger.debug("CameraAfterSaleCalibrationTest", "handleMessage, saved by EngineerHidlHelper");
                    // The HAL client write is tried first. Only when it returns false are the
                    // bytes read back and handed to saveVendorFile; a null read, or a save count
                    // of zero or less, turns the code into -1.
                    if (!CameraUtil.writeFileToPersist(OplusHalClientJNI.getInstance(), "/data/engineercamera/aftersale_calibration/stereoParams.bin", "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin")) {
                        byte[] readFileToBytes = CameraUtil.readFileToBytes("/data/engineercamera/aftersale_calibration/stereoParams.bin");
                        if (readFileToBytes == null) {
                            Logger.e("CameraAfterSaleCalibrationTest", "handleMessage, a certain error happens, the img is null");
                            DoCalibrationWithRetCode = -1;
                        } else if (EngineerHalHelper.saveVendorFile("dual_calibration/stereoParams.bin", readFileToBytes) <= 0) {
                            Logger.e("CameraAfterSaleCalibrationTest", "handleMessage, saveDataToVendorFile fail!");
                            DoCalibrationWithRetCode = -1;
                        }
                    }
                } else {
                    Logger.debug("CameraAfterSaleCalibrationTest", "handleMessage, caculate failed");
                }
                if (DoCalibrationWithRetCode == 0) {
                    z = true;
                } else {
                    z = false;
                }
                // The test state is reported as passed only for code 0, which takes the save
                // fallbacks above into account.
                EngineerCameraTest.notifyTestState(z);
                this.test.runOnUiThread(new CalibrationResultUpdater(this, DoCalibrationWithRetCode));
                return;
            case 1:
                // When loadDacIfExists(true) returns false, nothing is re-queued, so the polling
                // ends here.
                if (this.test.loadDacIfExists(true)) {
                    this.test.mCaptureCount++;
                    // At 100 ms per round, ten rounds end the polling after about one second. The
                    // counter is reset so that a later poll starts again from zero.
                    if (this.test.mCaptureCount >= 10) {
                        this.test.mCaptureCount = 0;
                        this.test.mCalculationHandler.removeMessages(1);
                        String errorMessage = this.test.getString(R.string.camera_after_sale_dual_calibration_af_dac_file_not_exist, "/data/engineercamera/DAC_code.bin");
                        this.test.runOnUiThread(new ShowToastTask(this, errorMessage));
                        return;
                    }
                    Logger.debug("CameraAfterSaleCalibrationTest", "handleMessage, mOplusHalClient.getHalDumpFileInThread");
                    if (!CameraUtil.readFilesFromPersist(OplusHalClientJNI.getInstance(), CameraAfterSaleCalibrationTest.sCalibrationFileSpecs)) {
                        Logger.info("CameraAfterSaleCalibrationTest", "handleMessage, use engineermode hidl");
                        CameraUtil.dumpHalFilesAsync(CameraAfterSaleCalibrationTest.sCalibrationFileSpecs);
                    }
                    // Removing pending polls before queueing the next one keeps at most one poll
                    // message waiting.
                    this.test.mCalculationHandler.removeMessages(1);
                    this.test.mCalculationHandler.sendEmptyMessageDelayed(1, 100);
                    return;
                }
                return;
            case 2:
                if (this.test.mModelTestMode || this.test.mDiagnosticModelTest) {
                    // In model-test or diagnostic mode, a FinishActivityTask is posted to the main
                    // handler 3000 ms after the timeout notice.
                    this.test.mMainHandler.postDelayed(new FinishActivityTask(this), 3000);
                }
                calibrationResultUpdater = new CalibrationTimeoutTask(this);
                break;
            default:
                return;
        }
        this.test.runOnUiThread(calibrationResultUpdater);
    }
}
