/*
 * Clears the HIDL proxy of its HidlEngineerHal when the service dies, so the next init() fetches a
 * new one. The cookie is ignored.
 */
package app.util2;

import android.os.IHwBinder;

import app.log.Logger;

class HidlDeathRecipient implements IHwBinder.DeathRecipient {
    final HidlEngineerHal owner;

    HidlDeathRecipient(HidlEngineerHal hidlEngineerHal) {
        owner = hidlEngineerHal;
    }

    @Override
    public void serviceDied(long cookie) {
        Logger.warn("EngineerHalHelperByHidl", "engineer serviceDied!");
        this.owner.hidlProxy = null;
    }
}
