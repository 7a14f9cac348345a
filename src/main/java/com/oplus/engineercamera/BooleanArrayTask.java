/*
 * When run, passes the stored boolean array, by the same reference it was given, to
 * applyCalibrationResults on the owner's mFragment.
 */
package com.oplus.engineercamera;

class BooleanArrayTask implements Runnable {

    final StateVerifyCallback owner;
    final boolean[] values;
    BooleanArrayTask(StateVerifyCallback owner, boolean[] results) {
        this.owner = owner;
        this.values = results;
    }

    @Override
    public void run() {
        this.owner.mFragment.applyCalibrationResults(this.values);
    }
}
