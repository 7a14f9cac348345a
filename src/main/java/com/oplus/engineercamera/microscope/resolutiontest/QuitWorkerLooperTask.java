/*
 * Quits the shutter screen's worker looper from inside that looper. quitSafely lets messages that
 * are already due run first, then the thread ends so stopWorkThread's join can return.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

class QuitWorkerLooperTask implements Runnable {
    final CameraMicroscopeTest activity;

    QuitWorkerLooperTask(CameraMicroscopeTest activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.workHandler.getLooper().quitSafely();
    }
}
