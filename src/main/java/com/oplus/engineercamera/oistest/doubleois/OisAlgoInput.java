/*
 * Holds the mutable parameters that the callbacks fill and pass to the native OIS routines. The
 * constructor zeroes every field and leaves the image null.
 */
package com.oplus.engineercamera.oistest.doubleois;

public class OisAlgoInput {

    public OisAlgoInput() {
        mImage = null;
        mImgWidth = 0;
        mImgHeight = 0;
        mImgType = 0;
        mBayerMode = 0;
        mAlgorithmMagnification = 0.0F;
        mLowThreshRation = 0.0F;
        mHighThreshRation = 0.0F;
    }

    public byte[] mImage;
    public int mImgWidth;
    public int mImgHeight;
    public int mImgType;
    public int mBayerMode;
    public float mAlgorithmMagnification;
    public float mLowThreshRation;
    public float mHighThreshRation;
}
