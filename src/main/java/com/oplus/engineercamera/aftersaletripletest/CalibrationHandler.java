/*
 * Background handler that runs the stereo calibration for the triple-camera test activity and
 * polls for the files that calibration depends on. Message 0 builds paths from calibrationDir,
 * picks the second DAC value by cameraType and calls the native calibration. On success it stores
 * the output through the HAL helper, then posts the result to the UI thread. Message 1 reads DAC
 * values from the HAL if the DAC file exists, otherwise falls back to the golden stereo file,
 * otherwise asks the HAL to dump files and re-sends itself. calibrationStep is the shared retry
 * counter and is reset to 0 on each path that stops polling.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.aftersaledualtest.CameraAfterSaleDualCalibrationJNI;

import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.EngineerHalHelper;

class CalibrationHandler extends Handler {
    final CameraAfterSaleTripleCalibrationTest test;

    /**
     * The looper decides which thread handleMessage runs on; all UI changes below are posted with
     * runOnUiThread instead of being done here.
     */
    CalibrationHandler(CameraAfterSaleTripleCalibrationTest test, Looper looper) {
        super(looper);
        this.test = test;
    }

    @Override  // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 0: {
                Logger.debug("CameraAfterSaleTripleCalibrationTest", "handleMessage, start to calibration");
                String cfgPath = this.test.calibrationDir + "calibrationCfg.xml";
                String inputParamPath = this.test.calibrationDir + "inputparam.xml";
                String inputDir = this.test.calibrationDir;
                String outputName = this.test.stereoParamsPath;
                String outputDir = this.test.calibrationDir;
                String vendorPath = this.test.stereoParamsName;
                // Two scale factors and two DAC values, one per camera of the pair; count is
                // passed both as the scale count and as the DAC count.
                float[] scales = new float[]{1f, 2f};
                int count = 2;
                int[] dacValues = new int[count];
                // cameraType 8 is what the mw radio button sets, so the second DAC is
                // wideDacValue; any other type, such as 11 from the mt button, uses teleDacValue.
                if(this.test.cameraType == 8) {
                    dacValues[0] = this.test.mainDacValue;
                    dacValues[1] = this.test.wideDacValue;
                }
                else {
                    dacValues[0] = this.test.mainDacValue;
                    dacValues[1] = this.test.teleDacValue;
                }

                // pre-sized message buffer handed to the native calibration
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.ensureCapacity(1024);
                // setLength pads the reserved buffer with 1024 NUL characters, and insert(0, ...)
                // puts the finish text in front, so the string passed is that text followed by
                // 1024 NULs.
                messageBuilder.setLength(1024);
                messageBuilder.insert(0, this.test.getResources().getString(R.string.camera_verifacation_finish));
                // A return code of 0 counts as success; any other code is reported as a failure
                // with that code.
                int result = CameraAfterSaleDualCalibrationJNI.DoCalibrationWithRetCode(cfgPath, inputParamPath, inputDir, outputName, outputDir, scales, count, dacValues, count, new String(messageBuilder));
                Logger.debug("CameraAfterSaleTripleCalibrationTest", "handleMessage, caculate result is " + result);
                if(result == 0) {
                    Logger.debug("CameraAfterSaleTripleCalibrationTest", "handleMessage, saved by EngineerHidlHelper");
                    // Even with code 0, the result is kept only if the output file at
                    // calibrationDir plus stereoOutputName can be read; a null read turns the
                    // result into -1.
                    byte[] image = CameraUtil.readFileToBytes(this.test.calibrationDir + this.test.stereoOutputName);
                    if(image == null) {
                        Logger.debug("CameraAfterSaleTripleCalibrationTest", "handleMessage, a certain error happens, the img is null");
                        result = -1;
                    }
                    else {
                        // The output bytes are written under stereoParamsName through the HAL
                        // helper.
                        EngineerHalHelper.saveVendorFile(vendorPath, image);
                    }
                }
                else {
                    Logger.debug("CameraAfterSaleTripleCalibrationTest", "handleMessage, caculate failed");
                }

                // The test framework is told pass or fail before the UI update is posted.
                EngineerCameraTest.notifyTestState(result == 0);
                this.test.runOnUiThread(new ResultDisplayTask(this, result));
                // In extra or diagnostic model test, each run fills one slot: type 8 fills
                // mainResult and other types fill secondResult. The null checks come first because
                // unboxing a null Boolean would throw. The activity closes itself only when both
                // slots are true; for example, an mw pass followed by an mt fail leaves it open.
                if(this.test.extraModelTest || this.test.diagnosticModelTest) {
                    if(this.test.cameraType == 8) {
                        this.test.mainResult = Boolean.valueOf(result == 0);
                    }
                    else {
                        this.test.secondResult = Boolean.valueOf(result == 0);
                    }

                    if(this.test.mainResult != null && this.test.secondResult != null && this.test.mainResult && this.test.secondResult) {
                        this.test.runOnUiThread(new BackPressTask(this));
                    }
                }
                break;
            }
            case 1: {
                // A present DAC file ends polling: the counter resets and the DAC values are read
                // from the HAL.
                if(this.test.isFileExist(this.test.dacFilePath)) {
                    this.test.calibrationStep = 0;
                    this.test.readAndUpdateDacFromHidl(true);
                    return;
                }

                // Without a DAC file, the golden stereo file is copied to persist under the name
                // matching the camera pair, and a golden-pass toast is shown.
                if(this.test.isFileExist(this.test.goldenStereoPath)) {
                    this.test.calibrationStep = 0;
                    if(this.test.cameraType == 8) {
                        this.test.saveBinToPersist(this.test.goldenStereoPath, "mwStereoParams.bin");
                    }
                    else {
                        this.test.saveBinToPersist(this.test.goldenStereoPath, "mtStereoParams.bin");
                    }

                    this.test.runOnUiThread(new GoldenPassToastShower(this));
                }
                else {
                    // ask the HAL to dump the files and check again, up to 10 times
                    CameraAfterSaleTripleCalibrationTest current = this.test;
                    // Values 1 through 9 request a HAL dump and schedule another check 100 ms
                    // later. The tenth miss resets the counter and shows the missing-DAC toast, so
                    // at most nine dumps are requested per round.
                    current.calibrationStep = current.calibrationStep + 1;
                    if(this.test.calibrationStep < 10) {
                        Logger.debug("CameraAfterSaleTripleCalibrationTest", "mOplusHalClient.getHalDumpFileInThread");
                        CameraUtil.dumpHalFiles(CameraAfterSaleTripleCalibrationTest.fileSpecs);
                        // Removing any pending message 1 before sending keeps a single delayed
                        // check queued from this path.
                        this.test.calculateHandler.removeMessages(1);
                        this.test.calculateHandler.sendEmptyMessageDelayed(1, 100);
                    }
                    else {
                        this.test.calibrationStep = 0;
                        this.test.calculateHandler.removeMessages(1);
                        this.test.runOnUiThread(new AfDacMissingToastTask(this));
                    }
                }

                break;
            }
        }
    }
}
