/*
 * Marks the shutter screen ready and enables its shutter only if shutterAllowed is still true. It
 * reaches the activity through MicroscopeTestCaptureListener's test field.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

class EnableShutterTask implements Runnable {
    final MicroscopeTestCaptureListener parent;

    EnableShutterTask(MicroscopeTestCaptureListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.test.testReady = true;
        parent.test.shutterView.setEnabled(parent.test.shutterAllowed);
    }
}
