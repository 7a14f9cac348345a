/*
 * Converts a raw 4096x3072 frame to a BMP at bmpPath through native code. It uses the color filter
 * arrangement of the main physical camera behind mCameraId, and passes errMsg through unchanged.
 */
package com.oplus.engineercamera.oistest.doubleois;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import app.camera.Camera2Characteristics;

class SaveBmpRunnable implements Runnable {

    SaveBmpRunnable(DoubleOis doubleOis, byte[] b, String s, String s1) {
        this.doubleOis = doubleOis;
        data = b;
        bmpPath = s;
        errMsg = s1;
    }

    @Override
    public void run() {
        int colorFilterArrangement = Camera2Characteristics.getColorFilterArrangement(
                Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(doubleOis.mCameraId)), 0);
        ImageProcessingUtilJNI.raw2bmp(data, 4096, 3072, colorFilterArrangement, 10, bmpPath, errMsg);
    }

    final DoubleOis doubleOis;
    final byte[] data;
    final String bmpPath;
    final String errMsg;
}
