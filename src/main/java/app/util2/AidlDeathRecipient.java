/*
 * Clears the AIDL proxy of its AidlEngineerHal when the remote binder dies, so the next init()
 * call looks the service up again.
 */
package app.util2;

import android.os.IBinder;

import app.log.Logger;

class AidlDeathRecipient implements IBinder.DeathRecipient{
    final AidlEngineerHal aidlHelper;

    AidlDeathRecipient(AidlEngineerHal aEngineerHal) {
        aidlHelper = aEngineerHal;
    }

    @Override
    public void binderDied() {
        Logger.warn("EngineerHalHelperByAidl", "engineer hal died, reset hal proxy!");
        this.aidlHelper.halProxy = null;
    }
}
