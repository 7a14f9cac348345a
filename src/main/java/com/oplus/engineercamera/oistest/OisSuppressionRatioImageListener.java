/*
 * Measures how much OIS reduces blur, using preview frames. After a settle period, each frame is
 * converted to NV21, dumped to storage and passed to a native center-point detector. After 120
 * points with OIS on, OIS is switched off and another 120 are collected. Blur offsets from both
 * runs give X and Y suppression ratios in dB, which are stored on the test's shared lastResult.
 * Arrow moves and the final result reach the UI as messages 2 and 1 on the test's handler.
 */
package com.oplus.engineercamera.oistest;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import com.oplus.engineercamera.R;

import java.util.Arrays;

import app.log.Logger;
import app.util2.CameraUtil;

class OisSuppressionRatioImageListener implements ImageReader.OnImageAvailableListener {
    final CameraOisSuppressionRatioTest ratioTest;
    /**
     * Holds up to 120 interleaved (x, y) pairs, so 240 ints.
     */
    private final int[] centerPoints = new int[240];
    /**
     * onOffsets and offOffsets hold the blur offsets of the OIS-on and OIS-off runs. The ratio is
     * computed only once both are set.
     */
    private int[] onOffsets = null;
    private int[] offOffsets = null;
    private int centerPointCount = 0;
    private boolean calibrateOisOn = true;
    /**
     * While idle, frames are dropped. startCalibrate clears this flag, and the final result sets
     * it again.
     */
    private boolean calibrateIdle = true;
    private int skipFrameCount = 0;
    private int previewWidth;
    private int previewHeight;
    /**
     * resetWithSize does not clear this flag, so the automatic start on the first frame happens
     * once per listener.
     */
    private boolean firstFrameSeen = false;

    OisSuppressionRatioImageListener(CameraOisSuppressionRatioTest ratioTest) {
        this.ratioTest = ratioTest;
    }

    /**
     * Returns to the initial state: OIS-on run first, idle, no points and no offsets.
     */
    public void resetWithSize(Size size) {
        this.centerPointCount = 0;
        this.calibrateOisOn = true;
        this.calibrateIdle = true;
        this.skipFrameCount = 0;
        this.onOffsets = null;
        this.offOffsets = null;
        this.previewWidth = size.getWidth();
        this.previewHeight = size.getHeight();
        Arrays.fill(centerPoints, 0);
    }

