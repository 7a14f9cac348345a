/*
 * Connects Java callers to a native ArcSoft calibration library chosen once at class load from
 * configuration flags. Callers first store image paths, sizes and a type with setArcSoftParams,
 * and optionally chart geometry with setArcSoftChartParams. arcsoftCalibrationProcess and
 * arcsoftVerificationProcess then route to one native entry point, chosen by IS_DUAL and the
 * stored type, and return its int result, or -1 when no route applies. The caller's result byte
 * array and angle double array are handed to the native call as given.
 */
package com.oplus.engineercamera.arcsofttest;

import app.log.Logger;
import app.config.CameraConfig;

public class CameraArcSoftCalibrationJNI {
    /**
     * True only when both config keys are true; it picks the dual library and also forces the dual
     * native routes in both process methods.
     */
    private static final boolean IS_DUAL = CameraConfig.getBoolean(
            "com.oplus.engineercamera.configure.arcsoft.dual.cal.support")
            && CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.ver.support");
    /**
     * Checked before IS_DUAL when picking the library, but the routing methods below look only at
     * IS_DUAL and the stored type.
     */
    private static final boolean IS_SLANT_VERTICAL = CameraConfig.getBoolean(
            "com.oplus.engineercamera.configure.arcsoft.slant.vertical.algo.support");
    /**
     * Set in the constructor and refilled in place by setArcSoftParams; both routing methods read
     * paths, sizes and type from it.
     */
    private ArcSoftCalibrationData mArcSoftData = null;

