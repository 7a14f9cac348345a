/*
 * Runs the calibration work on a background looper, chosen by message code. Codes 1 and 2 run
 * runCalibration(0) and runCalibration(1), store the result on the activity and post 3 or 4, which
 * set the shared ready flags that lead to showCalibrationResult. Code 5 polls for the dumped
 * main-wide and main-tele DAC files and loads them. If they are absent it falls back to the golden
 * stereo params; if those are absent too it dumps again and retries every 100 ms, and it shows an
 * error float on the UI thread after ten misses. calibrationnumber is the retry counter shared
 * with the activity, and each exit from polling sets it back to 0.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;
import app.util2.CameraUtil;

class EfficiencyCalibrationHandler extends Handler {
    final CameraAfterSaleEfficiencyTripleCalibration calibration;

    EfficiencyCalibrationHandler(CameraAfterSaleEfficiencyTripleCalibration cameraAfterSaleEfficiencyTripleCalibration, Looper looper) {
        super(looper);
        this.calibration = cameraAfterSaleEfficiencyTripleCalibration;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // The flag checks below run for every message code, not only 3 and 4, because each flag is
        // set just before the checks read it.
        int what = message.what;
        // 3 and 4 mark the main-wide and main-tele results as ready
        if (3 == what) {
            this.calibration.mbMainWideCaliRight = true;
        } else if (4 == what) {
            this.calibration.mbMainTeleCaliRight = true;
        }
        // Normally both results are needed; in extension mode only the main-tele run is started,
        // so the main-tele flag alone shows the result.
        if (this.calibration.mbMainWideCaliRight && this.calibration.mbMainTeleCaliRight) {
            this.calibration.showCalibrationResult();
        }
        if (this.calibration.isMtAfterSaleExtension && this.calibration.mbMainTeleCaliRight) {
            this.calibration.showCalibrationResult();
        }
        // The nested checks send code 1 to the bottom of the method, code 2 to the main-tele run
        // and code 5 to DAC polling; any other code stops here.
        if (what != 1) {
            if (what != 2) {
                if (what != 5) {
                    return;
                }
                // 5: poll for the dumped DAC files, falling back to the golden stereo params
                if (CameraUtil.isDacCodeFileExist(this.calibration.mwDacPath) && CameraUtil.isDacCodeFileExist(this.calibration.mtDacPath)) {
                    // Both dumped DAC files are present, so the retry counter is cleared before
                    // the values are loaded.
                    this.calibration.calibrationnumber = 0;
                    this.calibration.readAndUpdateDacFromHidl(true);
                    return;
                }
                if (CameraUtil.isDacCodeFileExist(this.calibration.mwGoldenParametersfilepath) && CameraUtil.isDacCodeFileExist(this.calibration.mtGoldenParametersfilepath)) {
                    this.calibration.calibrationnumber = 0;
                    this.calibration.saveBinToPersist(this.calibration.mwGoldenParametersfilepath, "mwStereoParams.bin");
                    this.calibration.saveBinToPersist(this.calibration.mtGoldenParametersfilepath, "mtStereoParams.bin");
                    // Runs on the UI thread because this handler's looper is a background one.
                    this.calibration.runOnUiThread(new EfficiencyGoldenPassToast(this));
                    return;
                }
                // Neither file pair exists yet, so this poll counts as a miss.
                this.calibration.calibrationnumber++;
                // Starting from 0, misses 1 to 9 dump the HAL files again and poll 100 ms later;
                // the tenth miss reaches 10 and falls through to the error path.
                if (this.calibration.calibrationnumber < 10) {
                    Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "mOplusHalClient.getHalDumpFileInThread");
                    CameraUtil.dumpHalFiles(CameraAfterSaleEfficiencyTripleCalibration.fileSpecs);
                    // With a null handler field no further poll is queued, and the counter keeps
                    // its value.
                    if (this.calibration.mMainBackgroundHandler != null) {
                        this.calibration.mMainBackgroundHandler.removeMessages(5);
                        this.calibration.mMainBackgroundHandler.sendEmptyMessageDelayed(5, 100L);
                        return;
                    }
                    return;
                }
                // Polling is abandoned: the counter is cleared, queued polls are removed, and the
                // UI thread is told which DAC file is missing.
                this.calibration.calibrationnumber = 0;
                if (this.calibration.mMainBackgroundHandler != null) {
                    this.calibration.mMainBackgroundHandler.removeMessages(5);
                }
                this.calibration.runOnUiThread(new EfficiencyDumpFileErrorToast(this));
                return;
            }
            // The result is stored before code 4 is posted, so it is already set when that message
            // marks main-tele ready.
            this.calibration.mMainTeleResult = this.calibration.runCalibration(1);
            if (this.calibration.mMainBackgroundHandler != null) {
                this.calibration.mMainBackgroundHandler.sendEmptyMessage(4);
                return;
            }
            return;
        }
        // Code 1: the main-wide result is stored before code 3 marks it ready.
        this.calibration.mMainWideResult = this.calibration.runCalibration(0);
        if (this.calibration.mMainBackgroundHandler != null) {
            this.calibration.mMainBackgroundHandler.sendEmptyMessage(3);
        }
    }
}
