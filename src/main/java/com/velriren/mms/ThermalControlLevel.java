package com.velriren.mms;

/**
 * The thermal mitigation level read from or sent to the MMS service.
 */
public class ThermalControlLevel {
    public int mThermalLevel;
}
