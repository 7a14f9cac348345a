/*
 * Public mutable ROI settings with defaults, passed to getOptimalFocusDac.
 */
package com.oplus.engineercamera.utils.autofocus.af;

public class RoiSpec {
    public int mRawBit = 8;
    public float mRoiXRatio = 0.2f;
    public float mRoiYRatio = 0.2f;
}
