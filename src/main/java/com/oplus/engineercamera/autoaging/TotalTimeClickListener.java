/*
 * Opens the settings' duration picker for the total time. The field's current value goes into a
 * placeholder AgingItem. An AgingTotalTimePrompt is registered to write the user's entry back to
 * the field. The dialog title changes when explorerCameraTest is set.
 */
package com.oplus.engineercamera.autoaging;

import android.view.View;

import com.oplus.engineercamera.R;

import app.aging.AgingItem;

/**
 * Total time click listener.
 */
class TotalTimeClickListener implements View.OnClickListener {
    final CameraAgingCommonSettings settings;

    TotalTimeClickListener(CameraAgingCommonSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        AgingItem item = new AgingItem(-1, null, null);

        // parseInt throws if the field does not hold an integer. The multiply uses long
        // arithmetic, so 30 becomes 30000.
        int time = Integer.parseInt(this.settings.totalTimeText.getText().toString());
        item.setDuration(time * 1000L);

        AgingTotalTimePrompt callback = new AgingTotalTimePrompt(this);
        // The callback is set before the dialog is shown, so the entry is routed back through the
        // prompt's clamping.
        this.settings.durationPicker.setCallback(callback);
        int titleId = R.string.camera_aging_common_settings_total_time;

        if (this.settings.explorerCameraTest) {
            titleId = R.string.explorer_camera_aging_common_settings_total_time;
        }
        this.settings.durationPicker.setDialogTitleRes(titleId);
        this.settings.durationPicker.bindItem(item);
        this.settings.durationPicker.show();
    }
}
