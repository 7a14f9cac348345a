/*
 * Shows a verify result on the UI thread. It sets pass or fail text and color, saves the item
 * result, fills five focus value labels with their thresholds and re-enables capture. A pass also
 * sets the static shutterPressed flag and, in auto test mode, finishes the activity one second
 * later.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.graphics.Color;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class ResultUiUpdater implements Runnable {
    final MicroscopeTestImageHandler owner;
    final int verifyResult;

    /**
     * The five values from verify, in the order center, left top, left bottom, right top, right
     * bottom.
     */
    final int[] resultCounts;

    ResultUiUpdater(MicroscopeTestImageHandler owner, int verifyResult, int[] resultCounts) {
        this.owner = owner;
        this.verifyResult = verifyResult;
        this.resultCounts = resultCounts;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (1 == this.verifyResult) {
            CameraMicroscopeTest.shutterPressed = true;
            this.owner.test.resultInfoText.setTextColor(Color.GREEN);
            this.owner.test.resultInfoText.setText(R.string.pass);
            // The item result is saved as 1 for a pass and as 2 for a fail, under this activity's
            // test type.
            CameraUtil.saveSingleItemTestResultA(this.owner.test.getIntent(), this.owner.test.testType, 1);
            if (this.owner.test.autoTest) {
                this.owner.test.mainHandler.postDelayed(new FinishWithResultRunnable(this), 1000L);
            }
        } else {
            CameraMicroscopeTest.shutterPressed = false;
            this.owner.test.resultInfoText.setTextColor(Color.RED);
            this.owner.test.resultInfoText.setText(R.string.fail);
            CameraUtil.saveSingleItemTestResultA(this.owner.test.getIntent(), this.owner.test.testType, 2);
        }
        // The center label uses threshold 0 and all four corners share threshold 1; with a
        // threshold of 80, for example, each corner label ends in "(> 80)".
        String str2 = "(> " + this.owner.test.fvThresholds[0] + ")";
        String str3 = "(> " + this.owner.test.fvThresholds[1] + ")";
        this.owner.test.centerResultText.setText(this.owner.test.getString(R.string.camera_microscope_center_result_fv, new Object[]{Integer.valueOf(this.resultCounts[0])}) + str2);
        this.owner.test.leftTopResultText.setText(this.owner.test.getString(R.string.camera_microscope_left_top_result_fv, new Object[]{Integer.valueOf(this.resultCounts[1])}) + str3);
        this.owner.test.leftBottomResultText.setText(this.owner.test.getString(R.string.camera_microscope_left_bottom_result_fv, new Object[]{Integer.valueOf(this.resultCounts[2])}) + str3);
        this.owner.test.rightTopResultText.setText(this.owner.test.getString(R.string.camera_microscope_right_top_result_fv, new Object[]{Integer.valueOf(this.resultCounts[3])}) + str3);
        this.owner.test.rightBottomResultText.setText(this.owner.test.getString(R.string.camera_microscope_right_bottom_result_fv, new Object[]{Integer.valueOf(this.resultCounts[4])}) + str3);
        // Camera state is set back to 1 and shutterAllowed is raised, but the shutter view is
        // enabled only if testReady is true.
        this.owner.test.cameraController.setState(1);
        this.owner.test.shutterAllowed = true;
        this.owner.test.shutterView.setEnabled(this.owner.test.testReady);
    }
}
