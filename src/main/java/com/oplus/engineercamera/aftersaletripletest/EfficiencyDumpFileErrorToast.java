/*
 * Shows a floating warning that lists which dumped DAC file is still absent;
 * EfficiencyCalibrationHandler posts it to the UI thread after its polling gives up.
 */
package com.oplus.engineercamera.aftersaletripletest;

import com.oplus.engineercamera.R;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

class EfficiencyDumpFileErrorToast implements Runnable {
    final EfficiencyCalibrationHandler handler;

    EfficiencyDumpFileErrorToast(EfficiencyCalibrationHandler efficiencyCalibrationHandler) {
        this.handler = efficiencyCalibrationHandler;
    }

    @Override // java.lang.Runnable
    public void run() {
        CharSequence charSequence;
        // Each path is checked again when this runs and a present file adds nothing; if only the
        // tele file is missing, the content is just mtDacPath, while the wide path carries a
        // newline to separate the two.
        if (CameraUtil.isDacCodeFileExist(this.handler.calibration.mwDacPath)) {
            charSequence = "";
        } else {
            charSequence = this.handler.calibration.mwDacPath + "\n";
        }
        String str = charSequence + (CameraUtil.isDacCodeFileExist(this.handler.calibration.mtDacPath) ? "" : this.handler.calibration.mtDacPath);
        WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.handler.calibration.getApplication());
        warningMessageFloatView.setTitle(this.handler.calibration.getString(R.string.camera_after_sale_efficiency_triple_calibration_af_dac_file_not_exist));
        warningMessageFloatView.setContent(str);
        warningMessageFloatView.show();
    }
}
