/*
 * Runnable that shows the efficiency calibration's pass or fail text and puts the matching error
 * details in the chart frame. It then re-enables the middle capture button and sets the camera
 * controller state to 1.
 */
package com.oplus.engineercamera.aftersaletripletest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class CalibrationResultUpdater implements Runnable {
    final CameraAfterSaleEfficiencyTripleCalibration activity;

    CalibrationResultUpdater(CameraAfterSaleEfficiencyTripleCalibration activity) {
        super();
        this.activity = activity;
    }

    @Override  // java.lang.Runnable
    public void run() {
        // Since && binds tighter than ||, pass needs both results 0, or only mMainTeleResult 0
        // when isMtAfterSaleExtension is set; for example, wide -2 with tele 0 passes only with
        // the extension.
        if((this.activity.mMainWideResult == 0) && (this.activity.mMainTeleResult == 0) || this.activity.isMtAfterSaleExtension && this.activity.mMainTeleResult == 0) {
            this.activity.mResultTextView.setText(this.activity.getResources().getString(R.string.pass));
        }
        else if(this.activity.isMtAfterSaleExtension) {
            this.activity.mResultTextView.setText(this.activity.getResources().getString(R.string.fail) + " mMainTeleResult: " + this.activity.mMainTeleResult);
        }
        else {
            this.activity.mResultTextView.setText(this.activity.getResources().getString(R.string.fail) + " mMainWideResult: " + this.activity.mMainWideResult + ", mMainTeleResult: " + this.activity.mMainTeleResult);
        }

        this.activity.mChartFrame.setResultInfo(CameraUtil.getVerificationErrorMessage(this.activity, this.activity.mMainWideResult, this.activity.mMainTeleResult));
        this.activity.mPictureButton_middle.setEnabled(true);

        // mCameraController may be null, so its state is set only when it is present.
        if(this.activity.mCameraController != null) {
            this.activity.mCameraController.setState(1);
        }
    }
}
