/*
 * Retitles the single shared result dialog and shows it, so the same dialog serves both pass and
 * fail; showTitledDialog posts this task to the UI thread.
 */
package com.oplus.engineercamera.microscope.flashcalibration;

class ShowTitledDialogTask implements Runnable {
    final MircoscopeFlashCalibrationTest activity;
    final String title;

    ShowTitledDialogTask(MircoscopeFlashCalibrationTest activity2, String string) {
        this.activity = activity2;
        this.title = string;
    }

    @Override
    public void run() {
        this.activity.resultDialog.setTitle(this.title);
        this.activity.resultDialog.show();
    }
}
