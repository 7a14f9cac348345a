/*
 * Handles each captured image for the MMI test by turning it into bytes, writing them to the
 * activity's image path, and, in configured runs, starting the white board calculation and
 * scheduling the activity to close. For the second rear camera with distortion correction enabled
 * in config, the frame is converted to NV21, corrected by a lazily created rectify engine using
 * the preview crop region, then encoded to JPEG. Otherwise plane 0's bytes are copied as they are.
 */
package com.oplus.engineercamera.mmitest;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.rectify.RectifyAlgoJNI;
import com.oplus.engineercamera.utils.OplusHalClientJNI;
import com.oplus.engineercamera.whiteboardtest.WhiteBoardTestCalculateService;

import java.nio.ByteBuffer;

import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.camera.CaptureAvailableListener;
import app.config.CameraConfig;
import app.log.Logger;
import app.util2.CameraUtil;

class ImageReaderListener implements CaptureAvailableListener {

    final CameraMmiTest test;

    ImageReaderListener(CameraMmiTest cameraMmiTest) {
        test = cameraMmiTest;
    }

    @Override
    public void onCaptureAvailable(String cameraId, Image image, int width, int height, int orientation) {
        Logger.debug("CameraMmiTest", "onCaptureAvailable, camera id: " + cameraId);
        byte[] imageData;
        if (Camera2Characteristics.getSecondRearCameraId() == test.mCameraId && CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.need.distortion")) {
            byte[] distortionBin = Camera2Characteristics.getDistortionBin(test.mCameraId);
            // Without distortion data the frame is not saved. The persist files are copied and the
            // UI thread is asked to show the anti-distortion tips instead.
            if (distortionBin == null) {
                Logger.error("CameraMmiTest", "onCaptureAvailable, distortionBin is null, copy bin: " + CameraUtil.readFilesFromPersist(OplusHalClientJNI.getInstance(), CameraMmiTest.distortionParams));
                test.runOnUiThread(new RestartCaptureRunnable(this));
                return;
            }
            // Created and initialised once and kept on the activity, so later captures reuse the
            // distortion data read the first time.
            if (test.rectifyAlgo == null) {
                test.rectifyAlgo = new RectifyAlgoJNI();
                test.rectifyAlgo.init(distortionBin);
            }
            Rect rect = test.mEngineerCameraManager.getPreviewRequestBuilder().get(CaptureRequest.SCALER_CROP_REGION);
            // Ordered left, top, right, bottom, so a 4000x3000 crop starting at the origin becomes
            // {0, 0, 4000, 3000}.
            int[] cropRegion = {rect.left, rect.top, rect.right, rect.bottom};
            byte[] nv21 = CameraUtil.imageToNv21(image);
            test.rectifyAlgo.process(nv21, width, height, width, height, orientation, cropRegion);
            imageData = CameraUtil.yuvToJpeg(nv21, width, height);
        } else {
            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
            // remaining() sizes the array to exactly the unread bytes of plane 0, so the whole
            // plane buffer is copied.
            byte[] data = new byte[byteBuffer.remaining()];
            byteBuffer.get(data, 0, data.length);
            imageData = data;
        }
        CameraUtil.dumpPreview(imageData, test.imagePath);
        image.close();
        if (test.configureEnabled) {
            Toast.makeText(test.getApplicationContext(), test.getResources().getString(R.string.camera_whiteboard_test_tips), Toast.LENGTH_LONG).show();
            CameraCharacteristics cameraCharacteristics = Camera2Characteristics.getCharacteristicsById(cameraId);
            // Falls back to 0 when characteristics are missing, and that value is passed to the
            // calculation unchanged.
            int intValue = 0;
            if (cameraCharacteristics != null) {
                intValue = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT).intValue();
            } else {
                Logger.error("CameraMmiTest", "onCaptureAvailable, cameraCharacteristics is null");
            }
            test.startWhiteBoardCalculation(cameraId, test.flashMode, test.imagePath, width, height, 10, intValue, CameraConstants.whiteboardPath + "WhiteBoardParam.xml", imageData);
            WhiteBoardTestCalculateService.sCaptureDone = 1;
            // Clearing the queue stops a pending shutter message from triggering a second capture.
            // Message 2 then finishes the activity after 1.5 seconds.
            test.handler.removeCallbacksAndMessages(null);
            test.handler.sendEmptyMessageDelayed(2, 1500L);
        }
    }
}
