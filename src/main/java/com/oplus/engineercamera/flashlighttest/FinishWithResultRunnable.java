/*
 * Ends the test with result code 10004; MessageHandler runs it when a microscope auto test passes
 * both lights.
 */
package com.oplus.engineercamera.flashlighttest;

class FinishWithResultRunnable implements Runnable {
    final MessageHandler handler;

    FinishWithResultRunnable(MessageHandler messageHandler) {
        handler = messageHandler;
    }

    @Override
    public void run() {
        handler.test.setResult(10004);
        handler.test.finish();
    }
}
