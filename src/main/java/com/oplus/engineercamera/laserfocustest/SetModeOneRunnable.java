/*
 * Calls setMode(1) on the aging test activity reached through the owning handler's agingTest
 * field.
 */
package com.oplus.engineercamera.laserfocustest;

class SetModeOneRunnable implements Runnable {
    final AgingTestHandler owner;

    SetModeOneRunnable(AgingTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.agingTest.setMode(1);
    }
}
