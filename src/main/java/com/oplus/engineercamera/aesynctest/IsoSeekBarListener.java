/*
 * Applies the ISO seek bar to the camera: each progress value is stored unscaled in
 * owner.isoValue, which RawImageListener later writes into the bin file, and is passed to
 * cameraController.setIso.
 */
package com.oplus.engineercamera.aesynctest;

import android.widget.SeekBar;

import app.log.Logger;

class IsoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraAeSyncTest owner;

    IsoSeekBarListener(CameraAeSyncTest owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.debug("CameraAeSyncTest", "onProgressChanged, iso progress: " + progress);
        // fromUser is ignored, so programmatic and touch changes are handled the same.
        owner.isoValue = progress;
        owner.cameraController.setIso(owner.isoValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
