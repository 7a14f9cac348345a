/*
 * Mutable holder of ten public float fields, each starting at 0, that tofDoCalibration takes as
 * its param argument.
 */
package com.oplus.engineercamera.toftest;

public class TofCamIntrin {
    public float fx = 0f;
    public float fy = 0f;
    public float cx = 0f;
    public float cy = 0f;
    public float  k1 = 0f;
    public float k2 = 0f;
    public float  k3 = 0f;
    public float  k4 = 0f;
    public float  p1 = 0f;
    public float  p2 = 0f;
}
