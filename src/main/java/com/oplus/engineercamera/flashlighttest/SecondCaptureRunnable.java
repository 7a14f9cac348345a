/*
 * Captures the second light's picture; the resulting frame reaches ImageAvailableListener with
 * flashlightId set to 3.
 */
package com.oplus.engineercamera.flashlighttest;

class SecondCaptureRunnable implements Runnable {
    final MessageHandler handler;

    SecondCaptureRunnable(MessageHandler messageHandler) {
        handler = messageHandler;
    }

    @Override
    public void run() {
        handler.test.cameraController.takePicture(handler.test.secondBmpPath);
    }
}
