/*
 * Copies each captured image's first plane into a byte array and writes it synchronously to the
 * picture path held in lastModeName. The capture-done check later polls that path for a non-empty
 * file.
 */
package com.oplus.engineercamera.autoaging;

import android.media.Image;

import java.nio.ByteBuffer;

import app.camera.CaptureAvailableListener;
import app.util2.CameraUtil;

import app.log.Logger;

class ImageCaptureListener implements CaptureAvailableListener {
    final CameraBackgroundAgingService service;

    ImageCaptureListener(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override // app.camera.CaptureAvailableListener
    public void onCaptureAvailable(String str, Image image, int i, int i2, int i3) {
        Logger.debug("CameraBackgroundAgingService", "onCaptureAvailable, camera id: " + str);
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bArr = new byte[buffer.remaining()];
        Logger.debug("CameraBackgroundAgingService", "onCaptureAvailable, data.length: " + bArr.length);
        buffer.get(bArr, 0, bArr.length);
        CameraUtil.dumpPreviewWithSync(bArr, service.lastModeName, true);
        // The image is closed after the copy so its buffer goes back to the reader.
        image.close();
    }
}
