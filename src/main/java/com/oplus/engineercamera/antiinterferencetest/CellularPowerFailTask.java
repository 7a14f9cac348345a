/*
 * UI-thread follow-up to a failed power measurement: passes the task's preference, cast to
 * OplusPreference, an empty int array and the item index to continueOrShowDialog.
 */
package com.oplus.engineercamera.antiinterferencetest;

import com.oplus.engineercamera.ui.OplusPreference;

class CellularPowerFailTask implements Runnable {
    final CellularStartNextItemTask owner;

    CellularPowerFailTask(CellularStartNextItemTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.continueOrShowDialog((OplusPreference) this.owner.preference, new int[0], this.owner.index);
    }
}
