/*
 * Prepares the preview for the OIS suppression-ratio test. Before preview it creates a three-image
 * YUV reader that feeds resultHandler, resets that handler to the preview size and sizes the
 * center arrow overlay from the screen width and the preview aspect. After preview starts it shows
 * the prepare reminder. Calibration is not started here.
 */
package com.oplus.engineercamera.oistest;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;
import android.view.ViewGroup;

import com.oplus.engineercamera.R;

import app.camera.CaptureCallback;
import app.log.Logger;
import app.util2.CameraUtil;

class OisSuppressionRatioCameraCallback implements CaptureCallback {
    final CameraOisSuppressionRatioTest ratioTest;

    OisSuppressionRatioCameraCallback(CameraOisSuppressionRatioTest ratioTest) {
        this.ratioTest = ratioTest;
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {

    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisSuppressionRatioTest", "onBeforeCapture");
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisSuppressionRatioTest", "onBeforePreview");

        Size previewSize = ratioTest.cameraController.getPreviewSize();
        // The reader holds at most three images at once, so frames must be closed by the listener
        // for new ones to arrive.
        ImageReader imageReader = ImageReader.newInstance(previewSize.getWidth(),
                  previewSize.getHeight(), ImageFormat.YUV_420_888, 3);
        // A null handler delivers frames on the looper of the thread that registers the listener.
        imageReader.setOnImageAvailableListener(ratioTest.resultHandler, null);
        ratioTest.cameraController.setPreviewReader(imageReader);
        // Reset uses the same size the reader was created with, so the frame dimensions the
        // handler works from match the images.
        ratioTest.resultHandler.resetWithSize(previewSize);

        ViewGroup.LayoutParams layoutParams = ratioTest.centerArrowView.getLayoutParams();
        layoutParams.width = CameraUtil.getScreenWidth(ratioTest);
        // The product is computed in int before the float division. For example, a 1080-wide
        // screen and a 1920×1080 preview give 1080 × 1920 / 1080 = 1920.
        layoutParams.height = (int) ((float) (layoutParams.width * previewSize.getWidth()) / previewSize.getHeight());
        ratioTest.centerArrowView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {

    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisSuppressionRatioTest", "onCaptureDone");
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {

    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisSuppressionRatioTest", "onPreviewDone");
        ratioTest.resultView.setText(ratioTest.getResources().getString(R.string.camera_ois_prepare_reminder));
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraOisSuppressionRatioTest", "onFailOpenCamera");
    }
}
