/*
 * Plain result holder of six public double fields, each zero until assigned.
 */
package com.oplus.engineercamera.tripletest;

public class AlignPreReport {
    public double dDepthAccStd = 0;
    public double dDepthAccAve = 0;
    public double dDepthAccMax = 0;
    public double dVdirectErrStd = 0;
    public double dVdirectErrAve = 0;
    public double dVdirectErrMax = 0;
}
