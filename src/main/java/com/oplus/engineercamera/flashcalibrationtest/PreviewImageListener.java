/*
 * Handles each raw preview frame on the camera handler thread. It copies the sensor data, converts
 * it to a rotated NV21 image for display and, once the reported exposure matches the stage target,
 * runs the native dark or bright check. A dark pass switches the owning activity to the bright
 * stage; a bright pass or a fifth failed check is reported to ResultHandler. The stage state it
 * reads and writes lives in FlashEnvironmentCheck fields.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Message;
import android.util.Size;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.nio.ByteBuffer;

import app.camera.CameraConstants;
import app.log.Logger;
import app.util2.CameraUtil;

class PreviewImageListener
    implements android.media.ImageReader.OnImageAvailableListener
{

    final FlashEnvironmentCheck owner;

    PreviewImageListener(FlashEnvironmentCheck flashenvironmentcheck)
    {
        super();
        owner = flashenvironmentcheck;
    }

    public void onImageAvailable(ImageReader imagereader)
    {
        Logger.d("FlashEnvironmentCheck", "onImageAvailable");
        // acquireNextImage can return null, in which case the whole frame is skipped below.
        Image image = imagereader.acquireNextImage();
        int rawWidth = imagereader.getWidth();
        int rawHeight = imagereader.getHeight();
        Size size;
        // Raw frames larger than the large photo size in both dimensions are shown at the medium
        // size; all others use the small size.
        if (CameraConstants.photoSizeLarge.getWidth() < rawWidth && CameraConstants.photoSizeLarge.getHeight() < rawHeight)
            size = CameraConstants.photoSizeMedium;
        else
            size = CameraConstants.photoSizeSmall;
        int yuvWidth = size.getWidth();
        int yuvHeight = size.getHeight();
        if (image != null)
        {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int length = buffer.remaining();
            // Only plane 0 is copied, since a RAW_SENSOR image has a single plane.
            byte[] rawData = new byte[length];
            buffer.get(rawData, 0, length);
            // Closed right after the copy so the reader, limited to 3 images, can hand out the
            // next frame.
            image.close();
            // Bit depth 10 is passed here and to both native checks.
            byte[] yuvData = ImageProcessingUtilJNI.raw2yuv(rawData, rawWidth, rawHeight, 10, owner.colorFilterArrangement, "", ImageFormat.NV21, "", yuvWidth, yuvHeight);
            // NV21 needs 1.5 bytes per pixel, so a 640 x 480 image needs 3 * 307200 / 2 = 460800
            // bytes.
            byte[] rotatedData = new byte[3 * (yuvWidth * yuvHeight) / 2];
            long startNanos = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(rotatedData, yuvData, yuvWidth, yuvHeight, 90);
            Logger.d("FlashEnvironmentCheck", (new StringBuilder()).append("onImageAvailable, YUV420pRotate time cost: ").append((System.nanoTime() - startNanos) / 1000L).append("us").toString());
            long startMillis = System.currentTimeMillis();
            // Width and height are swapped because the image was rotated 90 degrees.
            owner.renderFrame(rotatedData, yuvHeight, yuvWidth);
            Logger.d("FlashEnvironmentCheck", (new StringBuilder()).append("onImageAvailable, displayYUV420pData time cost: ").append(System.currentTimeMillis() - startMillis).toString());
            // Checks run only while three conditions hold: the stage has not passed, the latest
            // capture used exactly targetExposure, and fewer than 5 checks have run. The exposure
            // test skips frames taken before a new exposure takes effect.
            if (1 != owner.testResult && owner.exposureTime == owner.targetExposure && 5 > owner.testCount)
            {
                owner.testCount = 1 + owner.testCount;
                if (owner.bDarkTest)
                {
                    // For the third dark check, the dump file is 3_dark.raw in the check folder.
                    String rawPath = (new StringBuilder()).append("/sdcard/flashlight_environment_check/").append(owner.testCount).append("_dark.raw").toString();
                    CameraUtil.dumpPreview(rawData, rawPath);
                    owner.testResult = FlashEnvironmentCheckJni.darkEnvironmentCheck(rawData, rawPath, rawWidth, rawHeight, 10, owner.colorFilterArrangement, "/sdcard/flashlight_environment_check/FlashEnvironmentCheckParam.xml");
                    Logger.i("FlashEnvironmentCheck", (new StringBuilder()).append("onImageAvailable, darkTestResult: ").append(owner.testResult).append(", mTestCount: ").append(owner.testCount).toString());
                    // On a dark pass, the count and result are reset and the bright stage is
                    // configured with the torch, ISO 1000 and 30,000,000 ns (30 ms). Message 0
                    // then retitles the screen.
                    if (1 == owner.testResult)
                    {
                        owner.testCount = 0;
                        owner.bDarkTest = false;
                        owner.testResult = 8;
                        owner.targetExposure = 30 * 1000 * 1000;
                        owner.engineerCameraManager.setFlashMode("torch");
                        owner.engineerCameraManager.setIso(1000);
                        owner.engineerCameraManager.setExposureTime(owner.targetExposure);
                        // Removing first keeps at most one pending message of each kind.
                        owner.resultHandler.removeMessages(0);
                        owner.resultHandler.sendEmptyMessage(0);
                    }
                } else
                {
                    String rawPath = (new StringBuilder()).append("/sdcard/flashlight_environment_check/").append(owner.testCount).append("_bright.raw").toString();
                    CameraUtil.dumpPreview(rawData, rawPath);
                    owner.testResult = FlashEnvironmentCheckJni.brightEnvironmentCheck(rawData, rawPath, rawWidth, rawHeight, 10, owner.colorFilterArrangement, "/sdcard/flashlight_environment_check/FlashEnvironmentCheckParam.xml");
                    Logger.i("FlashEnvironmentCheck", (new StringBuilder()).append("onImageAvailable, brightTestResult: ").append(owner.testResult).append(", mTestCount: ").append(owner.testCount).toString());
                    // A bright pass leaves testResult at 1, which stops all further checks;
                    // message 1 shows the pass.
                    if (1 == owner.testResult)
                    {
                        owner.testCount = 0;
                        owner.resultHandler.removeMessages(1);
                        owner.resultHandler.sendEmptyMessage(1);
                    }
                }
                // Reached only by a failed fifth check, since a pass resets the count to 0; the
                // failing code goes to ResultHandler as message 2.
                if (5 == owner.testCount)
                {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = Integer.valueOf(owner.testResult);
                    owner.resultHandler.removeMessages(2);
                    owner.resultHandler.sendMessage(message);
                }
            }
        }
    }
}
