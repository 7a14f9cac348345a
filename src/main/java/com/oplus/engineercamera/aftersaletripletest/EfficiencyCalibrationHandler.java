package com.oplus.engineercamera.aftersaletripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;
import app.util2.CameraUtil;

/**
 * Runs the calibration steps and the DAC-file polling on the given looper: messages 1 and 2
 * compute results, 3 and 4 report them, 5 polls.
 */
class EfficiencyCalibrationHandler extends Handler {
    final CameraAfterSaleEfficiencyTripleCalibration calibration;

    EfficiencyCalibrationHandler(CameraAfterSaleEfficiencyTripleCalibration cameraAfterSaleEfficiencyTripleCalibration, Looper looper) {
        super(looper);
        this.calibration = cameraAfterSaleEfficiencyTripleCalibration;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        int what = message.what;
        // 3 and 4 mark the main-wide and main-tele results as ready
        if (3 == what) {
            this.calibration.mainResultReady = true;
        } else if (4 == what) {
            this.calibration.wideResultReady = true;
        }
        // Normally both results are needed; in extension mode only the main-tele run is started,
        // so wideResultReady alone shows the result.
        if (this.calibration.mainResultReady && this.calibration.wideResultReady) {
            this.calibration.showCalibrationResult();
        }
        if (this.calibration.isMtAfterSaleExtension && this.calibration.wideResultReady) {
            this.calibration.showCalibrationResult();
        }
        if (what != 1) {
            if (what != 2) {
                if (what != 5) {
                    return;
                }
                // 5: poll for the dumped DAC files, falling back to the golden stereo params
                if (CameraUtil.isDacCodeFileExist(this.calibration.mwDacFilePath) && CameraUtil.isDacCodeFileExist(this.calibration.mtDacFilePath)) {
                    // Reset so a later poll cycle counts from zero again.
                    this.calibration.calibrationStep = 0;
                    this.calibration.readAndUpdateDacFromHidl(true);
                    return;
                }
                if (CameraUtil.isDacCodeFileExist(this.calibration.mwGoldenStereoPath) && CameraUtil.isDacCodeFileExist(this.calibration.mtGoldenStereoPath)) {
                    this.calibration.calibrationStep = 0;
                    this.calibration.saveBinToPersist(this.calibration.mwGoldenStereoPath, "mwStereoParams.bin");
                    this.calibration.saveBinToPersist(this.calibration.mtGoldenStereoPath, "mtStereoParams.bin");
                    this.calibration.runOnUiThread(new EfficiencyGoldenPassToast(this));
                    return;
                }
                // Example: failed attempts 1 to 9 dump the HAL files and recheck 100 ms later; the
                // tenth stops polling and shows the error, about a second in all.
                this.calibration.calibrationStep++;
                if (this.calibration.calibrationStep < 10) {
                    Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "mOplusHalClient.getHalDumpFileInThread");
                    CameraUtil.dumpHalFiles(CameraAfterSaleEfficiencyTripleCalibration.fileSpecs);
                    // Without mainHandler the poll stops here and no error warning is shown.
                    if (this.calibration.mainHandler != null) {
                        this.calibration.mainHandler.removeMessages(5);
                        this.calibration.mainHandler.sendEmptyMessageDelayed(5, 100L);
                        return;
                    }
                    return;
                }
                this.calibration.calibrationStep = 0;
                if (this.calibration.mainHandler != null) {
                    this.calibration.mainHandler.removeMessages(5);
                }
                this.calibration.runOnUiThread(new EfficiencyDumpFileErrorToast(this));
                return;
            }
            // Message 2: runCalibration(1) fills mainTeleResult, then message 4 marks it ready.
            this.calibration.mainTeleResult = this.calibration.runCalibration(1);
            if (this.calibration.mainHandler != null) {
                this.calibration.mainHandler.sendEmptyMessage(4);
                return;
            }
            return;
        }
        // Message 1: runCalibration(0) fills mainWideResult, then message 3 marks it ready.
        this.calibration.mainWideResult = this.calibration.runCalibration(0);
        if (this.calibration.mainHandler != null) {
            this.calibration.mainHandler.sendEmptyMessage(3);
        }
    }
}
