/*
 * Saves each raw frame from the tele camera's ImageReader and passes the growing list of saved
 * paths to the owner, which records results and may start the algorithm.
 */
package com.oplus.engineercamera.darknoise;

import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

import app.log.Logger;
import app.util2.CameraUtil;

class TeleImageListener implements ImageReader.OnImageAvailableListener {

    final CameraMultiDarkNoise noise;

    TeleImageListener(CameraMultiDarkNoise owner) { this.noise = owner; }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.debug("CameraMultiDarkNoise", "onImageAvailable, tele image avaible listener");
        Image image = reader.acquireNextImage();
        // With a null image nothing is saved or counted.
        if (image == null) {
            Logger.error("CameraMultiDarkNoise", "onImageAvailable, tele image is null, so return");
            return;
        }

        // The tele camera id must be numeric; parseInt throws otherwise.
        int sensorId = Integer.parseInt(CameraMultiDarkNoise.sTeleCameraId);
        int width = image.getWidth();
        int height = image.getHeight();

        // The counter is raised only after processing, so the first frame is 0.raw and
        // updateResultAndDoAlgo already sees the current path in teleCaptureList.
        String currentPicturePath = noise.teleSavePath + noise.mTelePicNum + ".raw";
        noise.teleCaptureList.add(currentPicturePath);

        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes, 0, bytes.length);

        CameraUtil.dumpPreview(bytes, currentPicturePath);
        image.close();

        noise.updateResultAndDoAlgo(sensorId, width, height, noise.teleSavePath, noise.teleCaptureList);

        Logger.debug("CameraMultiDarkNoise", "onImageAvailable, mTelePicNum: " + noise.mTelePicNum
                + ", currentPicturePath: " + currentPicturePath);
        noise.mTelePicNum++;
    }
}
