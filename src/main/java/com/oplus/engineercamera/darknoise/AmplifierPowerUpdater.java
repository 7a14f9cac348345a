/*
 * Shows the measured amplifier power on the dark-noise sensor screen. PowerMeasureTask posts this
 * runnable to the UI thread with the measured array, and run formats the array's second element
 * into the reminder text view and makes the view visible.
 */
package com.oplus.engineercamera.darknoise;

import android.graphics.Color;
import android.view.View;

import com.oplus.engineercamera.R;

class AmplifierPowerUpdater implements Runnable {

    final PowerMeasureTask task;
    final int[] powers;

    AmplifierPowerUpdater(PowerMeasureTask task, int[] powers) {
        this.task = task;
        this.powers = powers;
    }

    @Override
    public void run() {
        String msg = task.parent.sensor.getString(R.string.amplifier_power_value, powers[1] + "");
        task.parent.sensor.reminderTextView.setText(msg);
        task.parent.sensor.reminderTextView.setTextSize(8);
        task.parent.sensor.reminderTextView.setVisibility(View.VISIBLE);
        task.parent.sensor.reminderTextView.setTextColor(Color.BLACK);
    }
}
