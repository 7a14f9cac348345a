/*
 * Mutable holder for two double results, an angle and an integer average lux, all zero until set.
 */
package com.oplus.engineercamera.oistest.doubleois;

public class OisAlgoOutput {
    public double mResultX = 0.0d;
    public double mResultY = 0.0d;
    public double mAngle = 0.0d;
    public int mAverLux = 0;
}
