/*
 * Takes each frame from the particle screen's ImageReader, copies its Y plane without row padding,
 * frees the image, and queues a ParticleDetectTask on AsyncRunner.
 */
package com.oplus.engineercamera.microscope.particledetect;

import android.media.Image;
import android.media.ImageReader;

import app.util2.AsyncRunner;
import app.util2.CameraUtil;
import app.log.Logger;

class ParticleImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final MicroscopeParticleDetect activity;

    ParticleImageAvailableListener(MicroscopeParticleDetect activity) {
        this.activity = activity;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        Logger.debug("MicroscopeParticleDetect", "onImageAvailable");
        // acquireNextImage returns null when no new image is queued, and the early return then has
        // nothing to close.
        Image image = imageReader.acquireNextImage();
        if (null == image) {
            Logger.error("MicroscopeParticleDetect", "onImageAvailable, image is null, so return");
            return;
        }
        byte[] yuvData = CameraUtil.getYuvYDataWithoutPadding(image);
        // The image is closed before the copy is null-checked, so its reader slot is returned on
        // both paths. From here on, only the copied bytes are used.
        image.close();
        if (null == yuvData) {
            Logger.error("MicroscopeParticleDetect", "onImageAvailable, data is null, so return");
            return;
        }
        AsyncRunner.execute(new ParticleDetectTask(this, yuvData));
    }
}
