/*
 * UI-thread task that writes a computed RG average into the owner's text view, formatted by the
 * ae_sync_rgaverage string together with the owner's current range, lower bound first and upper
 * bound second.
 */
package com.oplus.engineercamera.aesynctest;

import com.oplus.engineercamera.R;

class AeSyncRgAverageTask implements Runnable {

    AeSyncRgAverageTask(RawImageListener listener, float rgAverage) {
        this.listener = listener;
        this.rgAverage = rgAverage;
    }

    @Override
    public void run() {
        listener.owner.rgAverageTextView.setText(listener.owner.getString(R.string.ae_sync_rgaverage, new Object[] {
            Float.valueOf(rgAverage), Integer.valueOf(listener.owner.rgRange[0]), Integer.valueOf(listener.owner.rgRange[1])
        }));
    }

    final RawImageListener listener;
    final float rgAverage;
}
