/*
 * Posted by InitCompleteListener; starts the test's current item at its target power, both read
 * when it runs.
 */
package com.oplus.engineercamera.antiinterferencetest;

class StartTestRunnable implements Runnable {

    final InitCompleteListener listener;

    StartTestRunnable(InitCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.test.startNextItem(
                listener.test.currentItemIndex, listener.test.targetPower);
    }
}
