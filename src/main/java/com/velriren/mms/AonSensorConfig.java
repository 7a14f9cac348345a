package com.velriren.mms;

import android.util.Size;

/**
 * AonSensorConfig.
 *
 * Use this class to set AON sensor setting.
 */
public class AonSensorConfig {
    public static final int VGA = 1;
    public static final int QVGA = 2;
    private Size mResolution;
    private int mFps;
    /**
     * Constructors that take a Size but no stream type leave this at QVGA, whatever resolution is
     * passed.
     */
    private int mStreamType = AonSensorConfig.QVGA;
    private boolean mEnableMd = false;
    private boolean mEnableHe = false;

    /**
     * Constructor of AonSensorConfig.
     */
    public AonSensorConfig(int streamType, int fps) {
        mStreamType = streamType;
        // The stream type selects a fixed resolution: VGA gives 820x616 and QVGA gives 410x308,
        // half in each dimension. Any other value is kept as given, with a 0x0 resolution.
        if (mStreamType == AonSensorConfig.VGA) {
            mResolution = new Size(820, 616);//VGA
        } else if (streamType == AonSensorConfig.QVGA) {
            mResolution = new Size(410, 308);
        } else {
            mResolution = new Size(0, 0);
        }
        mFps = fps;
    }

    /**
     * Constructor of AonSensorConfig.
     */
    public AonSensorConfig(Size resolution, int fps) {
        // The resolution is stored as passed, null included, and nothing checks it against the
        // stream type.
        mResolution = resolution;
        mFps = fps;
    }

    /**
     * Constructor of AonSensorConfig.
     */
    public AonSensorConfig(Size resolution, int fps, boolean enableHe,
                           boolean enableMd, int streamType) {
        mResolution = resolution;
        mFps = fps;
        // The stream type is not checked against the resolution, so getStreamType and
        // getResolution can disagree.
        mStreamType = streamType;
        mEnableMd = enableMd;
        mEnableHe = enableHe;
    }

    /**
     * Get resolution setting.
     *
     * @return Resolution setting.
     */
    public Size getResolution() {
        return mResolution;
    }

    /**
     * Set resolution.
     *
     * @param resolution Resolution to set to AON.
     */
    public void setResolution(Size resolution) {
        // Setting a resolution leaves the stream type unchanged, and setStreamType likewise leaves
        // the resolution unchanged.
        mResolution = resolution;
    }

    /**
     * Get FPS.
     *
     * @return AON FPS.
     */
    public int getFps() {
        return mFps;
    }

    /**
     * Set FPS.
     *
     * @param fps set fps to AON.
     */
    public void setFps(int fps) {
        mFps = fps;
    }

    /**
     * Get MD setting.
     *
     * @return Whether MD is enabled.
     */
    public boolean getMdSetting() {
        return mEnableMd;
    }

    /**
     * Set MD setting.
     *
     * @param enable Flag of enable MD.
     */
    public void setMD(boolean enable) {
        mEnableMd = enable;
    }

    /**
     * Get HE setting.
     *
     * @return Whether HE is enabled.
     */
    public boolean getHeSetting() {
        return mEnableHe;
    }

    /**
     * Set HE setting.
     *
     * @param enable Flag of enable HE.
     */
    public void setHE(boolean enable) {
        mEnableHe = enable;
    }

    /**
     * Get stream type.
     *
     * @return Stream type.
     */
    public int getStreamType() {
        return mStreamType;
    }

    /**
     * Set stream type.
     *
     * @param type Stream type.
     */
    public void setStreamType(int type) {
        mStreamType = type;
    }
}
