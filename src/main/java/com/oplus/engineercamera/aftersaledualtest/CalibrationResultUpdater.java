/*
 * Applies a calibration result code on the UI. Code 0 counts as pass; any other code counts as
 * fail, with the code appended to the text, so 7 shows the fail string followed by " 7". It then
 * sets the shared index to 1 or 0, shows the verification error text for the code, re-enables
 * calibration capture and puts the camera controller into state 1.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.widget.TextView;

import com.oplus.engineercamera.R;
import app.util2.CameraUtil;

class CalibrationResultUpdater implements Runnable {
    final CalibrationHandler handler;
    final int result;

    CalibrationResultUpdater(CalibrationHandler calibrationHandler, int i) {
        this.handler = calibrationHandler;
        this.result = i;
    }

    @Override
    public void run() {
        TextView textView;
        String string;
        if (this.result == 0) {
            CameraAfterSaleCalibrationTest.sCurrentCameraIndex = 1;
            textView = this.handler.test.mResultText;
            string = this.handler.test.getResources().getString(R.string.pass);
        } else {
            CameraAfterSaleCalibrationTest.sCurrentCameraIndex = 0;
            textView = this.handler.test.mResultText;
            string = this.handler.test.getResources().getString(R.string.fail) + " " + this.result;
        }
        textView.setText(string);
        this.handler.test.mChartRectView.setResultInfo(CameraUtil.getVerificationErrorText(this.handler.test, this.result));
        this.handler.test.mCalibrateCaptureEnabled = true;
        this.handler.test.updateCaptureButtonEnable();
        this.handler.test.mCameraController.setState(1);
        // Only a passing result finishes the activity with code 80001 in model-test or diagnostic
        // mode; a failure stays on screen.
        if ((this.handler.test.mModelTestMode || this.handler.test.mDiagnosticModelTest) && this.result == 0) {
            this.handler.test.setResult(80001);
            this.handler.test.finish();
        }
    }
}
