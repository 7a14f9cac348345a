/*
 * Opens the duration picker to ask for repeat times before aging starts. It builds an aging item
 * with id -1 from the target-times field and wires an AgingRepeatTimesPrompt as the picker's
 * callback. It then chooses the dialog title by the explorer flag, binds the item and shows the
 * dialog.
 */
package com.oplus.engineercamera.autoaging;

import android.view.View;

import app.aging.AgingItem;

import com.oplus.engineercamera.R;

class StartAgingClickListener implements View.OnClickListener {
    final CameraAgingCommonSettings settings;

    StartAgingClickListener(CameraAgingCommonSettings cameraAgingCommonSettings) {
        this.settings = cameraAgingCommonSettings;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        AgingItem agingItem = new AgingItem(-1, null, null);
        // The field text is parsed as an int and multiplied by 1000, so 5 gives 5000; non-numeric
        // text throws NumberFormatException.
        agingItem.setDuration(((long) Integer.parseInt(this.settings.targetTimesText.getText().toString())) * 1000);
        AgingRepeatTimesPrompt agingRepeatTimesPrompt = new AgingRepeatTimesPrompt(this);
        this.settings.durationPicker.setCallback(agingRepeatTimesPrompt);
        this.settings.durationPicker.setDialogTitleRes(this.settings.explorerCameraTest ? R.string.explorer_camera_aging_common_settings_repeat_times : R.string.camera_aging_common_settings_repeat_times);
        this.settings.durationPicker.bindItem(agingItem);
        this.settings.durationPicker.show();
    }
}
