/*
 * Shows the transmit power measured by TxMeasureTask in the owner's reminder view, as small black
 * text. It is posted through runOnUiThread because it changes views.
 */
package com.oplus.engineercamera.darknoise;

import android.graphics.Color;
import android.view.View;

import com.oplus.engineercamera.R;

class PowerTextUpdater  implements Runnable {
    final TxMeasureTask measureTask;
    final int[] powers;

    PowerTextUpdater(TxMeasureTask taskHandle, int[] powers) {
        measureTask = taskHandle;
        this.powers = powers;
    }

    @Override
    public void run() {
        // Reads powers[1]; TxMeasureTask posts this only when the array has at least two entries
        // and powers[1] is above 0.
        String v = measureTask.callback.owner.getString(R.string.amplifier_power_value, "" + powers[1]);
        measureTask.callback.owner.reminderView.setText(v);
        measureTask.callback.owner.reminderView.setTextSize(8.0f);
        measureTask.callback.owner.reminderView.setVisibility(View.VISIBLE);
        measureTask.callback.owner.reminderView.setTextColor(Color.BLACK);
    };
}
