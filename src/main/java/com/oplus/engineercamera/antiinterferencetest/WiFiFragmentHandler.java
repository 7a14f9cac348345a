/*
 * Repeats a WiFi command: for message 1 it executes the string in msg.obj through
 * WifiServiceBridge and re-queues the same command on the fragment's handler after 1000 ms, until
 * the fragment's mStopped flag is set. The fragment is held through a WeakReference, so after it
 * is collected, messages are only logged.
 */
package com.oplus.engineercamera.antiinterferencetest;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import oplus.wifi.bridge.WifiServiceBridge;
import app.log.Logger;

class WiFiFragmentHandler extends Handler {
    private WeakReference fragmentRef = null;

    public WiFiFragmentHandler(WiFiFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Logger.info("WiFiFragment", "handleMessage, msg.what: " + message.what);
        WiFiFragment wiFiFragment = (WiFiFragment) fragmentRef.get();
        if (wiFiFragment == null) {
            Logger.error("WiFiFragment", "handleMessage, wiFiFragment is null, so return");
        } else if (message.what == 1) {
            WifiServiceBridge.executeCommand((String) message.obj);
            // Clearing all pending callbacks and messages first leaves at most one repeat of the
            // command queued.
            wiFiFragment.mHandler.removeCallbacksAndMessages(null);
            Message obtainMessage = wiFiFragment.mHandler.obtainMessage();
            obtainMessage.what = 1;
            obtainMessage.obj = message.obj;
            // Once mStopped is true the command runs one last time and nothing new is queued.
            if (!wiFiFragment.mStopped) {
                wiFiFragment.mHandler.sendMessageDelayed(obtainMessage, 1000);
            }
        }
    }

}
