/*
 * Runs on a worker looper and handles one captured Image per message. It extracts the Y plane and
 * passes it to the native verify call with the activity's thresholds and black-block limits. The
 * five focus values and the verdict go into the dump file names, and both the Y data and a
 * full-quality JPEG copy are saved. The result is then handed to ResultUiUpdater on the UI thread.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineercamera.R;

import java.io.ByteArrayOutputStream;

import app.util2.CameraUtil;

import app.log.Logger;

class MicroscopeTestImageHandler extends Handler {
    final CameraMicroscopeTest test;

    public MicroscopeTestImageHandler(CameraMicroscopeTest test, Looper looper) {
        super(looper);
        this.test = test;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Output array for verify: ResultUiUpdater shows index 0 as the center value and indexes 1
        // to 4 as the corner values.
        int[] fvValues = {0, 0, 0, 0, 0};
        Image image = (Image) message.obj;
        byte[] yData = CameraUtil.getYuvYDataWithoutPadding(image);
        // The image is still closed on this early return so its buffer goes back to the reader; no
        // UI update is posted, so the shown result stays as it was.
        if (yData == null) {
            Logger.error("CameraMicroscopeTest", "handleMessage, yData is null, so return");
            image.close();
            return;
        }
        int ret = CameraMicroscopeTestJni.verify(yData, this.test.captureWidth, this.test.captureHeight, false, this.test.fvThresholds, this.test.maskSize, this.test.minBlackAreaNum, this.test.minBlackBlockNum, this.test.minBlackBlockSize, this.test.maxBlackBlockSize, fvValues);
        Logger.debug("CameraMicroscopeTest", "handleMessage, ret: " + ret);
        // Only a return value of 1 counts as pass; every other value is reported as fail.
        String resultText = this.test.getString(1 == ret ? R.string.pass : R.string.fail);
        // Dump names hold all five values and the verdict, for example saveDir +
        // "120_80_90_85_95_" + the pass text.
        String filePrefix = this.test.saveDir + fvValues[0] + "_" + fvValues[1] + "_" + fvValues[2] + "_" + fvValues[3] + "_" + fvValues[4] + "_" + resultText;
        CameraUtil.dumpPreview(yData, filePrefix + ".yuv");
        // 17 is ImageFormat.NV21, the layout YuvImage needs below; the JPEG uses quality 100 over
        // the whole image rectangle.
        byte[] nv21Data = CameraUtil.getYuvDataFromImage(image, 17);
        ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
        new YuvImage(nv21Data, 17, image.getWidth(), image.getHeight(), null).compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, jpegStream);
        CameraUtil.dumpPreview(jpegStream.toByteArray(), filePrefix + ".jpg");
        // Closed only after both dumps, because the JPEG step reads the image a second time.
        image.close();
        this.test.runOnUiThread(new ResultUiUpdater(this, ret, fvValues));
    }
}
