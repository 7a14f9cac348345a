/*
 * Runs the native particle check on one luma frame, saves that frame to a fixed file, and posts
 * the numeric result to the UI thread as a ParticleResultUpdater.
 */
package com.oplus.engineercamera.microscope.particledetect;

import java.io.File;

import app.util2.CameraUtil;

/**
 * Runs away from the UI thread through AsyncRunner.execute, then sends its result back to the UI
 * thread.
 */
class ParticleDetectTask implements Runnable {
    final ParticleImageAvailableListener listener;
    final byte[] imageData;

    ParticleDetectTask(ParticleImageAvailableListener listener, byte[] imageData) {
        this.listener = listener;
        this.imageData = imageData;
    }

    @Override
    public void run() {
        // Width and height are read from the activity when the task runs, so they must still match
        // the reader's frame size. This worker blocks until the native call returns.
        int result = MicroscopeParticleDetectJni.doMicroscopeParticleDetect(imageData, listener.activity.captureWidth, listener.activity.captureHeight);

        File dir = new File("/sdcard/particledetect/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Every run writes to the same path, so only the most recent frame is kept on disk.
        CameraUtil.writeBytesToFile("/sdcard/particledetect/particledetect.yuv", imageData);

        listener.activity.runOnUiThread(new ParticleResultUpdater(this, result));
    }
}
