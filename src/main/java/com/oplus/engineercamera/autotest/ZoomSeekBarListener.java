/*
 * Turns each seek bar change into a zoom factor and applies it as a scaler crop region through the
 * test's camera controller. It also shows the factor as a label. Each change then restarts a
 * one-second delay on handler message 1.
 */
package com.oplus.engineercamera.autotest;

import android.graphics.Rect;
import android.widget.SeekBar;

import java.text.DecimalFormat;

import app.log.Logger;

// OnSeekBarChangeListener for zoom seek bar
class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * The bounds are fixed when the listener is built. The mapping also uses maxProgress, which
     * onPreviewDone sets.
     */
    final  float maxZoom;
    final float minZoom;
    final  CameraZoomLoopTest zoomLoopTest;

    ZoomSeekBarListener(CameraZoomLoopTest test, float minZoom, float maxZoom) {
        this.zoomLoopTest = test;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Maps progress 0..maxProgress linearly onto minZoom..maxZoom; e.g. min 1, max 5,
        // maxProgress 8, progress 2 gives 2.0.
        float zoomValue = this.minZoom + ((this.maxZoom - this.minZoom) * ((float) i) / ((float) this.zoomLoopTest.maxProgress));
        Rect calculateZoomRect = this.zoomLoopTest.cameraController.getZoomCropRect(zoomValue);
        this.zoomLoopTest.cameraController.setScalerCropRegion(calculateZoomRect);
        // The "#.#" pattern drops a trailing zero, so 2.0 shows as "2X" and 1.5 as "1.5X".
        this.zoomLoopTest.zoomIndicator.setText(new DecimalFormat("#.#").format((double) zoomValue) + "X");
        // Clearing any pending message 1 before re-posting means each change pushes the next
        // message 1 back by a full second.
        this.zoomLoopTest.handler.removeMessages(1);
        this.zoomLoopTest.handler.sendEmptyMessageDelayed(1, 1000L);
        Logger.debug("CameraZoomLoopTest", "onProgressChanged, zoomValue: " + zoomValue + ", rect: " + calculateZoomRect + ", minZoom: " + this.minZoom + ", maxZoom: " + this.maxZoom);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.debug("CameraZoomLoopTest", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
