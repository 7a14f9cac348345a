/*
 * Shows the native check's result on the UI thread, where WhiteBoardTestRunnable posts it. Code 1
 * counts as a pass: green text, item saved as 1 and, in auto-test mode, the activity finishes with
 * result 10006. Any other code is a fail, shown in red and saved as 2, and the activity stays open
 * for another shot.
 */
package com.oplus.engineercamera.microscope.whiteboardtest;

import android.graphics.Color;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class ShowResultRunnable implements Runnable {
    final int resultCode;
    /**
     * Reached through owner.owner to get the activity: WhiteBoardTestRunnable, then
     * ImageCaptureListener, then the activity.
     */
    final WhiteBoardTestRunnable owner;

    ShowResultRunnable(WhiteBoardTestRunnable whiteBoardTestRunnable, int result) {
        this.owner = whiteBoardTestRunnable;
        this.resultCode = result;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Undoes the disable done in ShutterClickListener, on pass and fail alike.
        this.owner.owner.activity.shutterView.setEnabled(true);
        if (1 == this.resultCode) {
            this.owner.owner.activity.resultText.setTextColor(Color.GREEN);
            this.owner.owner.activity.resultText.setText(R.string.pass);
            CameraUtil.saveSingleItemTestResultA(this.owner.owner.activity.getIntent(), this.owner.owner.activity.testType, 1);
            if (this.owner.owner.activity.autoTest) {
                this.owner.owner.activity.setResult(10006);
                this.owner.owner.activity.finish();
                return;
            }
            return;
        }
        // Reached for every code other than 1, including zero and negative codes.
        this.owner.owner.activity.resultText.setTextColor(Color.RED);
        this.owner.owner.activity.resultText.setText(R.string.fail);
        CameraUtil.saveSingleItemTestResultA(this.owner.owner.activity.getIntent(), this.owner.owner.activity.testType, 2);
    }
}
