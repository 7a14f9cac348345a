/*
 * Calls setMode(0) on the aging test activity reached through the owning AgingTestHandler's
 * agingTest field.
 */
package com.oplus.engineercamera.laserfocustest;

class SetModeZeroRunnable implements Runnable {
    final AgingTestHandler owner;

    SetModeZeroRunnable(AgingTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.agingTest.setMode(0);
    }
}
