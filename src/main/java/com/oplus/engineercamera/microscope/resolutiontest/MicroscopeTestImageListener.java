/*
 * Moves each available capture image off the reader callback by wrapping it in a message for the
 * activity's work handler, which verifies and closes it.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.media.Image;
import android.media.ImageReader;
import android.os.Message;

import app.log.Logger;

class MicroscopeTestImageListener implements ImageReader.OnImageAvailableListener {
    final CameraMicroscopeTest test;

    MicroscopeTestImageListener(CameraMicroscopeTest test) {
        this.test = test;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public void onImageAvailable(ImageReader imageReader) {
        Logger.debug("CameraMicroscopeTest", "onImageAvailable");
        Image acquireNextImage = imageReader.acquireNextImage();
        if (acquireNextImage == null) {
            Logger.info("CameraMicroscopeTest", "onImageAvailable, image is null, so return");
            return;
        }
        // Ownership of the image passes to the work handler here; this listener never closes it.
        Message obtainMessage = this.test.workHandler.obtainMessage();
        obtainMessage.obj = acquireNextImage;
        obtainMessage.sendToTarget();
    }
}
