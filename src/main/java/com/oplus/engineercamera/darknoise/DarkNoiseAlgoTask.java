/*
 * Runs the dark-noise analysis for one camera slot. It loads each raw capture from disk and writes
 * a bitmap copy beside it. It then passes the frames to native routines chosen by algoType and by
 * CameraMultiDarkNoise's static support flags. Each routine's return code is stored through
 * updateDarkNoiseResult under a result kind for this slot: 0 for TN, 1 for FPN, 2 for DPC and 3
 * for DSNU. CSV names are built by appending a fixed suffix to outputCsv, so "/x/" becomes
 * "/x/TN_result.csv".
 */
package com.oplus.engineercamera.darknoise;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.util.ArrayList;

import app.log.Logger;
import app.util2.CameraUtil;

class DarkNoiseAlgoTask implements Runnable {

    final CameraMultiDarkNoise noise;
    /**
     * Raw list of String paths, so each element read from it is cast.
     */
    final ArrayList picturePathList;
    final int width;
    final int height;
    final int channels;
    final String inputConfig;
    final String outputCsv;
    final int algoType;
    final int slot;

    DarkNoiseAlgoTask(CameraMultiDarkNoise owner,
                      ArrayList pictures,
                      int imageWidth,
                      int imageHeight,
                      int rawChannel,
                      String configPath,
                      String resultPath,
                      int algoMode,
                      int slotIndex) {
        this.noise = owner;
        this.picturePathList = pictures;
        this.width = imageWidth;
        this.height = imageHeight;
        this.channels = rawChannel;
        this.inputConfig = configPath;
        this.outputCsv = resultPath;
        this.algoType = algoMode;
        this.slot = slotIndex;
    }

    @Override
    public void run() {
        Logger.debug("CameraMultiDarkNoise", "doDarkNoiseAlgo, start");
        // With a null list nothing is read and no result is recorded.
        if (picturePathList == null) {
            Logger.error("CameraMultiDarkNoise", "doDarkNoiseAlgo, picturePathList is null, so return");
            return;
        }
        int frameCount = picturePathList.size();
        // Two bytes per pixel, so a 4000x3000 frame is 24,000,000 bytes; this int product
        // overflows only for sizes above about a billion pixels.
        int sizePerImage = width * height * 2;
        // Each preallocated row is replaced below by the array read from disk, so a frame's length
        // is its file's length.
        byte[][] frames = new byte[frameCount][sizePerImage];
        for (int i = 0; i < picturePathList.size(); i++) {
            Logger.debug("CameraMultiDarkNoise", "doDarkNoiseAlgo, picturePathList: "
                    + (String) picturePathList.get(i));
            frames[i] = CameraUtil.readFileToBytes((String) picturePathList.get(i));
            // The bitmap path is the raw path with ".raw" swapped for ".bmp"; a path without
            // ".raw" is passed unchanged.
            ImageProcessingUtilJNI.raw2bmp(frames[i], width, height, channels, 10, ((String) picturePathList.get(i)).replace(".raw", ".bmp") , "");
        }
        Logger.debug("CameraMultiDarkNoise", "doDarkNoiseAlgo, inputConfig: " + inputConfig
                + ", outputCsv: " + outputCsv);
        // Holds the latest native return code; each branch records it right after its call, so
        // reusing the variable loses no result.
        int mAlgoRet = 0;

        switch (algoType) {
            // Mode 3 runs only DSNU, on frames[0], so an empty list throws
            // ArrayIndexOutOfBoundsException here.
            case 3:
                if (CameraMultiDarkNoise.dsnuAlgoSupport) {
                    mAlgoRet = CameraDarkNoiseJNI.DSNU(frames[0],
                            width, height,
                            channels, 64,
                            inputConfig,
                            outputCsv + "DSNU_result.csv");
                    CameraMultiDarkNoise.updateDarkNoiseResult(this.noise.context, this.slot, 3, mAlgoRet);
                }
                break;
            // Any other mode runs TN, FPN and DPC in that order, each only if its flag is set.
            // tnAlgoSupport also decides whether FPN and DPC get all frames or only frames[0].
            default:
                if (CameraMultiDarkNoise.tnAlgoSupport) {
                    mAlgoRet = CameraDarkNoiseJNI.TN(frames,
                            picturePathList.size(),
                            width, height,
                            channels, 64, false,
                            inputConfig,
                            outputCsv + "TN_result.csv");
                    CameraMultiDarkNoise.updateDarkNoiseResult(this.noise.context, this.slot, 0, mAlgoRet);
                }
                if (CameraMultiDarkNoise.fpnAlgoSupport) {
                    // With TN support the receiver requests a burst of 5, so the multi-frame
                    // variant gets the whole list; otherwise the burst is set to 1 and only the
                    // first frame is used.
                    if (CameraMultiDarkNoise.tnAlgoSupport) {
                        mAlgoRet = CameraDarkNoiseJNI.FPN(frames,
                                picturePathList.size(),
                                width, height,
                                channels, 64,
                                inputConfig,
                                outputCsv + "FPN_result.csv");
                    } else {
                        mAlgoRet = CameraDarkNoiseJNI.FPNsingle(frames[0],
                                width, height,
                                channels, 64,
                                inputConfig,
                                outputCsv + "FPN_result.csv");
                    }
                    CameraMultiDarkNoise.updateDarkNoiseResult(this.noise.context, this.slot, 1, mAlgoRet);
                }
                if (CameraMultiDarkNoise.dpcAlgoSupport) {
                    if (CameraMultiDarkNoise.tnAlgoSupport) {
                        mAlgoRet = CameraDarkNoiseJNI.DPC(frames,
                                picturePathList.size(),
                                width, height,
                                channels, 64, false,
                                inputConfig,
                                outputCsv + "DPC_result.csv");
                    } else {
                        mAlgoRet = CameraDarkNoiseJNI.DPCsingle(frames[0],
                                width, height,
                                channels, 64, false,
                                inputConfig,
                                outputCsv + "DPC_result.csv");
                    }
                    CameraMultiDarkNoise.updateDarkNoiseResult(this.noise.context, this.slot, 2, mAlgoRet);
                }
                break;
        }
        Logger.debug("CameraMultiDarkNoise", "doDarkNoiseAlgo, end");
    }
}
