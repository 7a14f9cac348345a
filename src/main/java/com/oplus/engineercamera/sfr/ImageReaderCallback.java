/*
 * Takes each RAW preview frame from the reader set up in CameraStateCallback, converts it to NV21,
 * rotates it for portrait display and shows it. It then advances a three-phase test held in the
 * owner's fields: exposure search until mAeResult.isFinish, focus search until mAfResult.mbPeak,
 * then a DAC sweep around the peak that dumps one raw file per step and starts SfrCalculateService
 * for it. The first two phases use a frame only after PreviewCaptureCallback has set
 * mbCaptureEnable for a result that matched the targets.
 */
package com.oplus.engineercamera.sfr;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;

import java.nio.ByteBuffer;

import app.util2.CameraUtil;
import app.log.Logger;

class ImageReaderCallback implements ImageReader.OnImageAvailableListener {

    final CameraDefocus owner;

    ImageReaderCallback(CameraDefocus cameraDefocus) {
        owner = cameraDefocus;
    }

    /**
     * Display runs for every frame whatever the phase; only the test logic further down is gated.
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        long totalStart = System.currentTimeMillis();
        Image image = reader.acquireNextImage();
        // The frame's sensor timestamp is compared below with the timestamp of the last capture
        // result, so that frames older than the result that armed the capture are rejected.
        owner.mDumpFrameTimeStamp = image.getTimestamp();
        Logger.d("CameraDefocus", "onImageAvailable, mDumpFrameTimeStamp: "
                + owner.mDumpFrameTimeStamp);
        // swap height and width, rotate image degree is fixed 90/270
        int yuvWidth = reader.getWidth();
        int yuvHeight = reader.getHeight();
        // In the exposure and focus phases the dump takes the name PreviewCaptureCallback built
        // for the armed result, with .raw swapped for .yuv; before any capture is armed mRawPath
        // is empty, and so is this path.
        String yuvPath = owner.mRawPath.replace(".raw", ".yuv");
        Logger.d("CameraDefocus", "onImageAvailable, yuvWidth: " + yuvWidth
                + ", yuvHeight: " + yuvHeight);
        ByteBuffer rawBuffer = image.getPlanes()[0].getBuffer();
        byte[] rawBytes = new byte[rawBuffer.remaining()];
        rawBuffer.get(rawBytes, 0, rawBytes.length);
        // The image is closed once its bytes are copied, which frees a slot in the three-image
        // reader before the native work below.
        image.close();

        long start = System.currentTimeMillis();
        // Converts the raw bytes to an NV21 buffer of the same size, using the bayer pattern set
        // in parseIntent.
        byte[] yuvBytes = ImageProcessingUtilJNI.raw2yuv(rawBytes, yuvWidth, yuvHeight,
                10, owner.mSFRAlgoInput.mBayerPattern, "", ImageFormat.NV21,
                "", yuvWidth, yuvHeight);
        Logger.d("CameraDefocus", "onImageAvailable, ImageProcessingUtilJNI.raw2yuv time cost: "
                + (System.currentTimeMillis() - start));

        byte[] rotateBuffer;
        if (owner.mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT) { // front for display
            // A YUV 4:2:0 buffer holds width*height luma bytes plus half that again for chroma, so
            // 4000 x 3000 needs 18,000,000 bytes. Front frames are rotated by 270 and then
            // flipped; in both branches the shown size has width and height swapped.
            byte[] rotate270Data = new byte[yuvWidth * yuvHeight * 3 / 2];
            ImageProcessingUtilJNI.YUV420pRotateY(rotate270Data, yuvBytes, yuvWidth,
                    yuvHeight, 270);
            rotateBuffer = new byte[yuvWidth * yuvHeight * 3 / 2];
            ImageProcessingUtilJNI.YUV420pFlipY(rotateBuffer, rotate270Data,
                    yuvHeight, yuvWidth, 1);
            owner.displayYUV420pData(rotateBuffer, yuvHeight, yuvWidth);
        } else {
            rotateBuffer = new byte[yuvWidth * yuvHeight * 3 / 2];
            long tmpStart = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(rotateBuffer, yuvBytes, yuvWidth,
                    yuvHeight, 90);
            Logger.d("CameraDefocus", "onImageAvailable, YUV420pRotate time cost: "
                    + ((System.nanoTime() - tmpStart) / 1000) + "um");
            tmpStart = System.currentTimeMillis();
            owner.displayYUV420pData(rotateBuffer, yuvHeight, yuvWidth);
            Logger.d("CameraDefocus", "onImageAvailable, displayYUV420pData time cost: "
                    + (System.currentTimeMillis() - tmpStart));
        }
        Logger.d("CameraDefocus", "onImageAvailable, mTargetExposureTime: "
                + owner.mTargetExposureTime + ", mAeResult.isFinish: " + owner.mAeResult.isFinish);
        // Exposure phase: one armed frame gives one step of the native exposure search.
        if (!owner.mAeResult.isFinish) {
            if (owner.mbCaptureEnable) {// Is enable capture and dump yuv frame
                // Current yuv frame timestamp is less than preview frame timestamp
                if (owner.mDumpFrameTimeStamp < owner.mPreviewFrameTimeStamp) {
                    // A frame older than the result that armed it is saved under a name marked
                    // ERROR and skipped; mbCaptureEnable stays set, so a later frame is tried.
                    CameraUtil.dumpPreview(rotateBuffer,
                            CameraUtil.buildFileName("/sdcard/camera_sfr/",
                                    owner.mCameraAbbreviation, owner.mFrameNumber,
                                    owner.mPreviewExposureTime, owner.mPreviewDacValue,
                                    "ERROR", ".yuv"));
                    Logger.e("CameraDefocus", "onImageAvailable, ae algo, mPreviewFrameTimeStamp: "
                            + owner.mPreviewFrameTimeStamp + ", mDumpFrameTimeStamp:"
                            + owner.mDumpFrameTimeStamp);
                    return;
                }
                // In this phase the rotated YUV is dumped and analysed, not the raw bytes.
                CameraUtil.dumpPreview(rotateBuffer, yuvPath);
                start = System.currentTimeMillis();
                // The native call updates mAeResult; its last DeltaTime and ExposureTime entries
                // become the next targets, and isFinish may become true.
                AeAverageGJNI.getAverageG(yuvPath, rotateBuffer, owner.mAeResult,
                        yuvWidth, yuvHeight, owner.mSFRAlgoInput.mBayerPattern,
                        owner.mAeSpec, 64, 1);
                Logger.d("CameraDefocus", "onImageAvailable, getAverageG time cost: "
                        + (System.currentTimeMillis() - start));
                // Get new delta time & exposure time for next request
                owner.mTargetDeltaTime = Long.parseLong(
                        (String) owner.mAeResult.DeltaTime.get(owner.mAeResult.DeltaTime.size() - 1));
                owner.mTargetExposureTime = Long.parseLong(
                        (String) owner.mAeResult.ExposureTime.get(owner.mAeResult.ExposureTime.size() - 1));
                // PreviewCaptureCallback ignores results until the sensor reports exactly this new
                // exposure time.
                owner.mEngineerCameraManager.setExposureTime(owner.mTargetExposureTime);

                // Disarming makes one frame feed one exposure step.
                owner.mbCaptureEnable = false;
                if (owner.mAeResult.isFinish) {
                    Logger.d("CameraDefocus", "onImageAvailable, ae result is finish, "
                            + "mTargetExposureTime: " + owner.mTargetExposureTime);
                    // The frame that ends the exposure search also serves as the first
                    // focus-search frame.
                    owner.updateFocusDac(yuvPath, rotateBuffer, yuvHeight, yuvWidth);
                }
            }
        } else {// ae bracketing finish, begin af algo
            Logger.d("CameraDefocus", "onImageAvailable, mTargetAfDacValue: "
                    + owner.mTargetAfDacValue + ", mAfResult.mbPeak: " + owner.mAfResult.mbPeak);
            // Focus phase: each armed frame is dumped and passed to updateFocusDac, which sets the
            // next DAC, until the native search reports a peak.
            if (!owner.mAfResult.mbPeak) {
                if (owner.mbCaptureEnable) {// Is enable capture and dump yuv frame
                    // Current yuv frame timestamp is less than preview frame timestamp
                    if (owner.mDumpFrameTimeStamp < owner.mPreviewFrameTimeStamp) {
                        CameraUtil.dumpPreview(rotateBuffer,
                                CameraUtil.buildFileName("/sdcard/camera_sfr/",
                                        owner.mCameraAbbreviation, owner.mFrameNumber,
                                        owner.mPreviewExposureTime, owner.mPreviewDacValue,
                                        "ERROR", ".yuv"));
                        Logger.e("CameraDefocus", "onImageAvailable, af algo, mPreviewFrameTimeStamp: "
                                + owner.mPreviewFrameTimeStamp + ", mDumpFrameTimeStamp:"
                                + owner.mDumpFrameTimeStamp);
                        return;
                    }
                    CameraUtil.dumpPreview(rotateBuffer, yuvPath);
                    owner.updateFocusDac(yuvPath, rotateBuffer, yuvHeight, yuvWidth);
                    owner.mbCaptureEnable = false;
                }
            } else {
                Logger.d("CameraDefocus", "onImageAvailable, mAfResult.mPeakDAC: "
                        + owner.mAfResult.mPeakDAC + ", mTargetDac:" + owner.mTargetAfDacValue);
                // Sweep phase. It runs on every frame once the peak is reached, without
                // mbCaptureEnable; each step moves on only when the preview reports that step's
                // DAC.
                if (owner.mbAlreadyGetPeakDAC) {
                    // Step n targets begin + n * step; with begin 400 and step 5, step 3 targets
                    // 415.
                    int targetRepeatDac = owner.mBeginRepeatingDacValue
                            + owner.repeatTimes * owner.mStep;
                    owner.mTargetAfDacValue = targetRepeatDac;
                    owner.mbShutterButtonClicked = true;
                    // repeatTimes counts dumped steps, so steps 0 to needRepeatTime inclusive are
                    // dumped (needRepeatTime + 1 files) before the activity finishes.
                    if (owner.repeatTimes > owner.needRepeatTime) {
                        owner.mbAlreadyGetPeakDAC = false;
                        owner.finish();
                        return;
                    }
                    // The target is sent again on every frame until the preview reports it.
                    if (owner.mSetPhysicalAfDacVendorTag != null) {
                        owner.mEngineerCameraManager.setFocusDac(owner.mSetPhysicalAfDacVendorTag,
                                new int[]{owner.mTargetAfDacValue});
                        Logger.d("CameraDefocus", "onImageAvailable, updateDefocusRepeating, "
                                + "update phyiscal id dac value");
                    }
                    // Preview reached this sweep step, dump raw and start sfr calculation
                    if (!owner.mbPreviewDumping && targetRepeatDac == owner.mPreviewDacValue) {
                        // The flag is raised and cleared within the same call around the dump and
                        // service start.
                        owner.mbPreviewDumping = true;
                        owner.mSFRAlgoInput.mWidth = yuvWidth;
                        owner.mSFRAlgoInput.mHeight = yuvHeight;
                        // Unlike the earlier phases the untouched raw bytes are dumped, named by
                        // DAC, for example /sdcard/camera_sfr/rear_camera_far_415.raw; mWidth and
                        // mHeight carry the reader's size.
                        String directory = owner.mSFRAlgoInput.mFolderPath
                                + owner.mSFRAlgoInput.mCameraName
                                + "_" + owner.mTargetAfDacValue + ".raw";
                        owner.mSFRAlgoInput.mDirectory = directory;
                        CameraUtil.dumpPreview(rawBytes, directory);
                        Bundle bundle = new Bundle();
                        // The whole SfrAlgoInput goes to the service in a bundle, with zoom order
                        // and focus distance as extras; the service is started once per step.
                        bundle.putSerializable("intent_extras_boundle", owner.mSFRAlgoInput);
                        Intent intent = new Intent(owner, SfrCalculateService.class);
                        intent.putExtras(bundle);
                        intent.putExtra("zoom_order", owner.mZoomOrderValue);
                        intent.putExtra("focus_distance", owner.mFocusDistanceType);
                        owner.startService(intent);
                        // The shared capture state becomes 1, and repeatTimes moves to the next
                        // step, which the following frames will target.
                        SfrCalculateService.sCaptureDone = 1;
                        owner.repeatTimes++;
                        owner.mbPreviewDumping = false;
                    }
                }
                // Preview reached the peak dac, set up the defocus sweep around it
                if (!owner.mbShutterButtonClicked
                        && owner.mPreviewDacValue == owner.mAfResult.mPeakDAC) {
                    // Runs once, on the first frame after the peak is known whose result reports
                    // the peak DAC.
                    Logger.d("CameraDefocus", "onImageAvailable, "
                            + "Already get mPeadDAC: " + owner.mAfResult.mPeakDAC
                            + ", begin to get Defocus");
                    // The span is mInfLimit below the peak plus mMacroLimit above it, cut at the
                    // top so the sweep does not pass 1023. Example with both limits 100 and step
                    // 5: peak 500 gives span 200, 40 repeats and steps 400 to 600; peak 980 gives
                    // span 1023 - 980 + 100 = 143, 28 repeats, start 880 and last step 1020.
                    owner.mLimit = owner.mMacroLimit + owner.mInfLimit;
                    if (1023 < owner.mAfResult.mPeakDAC
                            + owner.mMacroLimit) {
                        owner.mLimit = 1023
                                - owner.mAfResult.mPeakDAC + owner.mInfLimit;
                    }
                    owner.needRepeatTime = owner.mLimit / owner.mStep;
                    owner.mBeginRepeatingDacValue = owner.mAfResult.mPeakDAC - owner.mInfLimit;
                    // When the peak is closer than mInfLimit to the bottom, the start is raised to
                    // 1 but the span stays the same, so peak 50 sweeps from 1 to 201.
                    if (1 > owner.mBeginRepeatingDacValue) {
                        owner.mBeginRepeatingDacValue = 1;
                    }
                    // mbAlreadyGetPeakDAC turns on the sweep block above from the next frame, and
                    // mbShutterButtonClicked keeps this setup from running again.
                    owner.mbAlreadyGetPeakDAC = true;
                    owner.mbShutterButtonClicked = true;
                    owner.repeatTimes = 0;
                }
            }
        }
        Logger.d("CameraDefocus", "onImageAvailable, total time cost: "
                + (System.currentTimeMillis() - totalStart));
    }
}
