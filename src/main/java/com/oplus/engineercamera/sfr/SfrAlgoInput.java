/*
 * Holds the parameters for one SFR calculation. It is serialized into an intent extra for
 * SfrCalculateService, which passes it to the native SFR algorithm. Every field is public and set
 * by the caller. The constructor marks values as unset: -1 for the camera type, size, Bayer
 * pattern, ROI count and crop size; null for paths and arrays; 0 for the rest.
 */
package com.oplus.engineercamera.sfr;

import java.io.Serializable;

public class SfrAlgoInput implements Serializable {
    public int              mBayerPattern;
    public int              mBoxNum;
    /**
     * SfrCalculateService maps this type to a camera id, which forms part of the key its result is
     * stored under.
     */
    public int              mCameraType;
    public int              mDebugMode;
    public int              mDemosaicMethod;
    public String           mFolderPath;
    public String           mDirectory;
    public String           mCameraName;
    public int              mHeight;
    public int              mWidth;
    public float[]          mFov;
    public int              mBinaryThreshold;
    public float[]          mFovSelected;
    public int              mCropSize;
    public int              mRoiCount;
    public float[][]        mOffset;
    public float            mSpatialFrequency;
    public float[]          mFieldSpec;
    public int              mRoiWidth;
    public int              mRoiHeight;

    public SfrAlgoInput() {
        mDirectory = null;
        mCameraName = null;
        mDebugMode = 0;
        mSpatialFrequency = 0.0f;
        mFolderPath = null;
        mCameraType = -1;
        mWidth = -1;
        mHeight = -1;
        mBayerPattern = -1;
        mFov = null;
        mFovSelected = null;
        mOffset = null;
        mRoiCount = -1;
        mCropSize = -1;
        mRoiWidth = 0;
        mRoiHeight = 0;
        mBoxNum = 0;
        mBinaryThreshold = 0;
        mFieldSpec = null;
        mDemosaicMethod = 0;
    }
}
