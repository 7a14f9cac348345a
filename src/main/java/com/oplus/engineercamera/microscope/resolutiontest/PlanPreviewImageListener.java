/*
 * Turns each preview frame into a rotated YUV buffer. Raw frames go through native raw-to-YUV
 * conversion, other frames are read as YUV, and both are rotated 90 degrees. The buffer is drawn
 * on screen, then queued to the work handler for verification, replacing any verify request still
 * waiting.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.media.Image;
import android.media.ImageReader;
import android.os.Message;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.nio.ByteBuffer;

import app.util2.CameraUtil;

import app.log.Logger;

class PlanPreviewImageListener implements ImageReader.OnImageAvailableListener {
    final CameraMicroscopeTestPlanPreview preview;

    PlanPreviewImageListener(CameraMicroscopeTestPlanPreview preview) {
        this.preview = preview;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public void onImageAvailable(ImageReader imageReader) {
        Logger.debug("CameraMicroscopeTestPlanPreview", "onImageAvailable");
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            Logger.info("CameraMicroscopeTestPlanPreview", "onImageAvailable, image is null, so return");
            return;
        }
        int width = imageReader.getWidth();
        int height = imageReader.getHeight();
        byte[] rotatedData;
        if (this.preview.rawImage) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int size = buffer.remaining();
            byte[] rawData = new byte[size];
            buffer.get(rawData, 0, size);
            // lastResult, the color filter arrangement recorded before preview, is passed in to
            // describe how the raw buffer is laid out.
            byte[] rawToYUV = ImageProcessingUtilJNI.raw2yuv(rawData, width, height, 10, this.preview.lastResult, "", 17, "", width, height);
            // A 4:2:0 frame needs width*height*3/2 bytes, for example 1920x1080 gives 3,110,400
            // bytes; rotation keeps the size but swaps the dimensions.
            rotatedData = new byte[((width * height) * 3) / 2];
            ImageProcessingUtilJNI.YUV420pRotate(rotatedData, rawToYUV, width, height, 90);
        } else {
            byte[] yuvDataFromImage = CameraUtil.getYuvDataFromImage(image, 35);
            rotatedData = new byte[((width * height) * 3) / 2];
            ImageProcessingUtilJNI.YUV420pRotate(rotatedData, yuvDataFromImage, width, height, 90);
        }
        image.close();
        // Height and width are passed swapped because the 90-degree rotation turns a width x
        // height frame into height x width.
        this.preview.renderFrame(rotatedData, height, width);
        // Dropping any queued message 2 means verify only ever runs on the newest frame, so a slow
        // verify builds no backlog.
        this.preview.workHandler.removeMessages(2);
        Message message = this.preview.workHandler.obtainMessage();
        message.what = 2;
        // arg1 holds the rotated width, which is the original height, and arg2 the rotated height;
        // PlanPreviewVerifyHandler passes them to verify in that order.
        message.arg1 = height;
        message.arg2 = width;
        message.obj = rotatedData;
        message.sendToTarget();
    }
}
