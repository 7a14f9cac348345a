/*
 * Serializable set of capture parameters that WhiteBoardTestCalculateService reads from an intent
 * extra before choosing and running a native analysis.
 */
package com.oplus.engineercamera.whiteboardtest;

import java.io.Serializable;

public class WhiteBoardAlgoInput implements Serializable {
    public byte[] mInputRawData;
    public String mCameraId = null;
    public String mFlashMode = null;
    public String mPath = null;
    public int mWidth = 0;
    public int mHeight = 0;
    public int mRawBits = 0;
    public int mBayerPattern = 0;
    public String mIntputConfigPath = null;
}
