/*
 * Image listener for CameraZoomLoopTest that ignores each available image and keeps no reference
 * to the test.
 */
package com.oplus.engineercamera.autotest;

import android.media.ImageReader;

class NoOpImageListener implements ImageReader.OnImageAvailableListener {
    NoOpImageListener(CameraZoomLoopTest test) {
    }

    @Override
    public void onImageAvailable(ImageReader reader) {

    }
}
