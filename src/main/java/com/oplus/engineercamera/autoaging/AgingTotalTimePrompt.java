/*
 * Parses the text typed into the total-time prompt and shows the accepted value in the settings'
 * total-time field, using the configured default both as the fallback and as the lower bound.
 */
package com.oplus.engineercamera.autoaging;

import android.text.TextUtils;

import app.aging.PromptInputHandler;
import app.log.Logger;

/**
 * Total time prompt input handler.
 */
class AgingTotalTimePrompt extends PromptInputHandler {
    final TotalTimeClickListener owner;

    AgingTotalTimePrompt(TotalTimeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void applyInput(String value) {
        // Empty input skips parsing, and a NumberFormatException is logged while the default is
        // kept.
        int time = this.owner.settings.totalTimeDefault;
        if (!TextUtils.isEmpty(value)) {
            try {
                time = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Logger.error("CameraAgingCommonSettings", "onPrompt, NumberFormatException: ", e);
            }
        }

        // Values below the default are raised to it: with a default of 30, input "5" is shown as
        // 30.
        if (time < this.owner.settings.totalTimeDefault) {
            time = this.owner.settings.totalTimeDefault;
        }

        this.owner.settings.totalTimeText.setText(String.valueOf(time));
    }
}
