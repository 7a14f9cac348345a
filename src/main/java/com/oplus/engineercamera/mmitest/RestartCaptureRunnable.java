/*
 * Posted to the UI thread when distortion data is missing, it asks the activity to show
 * anti-distortion tips.
 */
package com.oplus.engineercamera.mmitest;

class RestartCaptureRunnable implements Runnable {

    final ImageReaderListener imageListener;

    RestartCaptureRunnable(ImageReaderListener imageReaderListener) {
        imageListener = imageReaderListener;
    }

    @Override
    public void run() {
        imageListener.test.showAntiDistortionTips();
    }
}
