package com.oplus.engineercamera.oistest;

/**
 * What one row of the ITS vibrate calibration's CSV report says about the module: the sensor, the
 * run's date and time, the lens positions and DACs of the ITS configuration, and the blur (pixels)
 * of the chart's centre with OIS on and off and at the calibrated gains.
 */
class OisCalibrationInfo {
    String sensorName;
    String date;
    String time;
    int infPosition;
    int macroPosition;
    int fitPosition;
    int infDac;
    int macroDac;
    int oisOnX;
    int oisOffX;
    int oisOnY;
    int oisOffY;
    int calibOisX;
    int calibOisY;
}
