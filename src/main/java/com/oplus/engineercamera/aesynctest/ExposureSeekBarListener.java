/*
 * Applies the exposure-time seek bar to the camera. Each progress value is stored in
 * owner.exposureTimeValue, the field RawImageListener steps, and then sent unscaled to
 * cameraController.setExposureTime.
 */
package com.oplus.engineercamera.aesynctest;

import android.widget.SeekBar;

import app.log.Logger;

class ExposureSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraAeSyncTest owner;

    ExposureSeekBarListener(CameraAeSyncTest owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.debug("CameraAeSyncTest", "onProgressChanged, exposure time progress: " + progress);
        // fromUser is ignored, so RawImageListener's setProgress call also runs this path and
        // applies the value again.
        owner.exposureTimeValue = progress;
        owner.cameraController.setExposureTime(owner.exposureTimeValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.debug("CameraAeSyncTest", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
