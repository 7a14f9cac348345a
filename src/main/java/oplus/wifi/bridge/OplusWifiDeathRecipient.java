package oplus.wifi.bridge;

import android.os.IHwBinder;

import app.log.Logger;

class OplusWifiDeathRecipient implements IHwBinder.DeathRecipient {
    /**
     * called when the wifi service dies, drops the cached service
     *
     * @param cookie cookie given at linkToDeath
     */
    @Override
    public void serviceDied(long cookie) {
        // Clearing the cached service makes later bridge calls use the manager path, and lets a
        // later init fetch the service again.
        Logger.info("OplusWifiService", "serviceDied, result: " + cookie);
        WifiServiceBridge.service = null;
    }
}
