/*
 * Runs the dark-noise algorithms on saved raw frames in the background. Each intent carries a
 * camera id, an algorithm type, a colour pattern, the frame size, the raw file paths, a
 * configuration string and an output folder. Every frame is read, converted to a .bmp beside its
 * raw file, and passed to CameraDarkNoiseJNI. Each enabled algorithm's return value is stored with
 * CameraSensorDarkNoise.updateDarkNoiseResult. As an IntentService, it handles one intent at a
 * time on a worker thread.
 */
package com.oplus.engineercamera.darknoise;

import android.app.IntentService;
import android.content.Intent;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.config.CameraConfig;
import app.util2.CameraUtil;

import app.log.Logger;

public class SensorDarkNoiseCalculateService extends IntentService {
    private boolean fpnAlgoSupport;
    private boolean dsnuAlgoSupport;
    private boolean dpcAlgoSupport;
    private boolean tnAlgoSupport;

    /**
     * The flags are read per service instance, from the same keys CameraSensorDarkNoise reads in
     * its static block.
     */
    public SensorDarkNoiseCalculateService() {
        super("SensorDarkNoiseCalculateService");
        fpnAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.fpn.algo.support");
        dsnuAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.dsnu.algo.support");
        dpcAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.dpc.algo.support");
        tnAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.tn.algo.support");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("SensorDarkNoiseCalculateService", "onHandleIntent");
        // Missing extras default to 0, so an intent without algo_type takes the TN/FPN/DPC branch.
        int cameraId = intent.getIntExtra("camera_id", 0);
        int algoType = intent.getIntExtra("algo_type", 0);
        int patternType = intent.getIntExtra("pattern_type", 0);
        int width = intent.getIntExtra("width", 0);
        int height = intent.getIntExtra("height", 0);
        ArrayList picturePathList = (ArrayList)intent.getSerializableExtra("picture_path");
        if(picturePathList == null) {
            Logger.e("SensorDarkNoiseCalculateService", "onHandleIntent, picturePathList is null, so return");
            return;
        }

        // Rows are sized at two bytes per pixel, so 4000 x 3000 gives 24000000 bytes each. Each
        // row is then replaced by the bytes read from its file.
        byte[][] input = ((byte[][])Array.newInstance(Byte.TYPE, new int[]{picturePathList.size(), width * height * 2}));
        for(int i = 0; i < picturePathList.size(); ++i) {
            Logger.i("SensorDarkNoiseCalculateService", "onHandleIntent, picturePathList: " + picturePathList.get(i));
            input[i] = CameraUtil.readFileToBytes(((String)picturePathList.get(i)));
            // The .bmp path is the picture path with ".raw" replaced by ".bmp".
            ImageProcessingUtilJNI.raw2bmp(input[i], width, height, patternType, 10, ((String)picturePathList.get(i)).replace(".raw", ".bmp"), "");
        }

        String inputConfig = intent.getStringExtra("input_config");
        String outputFolder = intent.getStringExtra("output_folder");
        Logger.i("SensorDarkNoiseCalculateService", "onHandleIntent, inputConfig: " + inputConfig + ", outputCsv: " + outputFolder);
        // Type 3 runs only DSNU, on the first frame alone; every other type runs TN, FPN and DPC
        // as their flags allow.
        if(0x3 == algoType) {
            if(dsnuAlgoSupport) {
                CameraSensorDarkNoise.updateDarkNoiseResult(this, cameraId, 0x3, CameraDarkNoiseJNI.DSNU(input[0], width, height, patternType, 0x40, inputConfig, outputFolder + "DSNU_result.csv"));
            }

        }
        else {
            if(tnAlgoSupport) {
                CameraSensorDarkNoise.updateDarkNoiseResult(this, cameraId, 0, CameraDarkNoiseJNI.TN(input, picturePathList.size(), width, height, patternType, 0x40, false, inputConfig, outputFolder + "TN_result.csv"));
            }

            // When TN is enabled, FPN and DPC use every frame; otherwise they fall back to their
            // single-frame variants on input[0]. Result file names such as "FPN_result.csv" are
            // appended directly to outputFolder, so it must end with a separator.
            if(fpnAlgoSupport) {
                CameraSensorDarkNoise.updateDarkNoiseResult(this, cameraId, 1, tnAlgoSupport ? CameraDarkNoiseJNI.FPN(input, picturePathList.size(), width, height, patternType, 0x40, inputConfig, outputFolder + "FPN_result.csv") : CameraDarkNoiseJNI.FPNsingle(input[0], width, height, patternType, 0x40, inputConfig, outputFolder + "FPN_result.csv"));
            }

            if(dpcAlgoSupport) {
                CameraSensorDarkNoise.updateDarkNoiseResult(this, cameraId, 2, tnAlgoSupport ? CameraDarkNoiseJNI.DPC(input, picturePathList.size(), width, height, patternType, 0x40, false, inputConfig, outputFolder + "DPC_result.csv") : CameraDarkNoiseJNI.DPCsingle(input[0], width, height, patternType, 0x40, false, inputConfig, outputFolder + "DPC_result.csv"));
            }
        }

        Logger.i("SensorDarkNoiseCalculateService", "onHandleIntent, end");
    }
}
