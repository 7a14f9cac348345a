/*
 * Saves each raw capture from the single-sensor dark-noise screen and starts the calculation
 * service once the current mode has enough frames. File names come from the owner's mPicNum, which
 * SensorCaptureListener advances. Each path goes into picturePaths, which SET_TN_PARAMS clears. In
 * TN mode the trigger is 5 frames when TN is supported, or 1 frame when only FPN or DPC is; after
 * starting, it schedules the screen to finish. Outside TN mode, each capture starts a DSNU
 * calculation (type 3).
 */
package com.oplus.engineercamera.darknoise;

import android.media.Image;

import java.nio.ByteBuffer;

import app.camera.CaptureAvailableListener;
import app.log.Logger;
import app.util2.CameraUtil;

class SensorCaptureAvailableListener implements CaptureAvailableListener {

    final CameraSensorDarkNoise sensor;

    SensorCaptureAvailableListener(CameraSensorDarkNoise owner) {
        this.sensor = owner;
    }

    @Override
    public void onCaptureAvailable(String cameraId, Image image, int width, int height, int format) {
        // Folder plus counter, so folder "/out/" with mPicNum 2 gives "/out/2.raw". The path is
        // recorded before the file is written.
        String currentPicturePath = sensor.currentOutputFolder + sensor.mPicNum + ".raw";
        sensor.picturePaths.add(currentPicturePath);
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        // Copies the first plane's remaining bytes so the image can be closed straight after the
        // dump.
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes, 0, bytes.length);
        CameraUtil.dumpPreview(bytes, currentPicturePath);
        image.close();

        if (sensor.mbTN) {
            // The count must be exactly 5, the TN burst size the receiver requests; a sixth
            // capture in the same run does not start the calculation again.
            if (CameraSensorDarkNoise.tnAlgoSupport && 5 == sensor.picturePaths.size()) {
                // Marks each result kind about to be computed (0 TN, 1 FPN, 2 DPC) with -1 before
                // the service starts.
                CameraSensorDarkNoise.updateDarkNoiseResult(sensor.getApplicationContext(), sensor.mCameraId, 0, -1);
                if (CameraSensorDarkNoise.fpnAlgoSupport) {
                    CameraSensorDarkNoise.updateDarkNoiseResult(sensor.getApplicationContext(), sensor.mCameraId, 1, -1);
                }
                if (CameraSensorDarkNoise.dpcAlgoSupport) {
                    CameraSensorDarkNoise.updateDarkNoiseResult(sensor.getApplicationContext(), sensor.mCameraId, 2, -1);
                }
                // parseInt requires a numeric cameraId and throws NumberFormatException otherwise.
                sensor.startCalculateService(0, Integer.parseInt(cameraId), width, height,
                        sensor.getPatternType(Integer.parseInt(cameraId)),
                        sensor.picturePaths,
                        "/sdcard/camera_dark_noise/Dark_noise_Param.xml",
                        sensor.currentOutputFolder);
                // Shared static flag that the receiver resets to -1 when a new run or shutter
                // begins.
                CameraSensorDarkNoise.pendingCameraIndex = 1;
                sensor.handler.removeCallbacksAndMessages(null);
                // 30 * 100 is 3000 ms, the same 3 s as the single-frame branch. Clearing the queue
                // first leaves this finish (message 2) as the only pending message.
                sensor.handler.sendEmptyMessageDelayed(2, 30 * 100);
            }
            // Used only without TN support: the first saved frame alone starts the FPN/DPC
            // calculation.
            if (!CameraSensorDarkNoise.tnAlgoSupport
                    && (CameraSensorDarkNoise.dpcAlgoSupport || CameraSensorDarkNoise.fpnAlgoSupport)
                    && 1 == sensor.picturePaths.size()) {
                if (CameraSensorDarkNoise.fpnAlgoSupport) {
                    CameraSensorDarkNoise.updateDarkNoiseResult(sensor.getApplicationContext(), sensor.mCameraId, 1, -1);
                }
                if (CameraSensorDarkNoise.dpcAlgoSupport) {
                    CameraSensorDarkNoise.updateDarkNoiseResult(sensor.getApplicationContext(), sensor.mCameraId, 2, -1);
                }
                sensor.startCalculateService(0, Integer.parseInt(cameraId), width, height,
                        sensor.getPatternType(Integer.parseInt(cameraId)),
                        sensor.picturePaths,
                        "/sdcard/camera_dark_noise/Dark_noise_Param.xml",
                        sensor.currentOutputFolder);
                CameraSensorDarkNoise.pendingCameraIndex = 1;
                sensor.handler.removeCallbacksAndMessages(null);
                sensor.handler.sendEmptyMessageDelayed(2, 3 * 1000);
            }
        } else {
            // Each non-TN capture starts a DSNU run over all paths collected so far. Pending
            // messages are cleared, but no finish is scheduled.
            CameraSensorDarkNoise.updateDarkNoiseResult(sensor.getApplicationContext(), sensor.mCameraId, 3, -1);
            sensor.startCalculateService(3, Integer.parseInt(cameraId), width, height,
                    sensor.getPatternType(Integer.parseInt(cameraId)),
                    sensor.picturePaths,
                    "/sdcard/camera_dark_noise/Dark_noise_Param.xml",
                    sensor.currentOutputFolder);
            CameraSensorDarkNoise.pendingCameraIndex = 1;
            sensor.handler.removeCallbacksAndMessages(null);
        }
        Logger.debug("CameraSensorDarkNoise", "onCaptureAvailable, mbTN: " + sensor.mbTN
                + ", mPicNum: " + sensor.mPicNum
                + ", currentPicturePath: " + currentPicturePath);
    }
}
