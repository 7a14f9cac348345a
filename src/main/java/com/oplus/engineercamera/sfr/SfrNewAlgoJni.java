/*
 * Loads sfralgorithm_jni when the class is first used and exposes the static native SFR call.
 */
package com.oplus.engineercamera.sfr;

public class SfrNewAlgoJni {
    static {
        System.loadLibrary("sfralgorithm_jni");
    }

    public static native int doSfrAlgo(SfrAlgoInput input, SfrAlgoOutput output);
}
