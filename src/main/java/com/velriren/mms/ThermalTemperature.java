package com.velriren.mms;

/**
 * Temperatures read from the MMS service: the overall one and three sensors'.
 */
public class ThermalTemperature {
    public float mTemperature;
    public float mSensorTemp0;
    public float mSensorTemp1;
    public float mSensorTemp2;
}
