/*
 * Handles each wide-camera raw image for the triple calibration test. It copies plane 0, writes
 * wide_0.raw, and converts it to wide_0.bmp with the native helper, or hands the conversion to the
 * test framework when androidTest is set. It then marks wideCaptured and clicks calculateButton
 * when the main image has already arrived, so the last image of the pair starts calibration.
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

class TripleTestWideImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final CameraAfterSaleTripleCalibrationTest test;

    TripleTestWideImageAvailableListener(CameraAfterSaleTripleCalibrationTest test) {
        super();
        this.test = test;
    }

    @Override  // android.media.ImageReader$OnImageAvailableListener
    public void onImageAvailable(ImageReader reader) {
        Logger.debug("CameraAfterSaleTripleCalibrationTest", "onImageAvailable, wide image avaible listener");
        Image image = reader.acquireNextImage();
        // acquireNextImage returns null when no new image is queued; wideCaptured is then left
        // unchanged.
        if(image == null) {
            Logger.info("CameraAfterSaleTripleCalibrationTest", "onImageAvailable, wide image is null, so return");
            return;
        }

        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // The array is sized from the buffer's remaining bytes, so the whole plane is copied in
        // one get call.
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data, 0, data.length);
        CameraUtil.dumpPreview(data, this.test.calibrationDir + "wide_0.raw");
        if(EngineerCameraTest.androidTest) {
            EngineerCameraTest.notifyEvent(this.test.calibrationDir, "wide_0.raw", this.test.secondWidth, this.test.secondHeight, "wide_0.bmp");
            Logger.info("CameraAfterSaleTripleCalibrationTest", "onImageAvailable, use the raw of produce line instead");
        }
        else {
            // The sub physical id number derived from physicalId selects the color filter
            // arrangement, with the second camera's width and height and 10 bits per pixel.
            int colorFilter = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(this.test.physicalId)), 0);
            int bitDepth = 10;
            ImageProcessingUtilJNI.raw2bmp(data, this.test.secondWidth, this.test.secondHeight, colorFilter, bitDepth, this.test.calibrationDir + "wide_0.bmp", this.test.errMsg);
        }

        // The image is closed after the copy and conversion so the reader can hand out its next
        // buffer.
        image.close();
        Logger.info("CameraAfterSaleTripleCalibrationTest", "onImageAvailable, wide image errMsg: " + this.test.errMsg);
        this.test.wideCaptured = true;
        // Only mainCaptured is checked here, because this listener supplies the second image of
        // the pair.
        if(this.test.mainCaptured) {
            this.test.calculateButton.performClick();
        }
    }
}
