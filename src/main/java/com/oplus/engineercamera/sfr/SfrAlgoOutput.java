package com.oplus.engineercamera.sfr;

import java.io.Serializable;

/**
 * What the native SFR algorithm fills in; no Java code reads it.
 */
public class SfrAlgoOutput implements Serializable {
}
