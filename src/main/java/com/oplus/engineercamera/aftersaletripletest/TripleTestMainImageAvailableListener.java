/*
 * Handles each main-camera raw image for the triple calibration test. It copies plane 0 into a
 * byte array, writes it to main_0.raw, and converts it to main_0.bmp with the native helper, or
 * asks the test framework to do that when androidTest is set. It then sets mainCaptured, and if
 * the wide or tele image is already in, it clicks calculateButton, so calibration starts after
 * both images arrive, whichever comes last.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.media.Image;
import android.media.ImageReader;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.nio.ByteBuffer;

import app.camera.Camera2Characteristics;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;

class TripleTestMainImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final CameraAfterSaleTripleCalibrationTest test;

    TripleTestMainImageAvailableListener(CameraAfterSaleTripleCalibrationTest test) {
        super();
        this.test = test;
    }

    @Override  // android.media.ImageReader$OnImageAvailableListener
    public void onImageAvailable(ImageReader reader) {
        Logger.debug("CameraAfterSaleTripleCalibrationTest", "onImageAvailable, main image avaible listener");
        Image image = reader.acquireNextImage();
        // acquireNextImage returns null when no new image is queued; mainCaptured is then left
        // unchanged.
        if(image == null) {
            Logger.info("CameraAfterSaleTripleCalibrationTest", "onImageAvailable, main image is null, so return");
            return;
        }

        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // The array is sized from the buffer's remaining bytes, so the whole plane is copied in
        // one get call.
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data, 0, data.length);
        CameraUtil.dumpPreview(data, this.test.calibrationDir + "main_0.raw");
        if(EngineerCameraTest.androidTest) {
            EngineerCameraTest.notifyEvent(this.test.calibrationDir, "main_0.raw", this.test.rearWidth, this.test.rearHeight, "main_0.bmp");
            Logger.info("CameraAfterSaleTripleCalibrationTest", "onImageAvailable, use the raw of produce line instead");
        }
        else {
            // The main physical id number derived from physicalId selects the color filter
            // arrangement for the conversion, which uses 10 bits per pixel.
            int colorFilter = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(this.test.physicalId)), 0);
            int bitDepth = 10;
            ImageProcessingUtilJNI.raw2bmp(data, this.test.rearWidth, this.test.rearHeight, colorFilter, bitDepth, this.test.calibrationDir + "main_0.bmp", this.test.errMsg);
        }

        // The image is closed after the copy and conversion so the reader can hand out its next
        // buffer.
        image.close();
        Logger.info("CameraAfterSaleTripleCalibrationTest", "onImageAvailable, main image errMsg: " + this.test.errMsg);
        this.test.mainCaptured = true;
        // Either second-camera flag counts, because this listener serves both camera pairs.
        if(this.test.wideCaptured || this.test.teleCaptured) {
            this.test.calculateButton.performClick();
        }
    }
}
