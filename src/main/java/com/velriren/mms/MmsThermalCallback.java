/*
 * Listener for service connection changes and thermal warning levels.
 */
package com.velriren.mms;

public interface MmsThermalCallback {

    public void onServiceConnected();
    public void onThermalWarning(int Level);
    public void onServiceDisconnected();
}
