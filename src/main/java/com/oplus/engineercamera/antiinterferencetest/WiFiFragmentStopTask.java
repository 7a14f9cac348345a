/*
 * Resets the WiFi connection mode through WifiServiceBridge; the fragment passed in is not kept.
 */
package com.oplus.engineercamera.antiinterferencetest;

import oplus.wifi.bridge.WifiServiceBridge;

class WiFiFragmentStopTask implements Runnable {
    WiFiFragmentStopTask(WiFiFragment ignored) {
    }

    @Override
    public void run() {
        WifiServiceBridge.resetConnectionMode();
    }
}
