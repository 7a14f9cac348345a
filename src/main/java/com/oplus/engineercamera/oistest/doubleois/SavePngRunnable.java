/*
 * Writes the captured buffer, treated as a 4096x3072 YUV image, to the given PNG file. The size is
 * fixed and is not taken from the data.
 */
package com.oplus.engineercamera.oistest.doubleois;

import java.io.File;

import app.util2.CameraUtil;

class SavePngRunnable implements Runnable {

    SavePngRunnable(DoubleOis doubleOis, byte[] b, File _file) {
        this.doubleOis = doubleOis;
        data = b;
        filePng = _file;
    }

    @Override
    public void run() {
        CameraUtil.saveYuvAsPng(data, 4096, 3072, filePng);
    }

    final DoubleOis doubleOis;
    final byte[] data;
    final File filePng;
}
