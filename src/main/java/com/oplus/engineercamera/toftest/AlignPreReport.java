/*
 * Holds six double results, a Std, Ave and Max value for each of two measures, all 0.0 by default.
 */
package com.oplus.engineercamera.toftest;

public class AlignPreReport {
    public double dDepthAccStd = 0.0;
    public double dDepthAccAve = 0.0;
    public double dDepthAccMax = 0.0;
    public double dVdirectErrStd = 0.0;
    public double dVdirectErrAve = 0.0;
    public double dVdirectErrMax = 0.0;
}
