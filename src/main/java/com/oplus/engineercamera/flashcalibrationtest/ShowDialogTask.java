/*
 * Sets the given text as the result dialog's title and shows that dialog when run.
 */
package com.oplus.engineercamera.flashcalibrationtest;

class ShowDialogTask implements Runnable {
    final FlashLightCalibrate calibrate;
    final String title;

    ShowDialogTask(FlashLightCalibrate calibrate, String title) {
        this.calibrate = calibrate;
        this.title = title;
    }

    @Override
    public void run() {
        this.calibrate.resultDialog.setTitle(this.title);
        this.calibrate.resultDialog.show();
    }
}
