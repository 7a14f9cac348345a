package com.oplus.engineercamera.aftersaledualtest;

import android.widget.TextView;

import com.oplus.engineercamera.R;
import app.util2.CameraUtil;

/**
 * Runs on the UI thread with the calculation result. 0 is a pass; any other code is a failure and
 * is shown with its number.
 */
class FrontCalibrationResultUpdater implements Runnable {
    final FrontCalibrationHandler handler;
    final int resultCode;

    FrontCalibrationResultUpdater(final FrontCalibrationHandler handler,
                       int resultCode) {
        this.handler = handler;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        TextView resultView;
        String resultStr;
        if (this.resultCode == 0) {
            CameraAfterSaleFrontDualCalibrationTest.lastResult = 1;
            resultView = this.handler.test.resultText;
            resultStr = this.handler.test.getResources().getString(R.string.pass);
        } else {
            CameraAfterSaleFrontDualCalibrationTest.lastResult = 0;
            resultView = this.handler.test.resultText;
            resultStr = this.handler.test.getResources().getString(R.string.fail) + " " + resultCode;
        }
        resultView.setText(resultStr);
        this.handler.test.chartRectView.setResultInfo(CameraUtil.getVerificationErrorText(this.handler.test, this.resultCode));
        // Capture is re-enabled and the camera state reset after every result, pass or fail.
        this.handler.test.captureCalibrateEnabled = true;
        this.handler.test.updateCaptureButtonEnable();
        this.handler.test.cameraManager.setState(1);
        // In model-test or diagnostic mode only a pass closes the activity automatically; a
        // failure stays on screen.
        if ((this.handler.test.hasModelTestExtra || this.handler.test.hasDiagnosticExtra)
                && this.resultCode == 0) {
            this.handler.test.setResult(80001);
            this.handler.test.finish();
        }
    }
}
