/*
 * Applies the number typed into the repeat-times prompt to BandSelectUI.repeatTimes and mirrors it
 * in the label.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.text.TextUtils;

import app.aging.PromptInputHandler;

import app.log.Logger;

class RepeatTimesPrompt extends PromptInputHandler {
    final RepeatTimesClickListener clickListener;

    RepeatTimesPrompt(RepeatTimesClickListener listener) {
        this.clickListener = listener;
    }

    @Override // app.aging.PromptInputHandler
    public void applyInput(String text) {
        // Empty or non-numeric text keeps the previous count, and parsed values below 1 are raised
        // to 1, so "0" or "-4" give 1 while "3" stays 3; this keeps the label parseable by
        // RepeatTimesClickListener.
        if (!TextUtils.isEmpty(text)) {
            try {
                this.clickListener.activity.repeatTimes = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                Logger.logException("BandSelectUI", "onPrompt, NumberFormatException: ", e);
            }
        }
        if (this.clickListener.activity.repeatTimes < 1) {
            this.clickListener.activity.repeatTimes = 1;
        }
        this.clickListener.activity.repeatTimesText.setText(String.valueOf(this.clickListener.activity.repeatTimes));
    }
}
