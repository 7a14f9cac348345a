/*
 * A plain mutable holder for calibration input: the algorithm configuration, the main and
 * auxiliary image buffers with their dimensions and sizes, output paths, and the OIS and VCM code
 * arrays. Every field starts as null or zero until the caller sets it.
 */
package com.oplus.engineercamera.dualtest;

public class CalibParaInput {
    public String mAlgoConfig = null;
    public int mMainPicWidth = 0;
    public int mMainPicHeight = 0;
    public byte[] mMainPic0 = null;
    public int mMainPicSize = 0;
    public byte[] mMainPicPositive20 = null;
    public byte[] mMainPicNegative20 = null;

    public int mAuxPicWidth = 0;
    public int mAuxPicHeight = 0;
    public int mAuxPicSize = 0;
    public byte[] mAuxPic0 = null;
    public byte[] mAuxPicPositive20 = null;
    public byte[] mAuxPicNegative20 = null;

    public String mCalibBinSavePath = null;

    public String mReportPath = null;

    public float[] mOisCode = null;
    /**
     * Each count is stored apart from its array, so whoever fills this object must keep the two in
     * step.
     */
    public int mOisCodeNum = 0;
    public int[] mVcmCode = null;
    public int mVcmCodeNum = 0;

    public CalibParaInput() {
    }
}
