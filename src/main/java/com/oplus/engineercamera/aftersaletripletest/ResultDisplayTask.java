/*
 * Runnable that shows one calibration result on the UI thread and unlocks the controls that
 * StartCalibrationClickListener disabled.
 */
package com.oplus.engineercamera.aftersaletripletest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class ResultDisplayTask implements Runnable {
    final CalibrationHandler handler;
    final int result;

    ResultDisplayTask(CalibrationHandler handler, int result) {
        super();
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        String text;
        // A result of 0 shows the pass text; any other code shows the fail text, a space and the
        // code, so -1 from an unreadable output file appears after the fail text.
        if(this.result == 0) {
            this.handler.test.resultText.setText(this.handler.test.getResources().getString(R.string.pass));
        }
        else {
            CameraAfterSaleTripleCalibrationTest target = this.handler.test;
            text = this.handler.test.getResources().getString(R.string.fail) + " " + this.result;
            target.resultText.setText(text);
        }

        // The chart view gets the error text for the same code, and the capture button, radio
        // group and both radio buttons are enabled again.
        this.handler.test.chartRectView.setResultInfo(CameraUtil.getVerificationErrorText(this.handler.test, this.result));
        this.handler.test.captureButton.setEnabled(true);
        this.handler.test.cameraTypeGroup.setEnabled(true);
        this.handler.test.mwRadioButton.setEnabled(true);
        this.handler.test.mtRadioButton.setEnabled(true);
        // The camera helper state is set to 1, as CalibrationResultUpdater does for its
        // controller.
        this.handler.test.cameraHelper.setState(1);
    }
}
