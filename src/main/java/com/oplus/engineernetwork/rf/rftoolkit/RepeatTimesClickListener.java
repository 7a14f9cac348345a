/*
 * Opens a PromptDialog for the repeat count when the repeat-times row is tapped; RepeatTimesPrompt
 * applies the value that is entered.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.view.View;

import com.oplus.engineercamera.R;

import app.aging.AgingItem;
import app.aging.PromptDialog;

class RepeatTimesClickListener implements View.OnClickListener {
    final BandSelectUI activity;

    RepeatTimesClickListener(BandSelectUI owner) {
        this.activity = owner;
    }

    @Override
    public void onClick(View v) {
        AgingItem item = new AgingItem(-1, null, null);
        // The label only ever holds "1" or String.valueOf of an int, so parseInt gets digits; the
        // count is multiplied by 1000 as a long before setDuration.
        item.setDuration(((long) Integer.parseInt(this.activity.repeatTimesText.getText().toString())) * 1000);
        PromptDialog promptDialog = new PromptDialog(this.activity.activityContext);
        promptDialog.setCallback(new RepeatTimesPrompt(this));
        promptDialog.setDialogTitle(this.activity.getString(R.string.repeat_times, Integer.valueOf(1)));
        promptDialog.bindItem(item);
        promptDialog.show();
    }
}
