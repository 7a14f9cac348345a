/*
 * Holds plain input values for an alignment test: per-camera file paths, config and report paths,
 * a phone ID, stereo parameters and four integer settings. Fields default to null or 0.
 */
package com.oplus.engineercamera.toftest;

public class AlignPreInput {
    public String szRgb1CamFile = null;
    public String szRgb2camFile = null;
    public String szTeleCamFile = null;
    public String szTofCamFile = null;
    public String szDepthImgFile = null;
    public String szConfigFile = null;
    public String szReportPath = null;
    public String phoneID = null;
    public String arrchCamStereoParams = null;	//camera internal stereo calibration param\u3002
    public String szCamStereoParamsBinFile = null;
    public int nTofImgCnt = 0;
    public int nRGB1AFCode = 0;
    public int nTELEAFCode = 0;
    public int nAlignTestType = 0;
}
