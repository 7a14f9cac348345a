/*
 * Handles a finished capture: copies the first image plane into a byte array, writes it to the
 * activity's savePath, closes the image, and then queues the native white-board check on a
 * background thread through AsyncRunner.
 */
package com.oplus.engineercamera.microscope.whiteboardtest;

import android.media.Image;

import java.nio.ByteBuffer;

import app.camera.CaptureAvailableListener;
import app.log.Logger;
import app.util2.AsyncRunner;
import app.util2.CameraUtil;

class ImageCaptureListener implements CaptureAvailableListener {
    final CameraWhiteBoardTest activity;

    ImageCaptureListener(CameraWhiteBoardTest cameraWhiteBoardTest) {
        this.activity = cameraWhiteBoardTest;
    }

    @Override
    public void onCaptureAvailable(String cameraId, Image image, int width, int height, int format) {
        Logger.debug(CameraWhiteBoardTest.TAG, "onCaptureAvailable, width: " + width + ", height: " + height);
        // Only plane 0 is read; remaining() counts the bytes from the buffer's position to its
        // limit, so the array holds exactly the unread bytes.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        int remaining = buffer.remaining();
        byte[] data = new byte[remaining];
        buffer.get(data, 0, remaining);
        CameraUtil.dumpPreview(data, this.activity.savePath);
        // Closed after the copy and the write, since nothing later touches the Image; the check
        // reads the file at savePath instead.
        image.close();
        AsyncRunner.execute(new WhiteBoardTestRunnable(this, width, height));
    }
}
