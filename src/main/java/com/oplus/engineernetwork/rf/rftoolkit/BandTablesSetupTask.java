/*
 * Runs on the UI thread after band init to build the six band tables, reveal the controls that
 * onCreate hid, and apply the default selection. The build order fixes the order of bandItems, and
 * performClick goes through the Default branch of BandSelectUI.onClick.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.view.View;

class BandTablesSetupTask implements Runnable {
    final BandInitCallback initCallback;

    BandTablesSetupTask(BandInitCallback callback) {
        this.initCallback = callback;
    }

    @Override
    public void run() {
        this.initCallback.activity.showGsmBands();
        this.initCallback.activity.showWcdmaBands();
        this.initCallback.activity.showLteBands();
        this.initCallback.activity.showTdsCdmaBands();
        this.initCallback.activity.showCdmaBands();
        this.initCallback.activity.showNr5gBands();
        this.initCallback.activity.defaultButton.setVisibility(View.VISIBLE);
        this.initCallback.activity.nextButton.setVisibility(View.VISIBLE);
        this.initCallback.activity.noneButton.setVisibility(View.VISIBLE);
        this.initCallback.activity.repeatTimesLayout.setVisibility(View.VISIBLE);
        // Must come after the table builds, because the Default branch walks bandItems to set the
        // boxes.
        this.initCallback.activity.defaultButton.performClick();
    }
}
