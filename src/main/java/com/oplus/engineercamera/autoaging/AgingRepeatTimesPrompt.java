/*
 * Parses the text typed into the repeat-count prompt and writes the accepted count into the
 * owner's target-times field, using the configured default both as the fallback and as the lower
 * bound.
 */
package com.oplus.engineercamera.autoaging;

import android.text.TextUtils;

import app.aging.PromptInputHandler;
import app.log.Logger;

/**
 * Repeat times prompt input handler.
 */
class AgingRepeatTimesPrompt extends PromptInputHandler {
    final StartAgingClickListener owner;

    AgingRepeatTimesPrompt(StartAgingClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void applyInput(String value) {
        // Starting from the default means empty input skips parsing, and unparsable input such as
        // "abc" is logged and keeps the default.
        int repeatTimes = this.owner.settings.repeatTimesDefault;
        if (!TextUtils.isEmpty(value)) {
            try {
                repeatTimes = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Logger.error("CameraAgingCommonSettings", "onPrompt, NumberFormatException: ", e);
            }
        }

        // The default also acts as a floor: with a default of 10, an entry of 3 is shown as 10.
        if (repeatTimes < this.owner.settings.repeatTimesDefault) {
            repeatTimes = this.owner.settings.repeatTimesDefault;
        }

        this.owner.settings.targetTimesText.setText(String.valueOf(repeatTimes));
    }
}
