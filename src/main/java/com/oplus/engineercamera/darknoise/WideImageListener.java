/*
 * Saves each frame from the wide camera's ImageReader as a numbered raw file under wideSavePath.
 * It then passes the growing wideCaptureList to CameraMultiDarkNoise.updateResultAndDoAlgo.
 */
package com.oplus.engineercamera.darknoise;

import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

import app.util2.CameraUtil;

import app.log.Logger;

class WideImageListener implements ImageReader.OnImageAvailableListener {
    final CameraMultiDarkNoise owner;

    WideImageListener(CameraMultiDarkNoise cameraMultiDarkNoise) {
        owner = cameraMultiDarkNoise;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        Logger.i("CameraMultiDarkNoise", "onImageAvailable, wide image avaible listener");
        // When no image is returned, nothing is saved and mWidePicNum is not advanced.
        Image image = imageReader.acquireNextImage();
        if(image == null) {
            Logger.e("CameraMultiDarkNoise", "onImageAvailable, wide image is null, so return");
            return;
        }

        // The camera id is held as a string; parseInt throws if it is not a decimal integer.
        int cameraId = Integer.parseInt(CameraMultiDarkNoise.sWideCameraId);
        int width = image.getWidth();
        int height = image.getHeight();
        // When mWidePicNum is 2, the file is wideSavePath followed by "2.raw".
        String currentPicturePath = owner.wideSavePath + owner.mWidePicNum + ".raw";
        owner.wideCaptureList.add(currentPicturePath);
        ByteBuffer buf = image.getPlanes()[0].getBuffer();
        byte[] bData = new byte[buf.remaining()];
        buf.get(bData, 0, bData.length);
        CameraUtil.dumpPreview(bData, currentPicturePath);
        // The image is closed right after its bytes are copied, freeing the reader's buffer for
        // later frames.
        image.close();
        owner.updateResultAndDoAlgo(cameraId, width, height, owner.wideSavePath, owner.wideCaptureList);
        Logger.i("CameraMultiDarkNoise", "onImageAvailable, mWidePicNum: " + owner.mWidePicNum + ", currentPicturePath: " + currentPicturePath);

        // Advancing after the call keeps the number passed on and logged equal to the file just
        // written.
        owner.mWidePicNum = owner.mWidePicNum + 1;
    }
}
