/*
 * Hands the given frame bytes and path to CameraUtil.dumpPreview when run.
 */
package com.oplus.engineercamera.oistest.doubleois;

import app.util2.CameraUtil;

class SaveYuvRunnable implements Runnable {

    SaveYuvRunnable(DoubleOis doubleOis, byte[] b, String s) {
        this.doubleOis = doubleOis;
        data = b;
        path = s;
    }

    @Override
    public void run() {
        CameraUtil.dumpPreview(data, path);
    }

    final DoubleOis doubleOis;
    final byte[] data;
    final String path;
}
