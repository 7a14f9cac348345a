/*
 * Saves each frame from the main camera's ImageReader as a numbered raw file. It then calls
 * CameraMultiDarkNoise.updateResultAndDoAlgo with the whole list of paths saved so far.
 */
package com.oplus.engineercamera.darknoise;

import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

import app.util2.CameraUtil;

import app.log.Logger;

class MainImageListener implements ImageReader.OnImageAvailableListener {

    final CameraMultiDarkNoise owner;

    MainImageListener(CameraMultiDarkNoise cameraMultiDarkNoise) {
        owner = cameraMultiDarkNoise;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        Logger.i("CameraMultiDarkNoise", "onImageAvailable, main image avaible listener");
        // When acquireNextImage returns null, nothing is saved and the counter is not advanced.
        Image image = imageReader.acquireNextImage();
        if(image == null) {
            Logger.e("CameraMultiDarkNoise", "onImageAvailable, main image is null, so return");
            return;
        }

        int cameraId = Integer.parseInt(CameraMultiDarkNoise.sMainCameraId);
        int width = image.getWidth();
        int height = image.getHeight();
        // When mMainPicNum is 0, the file is mainSavePath followed by "0.raw".
        String currentPicturePath = owner.mainSavePath + owner.mMainPicNum + ".raw";
        owner.mainCaptureList.add(currentPicturePath);
        // Only the first plane is copied, into an array sized to its remaining bytes.
        ByteBuffer buf = image.getPlanes()[0].getBuffer();
        byte[] bData = new byte[buf.remaining()];
        buf.get(bData, 0, bData.length);
        CameraUtil.dumpPreview(bData, currentPicturePath);
        // Closing the image after the copy returns its buffer to the reader for later frames.
        image.close();
        owner.updateResultAndDoAlgo(cameraId, width, height, owner.mainSavePath, owner.mainCaptureList);
        Logger.i("CameraMultiDarkNoise", "onImageAvailable, mMainPicNum: " + owner.mMainPicNum + ", currentPicturePath: " + currentPicturePath);
        // The counter is incremented after the call, so updateResultAndDoAlgo and the log both see
        // the number of the file just written.
        owner.mMainPicNum = owner.mMainPicNum + 1;
    }
}
