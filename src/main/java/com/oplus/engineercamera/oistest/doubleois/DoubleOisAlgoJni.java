/*
 * Declares static native entry points for the OIS algorithms, loaded from the doubleois_jni
 * library when the class initializes.
 */
package com.oplus.engineercamera.oistest.doubleois;

public class DoubleOisAlgoJni {

    public static native int doOisCalculate(OisAlgoInput arg0, OisAlgoOutput arg1);

    public native static int doOisCalculateRz(OisAlgoInput arg0, OisAlgoOutput arg1);

    static {
        System.loadLibrary("doubleois_jni");
    }
}