    static {
        String libName;
        // Library choice: slant-vertical if that flag is set, else the dual library when IS_DUAL,
        // else the triple library.
        if (IS_SLANT_VERTICAL) {
            libName = "arcsoftslantverticalcalibrate_jni";
        } else {
            libName = IS_DUAL ? "arcsoftdualcamcalibrate_jni" : "arcsofttriplecalibrate_jni";
        }
        try {
            System.loadLibrary(libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CameraArcSoftCalibrationJNI() {
        mArcSoftData = new ArcSoftCalibrationData(this);
    }

    /**
     * Size arrays are read as index 0 by index 1 in the log, so each must hold at least two
     * entries or the log line throws. The type decides routing when IS_DUAL is false: 1 and 3 use
     * the 23 natives, 2 uses the 12 natives, and any other value makes both process methods return
     * -1.
     */
    public void setArcSoftParams(String mainfile, int[] imgsize, String secondfile,
            int[] secondsize, int soft_type) {
        // Recreates the holder if it is absent, so the assignments below always have a target.
        if (mArcSoftData == null) {
            mArcSoftData = new ArcSoftCalibrationData(this);
        }
        mArcSoftData.mainPath = mainfile;
        mArcSoftData.mainSize = imgsize;
        mArcSoftData.subPath = secondfile;
        mArcSoftData.subSize = secondsize;
        mArcSoftData.arcSoftType = soft_type;
        Logger.info("CameraArcSoftCalibrationJNI", "setArcSoftParams, ArcSoftData main : mainPath: "
                + mainfile + ", size: " + imgsize[0] + "x" + imgsize[1] + ", subPath: "
                + secondfile + ", size: " + secondsize[0] + "x" + secondsize[1] + ",SoftType : "
                + soft_type);
    }

    /**
     * IS_DUAL wins over any type and is the only route that passes pdOpen. Without it: type 1 or 3
     * goes to calibrationProcess23, type 2 to calibrationProcess12, and any other type returns -1.
     * For example, IS_DUAL false with type 3 calls calibrationProcess23.
     */
    private int calibrationProcess(byte[] result, double[] angle, boolean pdOpen) {
        Logger.info("CameraArcSoftCalibrationJNI", "calibrationProcess, type: " + mArcSoftData.arcSoftType
                + ", IS_DUAL: " + IS_DUAL);
        if (IS_DUAL) {
            return calibrationProcessDual(mArcSoftData.mainPath,
                    mArcSoftData.mainSize, mArcSoftData.subPath, mArcSoftData.subSize,
                    result, angle, pdOpen);
        } else if (mArcSoftData.arcSoftType == 1) {
            return calibrationProcess23(mArcSoftData.mainPath,
                    mArcSoftData.mainSize, mArcSoftData.subPath, mArcSoftData.subSize,
                    result, angle);
        } else if (mArcSoftData.arcSoftType == 2) {
            return calibrationProcess12(mArcSoftData.mainPath,
                    mArcSoftData.mainSize, mArcSoftData.subPath, mArcSoftData.subSize,
                    result, angle);
        } else if (mArcSoftData.arcSoftType == 3) {
            return calibrationProcess23(mArcSoftData.mainPath,
                    mArcSoftData.mainSize, mArcSoftData.subPath, mArcSoftData.subSize,
                    result, angle);
        } else {
            return -1;
        }
    }

    /**
     * Same routing as calibrationProcess; the boolean reaches only the dual native.
     */
    private int verificationProcess(byte[] result, double[] angle, boolean b) {
        if (IS_DUAL) {
            return verificationProcessDual(mArcSoftData.mainPath,
                    mArcSoftData.mainSize, mArcSoftData.subPath, mArcSoftData.subSize,
                    result, angle, b);
        } else if (mArcSoftData.arcSoftType == 1) {
            return verificationProcess23(mArcSoftData.mainPath,
                    mArcSoftData.mainSize, mArcSoftData.subPath, mArcSoftData.subSize,
                    result, angle);
        } else if (mArcSoftData.arcSoftType == 2) {
            return verificationProcess12(mArcSoftData.mainPath, mArcSoftData.mainSize,
                    mArcSoftData.subPath,
                    mArcSoftData.subSize, result, angle);
        } else if (mArcSoftData.arcSoftType == 3) {
            return verificationProcess23(mArcSoftData.mainPath, mArcSoftData.mainSize,
                    mArcSoftData.subPath,
                    mArcSoftData.subSize, result, angle);
        }
        // Reached only when IS_DUAL is false and the type is not 1, 2 or 3.
        Logger.info("CameraArcSoftCalibrationJNI",
                "verificationProcess, mArcSoftType is:"
                        + mArcSoftData.arcSoftType);
        return -1;
    }

    /**
     * Returns -1 without data; otherwise the routed result. A caller cannot tell a missing holder
     * from an unsupported type, since both give -1.
     */
    public int arcsoftCalibrationProcess(byte[] result, double[] angle, boolean pdOpen) {
        Logger.info("CameraArcSoftCalibrationJNI", "arcsoftCalibrationProcess");
        if (mArcSoftData == null) {
            Logger.info("CameraArcSoftCalibrationJNI",
                    "arcsoftCalibrationProcess, ArcSoftData is not init arcsoft calibration");
            return -1;
        }
        return calibrationProcess(result, angle, pdOpen);
    }

    /**
     * Verification counterpart of arcsoftCalibrationProcess, with the same -1 cases.
     */
    public int arcsoftVerificationProcess(byte[] result, double[] angle, boolean pdOpen) {
        if (mArcSoftData == null) {
            Logger.info("CameraArcSoftCalibrationJNI",
                    "arcsoftVerificationProcess, ArcSoftData is not init arcsoft verification");
            return -1;
        }
        return verificationProcess(result, angle, pdOpen);
    }

    /**
     * Takes three raw frames, each with width, height, stride and data, plus two names and an
     * output value array; no Java method in this class calls it.
     */
    public native int nativeCalibProcess(int mainWidth, int mainHeight, int mainStride, byte[] mainData,
            int subWidth, int subHeight, int subStride, byte[] subData,
            int thirdWidth, int thirdHeight, int thirdStride, byte[] thirdData,
            String arcSoftUltraWideName, String arcSoftWideTeleName, double[] arcSoftCalibrationValue);

    /**
     * Verification counterpart of nativeCalibProcess with the same parameter layout; also not
     * called from this class.
     */
    public native int nativeVerifProcess(int mainWidth, int mainHeight, int mainStride, byte[] mainData,
            int subWidth, int subHeight, int subStride, byte[] subData,
            int thirdWidth, int thirdHeight, int thirdStride, byte[] thirdData,
            String arcSoftUltraWideName, String arcSoftWideTeleName, double[] arcSoftCalibrationValue);

    /**
     * File-based natives take image paths and size arrays; the 23 and 12 variants have no pdOpen
     * flag.
     */
    private native int calibrationProcess23(String mainName, int[] imgSize1, String subName,
                                            int[] imgSize2, byte[] leftData,
                                            double[] arcSoftCalibrationValue);

    private native int calibrationProcess12(String mainName, int[] imgSizeMain, String subName,
                                            int[] imgSizeSub, byte[] leftData,
                                            double[] arcSoftCalibrationValue);

    private native int calibrationProcessDual(String mainName, int[] imgMainSize1, String subName,
                                              int[] imgSubSize2, byte[] leftData,
                                              double[] arcSoftCalibrationValue, boolean pdOpen);

    private native int verificationProcess23(String mainName, int[] mainImgSize, String subName,
                                             int[] subImgSize, byte[] leftData,
                                             double[] arcSoftCalibrationValue);

    private native int verificationProcess12(String mainName, int[] mainImgSize, String subName,
                                             int[] subImgSize, byte[] leftData,
                                             double[] arcSoftCalibrationValue);

    private native int verificationProcessDual(String leftName, int[] leftImgSize1, String subName,
                                               int[] subImgSize2, byte[] leftData,
                                               double[] arcSoftCalibrationValue, boolean pdOpen);

    private native int initChartParams(int chartWidth, int chartHeight, int blockSize);

    /**
     * Passes the chart width, height and block size to the native side and discards its int result
     * before logging.
     */
    public void setArcSoftChartParams(int chartWidth, int chartHeight, int blockSize) {
        initChartParams(chartWidth, chartHeight, blockSize);
        Logger.info("CameraArcSoftCalibrationJNI",
                "setArcSoftChartParams chartWide: " + chartWidth + " chartHeight: " + chartHeight + " blockSize: " + blockSize);
    }
}