    /**
     * Applies the current OIS state and then drops the next 120 frames before collection begins.
     */
    public void startCalibrate() {
        Logger.debug("CameraOisSuppressionRatioTest", "startCalibrate");
        this.ratioTest.setOisOpen(this.calibrateOisOn);
        this.calibrateIdle = false;
        this.skipFrameCount = 120;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image img = reader.acquireNextImage();
        if (img == null) {
            Logger.error("CameraOisSuppressionRatioTest",
                    "onImageAvailable, image is null, so return");
            return;
        }
        // The very first frame is discarded and starts calibration through the test's
        // resultHandler.
        if (!this.firstFrameSeen) {
            this.firstFrameSeen = true;
            img.close();
            this.ratioTest.resultView.setText(R.string.gyro_prompt);
            this.ratioTest.resultHandler.startCalibrate();
            return;
        }
        // Each dropped frame lowers the skip count by one and is closed at once, so its reader
        // slot is freed.
        if (this.calibrateIdle || this.skipFrameCount > 0) {
            this.skipFrameCount--;
            img.close();
            Logger.debug("CameraOisSuppressionRatioTest",
                    "onImageAvailable, mbCalibrateIdle or mSkipPreviewFrameNum > 0, so return");
            return;
        }
        byte[] yuvData = CameraUtil.imageToNv21(img);
        // The image can be closed right after conversion because yuvData is a separate array.
        img.close();
        if (yuvData == null) {
            Logger.debug("CameraOisSuppressionRatioTest",
                    "onImageAvailable, data is null, so return");
            return;
        }
        CameraUtil.dumpPreview(yuvData, "/sdcard/ois_yuv/" + this.previewWidth + "_"
                + this.previewHeight + "_" + this.ratioTest.oisModeString + "_"
                + (this.calibrateOisOn ? "on" : "off") + "_" + this.centerPointCount + ".yuv");
        int[] centerPoint =
                CameraOisAlgorithmJni.detectCenterPoint(yuvData, this.previewWidth,
                        this.previewHeight);
        // The arrow position is normalized with the axes swapped. For example, center (540, 960)
        // on a 1920×1080 preview gives arrowX = 1 − 540/1080 = 0.5 and arrowY = 960/1920 = 0.5.
        ratioTest.arrowX = 1.0f - (((float) centerPoint[0]) / this.previewHeight);
        ratioTest.arrowY = ((float) centerPoint[1]) / this.previewWidth;
        // Pending arrow moves are removed first, so at most one queued message carries the newest
        // position.
        this.ratioTest.handler.removeMessages(2);
        this.ratioTest.handler.obtainMessage(2).sendToTarget();
        this.centerPoints[this.centerPointCount * 2] = centerPoint[0];
        this.centerPoints[(this.centerPointCount * 2) + 1] = centerPoint[1];
        this.centerPointCount++;
        // After the 120th point of the OIS-on run, its offsets go to onOffsets. Because offOffsets
        // is still null, collection then restarts for the OIS-off run.
        if (this.centerPointCount >= 120) {
            int[] offset = CameraOisAlgorithmJni.calculateBlurPix(this.centerPoints,
                    this.centerPointCount, this.previewWidth, this.previewHeight);
            Logger.debug("CameraOisSuppressionRatioTest",
                    "onImageAvailable, mbCalibrateOisOpen: " + this.calibrateOisOn
                            + ", offset: " + Arrays.toString(offset) + ", mCenterPointArr: "
                            + Arrays.toString(this.centerPoints));
            if (this.calibrateOisOn) {
                this.onOffsets = offset;
            } else {
                this.offOffsets = offset;
            }
            if (!(this.onOffsets == null || this.offOffsets == null)) {
                this.calibrateIdle = true;
                try {
                    // Suppression ratio in dB: blur with OIS off over blur with OIS on
                    int[] offArray = this.offOffsets;
                    // The value is 20·log10(off/on). For example, off 20 and on 2 give
                    // 20·log10(10) = 20 dB. Both axes must reach 10 dB for the test to pass.
                    double x = Math.log10((float) (offArray[0] - 0) / (this.onOffsets[0]
                            - 0))
                            * 20.0d;
                    ratioTest.srX = x;
                    x = Math.log10((float) (offArray[1] - 0) / (this.onOffsets[1] - 0))
                            * 20.0d;
                    this.ratioTest.srY = x;
                    byte passed = (byte) (this.ratioTest.srX >= 10.0d && this.ratioTest.srY >= 10.0d ? 1 : 0);
                    CameraOisSuppressionRatioTest.lastResult.result = passed;
                    // The stored value is the dB times 100, so 20.7 dB is stored as 2070.
                    CameraOisSuppressionRatioTest.lastResult.oisSrX =
                            (int) (this.ratioTest.srX * 100);
                    CameraOisSuppressionRatioTest.lastResult.oisSrY =
                            (int) (this.ratioTest.srY * 100);
                    Logger.debug("CameraOisSuppressionRatioTest",
                            "onImageAvailable, mTestResult.mResult: " + passed + ", mOisSrX: "
                                    + this.ratioTest.srX + ", mOisSrY: " + this.ratioTest.srY);
                } catch (Exception e) {
                    Logger.exception("CameraOisSuppressionRatioTest",
                            "onImageAvailable, calculate ois sr exception", e);
                    CameraOisSuppressionRatioTest.lastResult.result = (byte) 0;
                }
                // The result message is sent after calibrateIdle is set, so no later frame is
                // processed.
                this.ratioTest.handler.removeMessages(1);
                this.ratioTest.handler.sendEmptyMessage(1);
                return;
            }
            // Between runs the points are cleared, and the next 15 frames are dropped before the
            // OIS-off run collects.
            this.centerPointCount = 0;
            this.skipFrameCount = 15;
            boolean z = !this.calibrateOisOn;
            this.calibrateOisOn = z;
            this.ratioTest.setOisOpen(z);
            Arrays.fill(this.centerPoints, 0);
        }
    }
}
